/*
 * Eagerly created singleton holder. UrlBuilder casts its descriptor to AppConfig, so it must hold
 * one.
 */
package com.evvevik.web.config.holder;

import com.evvevik.library.core.descriptor.holder.LibraryHolder;

public class AppConfigHolder extends LibraryHolder {
    private static AppConfigHolder instance = new AppConfigHolder();

    public static AppConfigHolder getInstance() {
        return instance;
    }
}
