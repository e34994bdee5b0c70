// Stand-in for the CCAnalyse analytics SDK's item tracking (outside code that can't be had here):
// each call is recorded in CCAnalyse.calls.
package com.valnetec.analyse.game;

import com.valnetec.CCAnalyse;

public class CCPurchase {
	public static void onPurchase(String item, int count, int price) {
		CCAnalyse.calls.add("CCPurchase.onPurchase(" + item + ", " + count + ", " + price + ")");
	}

	public static void onUse(String item, int count) {
		CCAnalyse.calls.add("CCPurchase.onUse(" + item + ", " + count + ")");
	}
}
