package com.sylarix.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.FileProvider;

import com.sylarix.stub.StubAdNetwork;
import com.sylarix.stub.StubBilling;
import com.sylarix.stub.StubFacebook;
import com.sylarix.stub.StubGameCenter;
import com.sylarix.township.R;
import com.sylarix.township.lib.TuneWrapper;

import java.io.File;

/**
 * Starts the marketing parts (video ads, conversion tracking, billing, social and game services)
 * and sends issue reports.
 */
public class SylarixMarketing {

	private static final String TAG = "SylarixMarketing";

	public static native String nativeBuildDate();

	public static native String nativeBuildAbi();

	public static native void nativeOnWebFragmentHided(String url);

	/**
	 * Runs after the activity's onActivityCreated hook; the callbacks registered here still get
	 * onActivityCreated.
	 */
	public static void onCreate(Activity activity) {
		SylarixVideoAd videoAd = new SylarixVideoAd();
		videoAd.addAdNetwork(new StubAdNetwork());

		TuneWrapper tune = TuneWrapper.init(activity.getApplicationContext(),
				activity.getString(R.string.mat_advertiser_id),
				activity.getString(R.string.mat_advertiser_key),
				Sylarix.isDebugBuild());
		SylarixConversionTracker.addListener(tune);

		LifeCycleActivity lifeCycleActivity = (LifeCycleActivity) activity;
		lifeCycleActivity.addLifecycleCallbacks(videoAd);
		// init returns null when tracking was disabled before it first ran.
		if (tune != null)
			lifeCycleActivity.addLifecycleCallbacks(tune);

		SylarixBilling.init(new StubBilling());
		SylarixFacebook.init(new StubFacebook());
		SylarixGameCenter.init(new StubGameCenter());
	}

	/**
	 * Offers a mail with the logs that LogHelper's flags select, zipped into REPORT_PATH. With
	 * NO_ATTACH_TO_MAIL set, or nothing to zip, the mail has no attachment.
	 */
	public static void reportIssue() {
		Activity activity = Sylarix.getApplicationActivity();
		if (activity == null) {
			Log.e(TAG, "reportIssue skipped: activity is null");
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + Sylarix.getVersionName());

		if (!LogHelper.isEnabledFor(LogHelper.NO_ATTACH_TO_MAIL)) {
			File zip = LogHelper.createLogsZip(LogHelper.getEnabledFlags(), new File(Sylarix.REPORT_PATH, "logs.zip").getPath());
			if (zip != null)
				attach(activity, intent, zip);
		}

		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No mail app: " + e.getMessage());
		}
	}

	/**
	 * Puts the file on the intent as a content Uri of the app's FileProvider (targets from 24 on
	 * may not hand file:// Uris to other apps) and lets the receiver read it.
	 */
	public static void attach(Context context, Intent intent, File file) {
		intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	/**
	 * True when some activity resolves the intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
