/*
 * Base for statistics recorders. Each instance reads SdkCore's context when constructed, so it is
 * null unless init ran first. store starts null and must be set by the subclass before
 * recordEvent. registerInstance replaces any earlier registered instance.
 */
package com.fentenix.statistics;

import android.content.Context;

import com.fentenix.sdk.SdkCore;

import java.util.Map;

public abstract class StatisticsBase {
	private static StatisticsBase	registered	= null;
	protected Context				context		= SdkCore.getContext();
	protected StatisticsStore		store		= null;

	protected static void registerInstance(StatisticsBase base) {
		registered = base;
	}

	/**
	 * Adds one record (id, label, values, time) to the store.
	 */
	protected void recordEvent(String eventId, String label, Map eventValues) {
		store.add(eventId, label, eventValues, System.currentTimeMillis());
	}
}
