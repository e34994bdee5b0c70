/*
 * Handles the install-referrer broadcast and passes every received intent to the imported tracker.
 * Debug builds also log the referrer, and any exception is logged, not thrown.
 */
package com.sylarix.township.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylarix.lib.Log;
import com.sylarix.lib.Sylarix;
import com.tune.TuneTracker;

public class InstallTrackerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if(Sylarix.isDebugBuild()) {
				// Debug builds only: logs the referrer extra when the intent is the Play
				// install-referrer action.
				if (intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
					String referrer = intent.getStringExtra("referrer");
					Log.d("InstallTrackerReceiver", "Received install referrer " + referrer);
				}
			}
			// Runs in every build and receives each intent, whatever its action.
			new TuneTracker().onReceive(context, intent);
		}
		catch (Exception e){
			Log.d("InstallTrackerReceiver", "error: " + e.getMessage());
		}
	}
}
