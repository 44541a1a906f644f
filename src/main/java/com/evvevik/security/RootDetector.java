/*
 * Reports a device as rooted if su can be launched, /system/app/Superuser.apk exists, or
 * Build.TAGS contains test-keys, trying the checks in that order.
 */
package com.evvevik.security;

import android.os.Build;

import java.io.File;
import java.io.IOException;

/**
 * Helper for detecting if phone is rooted
 */
public class RootDetector {
	
	/** 
	 * @return True if phone is rooted
	 */
	public static final boolean isDeviceRooted() {
		return hasSuBinary() || hasSuperuserApk() || hasTestKeys();
	}

	private static final boolean hasSuBinary() { 
	    Process process = null; 
	    try { 
	         // Starting su counts as root, because start throws IOException when su cannot run;
	         // the finally block destroys any process that did start.
	         process = new ProcessBuilder("su").start(); 
	         if (process != null) return true; 
	    } 
	    catch (IOException e) { 
	         return false; 
	    } 
	    finally { 
	         if (process != null) process.destroy(); 
	    } 
		
	    return true; 
	}
	 
	private static final boolean hasSuperuserApk() {
	    return new File("/system/app/Superuser.apk").exists();
	}
	 
	private static final boolean hasTestKeys() {
	    String buildTags = android.os.Build.TAGS;
	    return buildTags != null && buildTags.contains("test-keys");
	}
}
