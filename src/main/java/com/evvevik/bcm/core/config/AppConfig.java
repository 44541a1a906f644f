/*
 * Holds the fixed content configuration as public final instance fields: one HTTP timeout value
 * and the address of each remote configuration, page and banner file, so readers pick a field
 * instead of building a path. Each field is set by its initializer after the LibraryDescriptor
 * constructor returns, and never changes after that. Page and banner files come in three language
 * variants, told apart by an en, sc or tc suffix in the file name, and most banner kinds add an
 * _800 variant. Only pageUrlTemplate carries placeholders that a caller has to fill in.
 */
package com.evvevik.bcm.core.config;

import com.evvevik.library.core.descriptor.LibraryDescriptor;

/**
 * Content configuration (HTTP timeout, status/version/maintenance/settings addresses, page and banner
 * URLs per language and screen size), bound in bcm.config.ConfigHolder and read through getConfig().
 */
public class AppConfig extends LibraryDescriptor {
	/**
	 * Integer.valueOf(60000) is unboxed into the primitive int, so the field holds 60000. The
	 * initializer is a method call rather than a constant expression, so the field is not a
	 * compile-time constant, and other classes read it from the instance instead of getting a copy
	 * of the number.
	 */
	public final int HTTP_TIMEOUT = Integer.valueOf(60000);

	/**
	 * intern() on a string literal returns that same instance, because literals are already
	 * interned. Its only effect is that this field, and each URL field below, is not a
	 * compile-time constant, so readers get the value held by the AppConfig instance rather than
	 * an inlined copy.
	 */
	public final String statusUrl = "https://content.example/config/status.xml".intern();
	public final String versionUrl = "https://content.example/config/version.xml".intern();
	/**
	 * Despite its name, timestampUrl holds the address of the maintenance XML file, so go by the
	 * value when wiring a reader.
	 */
	public final String timestampUrl = "https://content.example/config/maintenance.xml".intern();
	/**
	 * settingsUrl is the one JSON file among the configuration addresses; the status, version and
	 * maintenance files above are XML.
	 */
	public final String settingsUrl = "https://content.example/config/settings.json".intern();

	/**
	 * TaskExecutor.loadPage puts the two-digit tab number and the language code in place of the
	 * placeholders.
	 */
	public final String pageUrlTemplate = "https://content.example/page/tab[TAB_ID]_[COLUMN_START].html".intern();
	/**
	 * Each placeholder appears exactly once in pageUrlTemplate, so a change to either text needs
	 * the template changed to match. With tab 3 and language code X, the file part of the template
	 * becomes tab03_X.html.
	 */
	public final String tabIdPlaceholder = "[TAB_ID]".intern();
	public final String columnStartPlaceholder = "[COLUMN_START]".intern();

	/**
	 * bottomBannerDefault, bottomBannerSc and bottomBannerTc are HTML pages under the page path,
	 * one per language, and the English file serves as the default. They are separate files from
	 * the bottomBannerUrl fields below, which name the link pages.
	 */
	public final String bottomBannerDefault = "https://content.example/page/bottom_banner_en.html".intern();
	public final String bottomBannerSc = "https://content.example/page/bottom_banner_sc.html".intern();
	public final String bottomBannerTc = "https://content.example/page/bottom_banner_tc.html".intern();
	/**
	 * The bottomBannerUrl fields spell English as En rather than Default, unlike the three fields
	 * just above.
	 */
	public final String bottomBannerUrlEn = "https://content.example/page/bottom_banner_link_en.html".intern();
	public final String bottomBannerUrlSc = "https://content.example/page/bottom_banner_link_sc.html".intern();
	public final String bottomBannerUrlTc = "https://content.example/page/bottom_banner_link_tc.html".intern();
	/**
	 * enUrl, scUrl and tcUrl point to the about page in each language; their names carry only the
	 * language, not the page.
	 */
	public final String enUrl = "https://content.example/page/about_en.html".intern();
	public final String scUrl = "https://content.example/page/about_sc.html".intern();
	public final String tcUrl = "https://content.example/page/about_tc.html".intern();
	/**
	 * The FAQ fields end in upper-case EN, SC and TC, while the promotion fields below use
	 * Default, Sc and Tc; callers must use each spelling as it stands.
	 */
	public final String faqUrlEN = "https://content.example/page/faq_en.html".intern();
	public final String faqUrlSC = "https://content.example/page/faq_sc.html".intern();
	public final String faqUrlTC = "https://content.example/page/faq_tc.html".intern();
	public final String promotionUrlDefault = "https://content.example/page/promotion_en.html".intern();
	public final String promotionUrlSc = "https://content.example/page/promotion_sc.html".intern();
	public final String promotionUrlTc = "https://content.example/page/promotion_tc.html".intern();
	/**
	 * The securities services, standard internet security and support device pages follow the same
	 * pattern, one field per language.
	 */
	public final String securitiesServicesUrlDefault = "https://content.example/page/securities_services_en.html".intern();
	public final String securitiesServicesUrlSc = "https://content.example/page/securities_services_sc.html".intern();
	public final String securitiesServicesUrlTc = "https://content.example/page/securities_services_tc.html".intern();
	public final String standardInternetSecurityUrlEN = "https://content.example/page/standard_internet_security_en.html".intern();
	public final String standardInternetSecurityUrlSC = "https://content.example/page/standard_internet_security_sc.html".intern();
	public final String standardInternetSecurityUrlTC = "https://content.example/page/standard_internet_security_tc.html".intern();
	public final String supportDeviceUrlEn = "https://content.example/page/support_device_en.html".intern();
	public final String supportDeviceUrlSc = "https://content.example/page/support_device_sc.html".intern();
	public final String supportDeviceUrlTc = "https://content.example/page/support_device_tc.html".intern();

