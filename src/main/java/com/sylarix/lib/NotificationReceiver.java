/*
 * Handles a broadcast by posting each local notification that is already due, but only when the
 * app activity is absent or not visible. It then reschedules local notifications either way.
 * showNotification builds a compat notification from a NotificationData: title fallback, expanded
 * text for long bodies, a sound choice, and a launch intent whose deep link depends on the mode.
 * It then posts it with the mode value as the notification id. Because modes double as ids,
 * posting an untagged notification of the same mode replaces the previous one, and the cancel
 * methods rely on the same ids.
 */
package com.sylarix.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.sylarix.township.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
	static final String TAG  = "Notifications";

	/**
	 * These mode values are also the notification ids passed to NotificationManager.
	 */
	public static final int NOTIFICATION_MODE_LOCAL = 10;
	public static final int NOTIFICATION_MODE_REMOTE = 11;
	public static final int NOTIFICATION_MODE_WARN = 12;

	@Override
	public void onReceive(Context context, Intent intent) {
		Sylarix.initPreferences(context);
		SylarixActivity activity = Sylarix.getApplicationActivity();
		// The due notifications are shown only while the game is not on screen; refreshing the
		// schedule happens in both cases.
		if (activity == null || !activity.isVisible) {
			List<SylarixNotifications.NotificationData> localNotifications = SylarixNotifications.getPastLocalNotifications(context);
			showLocalNotifications(context, localNotifications);
		}
		SylarixNotifications.refreshLocalNotifications(context);
	}

	private void showLocalNotifications(Context context, List<SylarixNotifications.NotificationData> notificationsList) {
		for (SylarixNotifications.NotificationData notificationData : notificationsList) {
			if (notificationData == null) {
				continue;
			}

			showNotification(context, notificationData, NOTIFICATION_MODE_LOCAL);
		}
	}

	/**
	 * With a non-empty tag the (tag, id) pair identifies the notification, so several tagged
	 * warnings can be shown at once; untagged posts of one mode replace each other.
	 */
	private static void showNotification(Context context, int notificationType, String notificationTag, Notification notification) {
		if (context == null) {
			Log.e(TAG, "Null context in showNotification");
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager != null) {
			if ((notificationTag != null) && !notificationTag.isEmpty()) {
				notificationManager.notify(notificationTag, notificationType, notification);
			} else {
				notificationManager.notify(notificationType, notification);
			}
		}
	}

	/**
	 * Cancels only the untagged local and remote notifications; tagged ones of those modes stay.
	 */
	public static void cancelShownNotification(Context context) {
		if (context == null) {
			Log.e(TAG, "Null context in cancelShownNotification");
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_MODE_LOCAL);
			notificationManager.cancel(NOTIFICATION_MODE_REMOTE);
		}
	}

	/**
	 * Cancels the untagged warning and then the warning posted under each given tag.
	 */
	public static void cancelShownWarnNotification(Context context, String allTags[]) {
		if (context == null) {
			Log.e(TAG, "Null context in cancelShownNotification");
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_MODE_WARN);

			if (allTags != null) {
				for (String tag : allTags) {
					notificationManager.cancel(tag, NOTIFICATION_MODE_WARN);
				}
			}
		}
	}

	/**
	 * Resolves a string resource by name at runtime and returns null if it cannot be found or
	 * read, swallowing the exception.
	 */
	private static String getString(Context context, String string) {
		String r = null;
		try {
			Resources res = context.getResources();
			r = res.getString(res.getIdentifier(string, "string",  context.getPackageName()));
		} catch (Exception ex) {
		}
		return r;
	}

	public static void showNotification(Context context, SylarixNotifications.NotificationData notificationData, int notificationType) {
		if (notificationData == null) {
			Log.e(TAG, "Attempt to show null notification with type " + notificationType);
			return;
		}

		try {
			String body = notificationData.message;

			Resources r = context.getResources();
			Bitmap largeIcon = BitmapFactory.decodeResource(r, R.drawable.ic_notif_large);

			String title;
			if (notificationData.title != null && !notificationData.title.isEmpty()) {
				title = notificationData.title;
			} else {
				title = getString(context, "app_name");
			}
			NotificationCompat.Builder b = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_notif)
					.setLargeIcon(largeIcon)
					.setContentTitle(title)
					.setContentText(body)
					.setTicker(body)
					.setAutoCancel(true);
			// Bodies longer than 50 characters get the expanded text style so the whole message
			// can be read.
			if (body.length() > 50) {
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				bigTextStyle.bigText(body);
				b.setStyle(bigTextStyle);
			}

			String sound = notificationData.sound;
			if (sound.isEmpty() || (sound.equals("default"))) {
				b.setDefaults(Notification.DEFAULT_SOUND);
			} else if (sound.equals("none")) {
				b.setDefaults(Notification.DEFAULT_VIBRATE);
			} else {
				b.setDefaults(Notification.DEFAULT_VIBRATE);
				String soundPath = "android.resource://" + context.getPackageName() + "/raw/" + sound;
				Uri soundUri = Uri.parse(soundPath);
				b.setSound(soundUri);
			}

			// The launch activity class name comes from a string resource. If it is missing or the
			// class can't be loaded, the outer catch logs the error and nothing is posted.
			Class<?> activityClass = Class.forName(getString(context, "app_launch_activity"));
			Intent notificationIntent = new Intent(context, activityClass);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.setAction(Intent.ACTION_MAIN);

			if (notificationType == NOTIFICATION_MODE_LOCAL) {
				// Local notifications carry a deep link holding the mode and the event id, so the
				// app can tell which scheduled event was tapped.
				final Uri link = new Uri.Builder().scheme("township").authority("go").path("notification").appendQueryParameter("type", Integer.toString(notificationType)).appendQueryParameter("id", notificationData.eventId).build();
				notificationIntent.setData(link);
			} else if (notificationType == NOTIFICATION_MODE_REMOTE) {
				// A remote notification without a payload is only marked by an extra. With a
				// payload, a link is set only when its JSON type field matches the fixed value;
				// malformed JSON leaves a plain launch intent.
				if (notificationData.payload == null || notificationData.payload.isEmpty()) {
					notificationIntent.putExtra("RemoteNotification", true);
				}
				if (notificationData.payload != null && !notificationData.payload.isEmpty()) {
					try {
						JSONObject jObj = new JSONObject(notificationData.payload);
						if (jObj.has("type") && "helpshift".equals(jObj.getString("type"))) {
							String action = jObj.has("action") ? jObj.getString("action") : "";
							String data = jObj.has("data") ? jObj.getString("data") : "";
							final Uri link = new Uri.Builder().scheme("township").authority("helpshift")
									.appendQueryParameter("action", action)
									.appendQueryParameter("data", data).build();
							notificationIntent.setData(link);
						}
					} catch (JSONException e) {
						// ignore
					}
				}
			}

			// Request code 0 with FLAG_UPDATE_CURRENT means an existing PendingIntent for an equal
			// intent is reused, with its extras replaced by these.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			b.setContentIntent(pendingIntent);
			b.setOnlyAlertOnce(true);

			switch (notificationType) {
				case NOTIFICATION_MODE_LOCAL:
					// Records when this local event was shown, keyed by its event id.
					SylarixNotifications.updateScheduledNotificationInfo(notificationData.eventId, System.currentTimeMillis(), false);
					break;
				case NOTIFICATION_MODE_REMOTE:
					break;
				case NOTIFICATION_MODE_WARN: {
					// Warnings use high priority and alert on every post rather than only once.
					b.setPriority(NotificationCompat.PRIORITY_HIGH);
					b.setCategory(NotificationCompat.CATEGORY_ERROR);
					b.setOnlyAlertOnce(false);
				}
				break;
				default:
					Log.w(TAG, "Unknown notification queue type " + notificationType);
			}

			showNotification(context, notificationType, notificationData.tag, b.build());
		} catch (Exception ex) {
			Log.e(TAG, "Error while preparing notification: " + ex.getMessage());
		}
	}
}
