/*
 * Holds fixed settings for the chart library: two chart servlet addresses, the HTTP and HTTPS
 * ports and two timeouts, all set when the object is built.
 */
package com.evvevik.imagechart.config;

import com.evvevik.library.core.descriptor.LibraryDescriptor;

public class ImageChartConfig extends LibraryDescriptor {
	
	public final String chartUrl = "http://charts.quotevendor.example/servlets/MHImageChart".intern();
	public final String oneDayChartUrl = "http://charts.quotevendor.example/servlets/OneDayChartServlet".intern();
	/**
	 * Each Integer.valueOf result is unboxed straight back into a plain int field.
	 */
	public final int httpPort = Integer.valueOf(80);
	public final int httpsPort = Integer.valueOf(443);
	public final int connectTimeout = Integer.valueOf(60000);
	public final int readTimeout = Integer.valueOf(60000);
	
	public ImageChartConfig() {
		super((byte)3, (byte)2, null);
	}
	
}
