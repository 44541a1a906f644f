package com.evvevik.bcm.stocktrading.common.adapter;

import android.graphics.Picture;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evvevik.bcm.dispatch.TaskExecutor;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

import java.util.ArrayList;

/**
 * Pager over a fixed set of pageCount (22) web views. All of them are created up front and kept
 * for the adapter's lifetime, so each position always maps to the same view.
 */
public class WebViewPagerAdapter extends PagerAdapter implements WebView.PictureListener {
    private ArrayList<NoMemLeakWebView> pages = null;
    private int pageCount = 22;
    private BaseActivity host = null;

    public WebViewPagerAdapter(BaseActivity context) {
        this.pages = new ArrayList<NoMemLeakWebView>();
        this.host = context;

        // Runs from 1 to pageCount, creating exactly pageCount views stored at list indexes 0 to
        // 21. Pager positions are used directly as these indexes.
        for (int i = 1; i <= pageCount; i++) {
            NoMemLeakWebView view = new NoMemLeakWebView(context);
            configureWebView(view);
            pages.add(view);
        }
    }

    @SuppressWarnings("deprecation")
    private void configureWebView(WebView webView) {
        webView.setWebChromeClient(new ChromeClient());

        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Returns false so the web view still receives the event for its own scrolling and
        // zooming. Focus and a forced relayout are requested only on press and release.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        v.requestFocus();
                        //this will make layout force recalculate again
                        v.forceLayout();
                        break;

                }
                return false;
            }
        });
        webView.getSettings().setUseWideViewPort(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.setInitialScale(100);
        webView.setPictureListener(this);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(this.host) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first page finishing dismisses the progress. Other pages finishing
                // later leave it alone.
                if (view.equals(pages.get(0))) {
                    WebViewPagerAdapter.this.host.dismissProgress();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any page failing dismisses the progress, not only the first. The failed view is
                // then switched to a blank page before the busy message appears.
                WebViewPagerAdapter.this.host.dismissProgress();
                view.loadUrl("about:blank");
                WebViewPagerAdapter.this.host.showServerBusy();
            }
        });
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return this.pageCount;
    }

    /**
     * Create the page for the given position. The adapter is responsible for adding the view to the container
     * given here, although it only must ensure this is done by the time it returns from finishUpdate().
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page. This does not need to be a View, but can be some other container of the page.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(this.pages.get(position), 0);
        // The view itself is the key object for the page, which isViewFromObject relies on.
        return this.pages.get(position);
    }

    /**
     * Removes the page at the given position from its container.
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position to be removed.
     * @param object    The same object that was returned by instantiateItem(View, int).
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(this.pages.get(position));
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {
    }

    /**
     * Determines whether a page View is associated with a specific key object as returned by instantiateItem(View, int).
     * This method is required for a PagerAdapter to function properly.
     *
     * @param view   Page View to check for association with object
     * @param object Object to check for association with view
     * @return true if view is associated with the key object object
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check, since instantiateItem returns the page view as its own key.
        return (view == object);
    }

    /**
     * No pager state is saved, and restoreState ignores what it gets. Page content comes back only
     * through reloadPages.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    public void reloadPages() throws LibraryNotLoadedException {
        for (int i = 0; i < pageCount; i++) {
            // Page numbers passed to loadPage are 1-based: index 0 loads page 1 and index 21 loads
            // page 22. The language is read on every call, so calling this again after a language
            // change reloads every page in the new language.
            this.pages.get(i).loadUrl(TaskExecutor.getInstance().loadPage(i + 1, AppSettings.getInstance().getLanguage2()));
        }
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning false leaves alert handling to the web view's default behaviour.
            return false;
        }
    }
}
