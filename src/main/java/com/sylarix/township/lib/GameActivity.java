/*
 * Runs the game's main Android activity and passes platform events to native code through the
 * native methods declared here, several of them called on the render thread through
 * Sylarix.runOnRender. Network checks go through getNetworkInfo, which is called on resume, on
 * connectivity broadcasts, from the reconnect button and from requestNetworkInfo. getOnlineStatus
 * then tries a chain of HTTP endpoints and an NTP fallback on one background thread, and
 * onGetOnlineStatus shows or dismisses the connection-lost dialog and reports the status to native
 * code. The static fields mActivity, decorView and handler are shared by the static helpers, so
 * onCreate must run before any of them.
 */
package com.sylarix.township.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.sylarix.lib.LoadingView;
import com.sylarix.lib.Log;
import com.sylarix.lib.LogHelper;
import com.sylarix.lib.Sylarix;
import com.sylarix.lib.SylarixActivity;
import com.sylarix.lib.SylarixMarketing;
import com.sylarix.lib.SylarixVideoAd;
import com.sylarix.lib.SystemDraw;
import com.sylarix.lib.WebFragment;
import com.sylarix.township.AnyAnalytics;
import com.sylarix.township.AnyChannel;
import com.sylarix.township.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GameActivity extends SylarixActivity {
    private static final String CONNECTIVITY_TAG = "Connectivity";

    /**
     * Lower and upper bounds, in Unix seconds, that isCorrectTime requires a server time to fall
     * strictly between.
     */
    private static final long TIMESTAMP_01_01_2014 = 1388538061L;
    private static final long TIMESTAMP_01_01_2038 = 2145906061L;
    /**
     * 7 × 24 × 3600 = 604800 seconds. A new server time may run ahead of lastServerTimestamp by
     * less than this.
     */
    private static final long TIMESTAMP_WEEK = 604800L;

    /**
     * Assigned at the start of onCreate. Every static helper below dereferences it, so they must
     * not be called before the activity is created.
     */
    protected static GameActivity mActivity;
    private Dialog connectionLostDialog;
    private Button connectionLostDialogButton;
    /**
     * Last server time accepted as online, in seconds. It stays 0 until the first success.
     * TimeoutRunnable compares against it to detect a query that never finished, and isCorrectTime
     * uses it to reject times that move backwards or jump too far forward.
     */
    private long lastServerTimestamp = 0;
    /**
     * Set before a query is queued and cleared only in the runnable the query posts back through
     * handler, so overlapping calls to getOnlineStatus are dropped until then.
     */
    private boolean mTimeQueryInProgress = false;

    private IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    /**
     * Re-runs the whole network check on every connectivity broadcast while registered, which is
     * between onResume and onPause.
     */
    private BroadcastReceiver networkStateReceiver = new BroadcastReceiver () {
        @Override
        public void onReceive(Context context, Intent intent) {
            getNetworkInfo();
        }
    };

    /**
     * Result of one HTTP probe: the Date header in seconds (0 when missing or on error) and
     * whether the expected status code came back.
     */
    private class urlData {
        public long time = 0;
        public boolean connected = false;
    }

    /**
     * Reports offline if a query started at a given lastServerTimestamp has not replaced it within
     * the delay. A successful query stores a new finalTime, so the comparison fails and nothing
     * happens.
     */
    private class TimeoutRunnable implements  Runnable {
        long timestamp;

        TimeoutRunnable(long timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public void run() {
            // Example: the query starts with lastServerTimestamp = 0 and every probe fails. The
            // field is still 0 after 10 s, so offline is reported even if the worker thread is
            // still blocked on a timeout.
            if(lastServerTimestamp == this.timestamp) {
                Log.d(CONNECTIVITY_TAG, "timeout");
                onGetOnlineStatus(/*isOnline*/false, /*connectionType*/-1);
            }
        }
    }

    /**
     * Carries only the periodic re-check runnables, so removeCallbacksAndMessages(null) on it
     * clears those without touching the static handler.
     */
    final Handler connectivityHandler = new Handler();
    /**
     * In seconds; it is multiplied by 1000 when posted, giving 300000 ms.
     */
    private static final int CONNECTIVITY_CHECK_DELAY = 300;  // 5 минут

    /**
     * When true, each online result schedules another check and each offline result cancels
     * pending ones.
     */
    private boolean enablePeriodicConnCheck = false;

    /**
     * The button is added with a null listener and then given its own click listener in onShow.
     * Replacing the listener on the button view stops the dialog from being dismissed on click, so
     * it stays up until a later online result dismisses it.
     */
    private Dialog createConnectionLostDialog() {
        final String CONNECTION_LOST_TEXT = Util.getText("connection_lost");
        final String SERVER_NOT_RESPONDING_TEXT = Util.getText("server_not_responding");
        final String RECONNECT_TEXT = Util.getText("reconnect");

        final AlertDialog d = Dialogs.newAlertDialogBuilder(mActivity).setTitle(CONNECTION_LOST_TEXT).setMessage(SERVER_NOT_RESPONDING_TEXT).setCancelable(false)
                .setNeutralButton(RECONNECT_TEXT, null).create();

        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                connectionLostDialogButton = d.getButton(AlertDialog.BUTTON_NEUTRAL);
                connectionLostDialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button is disabled while a check runs. onGetOnlineStatus enables it
                        // again on the next offline result.
                        if (connectionLostDialogButton != null)
                            connectionLostDialogButton.setEnabled(false);
                        getNetworkInfo();
                    }
                });
            }
        });

        return d;
    }

    /**
     * Проверка активного подключения к сети.
     */
    private void getNetworkInfo() {
        SharedPreferences pref = Sylarix.getPreferences();
        // Debug builds with DontRequireConnection set report online over wifi. They pass
        // the device clock as both the server time and the local time, so no network query runs.
        if (Sylarix.isDebugBuild() && pref != null && pref.getBoolean("DontRequireConnection", false)) {
            Log.d(CONNECTIVITY_TAG, "Ignoring connectivity check because of DontRequireConnection");

            Sylarix.runOnRender(new Runnable() {
                @Override
                public void run() {
                    onGetOnlineStatus(true, ConnectivityManager.TYPE_WIFI);
                    nativeOnGetNtpTimeDone(System.currentTimeMillis() / 1000, System.currentTimeMillis() / 1000);
                }
            });
            return;
        }

        // Only the active network's connected flag is checked here. Whether the internet is
        // actually reachable is decided later by getOnlineStatus.
        final ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            getOnlineStatus(activeInfo.getType());
            // Called right after the asynchronous query is queued, before its result is known. It
            // is an empty hook in this class.
            onNetworkConnected();
        } else {
            // With no active connected network, offline is reported at once with type -1 and no
            // query runs.
            onGetOnlineStatus(false, -1);
        }
    }
    /**
     * A single thread, so queued time queries run one at a time, in order.
     */
    private static final Executor mSerialTimeExecutor = Executors.newSingleThreadExecutor();

    /**
     * Проверка соединения и получение времени с сервера.
     */
    private void getOnlineStatus(final int connectionType) {
        // A query is already queued or running. Its result will report the status, so this call
        // does nothing.
        if (mTimeQueryInProgress)
            return;
        mTimeQueryInProgress = true;
        Runnable query = new Runnable() {
            private long getNtpTime() {
                SntpClient client = new SntpClient();
                // (int)(7 * random) is 0..6, so the host number is 1..7.
                String server = "time" + ((int) (7 * Math.random()) + 1) + ".aliyun.com";
                if (client.requestTime(server, 6000)) {
                    // The NTP time refers to the moment given by getNtpTimeReference in
                    // elapsedRealtime milliseconds. Adding the elapsed time since then brings it
                    // to now, and dividing by 1000 gives seconds. Returns 0, which isCorrectTime
                    // rejects, when the request fails within 6000 ms.
                    return (client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference()) / 1000;
                } else {
                    return 0;
                }
            }

            /**
             * Получение данных с url
             */
            private urlData getUrlData(String urlStr, int success_code) {
                // Makes one request with 5-second connect and read timeouts. Any exception,
                // including a timeout, leaves the defaults of time 0 and connected false.
                Log.d(CONNECTIVITY_TAG, "getUrlData " + urlStr);
                urlData res = new urlData();
                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestProperty("Connection", "close");
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.connect();
                    // HttpURLConnection.getDate returns 0 when the response has no Date header, so
                    // such a response can set connected but never passes isCorrectTime.
                    res.time = urlConnection.getDate() / 1000;
                    res.connected = (urlConnection.getResponseCode() == success_code);
                } catch (Exception ignored) {
                }

                Log.d(CONNECTIVITY_TAG, "getUrlData " + res.time + " connected=" + res.connected);
                return res;
            }

            // Requires the time to lie within the bounds, to be no more than 10 s behind the last
            // accepted time and, once one exists, less than a week ahead of it. Example: with
            // lastServerTimestamp = 1000000000 inside the bounds, 999999995 passes, 999999990
            // fails, and 1000604800 fails because the difference equals the week.
            private boolean isCorrectTime(long time) {
                 return time > TIMESTAMP_01_01_2014 && time < TIMESTAMP_01_01_2038 && time + 10 > lastServerTimestamp && (lastServerTimestamp < 1 || (time - lastServerTimestamp) < TIMESTAMP_WEEK);
            }
            @Override
            public void run() {
                // Snapshots lastServerTimestamp now, so TimeoutRunnable can tell after 10 s
                // whether this query stored a new one.
                GameActivity.handler.postDelayed(new TimeoutRunnable(lastServerTimestamp), 1000 * 10);

                //Первый уровень - Наш сервер
                urlData res = getUrlData("http://time.example:8124/404", HttpURLConnection.HTTP_NOT_FOUND);
                // The first endpoint counts as reachable only when it answers 404.
                boolean connected = res.connected;
                //Второй уровень - Aliyun
                if (!connected || !isCorrectTime(res.time)) {
                    // Used only when the first probe failed or gave a bad time. This probe expects
                    // 200. connected is ORed, so an earlier success is not lost when this probe
                    // fails.
                    res = getUrlData("https://www.aliyun.com/404", HttpURLConnection.HTTP_OK);
                    connected = res.connected || connected;
                }
                //Третий уровень - Apple
                if (!connected || !isCorrectTime(res.time)) {
                    // The third probe expects 404 and is tried under the same condition as the
                    // second.
                    res = getUrlData("https://www.apple.com/404", HttpURLConnection.HTTP_NOT_FOUND);
                    connected = res.connected || connected;
                }

                //Четвертый уровень - NTP
                if (connected && !isCorrectTime(res.time)) {
                    // NTP is tried only when some endpoint answered but none gave a plausible
                    // Date. When every endpoint failed, the device counts as offline and NTP is
                    // skipped.
                    res.time = getNtpTime();
                }

                // Online requires both a reachable endpoint and a plausible time, whichever probe
                // supplied it.
                final boolean isOnline = connected && isCorrectTime(res.time);
                final long finalTime = res.time;
                // The device clock is read at the same point, so native code receives both the
                // server time and the local time.
                final long currentTime = System.currentTimeMillis() / 1000;
                if (isOnline) {
                    Sylarix.runOnRender(new Runnable() {
                        @Override
                        public void run() {
                            nativeOnGetNtpTimeDone(finalTime, currentTime);
                        }
                    });
                }

                // The shared state is updated through handler rather than on the worker thread.
                // The flag is cleared here whatever the result, so the next getNetworkInfo can
                // start a new query.
                GameActivity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isOnline)
                            lastServerTimestamp = finalTime;

                        mTimeQueryInProgress = false;
                        onGetOnlineStatus(isOnline, connectionType);
                    }
                });
            }
        };

        // Queued behind any earlier query, not run at once.
        mSerialTimeExecutor.execute(query);
    }

    private void setGameScale() {
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Physical screen height in inches. Example: 1920 px at 480 dpi gives 4.0.
        final double inchesY = dm.heightPixels / (double) dm.densityDpi;
        Sylarix.runOnRender(new Runnable() {
            @Override
            public void run() {
                nativeSetGameScale(inchesY);
            }
        });
    }

    /**
     * Language is written only when absent, so a stored choice survives. Country and device model
     * are overwritten on every call.
     */
    private static void setLangPreferences() {
        SharedPreferences pref = Sylarix.getPreferences();

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();

            if (!pref.contains("language"))
                editor.putString("language", Locale.getDefault().getLanguage());
            editor.putString("locale_country", Locale.getDefault().getCountry());
            editor.putString("device_name", Build.MODEL);
            editor.apply();
        }
    }

    private void setPreferences() {
        SharedPreferences pref = Sylarix.getPreferences();
        try {
            SharedPreferences.Editor editor = pref.edit();
            // getExternalFilesDir returns null when external storage is unavailable, and
            // getPreferences may return null. Either causes a NullPointerException here, which is
            // handled by the close dialog below.
            String cachePath = this.getExternalFilesDir(null).getAbsolutePath();

            editor.putString("apk_path", this.getApplicationInfo().sourceDir);
            editor.putString("saves_path", this.getApplicationInfo().dataDir + "/saves/");
            editor.putString("cache_path", cachePath + "/saves/cache/");
            editor.putString("download_path", cachePath + "/saves/download/");
            editor.putString("avatar_path", cachePath + "/saves/cache/avatar/");
            editor.apply();

            setLangPreferences();
        } catch (final NullPointerException e) {
            Sylarix.showCloseDialog(this, this.getString(R.string.app_name), Util.getText("CheckStorage"));
        }
    }

    /**
     * Clears every preference except the paths and the IDs listed below, then rewrites language,
     * country and device model.
     */
    private static void resetPreferences() {
        SharedPreferences pref = Sylarix.getPreferences();

        if (pref != null) {
            final Map<String, String> defaultPrefs = new HashMap<String, String>();
            final String[] keys = {
                    "apk_path",
                    "saves_path",
                    "cache_path",
                    "download_path",
                    "avatar_path",
                    "TownUserOriginalId",
                    "PrevCityId",
                    "ChannelID",
                    "ThirdUserId",
            };


            // Keys that were absent are read as "" and so come back as empty strings, not as
            // missing keys.
            for (String key: keys)
                defaultPrefs.put(key, pref.getString(key, ""));

            SharedPreferences.Editor editor = pref.edit();
            // The values were copied into defaultPrefs before this, because clear and the puts are
            // applied together by the single apply below.
            editor.clear();

            for (String key: keys)
                editor.putString(key, defaultPrefs.get(key));

            editor.apply();

            setLangPreferences();
        }
    }

    /** Константы для скрытия полос навигации и статуса.
     * Чтобы изменения вступали в силу, каждый раз при изменении флагов надо вызывать decorView.setSystemUiVisibility() с нужной комбинацией флагов.
     */
    public static final int IMMERSIVE_VIEW_MODE = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    /**
     * Flags the decor view had before immersive mode was first enabled. disableImmersiveMode
     * restores them.
     */
    private static int NORMAL_VIEW_MODE;
    private static View decorView;
    /**
     * Инициализация полноэкранного режима, если поддерживается текущей версией Android и не отключена в настройках.
     */
    private void setSystemUiVisibility() {
        if (Sylarix.immersiveModeAvailable()) {
            decorView = getWindow().getDecorView();
            // Captured before enableImmersiveMode changes the flags, so it holds the non-immersive
            // state.
            NORMAL_VIEW_MODE = decorView.getSystemUiVisibility();

            // With no preferences available, immersive mode is enabled by default.
            boolean need_immersive = Sylarix.getPreferences() == null || Sylarix.getPreferences().getBoolean("immersive_mode", true);
            if (need_immersive)
                enableImmersiveMode();
        }

    }

    /**
     * Uses decorView, which only setSystemUiVisibility assigns, so it must have run in onCreate
     * first.
     */
    public static void enableImmersiveMode() {
        if (Sylarix.immersiveModeAvailable()) {
            mActivity.runOnUiThread(new Runnable () {
                @SuppressLint("NewApi")
                @Override
                public final void run() {
                    // Восстановление полноэкранного режима при сбросе флагов.
                    decorView.setOnSystemUiVisibilityChangeListener(
                            new View.OnSystemUiVisibilityChangeListener() {
                                @Override
                                public void onSystemUiVisibilityChange(int visibility) {
                                    // Re-applies the flags when any one of the immersive bits has
                                    // been cleared, for example after the user swipes the bars
                                    // into view.
                                    if ((visibility & IMMERSIVE_VIEW_MODE) != IMMERSIVE_VIEW_MODE)
                                        decorViewSetSystemUiVisibility(IMMERSIVE_VIEW_MODE);
                                }
                            }
                    );

                    // Восстановление полноэкранного режима при возврате фокуса.
                    decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                decorViewSetSystemUiVisibility(IMMERSIVE_VIEW_MODE);
                            }
                        }
                    });

                    decorViewSetSystemUiVisibility(IMMERSIVE_VIEW_MODE);
                }
            });

        }
    }

    /**
     * Removes both listeners first. Otherwise the visibility listener would see the immersive bits
     * cleared and turn immersive mode straight back on.
     */
    public static void disableImmersiveMode() {
        if (Sylarix.immersiveModeAvailable()) {
            mActivity.runOnUiThread(new Runnable () {
                @SuppressLint("NewApi")
                @Override
                public final void run() {
                    decorView.setOnSystemUiVisibilityChangeListener(null);
                    decorView.setOnFocusChangeListener(null);
                    decorViewSetSystemUiVisibility(NORMAL_VIEW_MODE);
                }
            });
        }
    }

    /**
     * All flag changes go through here, so a failing decor view is handled in one place.
     */
    private static void decorViewSetSystemUiVisibility(int mode) {
        try {
            decorView.setSystemUiVisibility(mode);
        } catch(NullPointerException ex) {
            Log.d("SylarixActivity", "decorView.setSystemUiVisibility provoked NullPointerException");

            // Отметка в настройках выключения полноэкранного режима для избежания следующих ошибок.
            if (mode == IMMERSIVE_VIEW_MODE) {
                SharedPreferences preferences = Sylarix.getPreferences();
                if (preferences != null) {
                    preferences.edit().putBoolean("immersive_mode", false).apply();
                }

                decorView.setOnSystemUiVisibilityChangeListener(null);
                decorView.setOnFocusChangeListener(null);
            }
        }
    }

    private static native void nativeSetGameScale(double gameScale);

    private static native void nativeOnGetNtpTimeDone(long ntpTime, long currentTime);

    private static native void nativeOnConnectionStatusChanged(boolean status, int connectionType);

    public static native void nativeSetShopWaitIndicator(boolean show);

    public static native void nativeWaitUploadToServer(boolean wait);

    /** Задержка (25сек) перед сообщением нативному коду о долгом скрытии приложения. */
    private static final long HIDDEN_FOR_LONG_TIME_PERIOD = 25000;
    /**
     * onStop posts this with HIDDEN_FOR_LONG_TIME_PERIOD and onStart removes it, so native code is
     * told only when the activity stays stopped for 25 s.
     */
    private static final Runnable hiddenForLongTime = new Runnable() {
        @Override
        public final void run() {
            Sylarix.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeHiddenForLongTime();
                }
            });
        }
    };
    /**
     * Shared by the static runnables in this class and by the time query, which posts its result
     * back through it.
     */
    static final Handler handler = new Handler();

    private static native void nativeHiddenForLongTime();

    /**
     * Called after a connected active network is found, before the online check has finished. It
     * does nothing here.
     */
    public void onNetworkConnected() {
    }

    /**
     * @param connectionType -1: no connection; 0: mobile data; 1: wifi
     */
    private void onGetOnlineStatus(final boolean isOnline, final int connectionType) {
        // Results that arrive while the activity is inactive are dropped completely: the dialog is
        // not touched, nothing is rescheduled and native code is not told.
        if(!mActivity.isActive())
            return;

        // Offline with the dialog already showing: the reconnect button, disabled on click, is
        // enabled again so the user can retry.
        if (!isOnline && connectionLostDialog != null && connectionLostDialogButton != null) {
            connectionLostDialogButton.setEnabled(true);
        } else if (!isOnline && connectionLostDialog == null) {
            if (SylarixVideoAd.onScreen()) {
                Log.d("Township_VideoAd", "Showing dialog when some video ad on screen. ");
            }

            connectionLostDialog = createConnectionLostDialog();

            connectionLostDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back sends the app home instead of closing the non-cancelable dialog. Every
                    // other key is passed on.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ActivityTools.goHome(mActivity);
                        return true;
                    }
                    return false;
                }
            });

            Dialogs.showDialog(connectionLostDialog);

        } else if (isOnline && connectionLostDialog != null) {
            try {
                // Online while the dialog exists: both references are cleared, so the next offline
                // result builds a new dialog. An IllegalArgumentException from dismiss is ignored
                // and leaves them set.
                connectionLostDialog.dismiss();
                connectionLostDialogButton = null;
                connectionLostDialog = null;
            }
            catch (IllegalArgumentException ex) {}
        }

        // Checks only repeat while online. When offline, new checks come from broadcasts, resume
        // or the reconnect button.
        if (enablePeriodicConnCheck) {
            if (isOnline) {
                Log.d(CONNECTIVITY_TAG, "Scheduling connectivity check");

                connectivityHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getNetworkInfo();
                    }

                }, 1000 * CONNECTIVITY_CHECK_DELAY);
            }
            else {
                Log.d(CONNECTIVITY_TAG, "Dropping connectivity check");
                // Removes every pending runnable on connectivityHandler, which holds only these
                // checks.
                connectivityHandler.removeCallbacksAndMessages(null);
            }
        }

        Sylarix.runOnRender(new Runnable() {
            @Override
            public void run() {
                // The connection type is forced to -1 when offline, whatever value the caller
                // passed.
                nativeOnConnectionStatusChanged(isOnline, isOnline ? connectionType : -1);
            }
        });
    }

    private static native void nativeOnMovieStop();

    /** Плеер стартового сэмпла. */
    private static MediaPlayer mp = null;

    /**
     * Request code that marks results coming back from MoviePlayerActivity.
     */
    private static final int RC_MOVIE = 9073;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The movie activity's result code and data are ignored. Its return is only reported to
        // native code as the movie stopping.
        if (requestCode == RC_MOVIE) {
            Sylarix.runOnRender(new Runnable() {
                @Override
                public void run() {
                    nativeOnMovieStop();
                }
            });
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing before onCreate has set mActivity. Otherwise the check runs on the UI thread.
     */
    public static void requestNetworkInfo() {
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable () {
                @Override
                public final void run() {
                    mActivity.getNetworkInfo();
                }
            });
        }
    }

    public static void playMovie() {
        mActivity.runOnUiThread(new Runnable () {
            @Override
            public final void run() {
                mActivity.startActivityForResult(new Intent(mActivity.getApplicationContext(), MoviePlayerActivity.class), RC_MOVIE);
            }
        });
    }

    public static void playStartSample() {
        // A sample is already playing, so a second call does not start it again.
        if (mp != null)
            return;

        mp = MediaPlayer.create(mActivity, R.raw.startscreenshow);
        if (mp == null)
            return;

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(MediaPlayer mp) {
                // Releases the player and clears the static field, so a later call can play the
                // sample again.
                if (GameActivity.mp != null) {
                    GameActivity.mp.release();
                    GameActivity.mp = null;
                }
            }
        });

        mp.start();
    }

    /** Показ LoadingView, если у GL view есть контекст. */
    public static void showLoading(final boolean withLogo) {
        // Runs on the UI thread, because callers may be on other threads.
        mActivity.runOnUiThread(new Runnable () {
            @Override
            public final void run() {
                if (mActivity.getGLView().haveContext()) {
                    LoadingView.Show(mActivity, withLogo);
                }
            }
        });
    }

    public static void fadeOutLoading() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                LoadingView.Hide();
            }
        });
    }

    private static native boolean nativeIsAppWaitingTime();

    /**
     * Основная инициализация активити.
     * setGameScale, изменение настроек.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w("SylarixActivity", "onCreate");
        // Set before anything else, because the static helpers and dialogs used below go through
        // mActivity.
        mActivity = this;

        Sylarix.onCreate(this);
        // Paths and locale are stored, and LogHelper reloads preferences, before super.onCreate
        // runs.
        setPreferences();

        LogHelper.updatePreferences();

        super.onCreate(savedInstanceState);
        final SharedPreferences preferences = Sylarix.getPreferences();
        if (preferences != null) {
            SystemDraw.setOverrideThemeFont(preferences.getBoolean("_OverrideThemeFont_", true));
            // The emoji override needs both _EmojiOldAndroid_ and _ForceEmojiOverride_ to be true.
            // The second defaults to true only below API 17 (JELLY_BEAN_MR1).
            SystemDraw.setOverrideEmoji(preferences.getBoolean("_EmojiOldAndroid_", true) && preferences.getBoolean("_ForceEmojiOverride_", Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1), preferences.getBoolean("_EmojiAliases_", false));
        } else {
            SystemDraw.setOverrideThemeFont(false);
            SystemDraw.setOverrideEmoji(false, false);
        }

        setGameScale();
        SylarixMarketing.onCreate(this);
        Dialogs.onCreate(this);

        WebFragment.SetActivity(this);
        AnyChannel.initPlugin(this);

        setSystemUiVisibility();
    }

    @Override
    public void onDestroy() {
        Log.w("SylarixActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Sylarix.updateInstalledApps();
        Sylarix.resetDeviceRooted();
        // Returning within the 25 s cancels the pending notice, so native code is not told.
        handler.removeCallbacks(hiddenForLongTime);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Starts the 25 s countdown to the hidden-for-long-time notice.
        handler.postDelayed(hiddenForLongTime, HIDDEN_FOR_LONG_TIME_PERIOD);
    }

    /** Если нативный код ждет время и у GL view есть контекст, сразу показывается LoadingView. */
    @Override
    public void onResume() {
        // Checked before super.onResume, so the loading view appears without a fade-in while
        // native code waits for the time.
        if (nativeIsAppWaitingTime() && this.getGLView().haveContext()) {
            LoadingView.ShowInstant(mActivity, true);
        }

        super.onResume();
        AnyAnalytics.onResume(this);
        // Registered on each resume and removed in onPause, then checked once at once, because
        // broadcasts missed while paused are not delivered.
        registerReceiver(networkStateReceiver, filter);
        getNetworkInfo();
        restoreImmersiveMode.run();
    }

    /**
     * Any exception, including one from null preferences, is swallowed, so a failed restore leaves
     * the bars as they are.
     */
    private static Runnable restoreImmersiveMode = new Runnable() {
        @Override
        public final void run() {
            try {
                if (Sylarix.immersiveModeAvailable() && Sylarix.getPreferences().getBoolean("immersive_mode", true)) {
                    decorViewSetSystemUiVisibility(IMMERSIVE_VIEW_MODE);
                }
            } catch(Exception ex) {}
        }
    };
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // These keys can bring up the system bars, so immersive mode is re-applied 500 ms
            // later.
            handler.postDelayed(restoreImmersiveMode, 500);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied 2000 ms after focus returns, for example when a dialog closes.
        if(hasFocus)
            handler.postDelayed(restoreImmersiveMode, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnyAnalytics.onPause(this);

        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered. That exception skips the cancel step below.
            unregisterReceiver(networkStateReceiver);
            if (enablePeriodicConnCheck) {
                Log.d(CONNECTIVITY_TAG, "Dropping connectivity check on pause");
                connectivityHandler.removeCallbacksAndMessages(null);
            }
        } catch(IllegalArgumentException ignored) {}
    }
}
