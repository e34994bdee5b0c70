// Stand-in for the Tune attribution SDK's install-referrer receiver (outside code that can't be had
// here): keeps the referrer of an INSTALL_REFERRER broadcast, which Tune.getInstallReferrer returns.
package com.tune;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TuneTracker extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ((intent != null) && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			Tune.installReferrer = intent.getStringExtra("referrer");
		}
	}
}
