/*
 * Holds the XML feed endpoint URLs, seven numbered server host and port pairs, five option
 * strings, and the connect and read timeouts. They are public final instance fields, so callers
 * read them from a ServiceUrls object rather than through static access. The constructor passes
 * fixed arguments to LibraryDescriptor and sets nothing else.
 */
package com.evvevik.config;

import com.evvevik.library.core.descriptor.LibraryDescriptor;

/** Stores service URLs for static reference */
public class ServiceUrls extends LibraryDescriptor {
	/**
	 * Calling intern() makes each initializer a method call rather than a constant expression.
	 * Code that reads the field therefore loads it at run time, instead of having the string
	 * copied into its own compiled class.
	 */
	public final String liteQuoteUrl = "https://gateway.service.example/project_partner/xml/GetLiteQuote".intern();
	public final String defaultLiteQuoteUrl = "https://feed.service.example/Xml/DataFeed/GetLiteQuote.ashx".intern();
	public final String bcmLiteQuoteUrl = "https://feed.service.example/Xml/Secure/GetPartnerLiteQuote.ashx".intern();
	public final String balanceUrl = "https://gateway.service.example/project_partner/xml/GetBalance".intern();
	public final String worldIndexUrl = "https://feed.service.example/Xml/Secure/GetWorldIndex.ashx".intern();
	public final String forexUrl = "https://feed.service.example/Xml/DataFeed/GetForex.ashx".intern();
	public final String metalUrl = "https://feed.service.example/Xml/DataFeed/GetMetal.ashx".intern();
	public final String stockNameSearchUrl = "https://feed.service.example/Xml/NamingService/GetStockNameSearch.ashx".intern();
	public final String sectorNameUrl = "https://feed.service.example/Xml/NamingService/GetSectorName.ashx".intern();
	public final String spreadUrl = "https://feed.service.example/Xml/DataFeed/GetSpread.ashx".intern();
	public final String localIndexNameUrl = "https://feed.service.example/Xml/NamingService/GetLocalIndexName.ashx".intern();
	public final String stockNameUrl = "https://feed.service.example/Xml/Secure/GetStockName.ashx".intern();
	public final String topRankSectorUrl = "https://feed.service.example/Xml/NamingService/GetTopRankSector.ashx".intern();
	/**
	 * Unlike its neighbours, this literal is a constant expression. Code that reads dqbUrl gets
	 * the string compiled in, so that code must be rebuilt if the value changes.
	 */
	public final String dqbUrl = "https://feed.service.example/Xml/Secure/GetDQB.ashx";
	public final String configUrl = "https://feed.service.example/Xml/StaticInfo/GetConfig.ashx".intern();
	
	public final String firstOption = "".intern();

	public final String secondOption = "".intern();

	/**
	 * This is also a plain literal, so it is a compile-time constant in the same way as dqbUrl.
	 */
	public final String thirdOption = "";

	/**
	 * Hosts and ports come in numbered pairs, first through seventh. Each port int is filled by
	 * unboxing an Integer, so none of them is a compile-time constant.
	 */
	public final String firstServerHost = "".intern();

	public final int firstServerPort = Integer.valueOf(0);

	public final String secondServerHost = "".intern();

	public final int secondServerPort = Integer.valueOf(0);

	public final String thirdServerHost = "".intern();

	public final int thirdServerPort = Integer.valueOf(0);

	public final String fourthServerHost = "".intern();
	
	public final int fourthServerPort = Integer.valueOf(0);
	
	public final String fifthServerHost = "".intern();
	
	public final int fifthServerPort = Integer.valueOf(0);
	
	public final String sixthServerHost = "".intern();
	
	public final int sixthServerPort = Integer.valueOf(0);
	
	public final String seventhServerHost = "".intern();
	
	public final int seventhServerPort = Integer.valueOf(0);
	
	public final String fourthOption = "".intern();
	
	public final String fifthOption = "".intern();
	
	/**
	 * Both timeouts are 60000 ms, which is 60 seconds.
	 */
	public final int connectTimeoutMs = Integer.valueOf(60000);
	public final int readTimeoutMs = Integer.valueOf(60000);
	
	public ServiceUrls() {
		// Every instance is built with the same descriptor arguments: 3, 2 and null.
		super((byte) 3, (byte) 2, null);
	}
}
