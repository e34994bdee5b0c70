/*
 * Static wrapper that forwards lifecycle calls, events, purchases, item use and account data to
 * the CCAnalyse analytics library, logging most calls through CkLog first. setAccount keeps the
 * account it creates so that setLevel can update its level later. setLevel has no effect until
 * setAccount has been called.
 */
package com.sylarix.township;

import android.app.Activity;
import android.content.Context;

import com.valnetec.CCAnalyse;
import com.valnetec.analyse.game.CCAccount;
import com.valnetec.analyse.game.CCPurchase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnyAnalytics {

    private static final String TAG = "CocoAnalyse";

    private static CCAccount account;

    public static void onResume(Activity pContext) {
        CCAnalyse.onResume(pContext);
    }

    public static void onPause(Activity pContext) {
        CCAnalyse.onPause(pContext);
    }

    public static void init(Context pContext, String appid, String channel) {
        CCAnalyse.initContext(pContext, appid, channel);
    }

    public static void logEvent(String eventid) {
        CkLog.d(AnyAnalytics.TAG, "BI log event eventid - %s", eventid);

        CCAnalyse.onEvent(eventid, false);
    }

    public static void logEvent(String eventid, Map<String, String> data) {
        // The entries are copied into a new HashMap, so the library receives a map separate from
        // the caller's.
        Map<String, String> parameters = new HashMap<String, String>();

        CkLog.d(AnyAnalytics.TAG, "BI log event with event - %s -> %s", eventid, new JSONObject(data).toString());

        for (String key : data.keySet()) {
            parameters.put(key, data.get(key));
        }

        CCAnalyse.onEvent(eventid, parameters, false);
    }

    public static void onPurchase(String item, int num, int price) {
        CkLog.d(AnyAnalytics.TAG, "BI purchase item - %s, count - %s, price - %s", item, num, price);

        CCPurchase.onPurchase(item, num, price);
    }

    public static void onUse(String item, int num) {
        CkLog.d(AnyAnalytics.TAG, "BI use item - %s, count - %s", item, num);

        CCPurchase.onUse(item, num);
    }

    public static void setAccount(String accountId, String userName, int ulevel) {
        CkLog.d(AnyAnalytics.TAG, "BI account - %s, name - %s, level - %s", accountId, userName, ulevel);

        // Each call creates a new account that replaces the stored one. Game server and account
        // type are always the same fixed strings.
        account = CCAccount.createAccount(accountId);

        account.setName(userName);
        account.setLevel(ulevel);
        account.setGameServer("township_server");
        account.setAccountType("ANONYMOUS");

        CCAccount.accountLogin(account);
    }

    public static void setLevel(int level) {
        if (account != null) {
            // Only the stored account object gets the new level. No new login call is made here.
            CkLog.d(AnyAnalytics.TAG, "BI levelup - %s", Integer.toString(level));

            account.setLevel(level);
        }
    }
}
