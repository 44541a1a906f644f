/*
 * Sends requests to the server off the caller's thread. Each public send method builds one request
 * object from its arguments and passes it to execute, which wraps it in a PostTask and hands it to
 * a shared thread pool. The single instance is created on the first getInstance call. Send methods
 * synchronize on that instance, so building and handing off requests happens one at a time, while
 * the posts themselves run at the same time on pool threads.
 */
package com.evvevik.dispatch2;

import com.evvevik.quote.model.QuoteMap;
import com.evvevik.net.post.PostTask;
import com.evvevik.messages.XmlRequest;
import com.evvevik.xml.request.BasketRequest;
import com.evvevik.xml.request.CancelRequest;
import com.evvevik.xml.request.LogoutRequest;
import com.evvevik.xml.request.QuantityRequest;
import com.evvevik.xml.request.SubmitRequest;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestExecutor 
{
	private static RequestExecutor instance = null;
	
	private ThreadPoolExecutor executor = null;
	private SynchronousQueue<Runnable> queue = null;

	// Executor thread pooling controls
	private final int corePoolSize = 1;
	/**
	 * Since the hand-off queue below holds no tasks, the pool starts another thread whenever every
	 * existing one is busy, up to this effectively unlimited bound.
	 */
	private final int maximumPoolSize = Integer.MAX_VALUE;
	private final long idleTimeout = 10;
	
	/***************************************************************************
	 * This constructor disallows instantiation of this class
	 ***************************************************************************/
	private RequestExecutor()
	{
		// A SynchronousQueue stores nothing: each task goes straight to an idle waiting thread or
		// a new thread is started; true makes waiting threads take tasks in FIFO order.
		queue = new SynchronousQueue<Runnable>(true);
		// Idle threads are kept alive for 600 seconds
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 600, TimeUnit.SECONDS, queue);		
	}
	
	/***************************************************************************
	 * This method retrieves the single instance of this class
	 ***************************************************************************/
	public static synchronized RequestExecutor getInstance()
	{
		// The class-level lock stops two concurrent first calls from each creating an executor.
		if (instance == null)
		{
			instance = new RequestExecutor();
		}
		return instance;
	}
	
	/***************************************************************************
	 * This method executes an XmlRequest on the thread pool
	 ***************************************************************************/
	private void execute(XmlRequest request)
	{
		// Returns once the task is handed off; the post runs later on a pool thread, so exceptions
		// thrown inside it do not reach the caller.
		executor.execute(new PostTask(request));
	}
	
	public synchronized void sendRequest(String req, int requestNo, String usr)
	{
		execute(new LogoutRequest(req, requestNo, usr));
	}
	
	public synchronized void sendRequestWithCode(String req, int requestNo, String usr, int code)
	{
		execute(new QuantityRequest(req, requestNo, usr, code));
	}	
	
	public synchronized void sendRequestWithCallback(String req, int requestNo, String usr, QuoteMap quoteMap)
	{
		execute(new BasketRequest(req, requestNo, usr, quoteMap));
	}
	
	public synchronized void sendRequestWithParam(String req, int requestNo, String usr, String tgt)
	{
		execute(new LogoutRequest(req, requestNo, usr, tgt));
	}
	
	public synchronized void sendRequestWithParamCode(String req, int requestNo, String usr, String tgt, int code)
	{
		execute(new QuantityRequest(req, requestNo, usr, tgt, code));		
	}
	
	public synchronized void sendRequestWithParamCallback(String req, int requestNo, String usr, String tgt, QuoteMap quoteMap)
	{
		execute(new BasketRequest(req, requestNo, usr, tgt, quoteMap));
	}
	
	/**
	 * The tag goes into a CancelRequest; the tagged callback variants below take no tag and build
	 * a SubmitRequest instead.
	 */
	public synchronized void sendTaggedRequest(String req, int requestNo, String usr, int tag)
	{
		execute(new CancelRequest(req, requestNo, usr, tag));
	}

	
	public synchronized void sendTaggedRequestWithCallback(String req, int requestNo, String usr, QuoteMap quoteMap)
	{
		execute(new SubmitRequest(req, requestNo, usr, quoteMap));
	}
	
	public synchronized void sendTaggedRequestWithParam(String req, int requestNo, String usr, String tgt, int tag)
	{
		execute(new CancelRequest(req, requestNo, usr, tgt, tag));
	}
	
	public synchronized void sendTaggedRequestWithParamCallback(String req, int requestNo, String usr, String tgt, QuoteMap quoteMap)
	{
		execute(new SubmitRequest(req, requestNo, usr, tgt, quoteMap));
	}
}
