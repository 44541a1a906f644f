/*
 * Descriptor for the app: the numeric app id sent as b in every UrlBuilder query, plus the base
 * URL and the Hong Kong and mainland site codes that UrlBuilder puts in each path.
 */
package com.evvevik.web.config;

import com.evvevik.library.core.descriptor.LibraryDescriptor;

public class AppConfig extends LibraryDescriptor {
    public static final int appId = 248;

    public final String baseUrl = "https://shield.quoteserver.example/project_app/app_mobile".intern();
    public final String hkSiteCode = "BCMHK".intern();
    public final String cnSiteCode = "BCMCN".intern();

    public AppConfig() {
        super((byte) 5, (byte) 2, "com.evvevik.bcm.stocktrading.activity", appId);
    }
}
