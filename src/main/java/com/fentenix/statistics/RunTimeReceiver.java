package com.fentenix.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen off saves the pause time, screen on the resume time.
 */
public class RunTimeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			StatisticsAgent.savePauseTime();
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			StatisticsAgent.saveResumeTime();
		}
	}
}
