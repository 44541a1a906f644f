package com.evvevik.bcm.stocktrading.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * WebView built on the application context, with file access and plugins turned off.
 */
public class NoMemLeakWebView extends WebView {

	/**
	 * Client that, in trade environment 2, cancels the load on an SSL error,
	 * shows the SSL error to the user and blanks the page.
	 */
	public static class SslErrorWebViewClient extends WebViewClient{
		protected WeakReference<BaseActivity> activityRef;

		public SslErrorWebViewClient(BaseActivity activity){
			this.activityRef = new WeakReference<BaseActivity>(activity); // Keep weak reference to avoid memory leak
		}

		/**
		 * Final so subclasses keep this handling. The resource value is narrowed to a byte before
		 * it is compared with 2.
		 */
		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

			//Get the environment indicator
			final byte environment = (byte) view.getContext().getResources().getInteger(R.integer.trade_environment);

			//In environment 2, disallow insecure page loading.
			if (environment == 2) {
				BaseActivity activity = activityRef.get();

				if (activity != null) {
					//Close the progress indicator
					activity.dismissProgress();

					//Show the SSL error message to the user and cancel the load
					activity.showSslError();
				}
				// cancel stops the load that raised the error; the blank page then replaces what
				// was shown.
				handler.cancel();

				//Clear the page
				view.loadUrl("about:blank");
			}
			//Otherwise use the default handling
			else {
				super.onReceivedSslError(view, handler, error);
			}
		}
	}

	/**
	 * Set only if the static block found the field; otherwise it stays null and destroy skips it.
	 */
	private static Field configCallbackField;

	private ZoomButtonsController zoomButtons = null;

	static {
		try {
			Class<?> browserFrameClass = Class.forName("android.webkit.BrowserFrame");
			configCallbackField = browserFrameClass.getDeclaredField("sConfigCallback");
			configCallbackField.setAccessible(true);
		} catch (Exception e) {
			// ignored
		}
	}

	public NoMemLeakWebView(Context context) {
		// The superclass gets only the application context, never the one passed in.
		super(context.getApplicationContext());
		enableZoomControls();
		configureSettings();
		disablePlugins();
		removeJsInterfaces();
	}

	public NoMemLeakWebView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
		enableZoomControls();
		configureSettings();
		disablePlugins();
		removeJsInterfaces();
	}

	public NoMemLeakWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
		enableZoomControls();
		configureSettings();
		disablePlugins();
		removeJsInterfaces();
	}

	/**
	 * Disables file access from within the web view.
	 */
	private void configureSettings() {
		getSettings().setAllowFileAccess(false);
		getSettings().setAllowFileAccessFromFileURLs(false);
		getSettings().setAllowUniversalAccessFromFileURLs(false);
	}

	private void removeJsInterfaces() {
		// Remove dangerous JavaScript interface capabilities
		if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 17) {
			try {
				removeJavascriptInterface("searchBoxJavaBridge_");
				removeJavascriptInterface("accessibility");
				removeJavascriptInterface("accessibilityTraversal");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns plugins off.
	 */
	private void disablePlugins() {
		getSettings().setPluginState(WebSettings.PluginState.OFF);
	}

	@TargetApi(11)
	private void enableZoomControls() {
		if (Build.VERSION.SDK_INT >= 11) {
			getSettings().setBuiltInZoomControls(true);
			// Pinch zoom stays on while the on-screen zoom buttons are hidden.
			getSettings().setDisplayZoomControls(false);
		} else {
			// Below API 11 the zoom controller is fetched by reflection and hidden after each
			// touch.
			getControlls();
		}

	}

	private void getControlls() {
		try {
			java.lang.reflect.Method method = Class.forName("android.webkit.WebView").getMethod("getZoomButtonsController");
			zoomButtons = (ZoomButtonsController) method.invoke(this, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocks network loads and network images, and disables DOM storage and
	 * geolocation.
	 */
	public final void blockNetworkAccess() {
		getSettings().setBlockNetworkLoads(true);
		getSettings().setBlockNetworkImage(true);
		getSettings().setDomStorageEnabled(false);
		getSettings().setGeolocationEnabled(false);
	}

	public void onActivityPause(BaseActivity activity) {

		if (activity.isFinishing()) {
			// A finishing activity gets a blank page instead of a pause.
			loadUrl("about:blank");
		} else {

			// Inform the WebView of the pause so it can disable its resources.
			// Set JavaScript timers to be paused.
			onPause();
			// pauseTimers acts on every WebView in the process, not only this one;
			// onActivityResume undoes it.
			pauseTimers();
		}

	}

	public void onActivityResume(BaseActivity activity) {
		// Inform the WebView of the resume so it can resume its resources and
		// allow JavaScript timers to run again.
		resumeTimers();
		onResume();
	}

	@Override
	public void destroy() {
		super.destroy();
		try {
			if (configCallbackField != null) {
				// The target is null because the field is static; clearing it lets go of what it
				// held once the view is destroyed.
				configCallbackField.set(null, null);
			}
		} catch (Exception e) {
			// A reflection failure is rethrown unchecked, after super.destroy has already run.
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (zoomButtons != null) {
			zoomButtons.setVisible(false);
		}
		// Every touch event is reported as consumed.
		return true;
	}
}
