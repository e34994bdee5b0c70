/*
 * Static entry point for a statistics SDK. init sets up SdkCore and the payment initializer, keeps
 * the three caller listeners in public static fields, registers one receiver for screen on and off
 * broadcasts, and then flushes the store. flushStats, onEvent and getCacheFile do nothing, or
 * return null, until SdkCore reports it is initialized. Once it is, they reach a lazily created
 * singleton whose StatisticsStore holds the recorded data. Pause and resume times are written to a
 * private SharedPreferences file.
 */
package com.fentenix.statistics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.fentenix.sdk.SdkCore;
import com.fentenix.statistics.callback.CallbackRegistry;
import com.fentenix.statistics.callback.ErrorCallback;
import com.fentenix.statistics.callback.EventListener;
import com.fentenix.statistics.callback.PaymentListener;
import com.fentenix.statistics.config.PayInitializer;

import java.io.File;
import java.util.Map;

public final class StatisticsAgent extends StatisticsBase {
	/**
	 * Volatile, so the double-checked locking in getInstance never hands another thread a partly
	 * constructed agent.
	 */
	private static volatile StatisticsAgent	instance		= null;
	/**
	 * A single shared receiver instance, which init registers with the SdkCore context for both
	 * screen actions.
	 */
	private static final BroadcastReceiver runTimeReceiver	= new RunTimeReceiver();
	public static EventListener				listener		= null;
	public static ErrorCallback				errorCallback	= null;
	public static PaymentListener			paymentListener	= null;

	protected StatisticsAgent() {
		// Builds the store from the context field inherited from StatisticsBase, so that field
		// must be set before the first getInstance call.
		this.store = new StatisticsStore(context);
		StatisticsBase.registerInstance(this);
	}

	public static void flushStats() {
		if (SdkCore.isInitialized() && getInstance().store != null) {
			getInstance().store.flush();
		}
	}

	/**
	 * 仅在尚未初始化时执行初始化
	 */
	public static void init(Activity activity, EventListener eventListener, ErrorCallback callback, PaymentListener fPaymentListener) {
		// Repeat calls return here, so listeners passed to later init calls are ignored.
		if (SdkCore.isInitialized()) {
			return;
		}
		SdkCore.init(activity);
		PayInitializer ini = PayInitializer.getInstance();
		ini.init(activity);
		ini.start();
		listener = eventListener;
		errorCallback = callback;
		paymentListener = fPaymentListener;
		CallbackRegistry.initialize();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		SdkCore.getContext().registerReceiver(runTimeReceiver, filter);
		// If no singleton exists yet, this getInstance call creates it, and with it the store,
		// before flushing.
		if (SdkCore.isInitialized() && getInstance().store != null) {
			getInstance().store.flush();
		}

	}

	/**
	 * @param eventId
	 *            事件标识
	 * @param label
	 *            自定义标签
	 * @param eventValues
	 *            事件附属的参数
	 */
	public static void onEvent(String eventId, String label, Map eventValues) {
		if (SdkCore.isInitialized()) {
			getInstance().recordEvent(eventId, label, eventValues);
		}
	}

	public static File getCacheFile() {
		return SdkCore.isInitialized() && getInstance().store != null ? getInstance().store.getCacheWriter().getFile() : null;
	}

	static void savePauseTime() {
		Context appContext = SdkCore.getContext();
		if (appContext != null) {
			// pause_time and resume_time share the statistics_run_time file under separate keys,
			// each holding milliseconds since the epoch.
			SharedPreferences.Editor editor = appContext.getSharedPreferences("statistics_run_time", Context.MODE_PRIVATE).edit();
			editor.putLong("pause_time", System.currentTimeMillis());
			// commit writes synchronously, so the time is saved by the time this method returns.
			editor.commit();
		}
	}

	static void saveResumeTime() {
		Context appContext = SdkCore.getContext();
		if (appContext != null) {
			SharedPreferences.Editor editor = appContext.getSharedPreferences("statistics_run_time", Context.MODE_PRIVATE).edit();
			editor.putLong("resume_time", System.currentTimeMillis());
			editor.commit();
		}
	}

	/**
	 * Creates the agent on first use and locks only while it is still null.
	 */
	private static StatisticsAgent getInstance() {
		if (null == instance) {
			synchronized (StatisticsAgent.class) {
				if (null == instance) {
					instance = new StatisticsAgent();
				}
			}
		}
		return instance;
	}
}