	/**
	 * Banner images are PNG files under the banner path. For each kind, the plain field names the
	 * normal file and the field with 800 in its name names the _800 file, so a size-based choice
	 * picks between two fields per language. Where 800 sits in the name varies:
	 * altBannerUrlDefault800, but disabledBannerUrl800En.
	 */
	public final String altBannerUrlDefault = "https://content.example/banner/alt_banner_link_en.png".intern();
	public final String altBannerUrlDefault800 = "https://content.example/banner/alt_banner_link_en_800.png".intern();
	public final String altBannerUrlSc = "https://content.example/banner/alt_banner_link_sc.png".intern();
	public final String altBannerUrlSc800 = "https://content.example/banner/alt_banner_link_sc_800.png".intern();
	public final String altBannerUrlTc = "https://content.example/banner/alt_banner_link_tc.png".intern();
	public final String altBannerUrlTc800 = "https://content.example/banner/alt_banner_link_tc_800.png".intern();
	/**
	 * bannerDefault and its siblings name the banner image itself, while bannerUrlDefault and its
	 * siblings below name the banner_link files; the two sets are separate files.
	 */
	public final String bannerDefault = "https://content.example/banner/banner_en.png".intern();
	public final String bannerDefault800 = "https://content.example/banner/banner_en_800.png".intern();
	public final String bannerSc = "https://content.example/banner/banner_sc.png".intern();
	public final String bannerSc800 = "https://content.example/banner/banner_sc_800.png".intern();
	public final String bannerTc = "https://content.example/banner/banner_tc.png".intern();
	public final String bannerTc800 = "https://content.example/banner/banner_tc_800.png".intern();
	public final String bannerUrlDefault = "https://content.example/banner/banner_link_en.png".intern();
	public final String bannerUrlDefault800 = "https://content.example/banner/banner_link_en_800.png".intern();
	public final String bannerUrlSc = "https://content.example/banner/banner_link_sc.png".intern();
	public final String bannerUrlSc800 = "https://content.example/banner/banner_link_sc_800.png".intern();
	public final String bannerUrlTc = "https://content.example/banner/banner_link_tc.png".intern();
	public final String bannerUrlTc800 = "https://content.example/banner/banner_link_tc_800.png".intern();
	/**
	 * The disabled and enabled link banners each form a set of six fields: three languages by two
	 * sizes.
	 */
	public final String disabledBannerUrl800En = "https://content.example/banner/disabled_banner_link_en_800.png".intern();
	public final String disabledBannerUrl800Sc = "https://content.example/banner/disabled_banner_link_sc_800.png".intern();
	public final String disabledBannerUrl800Tc = "https://content.example/banner/disabled_banner_link_tc_800.png".intern();
	public final String disabledBannerUrlEn = "https://content.example/banner/disabled_banner_link_en.png".intern();
	public final String disabledBannerUrlSc = "https://content.example/banner/disabled_banner_link_sc.png".intern();
	public final String disabledBannerUrlTc = "https://content.example/banner/disabled_banner_link_tc.png".intern();
	public final String enabledBannerUrl800En = "https://content.example/banner/enabled_banner_link_en_800.png".intern();
	public final String enabledBannerUrl800Sc = "https://content.example/banner/enabled_banner_link_sc_800.png".intern();
	public final String enabledBannerUrl800Tc = "https://content.example/banner/enabled_banner_link_tc_800.png".intern();
	public final String enabledBannerUrlEn = "https://content.example/banner/enabled_banner_link_en.png".intern();
	public final String enabledBannerUrlSc = "https://content.example/banner/enabled_banner_link_sc.png".intern();
	public final String enabledBannerUrlTc = "https://content.example/banner/enabled_banner_link_tc.png".intern();
	/**
	 * The loading banners are the one banner kind with no 800 variant, so a lookup by size has
	 * only these three fields to use.
	 */
	public final String loadingBannerEn = "https://content.example/banner/loading_banner_en.png".intern();
	public final String loadingBannerSc = "https://content.example/banner/loading_banner_sc.png".intern();
	public final String loadingBannerTc = "https://content.example/banner/loading_banner_tc.png".intern();
	/**
	 * The offline, relogin and server-down images follow the six-field pattern, with English in
	 * the Default or En field.
	 */
	public final String offlineBannerDefault = "https://content.example/banner/offline_banner_en.png".intern();
	public final String offlineBannerDefault800 = "https://content.example/banner/offline_banner_en_800.png".intern();
	public final String offlineBannerSc = "https://content.example/banner/offline_banner_sc.png".intern();
	public final String offlineBannerSc800 = "https://content.example/banner/offline_banner_sc_800.png".intern();
	public final String offlineBannerTc = "https://content.example/banner/offline_banner_tc.png".intern();
	public final String offlineBannerTc800 = "https://content.example/banner/offline_banner_tc_800.png".intern();
	public final String reloginMessage800En = "https://content.example/banner/relogin_message_en_800.png".intern();
	public final String reloginMessage800Sc = "https://content.example/banner/relogin_message_sc_800.png".intern();
	public final String reloginMessage800Tc = "https://content.example/banner/relogin_message_tc_800.png".intern();
	public final String reloginMessageEn = "https://content.example/banner/relogin_message_en.png".intern();
	public final String reloginMessageSc = "https://content.example/banner/relogin_message_sc.png".intern();
	public final String reloginMessageTc = "https://content.example/banner/relogin_message_tc.png".intern();
	/**
	 * Server-down comes in two kinds: the banner_link images here and the message images further
	 * down, each with six variants.
	 */
	public final String serverDownBannerUrlEn = "https://content.example/banner/server_down_banner_link_en.png".intern();
	public final String serverDownBannerUrlEn800 = "https://content.example/banner/server_down_banner_link_en_800.png".intern();
	public final String serverDownBannerUrlSc = "https://content.example/banner/server_down_banner_link_sc.png".intern();
	public final String serverDownBannerUrlSc800 = "https://content.example/banner/server_down_banner_link_sc_800.png".intern();
	public final String serverDownBannerUrlTc = "https://content.example/banner/server_down_banner_link_tc.png".intern();
	public final String serverDownBannerUrlTc800 = "https://content.example/banner/server_down_banner_link_tc_800.png".intern();
	public final String serverDownMessage800En = "https://content.example/banner/server_down_message_en_800.png".intern();
	public final String serverDownMessage800Sc = "https://content.example/banner/server_down_message_sc_800.png".intern();
	public final String serverDownMessage800Tc = "https://content.example/banner/server_down_message_tc_800.png".intern();
	public final String serverDownMessageEn = "https://content.example/banner/server_down_message_en.png".intern();
	public final String serverDownMessageSc = "https://content.example/banner/server_down_message_sc.png".intern();
	public final String serverDownMessageTc = "https://content.example/banner/server_down_message_tc.png".intern();
	/**
	 * Top banner links are the last kind; here English is En rather than Default.
	 */
	public final String topBannerUrlEn = "https://content.example/banner/top_banner_link_en.png".intern();
	public final String topBannerUrlEn800 = "https://content.example/banner/top_banner_link_en_800.png".intern();
	public final String topBannerUrlSc = "https://content.example/banner/top_banner_link_sc.png".intern();
	public final String topBannerUrlSc800 = "https://content.example/banner/top_banner_link_sc_800.png".intern();
	public final String topBannerUrlTc = "https://content.example/banner/top_banner_link_tc.png".intern();
	public final String topBannerUrlTc800 = "https://content.example/banner/top_banner_link_tc_800.png".intern();

	/**
	 * Java runs the field initializers above only after this super call returns, so during the
	 * LibraryDescriptor constructor every field of this class is still null or 0. The two byte
	 * values and null are passed on unchanged.
	 */
	public AppConfig() {
		super((byte) 3, (byte) 2, null);
	}
}
