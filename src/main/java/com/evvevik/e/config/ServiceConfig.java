/*
 * Library descriptor that carries fixed service endpoint addresses plus retry and timeout settings
 * as public final fields for callers to read.
 */
package com.evvevik.e.config;

import com.evvevik.library.core.descriptor.LibraryDescriptor;

public class ServiceConfig extends LibraryDescriptor {

	/**
	 * intern() on a string literal returns the same pooled instance the literal already refers to,
	 * so each field holds the shared pooled string.
	 */
	public final String loginUrl = "https://login.vendor.example/XMLServices/User/Login".intern();
	public final String validateUrl = "https://data.vendor.example/Xml/Secure/Validate.ashx".intern();
	public final String logoutUrl = "https://login.vendor.example/XMLServices/User/Logout".intern();
	public final String userTokenUrl = "https://login.vendor.example/XMLServices/User/GetUserToken".intern();
	public final String newsSourceUrl = "https://data.vendor.example/Xml/NamingService/GetNewsSourceByUser.ashx".intern();
	public final String moduleUrl = "https://login.vendor.example/meg/tc/Module/GetModulesByUserByProductType".intern();
	public final String timeUrl = "https://data.vendor.example/Xml/StaticInfo/GetTime.ashx".intern();
	
	public final int retryCount = 30;
	public final int connectTimeout = 60000;
	public final int readTimeout = 60000;
	public ServiceConfig() {
		super((byte) 3, (byte) 2, null);
	}
}
