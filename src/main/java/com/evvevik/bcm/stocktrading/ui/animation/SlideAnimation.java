/*
 * Slides a view in a LinearLayout by moving its bottom margin between minus its measured height
 * and zero, relaying out each frame; direction 0 reveals it, and any other value hides it and ends
 * with the view GONE.
 */
package com.evvevik.bcm.stocktrading.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class SlideAnimation extends Animation {

	private int targetHeight = 0;
	private View target = null;
	private int direction = 0;
	private LinearLayout.LayoutParams layoutParams = null;
	
	public SlideAnimation(View target, int direction){
		this.target = target;
		// Read once, so the view must be measured before construction; the layout params must be
		// LinearLayout ones or the cast fails.
		targetHeight = this.target.getMeasuredHeight();
		layoutParams = (LinearLayout.LayoutParams)target.getLayoutParams();
		this.direction = direction;
		if(this.direction==0){
			layoutParams.bottomMargin = -targetHeight;
		}
		else layoutParams.bottomMargin = 0;
		target.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if(interpolatedTime<1.0f){
			if(direction==0){
				// Height 200 at time 0.25 gives -200 + 50 = -150.
				layoutParams.bottomMargin = -targetHeight+(int)(targetHeight*interpolatedTime);
			}
			else layoutParams.bottomMargin = -(int)(targetHeight*interpolatedTime);
			target.requestLayout();
		}
		else{
			if(direction==0){
				layoutParams.bottomMargin = 0;
				target.requestLayout();
			}
			else{
				layoutParams.bottomMargin = -targetHeight;
				target.setVisibility(View.GONE);
				target.requestLayout();
			}
		}
	}
}
