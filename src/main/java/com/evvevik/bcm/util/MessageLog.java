/*
 * log takes a tag and a message and discards both, so calls have no effect.
 */
package com.evvevik.bcm.util;

public class MessageLog
{
	public static void log(String tag, String msg)
	{
	}
}
