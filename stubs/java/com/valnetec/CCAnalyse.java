// Stand-in for the CCAnalyse analytics SDK (outside code that can't be had here): sends nothing;
// records each call with its arguments, its own and those of CCAccount and CCPurchase.
package com.valnetec;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CCAnalyse {
	/**
	 * Each call as "Class.method(arg, ...)", in order; a map is written with its keys sorted. Tests
	 * read it.
	 */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	public static void initContext(Context context, String appId, String channel) {
		calls.add("CCAnalyse.initContext(" + appId + ", " + channel + ")");
	}

	public static void onResume(Activity activity) {
		calls.add("CCAnalyse.onResume(" + activity.getClass().getSimpleName() + ")");
	}

	public static void onPause(Activity activity) {
		calls.add("CCAnalyse.onPause(" + activity.getClass().getSimpleName() + ")");
	}

	public static void onEvent(String eventId, boolean flag) {
		calls.add("CCAnalyse.onEvent(" + eventId + ", " + flag + ")");
	}

	public static void onEvent(String eventId, Map<String, String> parameters, boolean flag) {
		calls.add("CCAnalyse.onEvent(" + eventId + ", " + new TreeMap<String, String>(parameters) + ", " + flag + ")");
	}
}
