/*
 * Posts notifications that open an activity with the push message's JSON, or open a web link, and
 * sends the push token to the server. Every post first makes sure the channel exists, then uses a
 * new ID from a counter, so notifications do not replace each other while the process lives. The
 * token goes out on its own thread because network calls are not allowed on the main thread.
 */
package com.jallevo.educatednumbers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

public class NotificationUtils {
	/**
	 * Pre-incremented, so the first notification ID is 1; it starts from 0 again whenever the
	 * process restarts.
	 */
	private static int posted;

	public static void showDrawNotification(Context ctx, Class<?> activity, String action, String message,
											String text, String title, int icon, long startTime) {
		notify(ctx, open(ctx, activity, action, message), title, text, icon);
	}

	public static void showMessageNotification(Context ctx, Class<?> activity, String action, String message,
			String title, String body, String url, int icon) {
		// An empty URL opens the app's activity; any other URL is opened with ACTION_VIEW.
		notify(ctx, url.isEmpty() ? open(ctx, activity, action, message) : new Intent(Intent.ACTION_VIEW, Uri.parse(url)), title, body, icon);
	}

	private static Intent open(Context ctx, Class<?> activity, String action, String message) {
		// The activity finds the message under the "jsonMessage" extra.
		return new Intent(ctx, activity).setAction(action).putExtra("jsonMessage", message);
	}

	private static void notify(Context ctx, Intent intent, String title, String text, int icon) {
		NotificationManager manager = ctx.getSystemService(NotificationManager.class);
		manager.createNotificationChannel(new NotificationChannel("numbers", ctx.getString(R.string.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));
		// Auto-cancel removes the notification when it is tapped.
		manager.notify(++posted, new Notification.Builder(ctx, "numbers")
				.setSmallIcon(icon).setContentTitle(title).setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(ctx, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
	}

	/**
	 * Sends the token as the request body to url + "/token"; a failure is only logged and is not
	 * retried.
	 */
	public static void registerToken(Context ctx, final String token, final String url, boolean force) {
		new Thread(() -> {
			try {
				AppUtils.request(url + "/token", token);
			} catch (IOException e) {
				AppUtils.log("registerToken", e.toString());
			}
		}).start();
	}
}
