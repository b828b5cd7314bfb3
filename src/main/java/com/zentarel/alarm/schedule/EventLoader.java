/*
 * Runs event-loading requests one at a time, in order, on a single background thread.
 * LoadEventInBackGround queues a request tagged with a new sequence number. LoaderThread takes
 * requests from the shared queue and calls InstantEvent.loadEvents. The success callback is posted
 * to the Handler only if no newer request was queued in the meantime. startbackgroundThread must
 * run before requests are served. stopbackgroundThread queues a shutdown marker, so the thread
 * ends after the requests already queued ahead of it.
 */
package com.zentarel.alarm.schedule;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class EventLoader {
	private Context mContext;
	/**
	 * Bound to the looper of the thread that constructs the loader, so callbacks run on that
	 * thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Holds the id of the most recently issued request.
	 */
	private AtomicInteger mSequenceNumber = new AtomicInteger();
	private LoaderThread loadthread;
	private LinkedBlockingQueue<LoaderRequest> linkeventqueue = new LinkedBlockingQueue<LoaderRequest>();

	public EventLoader(Context context) {
		mContext = context;
	}

	/**
	 * The given loader is handed to every request, which reads its context, counter and handler.
	 */
	public void startbackgroundThread(EventLoader eventLoader) {
		loadthread = new LoaderThread(linkeventqueue, eventLoader);
		loadthread.start();
	}

	public void stopbackgroundThread() {
		loadthread.setShutdown();
	}

	private interface LoaderRequest {
		void processRequest(EventLoader eventLoader);
	}

	/**
	 * A queue marker that ends the worker loop. It is never processed.
	 */
	private static class ShutDownRequest implements LoaderRequest {
		@Override
		public void processRequest(EventLoader eventLoader) {

		}
	}

	private static class EventLoaderRequest implements LoaderRequest {
		public int startday;
		public int daynum;
		public int mid;
		public ArrayList<InstantEvent> msqltasklist;
		private Runnable callbackrunnable;

		public EventLoaderRequest(int id, int startDay, int daynum,
				ArrayList<InstantEvent> sqltasklist, Runnable successCallback) {
			this.startday = startDay;
			this.daynum = daynum;
			msqltasklist = sqltasklist;
			mid = id;
			callbackrunnable = successCallback;
		}

		@Override
		public void processRequest(EventLoader eventLoader) {
			InstantEvent.loadEvents(eventLoader.mContext, msqltasklist,
					startday, daynum, mid, eventLoader.mSequenceNumber);
			// Drops stale results. For example, if requests 1 and 2 are queued, the counter is 2
			// when request 1 finishes, so only request 2's callback is posted.
			if (mid == eventLoader.mSequenceNumber.get()) {
				eventLoader.mHandler.post(callbackrunnable);
			}
		}
	}

	private static class LoaderThread extends Thread {
		public LinkedBlockingQueue<LoaderRequest> mLinkqueue;
		public EventLoader mEventloader;

		public LoaderThread(
				LinkedBlockingQueue<LoaderRequest> linkedBlockingqueue,
				EventLoader eventloader) {
			mLinkqueue = linkedBlockingqueue;
			mEventloader = eventloader;
		}

		public void setShutdown() {
			try {
				mLinkqueue.put(new ShutDownRequest());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			// An interrupted take restarts the wait. Only a ShutDownRequest ends the thread.
			while (true) {
				try {
					LoaderRequest loaderRequest = mLinkqueue.take();
					while (!(loaderRequest instanceof ShutDownRequest)) {
						loaderRequest.processRequest(mEventloader);
						loaderRequest = mLinkqueue.take();
					}
					return;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void LoadEventInBackGround(final int startday, final int daynum,
			final ArrayList<InstantEvent> sqltasklist,
			final Runnable successCallback) {
		// The id is taken before queuing, so any earlier queued request becomes stale.
		int id = mSequenceNumber.incrementAndGet();
		EventLoaderRequest eventloaderrequest = new EventLoaderRequest(id,
				startday, daynum, sqltasklist, successCallback);
		try {
			linkeventqueue.put(eventloaderrequest);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
}
