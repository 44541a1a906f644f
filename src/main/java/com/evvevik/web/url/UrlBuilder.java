/*
 * Builds GET URLs for the app's quote, news, fundamental and IPO endpoints. Each builder starts
 * from buildBasePath (base URL, HK or CN site code, language) and appends the endpoint path and
 * "?". It then calls appendCommonParams, which always ends in "&", and finally adds the endpoint's
 * own parameters. The shorter overloads pass a null user id and market-data flag and, where the
 * parameter exists, isTempQuote false. Values are appended as given.
 */
package com.evvevik.web.url;

import com.evvevik.web.config.AppConfig;
import com.evvevik.web.config.holder.AppConfigHolder;

public class UrlBuilder {
    /**
     * Example: userId null, flag null, isHK true, lang "en", type "X", stockId 5 gives
     * <baseUrl>/BCMHK/en/Fundamental/X?platform=ANDROID&b=248&u=-1&tgt=-1&a=-1&stock_id=5.
     */
    public static String fundamentalUrl(String userId, String isMarketDataActive, boolean isHK, String lang, String type, int stockId) {
        StringBuffer fundamentalUrl = buildBasePath(isHK, lang);

        fundamentalUrl.append("Fundamental");
        fundamentalUrl.append("/");
        fundamentalUrl.append(type);
        fundamentalUrl.append("?");

        appendCommonParams(fundamentalUrl, userId, isMarketDataActive);

        return fundamentalUrl.append("stock_id=").append(stockId).toString();
    }

    public static String fundamentalUrl(boolean isHK, String lang, String type, int stockId) {
        return fundamentalUrl(null, null, isHK, lang, type, stockId);
    }

    /**
     * sourceGroup is sent as source and newsSource as group, in that order, followed by stock.
     */
    public static String newsListUrl(String userId, String isMarketDataActive, boolean isHK, String lang, String sourceGroup,
                                     String newsSource, int stockId) {
        StringBuffer newsListUrl = buildBasePath(isHK, lang);

        newsListUrl.append("News");
        newsListUrl.append("/");
        newsListUrl.append("List");
        newsListUrl.append("?");

        appendCommonParams(newsListUrl, userId, isMarketDataActive);

        return newsListUrl.append("source=").append(sourceGroup).append("&").append("group=").append(
                newsSource).append("&").append("stock=").append(stockId).toString();
    }

    public static String newsListUrl(boolean isHK, String lang, String sourceGroup, String newsSource, int stockId) {
        return newsListUrl(null, null, isHK, lang, sourceGroup, newsSource, stockId);
    }

    public static String sectorSearchByStockUrl(boolean isHK, String lang, int stockId) {
        return sectorSearchByStockUrl(null, null, false, isHK, lang, stockId);
    }

    /**
     * isTempQuote true gives realtime=1, otherwise realtime=0. This stock variant and the sector
     * variant below use the same SectorSearch path and differ only in sending stock_id or sector.
     */
    public static String sectorSearchByStockUrl(String userId, String isMarketDataActive, boolean isTempQuote, boolean isHK, String lang, int stockId) {
        StringBuffer sectorSearchUrl = buildBasePath(isHK, lang);

        sectorSearchUrl.append("Quote");
        sectorSearchUrl.append("/");
        sectorSearchUrl.append("SectorSearch");
        sectorSearchUrl.append("?");

        appendCommonParams(sectorSearchUrl, userId, isMarketDataActive);

        return sectorSearchUrl.append("stock_id=").append(stockId).append("&").append(
                (isTempQuote == true) ? "realtime=1" : "realtime=0").toString();
    }

    public static String sectorSearchUrl(boolean isHK, String lang, String sectorId) {
        return sectorSearchUrl(null, null, false, isHK, lang, sectorId);
    }

    public static String sectorSearchUrl(String userId, String isMarketDataActive, boolean isTempQuote, boolean isHK, String lang, String sectorId) {
        StringBuffer sectorSearchUrl = buildBasePath(isHK, lang);

        sectorSearchUrl.append("Quote");
        sectorSearchUrl.append("/");
        sectorSearchUrl.append("SectorSearch");
        sectorSearchUrl.append("?");

        appendCommonParams(sectorSearchUrl, userId, isMarketDataActive);

        return sectorSearchUrl.append("sector=").append(sectorId).append("&").append(
                (isTempQuote == true) ? "realtime=1" : "realtime=0").toString();
    }

        public static String indexConstituentsUrl(boolean isHK, String lang, String indexCode) {
            return indexConstituentsUrl(null, null, false, isHK, lang, indexCode);
        }

        /**
         * Same shape as the sector search, but on the IndexConsti path with the code sent as
         * index.
         */
        public static String indexConstituentsUrl(String userId, String isMarketDataActive, boolean isTempQuote, boolean isHK, String lang, String indexCode) {
            StringBuffer indexConstituentsUrl = buildBasePath(isHK, lang);

            indexConstituentsUrl.append("Quote");
            indexConstituentsUrl.append("/");
            indexConstituentsUrl.append("IndexConsti");
            indexConstituentsUrl.append("?");

            appendCommonParams(indexConstituentsUrl, userId, isMarketDataActive);

            return indexConstituentsUrl.append("index=").append(indexCode).append("&").append(
                    (isTempQuote == true) ? "realtime=1" : "realtime=0").toString();
        }

