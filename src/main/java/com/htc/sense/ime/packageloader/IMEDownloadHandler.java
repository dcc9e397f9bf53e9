/*
 * Queues package downloads and drains them on one low-priority worker thread. downloadApk_AddQueue
 * adds an item under the LinkedList's monitor, calls notifyAll, and starts the worker once. The
 * worker waits on that monitor while the queue is empty, then polls an item and builds a
 * DownloadManager request from the path constants and the package name. downloadApk builds a
 * request for a given id directly on the calling thread.
 */
package com.htc.sense.ime.packageloader;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.htc.sense.ime.util.IMELog;

import java.util.LinkedList;
import java.util.Queue;

public class IMEDownloadHandler {

	private static final String TAG = "IMEDownloadHandler";
	/**
	 * Same value as android.util.Log.DEBUG; it is passed to IMELog.isLoggable before each debug
	 * message.
	 */
	private static final int DEBUG = 3;

	private final String DOWNLOAD_PATH = "";
	private final String DOWNLOAD_FOLDER = "/db";
	private final String SENSE_VERSION = "50";
	private PackageDownloadThread mDownloadThread;

	/**
	 * Thin FIFO wrapper with no locking of its own; callers synchronize on mQueue.
	 * LinkedList.offer always returns true, and poll returns null when the queue is empty.
	 */
	class DownloadQueue {
		Queue<DownloadQueueItem> mQueue;

		// initiate
		DownloadQueue() {
			mQueue = new LinkedList<DownloadQueueItem>();
		}

		public boolean add(DownloadQueueItem n) {
			return mQueue.offer(n);
		}

		public DownloadQueueItem retrive() {
			return mQueue.poll();
		}
	}
	DownloadQueue mDownloadQueue = new DownloadQueue();

	class DownloadQueueItem {
		String mPackageName;
		String mDisplay;

		DownloadQueueItem() {
			mPackageName = null;
			mDisplay = null;
		}

		public String toString() {
			return "PackageName : " + mPackageName;
		}
	}

	/**
	 * Creates the worker at minimum priority but does not start it; the first downloadApk_AddQueue
	 * call starts it.
	 */
	public IMEDownloadHandler(Context context) {
		mDownloadThread = new PackageDownloadThread();
		mDownloadThread.setPriority(Thread.MIN_PRIORITY);
	}

	class PackageDownloadThread extends Thread {

		public void run() {
			try {
				while (true) {

					// The size is read outside the lock. When the queue is empty, the thread waits
					// on the queue monitor until downloadApk_AddQueue calls notifyAll.
					if (mDownloadQueue.mQueue.size() == 0) {
						synchronized (mDownloadQueue.mQueue) {
							if (IMELog.isLoggable(DEBUG))
								IMELog.i(false, TAG, "thread wait!");
							mDownloadQueue.mQueue.wait();
						}
					}

					// Checked again because wait can return with the queue still empty.
					if (mDownloadQueue.mQueue.size() != 0) {
						DownloadQueueItem item;
						synchronized (mDownloadQueue.mQueue) {
							item = mDownloadQueue.retrive();
						}

						if (IMELog.isLoggable(DEBUG))
							IMELog.i(false, TAG, "PackageDownloadThread - " + item.mPackageName);

						// For package com.example.dict, the path is DOWNLOAD_PATH followed by
						// /50/db/com.example.dict.apk.
						Uri packageUri = Uri.parse(DOWNLOAD_PATH + "/" + SENSE_VERSION + DOWNLOAD_FOLDER + "/" + item.mPackageName + ".apk");
						DownloadManager.Request req = new DownloadManager.Request(packageUri);
						req.setMimeType("application/vnd.android.package-archive");
						req.setTitle(item.mPackageName);
						req.setDescription(item.mDisplay + " dictionary");
					}
					// Thread.interrupted clears the flag as it reads it. An interrupt during wait
					// instead throws InterruptedException, which the catch below logs, ending run
					// for good.
					if (Thread.interrupted())
						break;
				}
			} catch (Exception e) {
				Log.w(TAG, "In PackageDownloadThread.run()", e);
			}
		}

		PackageDownloadThread() {
			super();
		}
	}

	public void downloadApk_AddQueue(String packageName,
			String mainKeyboardName) {
		synchronized (mDownloadQueue.mQueue) {
			DownloadQueueItem newItem = new DownloadQueueItem();
			newItem.mPackageName = packageName;
			newItem.mDisplay = mainKeyboardName;
			mDownloadQueue.add(newItem);
			mDownloadQueue.mQueue.notifyAll();
		}

		// A Thread can be started only once, so only a NEW worker is started; a worker that is
		// already waiting is woken by the notifyAll above.
		Thread.State state = mDownloadThread.getState();
		if (state == Thread.State.NEW) {
			mDownloadThread.start();
		}
	}

	/**
	 * Unlike the queued path, id is appended without adding an .apk suffix, and no title or
	 * description is set.
	 */
	public void downloadApk(String id) {
		Uri packageUri = Uri.parse(DOWNLOAD_PATH + "/" + SENSE_VERSION + DOWNLOAD_FOLDER + "/" + id);
		DownloadManager.Request req = new DownloadManager.Request(packageUri);
		req.setMimeType("application/vnd.android.package-archive");
	}
}
