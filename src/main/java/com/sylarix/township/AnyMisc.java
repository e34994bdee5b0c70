/*
 * Static helpers for UI and tracking. They build a debug label that fills itself in after a delay,
 * open the help page, show a notice dialog only for a higher notice number, and report in-app
 * purchases. Any work that touches views is handed to the UI thread through runOnUiThread or
 * View.post. The notice path keeps its last shown number in shared preferences.
 */
package com.sylarix.township;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixActivity;
import com.sylarix.lib.SylarixBilling;
import com.sylarix.lib.SylarixSwrve;
import com.sylarix.lib.WebFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AnyMisc
{
    /**
     * Returns a TextView with FrameLayout layout params (centred horizontally, 20 px top margin),
     * so it is meant to go into a FrameLayout parent; its text changes only if the delayed lookup
     * finds a value.
     */
    public static TextView getDebugUserId(Activity act) {
        final TextView textView = new TextView(act);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The channel lookup runs on a new worker thread, and its result is posted back to
                // the view because views may only be changed on the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        final String text = AnyChannel.getCommValueForKey("debug_userId");
                        // An empty value leaves the placeholder text in place.
                        if (text.length() > 0) {
                            textView.post(new Runnable() {
                                @Override
                                public void run() {
                                    textView.setText("调试UserId:" + text);
                                }
                            });
                        }
                    }
                }.start();
            }
        };
        // Fires once, 5000 ms later, through the view's message queue; until then the placeholder
        // text set below is shown.
        textView.postDelayed(runnable, 1000 * 5);
        textView.setText("调试读取数据");
        textView.setTextSize(16);
        textView.setTextColor(Color.RED);
        textView.getPaint().setFakeBoldText(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.topMargin = 20;
        textView.setLayoutParams(lp);
        return textView;
    }

    public static void showHelp() {
        final SylarixActivity act = Sylarix.getApplicationActivity();
        // WebFragment.Show is called on the UI thread, and it loads the help page bundled in the
        // app's assets.
        act.runOnUiThread(new Runnable() {
            @Override public void run() {
                WebFragment.Show(act, "file:///android_asset/help/help-zh.html");
            }
        });
    }

    /**
     * Treats num as an increasing notice id: if the stored value is 3, num 4 stores 4 and shows
     * the dialog, while a second call with 4 shows nothing.
     */
    public static void showNoticeDialog(final String title, final String content, final int num) {
        Sylarix.getApplicationActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                CkLog.dd("AnyMisc syncNoticeInfo, title:%s, content:%s, num:%s", title, content, num);
                SharedPreferences prefs = Sylarix.getPreferences();
                // With the default of 0, a notice must have num of at least 1 to appear. The
                // number is saved before the dialog is shown, so repeat calls cannot show it
                // twice.
                if (prefs.getLong("notice_num", 0) < num) {
                    prefs.edit().putLong("notice_num", num).apply();
                    AnyChannel.showNoticeDialog(title, content);
                }
            }
        });
    }

    public static void trackIAP(String orderId, String productId, String type, int amount, int userLevel) {
        CkLog.dd("AnyMisc trackIAP, orderId:%s, type:%s, amount:%s", orderId, type, amount);
        try {
            String payload = "";
            {
                JSONObject js = new JSONObject();
                js.put("amount", amount);
                js.put("game_level", userLevel);
                js.put("product_id", productId);
                js.put("product_type", type);
                payload = js.toString();
            }
            JSONObject js = new JSONObject();
            js.put("orderId", orderId);
            js.put("packageName", AnyChannel.getCommValueForKey("packageName"));
            js.put("productId", productId);
            js.put("purchaseTime", System.currentTimeMillis());
            js.put("purchaseState", 0);
            js.put("developerPayload", payload);
            js.put("purchaseToken", "");

            // Passes a lower-cased product id with the payload and order id to the analytics
            // wrapper; any JSONException above drops the event silently.
            SylarixSwrve.trackIap("cyledor", new SylarixBilling.PurchaseDetails(productId.toLowerCase(), payload, orderId));
        } catch (JSONException e) {}
    }
}
