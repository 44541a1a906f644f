/*
 * Joins a bank code and a currency with "|" into one key, for example "X" and "Y" give "X|Y".
 * formatPair reads both values from a TransactionRecord, while formatStrings takes them as
 * separate arguments; equal values give equal keys either way.
 */
package com.evvevik.bcm.util;

import com.evvevik.bcm.model.TransactionRecord;

public class KeyFormatter
{
	public static final String formatPair(final TransactionRecord data)
	{
		final StringBuffer ret = new StringBuffer();
		ret.append(data.getBankCode());
		ret.append("|");																								// delimiter
		ret.append(data.getCurrency());

		return ret.toString();
	}

	public static final String formatStrings(final String bankCode, final String currency)
	{
		final StringBuffer ret = new StringBuffer();
		ret.append(bankCode);
		ret.append("|");																								// delimiter
		ret.append(currency);

		return ret.toString();
	}
}