        public static String topRankUrl(boolean isHK, String lang, String sectorGroup, String sectorCode) {
            return topRankUrl(null, null, false, isHK, lang, sectorGroup, sectorCode);
        }

        /**
         * sectorGroup is sent as sector and sectorCode as category, before realtime.
         */
        public static String topRankUrl(String userId, String isMarketDataActive, boolean isTempQuote, boolean isHK, String lang, String sectorGroup, String sectorCode) {
            StringBuffer topRankUrl = buildBasePath(isHK, lang);

            topRankUrl.append("Quote");
            topRankUrl.append("/");
            topRankUrl.append("TopRank");
            topRankUrl.append("?");

            appendCommonParams(topRankUrl, userId, isMarketDataActive);

            return topRankUrl.append("sector=").append(sectorGroup).append("&").append(
                    "category=").append(sectorCode).append("&").append(
                    (isTempQuote == true) ? "realtime=1" : "realtime=0").toString();
        }

        public static String relatedQuoteUrl(boolean isHK, String lang, int stockId) {
            return relatedQuoteUrl(null, null, false, isHK, lang, stockId);
        }

        public static String relatedQuoteUrl(String userId, String isMarketDataActive, boolean isTempQuote, boolean isHK, String lang, int stockId) {
            return relatedQuoteUrl(userId, isMarketDataActive, isTempQuote, isHK, lang, stockId, true);
        }

        /**
         * Both the public stock builder and warrantRelatedQuoteUrl delegate here; isStockQuote
         * picks stock_id or warrant_id for the same id value.
         */
        private static String relatedQuoteUrl(String userId, String isMarketDataActive, boolean isTempQuote, boolean isHK, String lang, int stockId, boolean isStockQuote) {
            StringBuffer relatedQuoteUrl = buildBasePath(isHK, lang);

            relatedQuoteUrl.append("Quote");
            relatedQuoteUrl.append("/");
            relatedQuoteUrl.append("RelatedQuote");
            relatedQuoteUrl.append("?");

            appendCommonParams(relatedQuoteUrl, userId, isMarketDataActive);

            if (isStockQuote == true) {
                relatedQuoteUrl.append("stock_id=").append(stockId).append("&");
            } else {
                relatedQuoteUrl.append("warrant_id=").append(stockId).append("&");
            }

            return relatedQuoteUrl.append((isTempQuote == true) ? "realtime=1" : "realtime=0").toString();
        }

        public static String ipoListUrl(boolean isHK, String lang, String type) {
            return ipoListUrl(null, null, false, isHK, lang, type);
        }

        /**
         * Unlike the other quote builders, realtime comes before the ipo parameter here.
         */
        public static String ipoListUrl(String userId, String isMarketDataActive, boolean isTempQuote, boolean isHK, String lang, String type) {
            StringBuffer ipoListUrl = buildBasePath(isHK, lang);

            ipoListUrl.append("IPO");
            ipoListUrl.append("/");
            ipoListUrl.append("IPOList");
            ipoListUrl.append("?");

            appendCommonParams(ipoListUrl, userId, isMarketDataActive);

            return ipoListUrl.append((isTempQuote == true) ? "realtime=1" : "realtime=0").append("&").append("ipo=").append(type).toString();
        }

        public static String warrantRelatedQuoteUrl(boolean isHK, String lang, int warrantId) {
            return warrantRelatedQuoteUrl(null, null, false, isHK, lang, warrantId);
        }

        public static String warrantRelatedQuoteUrl(String userId, String isMarketDataActive, boolean isTempQuote, boolean isHK, String lang, int warrantId) {
            return relatedQuoteUrl(userId, isMarketDataActive, isTempQuote, isHK, lang, warrantId, false);
        }

    /**
     * The returned buffer already ends in "/", so callers append the next path segment directly. A
     * null lang is appended as the text "null", and a descriptor that is not an AppConfig makes
     * the cast throw ClassCastException.
     */
    private static StringBuffer buildBasePath(boolean isHK, String lang) {
        AppConfig config = (AppConfig) AppConfigHolder.getInstance().getDescriptor();

        return new StringBuffer().append(config.baseUrl)
                .append("/")
                .append((isHK == true) ? config.hkSiteCode : config.cnSiteCode)
                .append("/")
                .append(lang)
                .append("/");
    }

    /**
     * A null userId becomes u=-1. A null isMarketDataActive gives tgt=-1&a=-1, and any other value
     * gives tgt=<value>&a=2. b is always the fixed app id 248, and the trailing "&" requires the
     * caller to append at least one more parameter.
     */
    private static void appendCommonParams(StringBuffer urlBuffer, String userId, String isMarketDataActive) {
        urlBuffer.append("platform=ANDROID")
                .append("&").append("b=").append(AppConfig.appId)
                .append("&").append("u=").append((userId == null) ? "-1" : userId)
                .append("&").append("tgt=").append((isMarketDataActive == null) ? "-1" : isMarketDataActive)
                .append("&").append((isMarketDataActive == null) ? "a=-1" : "a=2")
                .append("&");
    }
}
