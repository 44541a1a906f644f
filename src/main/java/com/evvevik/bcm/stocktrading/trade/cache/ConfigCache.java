/*
 * Keeps one process-wide map of BankInfo entries, keyed by string and merged from two sources: an
 * asset file parsed on a background thread, and the parser delivered with each login event. The
 * single instance registers itself as a login listener when the class loads. Every read and write
 * of the map goes through one lock, and readers get a copy rather than the live map. Merging uses
 * putAll, so a key seen again replaces the earlier entry.
 */
package com.evvevik.bcm.stocktrading.trade.cache;

import android.content.Context;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.core.model.BankInfo;
import com.evvevik.bcm.listener.LoginListener;
import com.evvevik.bcm.parser.LocalizedItemParser;
import com.evvevik.bcm.dispatch.MessageDispatcher;
import com.evvevik.bcm.dispatch.TaskExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ConfigCache implements LoginListener
{

	/**
	 * Created eagerly when the class loads, so the constructor's registration with
	 * MessageDispatcher runs at that moment.
	 */
	private static final ConfigCache instance = new ConfigCache();
	/**
	 * Guards entries, which is written from the asset-loading thread and from the login callback
	 * and read by callers on any thread.
	 */
	private static final Object lock = new Object();
	private HashMap<String, BankInfo> entries = new HashMap<String, BankInfo>();
	
	
	private ConfigCache()
	{
		MessageDispatcher.getInstance().addLoginListener(this);
	}


	public static final ConfigCache getInstance()
	{
		return instance;
	}
	
	/**
	 * Returns at once; the file is opened and parsed on a new thread, so getEntries may not yet
	 * include its items. If the file cannot be opened or read, the stack trace is printed and
	 * nothing is merged.
	 */
	public void loadFromAssets(Context context, String fileName)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try (InputStream inputStream =  context.getAssets().open(fileName))
				{
					LocalizedItemParser parser = new LocalizedItemParser(inputStream);
					synchronized(lock)
					{
						entries.putAll(parser.getLocalizedItems());
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onLoginEvent(LocalizedItemParser parser)
	{
		synchronized(lock)
		{
			entries.putAll(parser.getLocalizedItems());
		}
	}
	
	/**
	 * Only sends a login request; entries change only when onLoginEvent is later called with a
	 * parser. If the library is not loaded, the exception is printed and nothing is sent.
	 */
	public void reload()
	{
		try
		{
			TaskExecutor.getInstance().sendLoginRequest();
		}
		catch (LibraryNotLoadedException e)
		{
			e.printStackTrace();
		}
	}
	
	public HashMap<String, BankInfo> getEntries()
	{
		synchronized(lock)
		{
			// The copy is taken under lock. The caller gets a snapshot, not the live map.
			return new HashMap<String, BankInfo>(entries);
		}
	}
}
