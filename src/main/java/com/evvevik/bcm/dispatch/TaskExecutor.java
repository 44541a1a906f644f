package com.evvevik.bcm.dispatch;

import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.net.DataFetcher;
import com.evvevik.bcm.protocol.BaseRequest;
import com.evvevik.bcm.request.SettingsRequest;
import com.evvevik.bcm.request.StatusRequest;
import com.evvevik.bcm.request.TimestampRequest;
import com.evvevik.bcm.request.VersionRequest;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Class <code>TaskExecutor</code> accepts requests from client
 * and dispatches them to {@link DataFetcher} instances
 * for further processing by http.
 * 
 * 
 */
public class TaskExecutor
{

	private static TaskExecutor instance = null;

	private ThreadPoolExecutor executor = null;
	private SynchronousQueue < Runnable > queue = null;

	private final int corePoolSize = 1;
	private final int maxPoolSize = Integer.MAX_VALUE;
	private final long keepAliveSeconds = 10;

	private TaskExecutor ()
	{
		// A fair SynchronousQueue holds no tasks. Each submit goes to an idle thread or starts a
		// new one, since the pool size is unbounded.
		queue = new SynchronousQueue<Runnable> (true);

		// Keep-alive is 10 * 60 = 600 seconds, so threads beyond the one core thread stay idle up
		// to ten minutes.
		executor = new ThreadPoolExecutor (corePoolSize, maxPoolSize, keepAliveSeconds * 60L,
			TimeUnit.SECONDS, queue);
	}

	/**
	 * Get instance as singleton.
	 * 
	 * @return TaskExecutor
	 */
	public static synchronized TaskExecutor getInstance ()
	{
		return instance == null ? (instance = new TaskExecutor ()) : instance;
	}

	/**
	 * Wrap the request in a {@link DataFetcher} instance
	 * and run it on the executor.
	 * 
	 * @param request <code>BaseRequest</code> instance
	 */
	private void submit (BaseRequest request)
	{
		// Returns at once; the request runs on a pool thread.
		executor.execute (new DataFetcher (request));
	}

	/**
	 * Get url:<br>
	 * configured template with the tab identifier and
	 * column start position placeholders replaced
	 * 
	 */
	public String loadPage (int tabIdentifier, String columnStartPosition) throws LibraryNotLoadedException
	{
		AppConfig config = (AppConfig) ConfigHolder.getInstance ().getDescriptor ();

		// For example, tabIdentifier 3 becomes "03", while values of 100 or more keep all their
		// digits.
		return config.pageUrlTemplate.replace (config.tabIdPlaceholder,
			String.format ("%02d", tabIdentifier)).replace (config.columnStartPlaceholder,
			columnStartPosition);
	}

	/**
	 * send login request
	 */
	public synchronized void sendLoginRequest () throws LibraryNotLoadedException
	{
		submit (new SettingsRequest ());
	}

	/**
	 * send status request
	 */
	public synchronized void sendStatusRequest () throws LibraryNotLoadedException
	{
		submit (new StatusRequest ());
	}

	/**
	 * send error request
	 */
	public synchronized void sendErrorRequest () throws LibraryNotLoadedException
	{
		submit (new VersionRequest ());
	}

	/**
	 * send data request
	 */
	public synchronized void sendDataRequest () throws LibraryNotLoadedException
	{
		submit (new TimestampRequest ());
	}
}
