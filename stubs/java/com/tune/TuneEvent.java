// Stand-in for the Tune attribution SDK's event (outside code that can't be had here): a builder whose
// values stay readable in public fields.
package com.tune;

import java.util.List;

/**
 * Each with-method sets its field and returns this same event; unset fields stay null or zero, and
 * Tune.measureEvent uses a random id if advertiserRefId is null.
 */
public class TuneEvent {
	public final String eventName;
	public String contentId;
	public String attribute2;
	public String attribute3;
	public String attribute4;
	public String attribute5;
	public List<TuneEventItem> eventItems;
	public double revenue;
	public String advertiserRefId;
	public String currencyCode;
	public String receiptData;
	public String receiptSignature;

	public TuneEvent(String eventName) {
		this.eventName = eventName;
	}

	public TuneEvent withContentId(String contentId) {
		this.contentId = contentId;
		return this;
	}

	public TuneEvent withAttribute2(String value) {
		attribute2 = value;
		return this;
	}

	public TuneEvent withAttribute3(String value) {
		attribute3 = value;
		return this;
	}

	public TuneEvent withAttribute4(String value) {
		attribute4 = value;
		return this;
	}

	public TuneEvent withAttribute5(String value) {
		attribute5 = value;
		return this;
	}

	public TuneEvent withEventItems(List<TuneEventItem> items) {
		eventItems = items;
		return this;
	}

	public TuneEvent withRevenue(double revenue) {
		this.revenue = revenue;
		return this;
	}

	public TuneEvent withAdvertiserRefId(String refId) {
		advertiserRefId = refId;
		return this;
	}

	public TuneEvent withCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
		return this;
	}

	public TuneEvent withReceipt(String data, String signature) {
		receiptData = data;
		receiptSignature = signature;
		return this;
	}
}
