/*
 * Briefly animates a view's TransitionDrawable background, with one sequence before Ice Cream
 * Sandwich and another from it on.
 */
package com.evvevik.bcm.stocktrading.util;

import android.graphics.drawable.TransitionDrawable;
import android.view.View;

public class ViewFlasher {

    public static final void flashBackground(final View view) {
        try {
            // A background that is not a TransitionDrawable throws ClassCastException, and a null
            // one fails at startTransition. Both are caught, leaving the view unchanged.
            final TransitionDrawable drawable = (TransitionDrawable) view.getBackground();
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                drawable.startTransition(150);
                // The reset runs 300 ms later, twice the 150 ms transition.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawable.resetTransition();
                    }
                }, 300);
            } else {
                // Below methods are called after Ice-cream Sandwich
                drawable.startTransition(150);
                drawable.reverseTransition(150);
            }
        } catch (Exception e) {
        }
    }
}
