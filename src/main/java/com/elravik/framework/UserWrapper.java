/*
 * Sends account-check data to a login server and reports the reply asynchronously. getAccessToken
 * starts a new thread that calls post. post form-encodes the table, POSTs it, and reads the whole
 * reply as UTF-8. The result is then posted to the main looper, so the listener runs on the UI
 * thread. post logs every exception and returns null in its place, and the listener receives that
 * as onError.
 */
package com.elravik.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elravik.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class UserWrapper {
    public static final String LOGIN_CHECK_URL = "http://login.example/appchina/verify";
    private final static String LOG_TAG = "UserWrapper";

    /**
     * POSTs the fields, form-encoded, to the login-check server on a worker thread, then answers
     * on the main thread: onResponse with the body, or onError when there is no answer.
     */
    public static void getAccessToken(Context context, final Hashtable<String, String> info, final SdkHttpListener listener) {
        // Built on the calling thread but bound to the main looper, so the listener runs on the UI
        // thread whatever thread called getAccessToken.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = post(info);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (body == null)
                            listener.onError();
                        else
                            listener.onResponse(body);
                    }
                });
            }
        }).start();
    }

    private static String post(Hashtable<String, String> info) {
        try {
            StringBuilder form = new StringBuilder();
            // Hashtable iteration order is unspecified, so the field order in the body may vary.
            // For example, {a=1, b=x y} becomes a=1&b=x+y in either order.
            for (Map.Entry<String, String> e : info.entrySet()) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection con = (HttpURLConnection) new URL(LOGIN_CHECK_URL).openConnection();
            // Connect timeout of 15 s and read timeout of 30 s; exceeding either throws, and the
            // listener gets onError.
            con.setConnectTimeout(15 * 1000);
            con.setReadTimeout(30 * 1000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = con.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // HttpURLConnection.getInputStream throws for an error status (400 and above), so such
            // replies also end as null instead of as a body.
            try (InputStream in = con.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; )
                    body.write(buf, 0, n);
            }
            con.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            PluginHelper.LogE(LOG_TAG, "getAccessToken request failed", e);
            return null;
        }
    }
}
