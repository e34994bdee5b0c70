/*
 * Collects local and remote notifications, decides which to show and hands their payloads to
 * native code. Local ones are queued in memory with an absolute wall-clock time, then filtered to
 * future entries, persisted as a JSON array in preferences, and only the earliest gets one alarm.
 * Push bundles are classified by their keys, rejected per source or by preference flags, have
 * their payload forwarded to native code on the render thread, and are deduplicated by friendId
 * and message within a time gap. Shown remote notifications are spaced apart by a delay tracked in
 * uptime under notifLock, with later ones posted to a main-looper Handler.
 */
package com.sylarix.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;

import com.vdurmont.emoji.EmojiParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SylarixNotifications {
    private static final String HELPSHIFT_DEFAULT_MESSAGE = "You got a reply from the customer support";
	private static final String NOTIFICATION_KEY = "__NOTIFICATIONS__";
	public static final int DEF_NOTIFICATION_DELAY_REMOTE = 5;
	public static final String TAG_FREESPACE_WARN  = "freeSpace";
	public static final String TAG_DEFAULT_WARN    = "defaultWarn";
    public static final String TAG_DATE_WARN       = "dateWarn";
    private static final String[] WARN_TAGS = {TAG_DATE_WARN, TAG_FREESPACE_WARN, TAG_DEFAULT_WARN};
	static final int TYPE_UNKNOWN = 0;
	static final int TYPE_PARSE = 1;
	static final int TYPE_SWRVE = 2;
	static final int TYPE_WOOSH = 3;
	static final int TYPE_HELPSHIFT_SUPPORT = 4;
	static final int TYPE_HELPSHIFT_CAMPAIGN = 5;
	static final int TYPE_AFPING = 6;

    static final String TAG = "Notifications";


	/**
	 * Every field starts as an empty string so that callers can call isEmpty without null checks;
	 * tag is the exception that showWarnNotification may set to null.
	 */
	public static class NotificationData {
		public String payload = "";
		public String message = "";
		public String sound = "";
		public String eventId = "";

		public String title = "";
		public String tag = "";
	}

	private static final String LAST_NOTIFICATION_KEY = "__LAST_NOTIFICATION__";
	/**
	 * Guards nextRemoteNotifTime and notifQueueHandler, which scheduleRemote and
	 * removeAllNotifications both read and change.
	 */
	private static final Object notifLock = new Object();
	/**
	 * Uptime in milliseconds, on the same clock that Handler.postAtTime uses, before which no
	 * further remote notification is shown immediately; 0 lets the next one show at once.
	 */
	private static long nextRemoteNotifTime = 0L;
	private static Handler notifQueueHandler = null;
	// FIXME: Possible memory leak
	private static Map<String, Long> mPushes = new HashMap<>();

	public static native void nativeProcessNotification(String payload, boolean isActive);

	/**
	 * Returns null for a null input. The stored time is not copied and the payload stays empty.
	 */
	public static NotificationData extractLocalNotification(JSONObject notif) {
		NotificationData data = null;
		if (notif != null) {
			data = new NotificationData();
			data.message = notif.optString("message", "");
			data.sound = notif.optString("sound", "").toLowerCase();
			data.eventId = notif.optString("eventId", "");
			data.payload = "";
		} else {
			Log.e(TAG, "Attempt to parse null local notification");
		}
		return data;
	}

	/**
	 * The checks run in a fixed order and the first match wins, so a bundle that has both "_p" and
	 * "pw_msg" counts as TYPE_SWRVE. A "data" key whose value is not JSON or lacks parsePushId
	 * gives TYPE_UNKNOWN, and in that case the uninstall-tracking key is never checked.
	 */
	private static int detectPushType(Bundle pushMsg) {
		if (!getBundleString(pushMsg, "_p", "").isEmpty()) {
			// Подозрение на пуш от swrve
			Log.d(TAG, "swrve push detected");
			return TYPE_SWRVE;
		}
		if (!getBundleString(pushMsg, "pw_msg", "").isEmpty()) {
			// Подозрение на пуш от pushwoosh
			Log.d(TAG, "pushwoosh push detected");
			return TYPE_WOOSH;
		}
		if (getBundleString(pushMsg, "origin", "").equals("helpshift")) {
			if (!getBundleString(pushMsg, "issue_id", "").isEmpty()) {
				// Ответ из чата helpshift
				Log.d(TAG, "helpshift conversation push detected");
				return TYPE_HELPSHIFT_SUPPORT;
			} else {
				// Все остальное из helpshift
				Log.d(TAG, "helpshift campaign push detected");
				return TYPE_HELPSHIFT_CAMPAIGN;
			}
		}
		if (pushMsg.containsKey("data")) {
			// Подозрение на пуш от Parse
			String data = getBundleString(pushMsg, "data", "");
			try {
				JSONObject json = new JSONObject(data);
				if (!json.optString("parsePushId", "").isEmpty()) {
					Log.d(TAG, "parse push detected");
					return TYPE_PARSE;
				}
			} catch (JSONException e) {
				Log.d(TAG, "data parameter isn't json, skipping detection");
			}
		} else {
			if(!getBundleString(pushMsg, "af-uinstall-tracking", "").isEmpty()){
			    return TYPE_AFPING;
            }
		}
		Log.d(TAG, "unknown push");
		return TYPE_UNKNOWN;
	}

	/**
	 * Only the types handled below fill fields. Every other type returns a NotificationData whose
	 * fields are all empty, which processPushMessage then skips because the message is empty.
	 */
	private static NotificationData extractPushData(Bundle pushMsg, int pushType) {
		NotificationData data = new NotificationData();
		switch (pushType) {
			case TYPE_AFPING:{
				// Ничего полезного в этом пуше нет
				Log.d(TAG, "AF uninstall ping has no useful data for us");
			}break;
			case TYPE_PARSE: {
				Log.w(TAG, "Parsing of Parse data skipped");
			} break;

			case TYPE_SWRVE: {
				data.payload = getBundleString(pushMsg, "payload", "");
				data.message = getBundleString(pushMsg, "text", "");
				data.sound = getBundleString(pushMsg, "sound", "");

			} break;
			case TYPE_WOOSH: {
				String json = getBundleString(pushMsg, "u", "");
				if (!json.isEmpty()) {
					try {
						JSONObject u = new JSONObject(json);
						data.payload = u.optString("payload");
					} catch (JSONException e) {
						Log.d(TAG, "Invalid json data in u parameter");
					}
				}
				data.message = getBundleString(pushMsg, "title", "");
				data.sound = getBundleString(pushMsg, "s", "");

			} break;
			case TYPE_HELPSHIFT_SUPPORT:
			// The title and message fall back to fixed defaults when their keys are missing. The
			// payload is a JSON object with fixed type, action and data keys, built from the
			// "hsp.a" and "hsp.d" bundle values.
			case TYPE_HELPSHIFT_CAMPAIGN: {
				data.title = getBundleString(pushMsg, "app_name", "Township");
				data.message = getBundleString(pushMsg, "alert", HELPSHIFT_DEFAULT_MESSAGE);
				JSONObject payload = null;
				try {
					payload = new JSONObject();
					payload.put("type", "helpshift");
					payload.put("action", getBundleString(pushMsg, "hsp.a", ""));
					payload.put("data", getBundleString(pushMsg, "hsp.d", ""));
					data.payload = payload.toString();

				} catch (JSONException e) {}
			} break;
			default: {
				Log.w(TAG, "Data from unknown source ignored");
			} break;
		}
		return data;
	}

	/**
	 * Bundle.getString returns null both for a missing key and for a non-string value, and both
	 * become defaultValue.
	 */
	private static String getBundleString(Bundle bundle, String key, String defaultValue) {
		String result = bundle.getString(key);
		return result == null ? defaultValue : result;
	}

	/**
	 * Pending local notifications held in memory. Only scheduleLocalNotifications persists them,
	 * and it overwrites the whole stored list.
	 */
	static JSONArray mNotif = new JSONArray();

	public static void addLocalNotification(String message, long delaySeconds, String sound, String eventId) {
		try {
			JSONObject notification = new JSONObject();
			notification.put("message", excludeEmoji(message));
			// The delay is turned into an absolute wall-clock time, for example a delay of 60
			// gives now plus 60000 ms, which getActualNotifications and scheduleNextLocal compare
			// against currentTimeMillis.
			notification.put("time", System.currentTimeMillis() + delaySeconds * 1000);
			notification.put("sound", sound.toLowerCase());
			notification.put("eventId", eventId);
			// The entry lives only in memory until scheduleLocalNotifications persists it.
			mNotif.put(notification);
		} catch (JSONException e) {
			// it;s IMPOSSIBLE!!!!!!!
		}
	}

    /**
     * Emoji are stripped only below API level 22.
     */
    private static String excludeEmoji(String message) {
        if (Sylarix.getVersionSDK() < Build.VERSION_CODES.LOLLIPOP_MR1) {
            message = EmojiParser.removeAllEmojis(message);
        }
        return message;
    }

	public static void processLocalNotification(String eventId) {
		// Records eventId with time 0 and touched=true as the last notification info.
		updateScheduledNotificationInfo(eventId, 0, true);
	}

	public static void processPushMessage(Bundle pushMsg) {
		if (pushMsg == null) {
			Log.w(TAG, "Received empty push bundle, ignored");
			return;
		}
		Log.d(TAG, "Received push message " + pushMsg.toString());
		String friendId = "";

		int pushSrc = detectPushType(pushMsg);

		SharedPreferences prefs = Sylarix.getPreferences();
		// The flag is read here, before any early return, and captured in appIsActive for the
		// render-thread call.
		boolean active = true;

		// active is false when there is no activity or it is not active. The value is passed to
		// native unchanged.
		if (Sylarix.getApplicationActivity() == null || !Sylarix.getApplicationActivity().isActive()) {
			active = false;
		}

		switch (pushSrc){
			case TYPE_UNKNOWN:{
				Log.w(TAG, "Unknown push ignored");
				return;
			}
            case TYPE_AFPING: {
                Log.d(TAG, "AF uninstall ping detected, ignored");
                return;
            }
			case TYPE_PARSE: {
				Log.w(TAG, "Parse push detected, it should be processed in other place");
				return;
			}
			case TYPE_SWRVE: {
				// The preference flag defaults to true, so a missing preferences object or a
				// missing key lets the push through.
				if (null != prefs && !prefs.getBoolean("_SwrvePush_", true)) {
					Log.d(TAG, "Swrve push detected, but swrve notifications disabled, skipping");
					return;
				}
			} break;
			case TYPE_WOOSH: {
				Log.w(TAG, "Pushwoosh push detected, but Pushwoosh notifications disabled, skipping");
				return;
			}
			case TYPE_HELPSHIFT_CAMPAIGN:
			case TYPE_HELPSHIFT_SUPPORT:{
				if (null != prefs && !prefs.getBoolean("_HelpShiftPush_", true)) {
					Log.d(TAG, "Helpshift push detected, but helpshift notifications disabled, skipping");
					return;
				}
			}
		}

		try {
			NotificationData data = extractPushData(pushMsg, pushSrc);
			final boolean appIsActive = active;
			final NotificationData push = data;
			// Native code gets the payload even when it is empty and even when the visible
			// notification is suppressed later on.
			Sylarix.runOnRender(new Runnable() {
			    public void run() {
			    	nativeProcessNotification(push.payload, appIsActive);
			    }
			});

			if (!data.payload.isEmpty()) {
				JSONObject json = new JSONObject(data.payload);
				friendId = json.optString("friendId");
			}
			// The gap in seconds is 300 for friend pushes and 5 for the rest when preferences hold
			// no value, and 300 for both when preferences are null.
			int gap = 300;
			if (null != prefs) {
				if(!"".equals(friendId)){
					gap = prefs.getInt("NotificationGapFriends", 300);
				}else{
					gap = prefs.getInt("NotificationGap", 5);
				}
			}
			// Dedup entries older than the gap are dropped. With a gap of 5, an entry stamped 6000
			// ms ago fails 6000 < 5000 and is removed, so the same text can show again.
			Map<String, Long> pushes = new HashMap<>();
			for (Map.Entry<String, Long> entry: mPushes.entrySet()) {
				String _friendId = entry.getKey();
				Long _msgTime = entry.getValue();
				if (_msgTime + gap * 1000 > System.currentTimeMillis()) {
					pushes.put(_friendId, _msgTime);
				}
			}
			mPushes = pushes;
			SylarixActivity activity = Sylarix.getApplicationActivity();
			// The dedup key joins the friend id and the message, so identical text from different
			// friends shows separately.
			String msgData = friendId + "|" + data.message;
			Log.d(TAG, "Processing notification with msgData=" + msgData);
			// A notification is shown only when it has text, no activity is visible and its key is
			// not already within the gap window.
			if (!data.message.isEmpty() && (activity == null || !activity.isVisible) && !mPushes.containsKey(msgData)) {
				NotificationData msg = new NotificationData();
				msg.payload = push.payload;
				msg.message = push.message;
				msg.sound = push.sound;
				msg.title = push.title;
				mPushes.put(msgData, System.currentTimeMillis());
				scheduleRemote(msg);
			} else {
				if (activity != null && activity.isVisible)
					Log.w(TAG, "Notification not shown: application is active");
				else
					Log.w(TAG, "Notification with msgData=" + msgData + " skipped.");
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		}
	}

	/**
	 * A missing or unparsable stored value gives an empty array. This always reads the default
	 * shared preferences.
	 */
	protected static JSONArray getNotifications(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		JSONArray _notifications;
		try {
			_notifications = new JSONArray(prefs.getString(NOTIFICATION_KEY, null));
		}
		catch (Exception e) {
			_notifications = new JSONArray();
		}
		return _notifications;
	}

	@SuppressWarnings("deprecation")
	public static void putNotifications(Context context, JSONArray _notifications) {
		// Falls back to the default shared preferences when the app preferences are unavailable.
		// commit writes synchronously.
		SharedPreferences prefs = Sylarix.getPreferences();
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		Editor editor = prefs.edit();
		editor.putString(NOTIFICATION_KEY, _notifications.toString());
		editor.commit();
	}

	/**
	 * Drops stored entries whose time has passed, saves the rest and arms an alarm for the
	 * earliest one.
	 */
	public static void refreshLocalNotifications(Context context) {
		JSONArray _notifications = getActualNotifications(getNotifications(context));
		putNotifications(context, _notifications);
		scheduleNextLocal(context, _notifications);
	}

	public static void removeAllNotifications() {
		Log.d(TAG,"Dropping pending notifications");
		Context context = Sylarix.getApplicationContext();
		if (null == context) {
			Log.e(TAG,"Null context in removeAllNotifications");
			return;
		}
		mNotif = new JSONArray();
		SharedPreferences prefs = Sylarix.getPreferences();
		if (null != prefs) {
			prefs.edit().remove(NOTIFICATION_KEY).remove(LAST_NOTIFICATION_KEY).apply();
		}
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationReceiver.class);
		// Request code 0 with the same receiver intent matches the PendingIntent built in
		// scheduleLocal, so this cancels that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.cancel(sender);
		NotificationReceiver.cancelShownNotification(context);
		synchronized(notifLock) {
			nextRemoteNotifTime = 0;
			// Resetting to 0 lets the next remote notification show at once. Removing all
			// callbacks discards notifications queued by scheduleRemote.
			if(null != notifQueueHandler) notifQueueHandler.removeCallbacksAndMessages(null);
		}
	}

	public static void removeAllWarnings(Context context) {
		NotificationReceiver.cancelShownWarnNotification(context, WARN_TAGS);
	}

	/**
	 * Entries due at or before now, the complement of getActualNotifications, which keeps those
	 * strictly after now.
	 */
	public static List<NotificationData> getPastLocalNotifications(Context context) {
		JSONArray _notifications = getNotifications(context);
		List<NotificationData> result = new ArrayList<>();
		if (_notifications != null) {
			long currentTimeMillis = System.currentTimeMillis();
			for (int i = 0, size = _notifications.length(); i < size; i++) {
				JSONObject objectNotification = _notifications.optJSONObject(i);
				if (null != objectNotification) {
					try {
						if (objectNotification.getLong("time") <= currentTimeMillis)
							result.add(extractLocalNotification(objectNotification));
					} catch (JSONException e) {
						// it;s IMPOSSIBLE!!!!!!!
					}
				}
			}
		}
		return result;
	}

	public static JSONArray getActualNotifications(JSONArray _notifications) {
		JSONArray result = new JSONArray();
		if (_notifications != null) {
			long currentTimeMillis = System.currentTimeMillis();
			for (int i = 0, size = _notifications.length(); i < size; i++) {
				JSONObject objectNotification = _notifications.optJSONObject(i);
				if (null != objectNotification) {
					try {
						if (objectNotification.getLong("time") > currentTimeMillis)
							result.put(objectNotification);
					} catch (JSONException e) {
						// it;s IMPOSSIBLE!!!!!!!
					}
				}
			}
		}
		return result;
	}

	public static void scheduleLocal(Context context, JSONObject notification) {
		try {
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, NotificationReceiver.class);
			// Every call builds an equal PendingIntent, so each set replaces the previous alarm
			// and at most one local alarm is pending. RTC does not wake the device.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
			alarmManager.set(AlarmManager.RTC, notification.getLong("time"), sender);
		} catch(Exception e) {
		}
	}

	/**
	 * Stored entries not present in mNotif are replaced by the filtered in-memory list.
	 */
	public static void scheduleLocalNotifications() {
		Context context = Sylarix.getApplicationContext();
		JSONArray _notifications = getActualNotifications(mNotif);
		putNotifications(context, _notifications);
		scheduleNextLocal(context, _notifications);
	}

	/*
	 * Найти в массиве _notifications ближайшее во времени локальное уведомление
	 * и запланировать его отправку
	 */
	public static void scheduleNextLocal(Context context, JSONArray _notifications) {
		JSONObject nearest = null;
		try {
			// Ties keep the earlier entry in the array because the comparison is strict. An
			// exception ends the scan but keeps the nearest entry found so far.
			for (int i = 0, size = _notifications.length(); i < size; i++) {
				JSONObject objectNotification = _notifications.optJSONObject(i);
				if (null != objectNotification) {
					if (null == nearest || objectNotification.getLong("time") < nearest.getLong("time")) {
						nearest = objectNotification;
					}
				}
			}
		} catch (Exception e) {
		}
		if (nearest != null)
			scheduleLocal(context, nearest);
	}

	/**
	 * Spaces remote notifications by the configured delay. With a delay of 5 s, a call at uptime
	 * 10000 shows at once and sets the next time to 15000; a call at 11000 is posted for 15000 and
	 * moves the next time to 20000.
	 */
	public static void scheduleRemote(final NotificationData msg) {
		try {
			synchronized(notifLock) {
				SharedPreferences prefs = Sylarix.getPreferences();
				long delay = DEF_NOTIFICATION_DELAY_REMOTE * 1000;
				if(null != prefs) {
					// RemoteNotificationDelay is stored in seconds and converted here to
					// milliseconds.
					delay = prefs.getInt("RemoteNotificationDelay", DEF_NOTIFICATION_DELAY_REMOTE) * 1000;
				} else {
					Log.d(TAG, "Using default delay, prefs==null");
				}
				if(nextRemoteNotifTime < SystemClock.uptimeMillis()) {
					Log.d(TAG, "Displaying remote notification, nextRemoteNotifTime was " + nextRemoteNotifTime);
					nextRemoteNotifTime = SystemClock.uptimeMillis() + delay;
					NotificationReceiver.showNotification(Sylarix.getApplicationContext(), msg, NotificationReceiver.NOTIFICATION_MODE_REMOTE);
				} else {
					Context c = Sylarix.getApplicationContext();
					if(null == c) {
						Log.d(TAG, "Can't schedule remote notification: null context");
						return;
					}
					Log.d(TAG, "Scheduling display of remote notification to " + nextRemoteNotifTime);
					if(null == notifQueueHandler) {
						Looper l = c.getMainLooper();
						if(null == l)  {
							Log.d(TAG, "Can't schedule remote notification: null looper");
							return;
						}
						// The handler is created lazily on the main looper and reused, so
						// removeAllNotifications can clear its queue.
						notifQueueHandler = new Handler(l);
					}
					Runnable showNotif = new Runnable() {
						public void run() {
							NotificationReceiver.showNotification(Sylarix.getApplicationContext(), msg, NotificationReceiver.NOTIFICATION_MODE_REMOTE);
						}
					};
					notifQueueHandler.postAtTime(
						showNotif,
						nextRemoteNotifTime
					);
					nextRemoteNotifTime += delay;
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * A tag from WARN_TAGS is kept and any other non-null tag maps to TAG_DEFAULT_WARN, so each
	 * tag names one slot. A null tag stays null.
	 */
	public static void showWarnNotification(String title, String msg, String tag) {
		NotificationData nfo = new NotificationData();
	    nfo.title = title;
	    nfo.message = msg;
	    nfo.tag = null;
	    for (String warnTag: WARN_TAGS) {
	    	if (warnTag.equals(tag)) {
	    		nfo.tag = tag;
	    		break;
			}
		}
	    if (nfo.tag == null && tag != null) {
	    	nfo.tag = TAG_DEFAULT_WARN;
	    	Log.w(TAG, "Unknown warning tag <" + tag + "> will use default slot");
		}
	    Context context = Sylarix.getApplicationContext();
	    NotificationReceiver.showNotification(context, nfo, NotificationReceiver.NOTIFICATION_MODE_WARN);
	}

	/**
	 * Returns the JSON that updateScheduledNotificationInfo wrote, or an empty string.
	 */
	public static String getLastLocalNotificationData() {
		SharedPreferences prefs = Sylarix.getPreferences();
		if (prefs != null) {
			return prefs.getString(LAST_NOTIFICATION_KEY, "");
		}
		return "";
	}

	public static void updateScheduledNotificationInfo(String eventId, long timeMs, boolean touched) {
		SharedPreferences prefs = Sylarix.getPreferences();
		if (prefs != null) {
			try {
				JSONObject info = new JSONObject();
				// The time is stored in seconds: 90500 ms becomes 90.
				info.put("time", timeMs / 1000);
				info.put("eventId", eventId);
				info.put("touched", touched);
				prefs.edit().putString(LAST_NOTIFICATION_KEY, info.toString()).apply();
			} catch (JSONException e) {
				prefs.edit().putString(LAST_NOTIFICATION_KEY, "").apply();
			}
		} else {
			Log.e(TAG, "Can't update ScheduledNotificationInfo prefs==null");
		}
	}

    /**
     * Returns false when there is no application context.
     */
    public static boolean getNotificationState() {
        Context context = Sylarix.getApplicationContext();

        if (null == context) {
            return false;
        }

        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

}
