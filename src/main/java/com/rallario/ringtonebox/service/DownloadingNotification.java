/*
 * Posts status-bar notifications for downloads. A single progress notification, kept under a fixed
 * id, shows the downloading and waiting counts and opens the downloading screen. Each finished
 * download gets its own notification, which opens the main activity with the OPEN_DOWNLOADED extra
 * set. All methods store the NotificationManager in one shared static field and print exceptions
 * instead of throwing them.
 */
package com.rallario.ringtonebox.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rallario.ringtonebox.DownloadingActivity;
import com.rallario.ringtonebox.R;
import com.rallario.ringtonebox.RingtoneBoxActivity;

public class DownloadingNotification {

	/**
	 * A fixed id means each showNotification call replaces the previous progress notification
	 * instead of adding another.
	 */
	private static final int DOWNLODAING_ID = 100;
	private static NotificationManager nm = null;
	/**
	 * Starts at 101, one above the progress id, so completion notifications do not replace the
	 * progress one.
	 */
	private static int completeId = DOWNLODAING_ID + 1;
	
	public static void clearNotification(Context context) {
		try {
			if (context == null)
				return;
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.cancel(DOWNLODAING_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, int downloadingCount, int waitingCount) {
		try {
			if (context == null)
				return;
			// Zero active downloads removes the notification even when some are still waiting.
			if (downloadingCount == 0) {
				clearNotification(context);
				return;
			}
			Intent cIntent = new Intent(context, DownloadingActivity.class);
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				Notification notification = new Notification();
				// Auto-cancel makes a tap on the notification dismiss it.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.icon = R.drawable.notification_i;
				// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent
				// is reused and its extras are refreshed.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, cIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = pendingIntent;
				// For 2 downloading and 3 waiting the text reads "2 <downloading title>, 3
				// <waiting label>".
				String showInfo = downloadingCount + " " + context.getResources().getString(R.string.title_activity_downloading) + ", " + waitingCount + " "
						+ context.getResources().getString(R.string.downloading_waiting);
				// recoverBuilder copies the icon, flags and content intent set above into a
				// builder, which then adds the title and text.
				notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(showInfo).build();
				nm.notify(DOWNLODAING_ID, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	@SuppressWarnings("deprecation")
	public static void showCompleteNotification(Context context, String name) {
		try {
			if (context == null)
				return;
			Intent cIntent = new Intent(context, RingtoneBoxActivity.class);
			cIntent.putExtra(RingtoneBoxActivity.OPEN_DOWNLOADED, true);
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				Notification notification = new Notification();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.icon = R.drawable.notification_i;
				// Every completion notification targets the same activity with request code 0, so
				// they all share one PendingIntent.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, cIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = pendingIntent;
				String showInfo = name + " " + context.getResources().getString(R.string.view_pager_downloaded);
				notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText(showInfo).build();
				// Ids start above the downloading id, go up by one per completion and reset when the
				// process restarts.
				nm.notify(completeId++, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	



	
}
