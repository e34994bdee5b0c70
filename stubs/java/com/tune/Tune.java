// Stand-in for the Tune attribution SDK (outside code that can't be had here): its entry class. It sends
// nothing; it keeps the ids, referrers and events it is given and tells the listener when it queues an
// event. Written from the calls TuneWrapper makes.
package com.tune;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tune.ma.configuration.TuneConfiguration;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tune {
	/**
	 * Every measured event, sessions included (named "session"), in the order measured; tests read it.
	 */
	public static final List<TuneEvent> measuredEvents = new CopyOnWriteArrayList<TuneEvent>();

	/** Set by TuneTracker from the install-referrer broadcast. */
	static volatile String installReferrer;

	private final String advertiserId;
	private final String conversionKey;
	private volatile TuneListener listener;
	private volatile String userId;
	private volatile String androidId;
	private volatile String googleAdvertisingId;
	private volatile boolean googleAdTrackingLimited;
	private volatile String fireAdvertisingId;
	private volatile boolean fireAdTrackingLimited;
	private volatile String referralSource;
	private volatile String referralUrl;

	private Tune(String advertiserId, String conversionKey) {
		this.advertiserId = advertiserId;
		this.conversionKey = conversionKey;
	}

	public static Tune init(Context context, String advertiserId, String conversionKey, boolean flag, TuneConfiguration config) {
		return new Tune(advertiserId, conversionKey);
	}

	public void setListener(TuneListener listener) {
		this.listener = listener;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setGoogleAdvertisingId(String id, boolean limitAdTracking) {
		googleAdvertisingId = id;
		googleAdTrackingLimited = limitAdTracking;
	}

	public void setFireAdvertisingId(String id, boolean limitAdTracking) {
		fireAdvertisingId = id;
		fireAdTrackingLimited = limitAdTracking;
	}

	public String getInstallReferrer() {
		return installReferrer;
	}

	public String getReferralSource() {
		return referralSource;
	}

	public String getReferralUrl() {
		return referralUrl;
	}

	public void setReferralUrl(String url) {
		referralUrl = url;
	}

	/**
	 * The source is the package that started the activity; the url is the data of its intent, if any.
	 */
	public void setReferralSources(Activity activity) {
		referralSource = activity.getCallingPackage();
		Intent intent = activity.getIntent();
		Uri data = (intent != null) ? intent.getData() : null;
		if (data != null) {
			referralUrl = data.toString();
		}
	}

	/**
	 * There is no attribution server: the only deeplink known is the referral url given so far.
	 */
	public void registerDeeplinkListener(TuneDeeplinkListener deeplinkListener) {
		String url = referralUrl;
		if ((url != null) && !url.isEmpty()) {
			deeplinkListener.didReceiveDeeplink(url);
		} else {
			deeplinkListener.didFailDeeplink("no deeplink");
		}
	}

	public void measureSessionInternal() {
		measureEvent(new TuneEvent("session"));
	}

	public void measureEvent(TuneEvent event) {
		measuredEvents.add(event);
		TuneListener l = listener;
		if (l != null) {
			l.enqueuedActionWithRefId(event.advertiserRefId != null ? event.advertiserRefId : UUID.randomUUID().toString());
		}
	}
}
