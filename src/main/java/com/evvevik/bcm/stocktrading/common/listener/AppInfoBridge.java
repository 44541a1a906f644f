/*
 * Exposes the app's version name to JavaScript running in a WebView, and returns null if the
 * package lookup fails.
 */
package com.evvevik.bcm.stocktrading.common.listener;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

public class AppInfoBridge {

	private Context context;

	public AppInfoBridge(Context con) {
		context = con;
	}

	/**
	 * On API 17 and above, only methods with this annotation can be called from JavaScript.
	 */
	@JavascriptInterface
	public String getVersionName() {
    	String versionName = null;
    	PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
    	return versionName;
    }

}
