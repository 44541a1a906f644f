/*
 * Returns the telephony device ID as a ClearableText when it is non-null and non-empty. Failing
 * that, it returns the secure Android ID under the same test, and it returns null when neither is
 * available, so callers must handle null.
 */
package com.evvevik.bcm.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceIdentifier
{
	public static ClearableText fromDeviceId(final Context context)
	{
		// The system service and the setting are looked up again for each test and for each read.
		if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() != null && ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId().length() > 0)
			return new ClearableText(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId().getBytes());
		else if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) != null && Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).length() > 0)
			return new ClearableText(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes());

		return null;
	}
}
