/*
 * Reacts to IME package install results by posting a user notification. onReceive returns early on
 * a null intent and otherwise does nothing. The inner PackageInstallObserver gets install results:
 * return code 1 leads to showInstalledNotification, and other codes are only logged.
 * showInstalledNotification finds the matching NotifyInfo in mNofityMap by package name, cancels
 * its earlier notification, and posts an auto-cancelling "Installed" one under a new random ID.
 * The two printer methods map platform integer codes to names for the log.
 */
package com.htc.sense.ime.packageloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.htc.sense.ime.R;
import com.htc.sense.ime.util.IMELog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class IMEDownloadReceiver extends BroadcastReceiver {

	private static final String TAG = "IMEDownloadReceiver";
	private static final int DEBUG = 3;

	/**
	 * Inner-class instance, so its callbacks read and modify this receiver's mNofityMap.
	 */
	private PackageInstallObserver sObserver = new PackageInstallObserver();
	/**
	 * Keys lose their last four characters before being matched against installed package names;
	 * for example, "com.example.dict.apk" is compared as "com.example.dict".
	 */
	private HashMap<String, NotifyInfo> mNofityMap = new HashMap<String, NotifyInfo>();
	private Random mRandom = new Random();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			Log.w(TAG, "[onReceive] intent is null!!");
			return;
		}

	}

	/**
	 * Any int, including negative values, can be returned; each installed notification gets a
	 * fresh random ID instead of reusing the cancelled one.
	 */
	private int genNotifyID() {
		return mRandom.nextInt();
	}

	private void packageInstall(Context context, Uri uri, String packageName,
			String displayName) {
	}

	/**
	 * Each status value is matched exactly; 0 or any other value logs UNKNOWN. Unlike the other
	 * log calls, this one is not gated by isLoggable.
	 */
	private void printOnDownloadCompleteInfo(int status) {
		String message = "";
		switch (status) {
			case 1: // DownloadManager.STATUS_PENDING;
				message = "PENDING";
				break;
			case 2: // DownloadManager.STATUS_RUNNING;
				message = "RUNNING";
				break;
			case 4: // DownloadManager.STATUS_PAUSED;
				message = "PAUSED";
				break;
			case 8: // DownloadManager.STATUS_SUCCESSFUL;
				message = "SUCCESSFUL";
				break;
			case 16: // DownloadManager.STATUS_FAILED;
				message = "FAILED";
				break;
			default:
				message = "UNKNOWN";
		}
		IMELog.i(false, TAG, "Download resutl [ " + message + " ]");
	}

	class PackageInstallObserver extends android.app.PackageInstallObserver {
		@Override
		public void onPackageInstalled(String packageName, int returnCode, String msg, Bundle extras) {
			if (IMELog.isLoggable(Log.DEBUG))
				IMELog.i(TAG, "PackageInstallObserver packageName " + packageName
						+ " returnCode " + returnCode);

			// Only 1 counts as success; every other code, including unknown ones, just reaches the
			// log printer.
			switch (returnCode) {
				case 1: // PackageManager.INSTALL_SUCCEEDED
					showInstalledNotification(packageName);
					break;
				default:
					printOnPackageInstalledInfo(returnCode);
			}
		}

		private void printOnPackageInstalledInfo(int returnCode) {
			String message = "";
			// Only the three listed codes get names; any other failure code logs "UNKNOWN code",
			// and the output is gated at INFO level rather than DEBUG.
			switch (returnCode) {
				case 1: // PackageManager.INSTALL_SUCCEEDED
					message = "INSTALL_SUCCEEDED";
					break;
				case -4: // PackageManager.INSTALL_FAILED_INSUFFICIENT_STORAGE
					message = "INSTALL_FAILED_INSUFFICIENT_STORAGE";
					break;
				case -1: // PackageManager.INSTALL_FAILED_ALREADY_EXISTS
					message = "INSTALL_FAILED_ALREADY_EXISTS";
					break;
				default:
					message = "UNKNOWN code";
			}
			if (IMELog.isLoggable(Log.INFO))
				IMELog.i(false, TAG, "Package install information - " + message);
		}
	}

	private void showInstallingNotification(Context context, String title, String description) {
	}

	final void showInstalledNotification(String packageName) {
		NotifyInfo n = null;
		// Takes the first key whose trimmed form is contained in packageName, in the HashMap's
		// unspecified order. A key shorter than four characters makes substring throw.
		Iterator<String> it = mNofityMap.keySet().iterator();
		while (it.hasNext()) {
			String e = it.next();
			String packStr = e.substring(0, e.length() - 4);
			if (packageName.contains(packStr)) {
				if (IMELog.isLoggable(DEBUG))
					IMELog.d(TAG, "hit packageName - " + packageName + " e: " + e);
				// Removing through the map rather than the iterator works only because the loop
				// breaks right away; another it.next() would throw
				// ConcurrentModificationException.
				n = mNofityMap.remove(e);
				break;
			}
		}

		// Covers an empty map and the case where no key matches; nothing is cancelled or posted.
		if (n == null) {
			Log.w(TAG,"showInstalled Notification no info found. [" + packageName + "]");
			return;
		}

		Context context = n.mContext;
		int notifyID = n.mNotifyID;
		String title = n.mDescription;

		if (IMELog.isLoggable(DEBUG))
			IMELog.d(TAG, "install-ed, n.mNotifyID : " + n.mNotifyID
					+ " packageName : " + packageName + " description: " + title);

		NotificationManager nm = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the earlier notification stored for this download before posting the new one.
		if (nm != null)
			nm.cancel(notifyID);

		Intent intent = new Intent(context, IMEDownloadReceiver.class);
		PendingIntent pend = PendingIntent.getActivity(context, 0, intent, 0);
		Notification not = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText("Installed")
				.setContentIntent(pend)
				.setSmallIcon(R.drawable.sense_input_icon_emotion_light).build();
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		not.flags = not.flags | Notification.FLAG_AUTO_CANCEL;

		if (nm != null)
			nm.notify(genNotifyID(), not);
	}

	/* Inner class/struct, download infomation for Notification */
	class NotifyInfo {
		/**
		 * Used both to reach NotificationManager and to build the installed notification.
		 */
		public Context mContext;
		/**
		 * ID of the earlier notification, cancelled when the install completes.
		 */
		public int mNotifyID;
		/**
		 * Becomes the title of the "Installed" notification.
		 */
		public String mDescription;

		private NotifyInfo() {
		}
	}
}
