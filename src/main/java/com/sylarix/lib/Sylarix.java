/*
 * Acts as a static bridge between the Android process and a native game library that is loaded
 * when the class initialises. It keeps the current activity, context and preferences in static
 * fields and answers device, storage, memory and build queries. It forwards UI work to the UI
 * thread and game work to the GL or renderer thread. onCreate must run first: it stores the
 * context, creates the log, report and crash-dump directories and may start native crash capture,
 * and most other methods fail or return defaults before that. Several checks are computed once and
 * cached as bytes, where -1 means not yet checked.
 */
package com.sylarix.lib;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.sylarix.township.lib.Dialogs;
import com.sylarix.township.lib.Settings;
import com.sylarix.township.lib.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Sylarix {
    static {
        System.loadLibrary("openal");
        System.loadLibrary("game");
    }

    private static final String TAG = "SylarixLib";

    /**
     * Free-space minimum in bytes (52,428,800), used by checkFreeSpace when the "MinFreeSpace"
     * preference is absent.
     */
    private static final int DEFAULT_MIN_FREE_SPACE = 50 * 1024 * 1024;
    /**
     * Defaults for log cleanup in onCreate: at most 5 MiB in total and 5 files, overridden by the
     * "maxLogsSize" and "maxLogsNum" preferences.
     */
    private static final int DEFAULT_MAX_LOGS_SIZE = 5 * 1024 * 1024;
    private static final int DEFAULT_MAX_LOGS_NUM = 5;
    /**
     * initPreferences fills these three paths only while they are empty, so a value assigned
     * before onCreate is kept as is.
     */
    public static  String CRASH_DUMP_PATH = null;
    public static  String LOGS_PATH = null;
    public static  String REPORT_PATH = null;

    /**
     * Preference key under which uniqueDeviceIdentifier and setUniqueDeviceIdentifier store the
     * device id.
     */
    private static final String UNIQUE_DEVICE_ID_PARAM = "uniq_device_id";
    private static volatile SylarixActivity mActivity = null;
    private static volatile Context mContext = null;
    private static volatile SharedPreferences mPreferences = null;
    /**
     * Set by onCreate(SylarixActivity); uniqueDeviceIdentifier refuses to read the platform id
     * until 20 seconds after this moment, and while it is 0 it never reads it.
     */
    private static volatile long mActivityCreatedTimestamp = 0;

    /**
     * Heap budget in MB; it stays 16 until onCreate replaces it with the smaller of the VM heap
     * maximum and the activity manager memory class.
     */
    private static volatile int mMemoryLimit = 16;


    /**
     * Tri-state caches: -1 means unknown, 0 means false and 1 means true. Each is filled on its
     * first query and then reused, so the underlying check runs once per process unless a reset
     * method sets it back to -1.
     */
    private static volatile byte    isDebug = -1;
    private static volatile byte    isSupport = -1;

    private static volatile byte mediumMemoryDevice = -1;
    private static volatile byte    isDeviceRooted = -1;
    private static volatile String  mUserId;
    private static volatile byte    installerChecked = -1;
    private static volatile byte    immersiveModeAvailable = -1;

    /**
     * Receives the outcome of the show and hide soft-input requests made in toggleKeyboard, and is
     * also fed synthetic results by notifyKeyboardChange.
     */
    private static KeyboardStateReceiver mKbdState = new KeyboardStateReceiver();

    /**
     * Timer that calls requestRender while limitRenderFps holds a positive cap; renderFps stores
     * that cap, and 0 means no timer and continuous rendering.
     */
    private static Timer renderTimer = null;
    private static int renderFps = 0;

    /**
     * Byte counters captured by onCreate, in debug builds only; checkTotalInternetTraffic
     * subtracts them from the current totals to get this session's traffic.
     */
    private static long TrafficStartRx = 0;
    private static long TrafficStartTx = 0;


    /**
     * Time in ms when the most recently queued debug toast is due; it can lie in the future, which
     * lets showDebugToast space toasts 2 seconds apart.
     */
    private static long lastShownToastTime = 0;

    /**
     * Cache for IsChineseJurisdiction; the read flag is set before the native call is made, so the
     * native query is attempted at most once.
     */
    private static boolean chineseJurisdiction = false;
    private static boolean hasReadChineseJurisdiction = false;
    /**
     * When true, handelDeeplinkUri only records the incoming URI and does not process it.
     */
    private static boolean mFbDeeplinkUriPresent = false;

    /**
     * Created by onCreate on the calling thread's looper; showDebugToast posts to it, so no toast
     * can be queued before onCreate.
     */
    private static Handler handler;

    public static Bundle launchOptions = new Bundle();

    /**
     * String form of the last deep-link URI passed to handelDeeplinkUri; it is stored even when
     * processing is skipped or disabled.
     */
    private static String handledUrl = null;

    /**
     * Runnables posted by runOnGLThread or runOnRender before their target exists. They are
     * replayed in arrival order just before the next post that finds the target ready. Each list
     * is guarded by its own monitor.
     */
    private static final ArrayList<Runnable> mGlQueueStash = new ArrayList<>();
    private static final ArrayList<Runnable> mRenderQueueStash = new ArrayList<>();

    /**
     * Needs preferences; logs and toasts the enabled debug options, and the toast goes through the
     * 2-second spacing in showDebugToast.
     */
    private static void DebugOptionToast() {
        SharedPreferences pref = getPreferences();
        if(null != pref) {
            String options = Settings.getEnabledDebugOptionsList();
            Log.d(TAG, "Debug options: " + options);
            showDebugToast("Debug options: \n" + options);
        }
    }

    /**
     * Asks native code once and then returns the cached answer; because the read flag is set
     * first, a native call that throws leaves later calls returning false with no retry.
     */
    public static boolean IsChineseJurisdiction() {
        if (hasReadChineseJurisdiction) {
            return chineseJurisdiction;
        } else {
            hasReadChineseJurisdiction = true;
            chineseJurisdiction = nativeIsChineseJurisdiction();
        }
        return chineseJurisdiction;
    }

    /**
     * Support builds always pass. Otherwise the installer package name is checked once against the
     * names accepted for the store type declared in resources, and the result is cached. An empty
     * or null installer, or an unknown store type, gives false. Any exception returns true without
     * caching, so the check runs again on the next call; this includes a null mContext before
     * onCreate.
     */
    public static boolean IsValidInstaller() {
        if (Sylarix.isSupportBuild())
            return true;
        if (installerChecked == -1)
            try {
                String installer = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
                boolean isGoodInstaller = false;
                int storeType = Sylarix.getStoreType();
                Log.d(TAG, "Installer " + installer);
                if (!TextUtils.isEmpty(installer))
                    switch (storeType) {
                        case STORE_TYPE_GOOGLE:
                            // For the first store type, the installer must be one exact package or
                            // any package that starts with the given prefix.
                            isGoodInstaller = installer.equals("com.android.vending") || installer.startsWith("com.ironsource.");
                            break;
                        case STORE_TYPE_AMAZON:
                            isGoodInstaller = installer.equals("com.amazon.venezia") || installer.equals("com.amazon.mShop.android");
                            break;
                        default:
                        {
                            Log.e(TAG, "Unknown store");
                        }
                    }
                // Only a check that runs to completion is cached; the catch path below leaves
                // installerChecked at -1.
                installerChecked = (byte) (isGoodInstaller ? 1 : 0);
            } catch (Exception e) {
                Log.e(TAG, "Can't get installer info " + e.getMessage());
                return true;
            }
        return (installerChecked == 1);
    }

    /**
     * Returns true when preferences are missing or when "_ValidatePackageName_" is false. An empty
     * package name, which getPackageName returns without a context, also counts as valid. On the
     * first mismatch it stores "PNCheckFailed" and returns false. Once that flag or
     * "_ValidatePackageBannedOff_" is set, a mismatch still returns false, but nothing more is
     * written.
     */
    public static boolean IsValidPackageName() {
        SharedPreferences pref = getPreferences();
        if (pref == null || !pref.getBoolean("_ValidatePackageName_", true))
            return true;
        String pkg = getPackageName();
        boolean valid = (pkg == null || pkg.isEmpty()) || (pkg.equals("com.sylarix.township") ||
                pkg.equals("com.sylarix.township.amazon") || pkg.equals("com.sylarix.townshipfort"));
        if (valid || pref.getBoolean("_ValidatePackageBannedOff_", false) || pref.getBoolean("PNCheckFailed", false))
            return valid;
        pref.edit().putBoolean("PNCheckFailed", true).apply();
        return false;
    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_SUCCESS = 9053;
    /**
     * Pending action and denial text shared by the whole permission flow. A later call that passes
     * null keeps the earlier values, and runPermissionsAction clears the action after running it.
     */
    private static Runnable runGetPerm = null;
    private static String msgDenied = null;

    /**
     * If the permission is already granted, the pending action runs at once. Otherwise, when the
     * system says a rationale is due (the user denied before), the denial dialog is shown. If not,
     * a request dialog is shown whose button starts the system prompt, and the answer comes back
     * through onRequestPermissionsResult. Requires mActivity.
     */
    public static void PermissionGranted(String permission, String msgOk, String msgDenied, Runnable onGot) {
        if (onGot != null) runGetPerm = onGot;
        if (msgDenied != null) Sylarix.msgDenied = msgDenied;
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(mActivity, permission))
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission))
            {
                showDeniedPermDialog(Sylarix.msgDenied);
            }
            else
            {
                Dialogs.showRequestPermissionDialog(msgOk, new Runnable() {
                    @Override
                    public void run() {
                        ActivityCompat.requestPermissions(mActivity, new String[]{permission}, REQUEST_PERMISSION_SUCCESS);
                    }
                } );
            }
        }
        else runPermissionsAction();
    }

    /**
     * The activity must forward its result callback here. Only the first result is read, because
     * each request asks for a single permission. A denial shows the denial dialog, whose button
     * still runs the pending action.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_SUCCESS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    runPermissionsAction();
                } else {
                    showDeniedPermDialog(Sylarix.msgDenied);
                }
                break;
        }
    }

    /**
     * With a null message no dialog appears, and the pending action stays queued until a later
     * grant runs it.
     */
    private static void showDeniedPermDialog(String denied) {
        if (denied != null) Dialogs.showPermissionDeniedDialog(denied, new Runnable() {
            @Override
            public void run() {
                runPermissionsAction();
            }
        } );
    }

    /**
     * Cleared after running, so the grant path and the denial-dialog path cannot both run the same
     * action.
     */
    private static void runPermissionsAction()
    {
        if (runGetPerm != null) {
            runGetPerm.run();
            runGetPerm = null;
        }
    }

    /**
     * Writes every stored preference key and value to the debug log under its own tag; it does
     * nothing before preferences exist.
     */
    public static void PrintUserDefaults() {
        SharedPreferences pref = getPreferences();
        if (null != pref) {
            Map<String, ?> prefsMap = pref.getAll();
            for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
                //noinspection ConstantConditions
                Log.d("Sylarix pref", entry.getKey() + ": " + entry.getValue().toString());
            }
        }
    }

    /**
     * Posts to the UI thread because notifications are built from there; requires mActivity to be
     * set.
     */
    public static void ShowUserAlert(final String title, final String msg, final String actionId)
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SylarixNotifications.showWarnNotification(title, msg, actionId);
            }
        });
    }

    @SuppressWarnings("unused")
    public static void ToastAfterCreate(final String message) {
        if (Sylarix.mActivity != null) {
            Sylarix.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = "";
                    if (isDebugBuild()) {
                        msg = "\n I/ Version: " + getVersionCode();
                        if ((Sylarix.mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0)
                            msg += "\n E/ Signed apk was build without PRODUCTION macro.";
                        if (shouldDisableAd())
                            msg = msg + "\n W/ Videoad disabled.";
                        else {
                            String ad = SylarixVideoAd.getLaunchToastMessage();
                            if (!ad.isEmpty())
                                ad = "\n W/ " + ad;
                            msg = msg + ad;
                        }
                        if (!SylarixGLSurfaceView.getPreserveGlContextOnPause())
                            msg = msg + "\n W/ GL context will be killed on each pause";
                    }
                    if ((!msg.isEmpty()) || (!message.isEmpty()))
                        showDebugToast("Warning:" + msg + message);
                    if (isDebugBuild())
                        DebugOptionToast();
                }
            });
        }
    }

    /**
     * Loads preferences early and, for a debuggable package, fills the cached debug flag from
     * native code; the return value is not used, and only the caching matters.
     */
    public static void ToastBeforeLaunch(Activity activity) {
        getPreferences();
        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            isDebugBuild();
    }

    /**
     * Decides whether crash reporting starts. Missing preferences enable it. Otherwise every
     * condition must hold: the enabling preference is not false; the build is debug, or the
     * installer is accepted, or non-store reports are allowed (off by default because that key
     * defaults to true); the package name is valid; the device is not flagged as an emulator; and
     * no earlier "CRFailed" is stored. A support build enables it regardless.
     */
    public static boolean activeCrashReport() {
        SharedPreferences pref = getPreferences();

        if (null == pref) {
            Log.w(TAG, "Preferences not ready, HockeyApp will be enabled");
            return true;
        }
        return (pref.getBoolean("_HockeyApp_", true) &&
                (isDebugBuild() || Sylarix.IsValidInstaller() || !pref.getBoolean("_SendNotStoreReportDisabled_", true)) &&
                Sylarix.IsValidPackageName() &&
                !pref.getBoolean("IsEmulator", false) &&
                !pref.getBoolean("CRFailed", false))
                || isSupportBuild();
    }

    public static boolean mAppCrashed = false;

    public static boolean appCrashed() {
        return mAppCrashed;
    }

    public boolean fbDeeplinkUriPresent() {
        return mFbDeeplinkUriPresent;
    }
    /**
     * Debug builds only: applies the system-font debug drawing flag and keeps the GL context
     * across pauses unless "KillGlContextOnPause" is true.
     */
    public static void applyDebugSettings()
    {
        if(isDebugBuild()) {
            SharedPreferences pref = getPreferences();
            if (null != pref) {
                SystemDraw.setDebug(pref.getBoolean("DebugSysFont", false));
                SylarixGLSurfaceView.setPreserveGlContextOnPause(!pref.getBoolean("KillGlContextOnPause", false));
            }
        }
    }

    /**
     * Returns false if any asset path stored in preferences points to a missing, unreadable or
     * empty file. A key with no stored path is skipped, and missing preferences return true.
     */
    public static boolean checkAssets() {
        boolean success = true;
        SharedPreferences pref = getPreferences();
        if(null != pref) {
            String assets[] = {"main_file_path", "patch_file_path"}; // TODO: Need get this names from settings
            for (String a : assets) {
                String path = pref.getString(a, "");
                if(path.isEmpty())
                    continue;
                File f = new File(path);
                success = success && f.exists() && f.canRead() && (f.length() > 0);
                if(!success) {
                    Log.d(TAG, "Can't find/read assets file: " + path);
                }

            }
        }
        return success;
    }

    /**
     * Compares the native build date, in the "Mmm dd yyyy" form of the C date macro, with
     * tomorrow. Only the build month and year count, taken as the 1st at midnight. If the build
     * string names March of some year and the device clock reads 10 February of that year,
     * tomorrow (11 February) is earlier, so it returns false. A string that is not 11 characters
     * long is accepted without checking.
     */
    public static boolean checkCurrentDate() {
        final String date = SylarixMarketing.nativeBuildDate();
        if (date.length() != 11) {
            Log.d(TAG, "Unknown date format for build date. Ignored.");
            return true;
        }
        Integer month;
        switch (date.substring(0,3).toLowerCase()) {
            case "jan":
                month = Calendar.JANUARY;
                break;
            case "feb":
                month = Calendar.FEBRUARY;
                break;
            case "mar":
                month = Calendar.MARCH;
                break;
            case "apr":
                month = Calendar.APRIL;
                break;
            case "may":
                month = Calendar.MAY;
                break;
            case "jun":
                month = Calendar.JUNE;
                break;
            case "jul":
                month = Calendar.JULY;
                break;
            case "aug":
                month = Calendar.AUGUST;
                break;
            case "sep":
                month = Calendar.SEPTEMBER;
                break;
            case "oct":
                month = Calendar.OCTOBER;
                break;
            case "nov":
                month = Calendar.NOVEMBER;
                break;
            case "dec":
                month = Calendar.DECEMBER;
                break;
            default:
                // An unrecognised month abbreviation falls back to index 1, which is February,
                // because Calendar months start at 0.
                month = 1;
        }

        Integer year;
        try {
            // substring(7) takes the four-digit year at the end of "Mmm dd yyyy"; if that cannot
            // be parsed, the year falls back to 2015.
            year = Integer.parseInt(date.substring(7).trim());
        } catch (NumberFormatException e) {
            year = 2015;
        }
        Calendar calBuild = Calendar.getInstance();
        Calendar calNow = Calendar.getInstance();

        // The day is forced to 1, so a device clock set anywhere in the build month or later
        // passes.
        calBuild.set(year, month, 1, 0, 0, 0);
        // Gives one day of slack before a clock is treated as earlier than the build.
        calNow.add(Calendar.DATE, 1);
        if (calNow.before(calBuild)) {
            Log.d(TAG, "Build date is later than tomorrow: " + calBuild.getTime().toString() + "/" + calNow.getTime().toString());
            return false;
        }

        return true;
    }

    /**
     * Needs both mounted storage and a non-null app-specific directory, since getExternalFilesDir
     * returns null while storage is unavailable.
     */
    public static boolean checkExternalStorage(Context context) {
        String state = Environment.getExternalStorageState();
        Log.d(TAG, "External storage state: " + state);
        return Environment.MEDIA_MOUNTED.equals(state) && context.getExternalFilesDir(null) != null;
    }

    /**
     * False when the external files directory cannot be resolved or does not exist. Otherwise it
     * compares the free bytes there with "MinFreeSpace", or 50 MiB when preferences are missing.
     */
    public static boolean checkFreeSpace() {
        if(getExternalFilesDir() != null) {
            File f = new File(getExternalFilesDir());
            if (f.exists()) {
                int needSpace;
                SharedPreferences pref = getPreferences();
                if (null == pref) {
                    needSpace = DEFAULT_MIN_FREE_SPACE;
                } else {
                    needSpace = pref.getInt("MinFreeSpace", DEFAULT_MIN_FREE_SPACE);
                }
                return (f.getFreeSpace() >= needSpace);
            }
        }
        return false;
    }

    /**
     * Both the internet and network-state permissions must be granted; either one missing gives
     * false.
     */
    public static boolean checkInetPermission(Context context) {
        boolean inet_perm_ok = (ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED);
        boolean net_state_perm_ok =  (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED);
        return inet_perm_ok && net_state_perm_ok;
    }

    /**
     * Three checks, with the first match returning true: an su binary in any of the listed
     * directories, build tags containing "test-keys", or a superuser package at the fixed system
     * path.
     */
    private static boolean checkRooted() {
        String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        for (String path : paths) {
            if (new File(path + "su").exists()) return true;
        }
        String build_tags = Build.TAGS;
        //noinspection SimplifiableIfStatement
        if (build_tags != null && build_tags.contains("test-keys") )
            return true;
        else
            return new File("/system/app/Superuser.apk").exists();
    }

    /**
     * Debug helper that logs and shows the KB received plus sent since onCreate. For example,
     * 3,000,000 bytes received and 72,000 sent give 3,072,000 / 1024 = 3000 KB. Outside debug
     * builds the start values stay 0, so the figure covers all traffic since boot.
     */
    public static void checkTotalInternetTraffic() {
        if (TrafficStartRx == TrafficStats.UNSUPPORTED || TrafficStartTx == TrafficStats.UNSUPPORTED)
            Log.e(TAG, "Internet traffic stats UNSUPPORTED");
        else {
            long totalTraffic = ((TrafficStats.getTotalRxBytes() - TrafficStartRx) + (TrafficStats.getTotalTxBytes() - TrafficStartTx)) / 1024;
            Log.d(TAG, "Internet traffic session: " + totalTraffic + " KB");
            Dialogs.showAssertDialog("Internet traffic session", "Internet traffic session: " + totalTraffic + " KB");
        }
    }

    /**
     * Cached after the first scan; resetDeviceRooted sets the cache back to -1 so the next call
     * scans again.
     */
    public static boolean deviceRooted() {
        if (isDeviceRooted < 0)
            isDeviceRooted = (byte) (checkRooted() ? 1 : 0);
        return (isDeviceRooted == 1);
    }

    /**
     * Queued on the renderer thread so the native input switch runs in order with other
     * render-thread work; it is stashed if the renderer does not exist yet.
     */
    public static void disableInput(final boolean disable) {
        runOnRender(new Runnable() {
            @Override
            public void run() {
                nativeDisableInput(disable);
            }
        });
    }

    /**
     * Returns "" if reading the build field throws.
     */
    public static String getAndroidVersion() {
        String result = "";
        try {
            result = Build.VERSION.RELEASE;
        } catch(Exception ignored) {}
        return result;
    }

    public static SylarixActivity getApplicationActivity()
    {
        return mActivity;
    }



    public static Context getApplicationContext()
    {
        return mContext;
    }

    /**
     * Adds a subfolder per version code, so version 1234 gives "<external files
     * dir>/crash_dump/1234" and dumps from different builds stay apart.
     */
    public static String getCrashDumpPath(Context context) {
        return context.getExternalFilesDir(null) + "/crash_dump/" + getVersionCode(context);
    }

    /**
     * Width divided by height, so 1920x1080 gives about 1.78; it returns 0 when the height is 0 to
     * avoid dividing by zero.
     */
    public static float getDeviceAspect() {
        DisplayMetrics metrics = getDisplayMetrics();
        return (0 != metrics.heightPixels) ? (float)metrics.widthPixels / metrics.heightPixels : 0;
    }

    public static String getDeviceLanguage() {
        String result = "";
        try {
            result = Locale.getDefault().getLanguage();
        } catch (Exception ignored) {}
        return result;
    }

    public static String getDeviceName() {
        String result = "";
        try {
            result = Build.MODEL;
        } catch(Exception ignored) {}
        return result;
    }

    /**
     * Densities below 0.99 are raised to 1.0, so a 0.75 screen reports 1.0 and a 2.0 screen keeps
     * 2.0.
     */
    public static float getDeviceNativeScale() {
        DisplayMetrics metrics = getDisplayMetrics();
        return (metrics.density > 0.99f) ? metrics.density : 1.0f;
    }

    /**
     * Parses the first meminfo line, for example "MemTotal: 3809532 kB", taking the first number
     * after the colon: 3809532 / 1024 = 3720, giving "3720 MB". Any parse failure or empty input
     * leaves "unknown".
     */
    public static String getDeviceRAM() {
        final String UNKNOWN = "unknown";
        String mem = getProcMemInfo();
        String result = UNKNOWN;
        try {
            String[] lines = mem.split("\n");
            if(lines.length > 0) {
                String[] parts = lines[0].split(":");
                if(parts.length > 1) {
                    parts = parts[1].trim().split(" ");
                    if(parts.length > 0)
                        result = Integer.parseInt(parts[0]) / 1024 + " MB";
                }
            }
        }
        catch (Exception x) {
            Log.d(TAG, x.getMessage());
        }
        return result;
    }

    public static int getDeviceScreenDPI() {
        return getDisplayMetrics().densityDpi;
    }

    public static int getDeviceScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getDeviceScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * Uses the application context's window manager, so it needs onCreate first.
     * Display.getMetrics may leave out system decorations; getRealScreenSize gives the full panel
     * size.
     */
    public static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) Sylarix.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Returns the canonical path with symbolic links resolved, or null when there is no context,
     * the storage is unavailable or resolving the path fails.
     */
    public static String getExternalFilesDir() {
        try {
            if (mContext != null && mContext.getExternalFilesDir(null) != null)
                return mContext.getExternalFilesDir(null).getCanonicalPath();
        } catch (IOException ignored) {}
        Log.d(TAG, "Can't get path to external files directory");
        return null;
    }

    public static String getFacebookAppPage() {
        return getString("FacebookAppPage", "");
    }

    /**
     * Returns "unknown" until both the GL view and its renderer exist.
     */
    public static String getGpuInfo() {
        String result = "unknown";
        if (Sylarix.mActivity != null) {
            SylarixGLSurfaceView view = Sylarix.mActivity.getGLView();
            if (view != null && view.getRenderer() != null)
                result = view.getRenderer().getVersionInfo();
        }
        return result;
    }

    public static String getHandledUrl() {
        return handledUrl;
    }

    /**
     * Always returns an empty string and logs an error.
     */
    public static String getInputText() {
        Log.e("DummyEdit", "getInputText not implemented");
        return "";
    }

    /**
     * On any failure it returns a marker string rather than an empty code, so a failed lookup can
     * be told apart from a locale that has no country.
     */
    public static String getLocaleCountryCode() {
        String result = "Exception getLocaleCountryCode";
        try {
            result = mContext.getResources().getConfiguration().locale.getCountry();
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * The argument is in seconds since the Unix epoch. It is multiplied by 1000L so the product is
     * a long and cannot overflow int, then formatted as a short date and time in the device locale
     * and time zone.
     */
    public static String getLocalizedDateTime(int UTCLogoutTime) {
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        Date date = new Date(UTCLogoutTime * 1000L);
        return df.format(date);
    }

    public static String getManufacturer() {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch(Exception ignored) {}
        return manufacturer;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static String getMemInfo() {
        StringBuilder mem = new StringBuilder();
        mem.append(getProcMemInfo());
        try {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            mem.append("Minfo: ").append(mi.availMem).append('/');
            mem.append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? mi.totalMem : 0).append('/');
            mem.append(mi.threshold).append('\n');
        } catch (Exception e) {
            Log.e(TAG, "Can't get meminfo2: " + e.toString());
        }
        mem.append("MLimit: ").append(getMemoryLimit()).append('\n');
        File dataDir = Environment.getDataDirectory();
        mem.append("DataDir: ");
        if(dataDir != null && dataDir.exists())
            mem.append(dataDir.getFreeSpace()).append("/").append(dataDir.getTotalSpace());
        else
            mem.append("unknown");
        mem.append("\n");

        mem.append("ExtDir: ");
        File extDir = (getExternalFilesDir() != null) ? new File(getExternalFilesDir()) : null;
        if (extDir != null && extDir.exists()) {
            mem.append(extDir.getFreeSpace()).append("/").append(extDir.getTotalSpace());
            mem.append("\tremovable: ").append(Environment.isExternalStorageRemovable());
            mem.append("\temulated: ").append(Environment.isExternalStorageEmulated());
        } else {
            mem.append("unknown");
        }
        mem.append("\n");

        return mem.toString();
    }

    public static int getMemoryLimit()
    {
        return mMemoryLimit;
    }

    /**
     * Returns "" when the context is not set yet, because the exception is swallowed.
     */
    public static String getPackageName() {
        String result = "";
        try {
            result = mContext.getPackageName();
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * Created lazily from mContext and returns null until onCreate supplies a context, which is
     * why callers check for null.
     */
    public static SharedPreferences getPreferences() {
        if (null == mPreferences && null != mContext)
            mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        return mPreferences;
    }

    /**
     * Keeps only the first three lines of /proc/meminfo; a read error is logged and whatever was
     * collected is returned, possibly empty.
     */
    public static String getProcMemInfo() {
        StringBuilder result = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String str;
                int counter = 0;
                while ((str = reader.readLine()) != null && counter < 3) {
                    result.append(str).append('\n');
                    ++counter;
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't get meminfo: " + e.toString());
        }
        return result.toString();
    }

    /**
     * Total proportional set size of this process in kB, queried for its own pid; requires
     * mContext.
     */
    public static long getProcSize() {
        ActivityManager am = ((ActivityManager) mContext.getSystemService(Activity.ACTIVITY_SERVICE));
        int[] pids = new int[1];
        pids[0] = android.os.Process.myPid();
        Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pids);
        return memoryInfoArray[0].getTotalPss();
    }

    /**
     * On API 17 and above this is the full panel size including system bars, and below that the
     * app area; without an activity it returns 0x0.
     */
    public static Point getRealScreenSize() {
        Point size = new Point();
        try {
            WindowManager wm = mActivity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                display.getRealSize(size);
            else
                display.getSize(size);
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getMessage());
        }
        return size;
    }

    public static String getStoreName()
    {
        return getString("app_store", "");
    }

    public static final int STORE_TYPE_OTHER = 0;
    public static final int STORE_TYPE_GOOGLE = 1;
    public static final int STORE_TYPE_AMAZON = 2;
    public static final int STORE_TYPE_APPLE = 3;
    /**
     * Maps the store-name resource to a type: "Play Store" and "Amazon" get their constants, and
     * anything else, including a missing resource (""), is STORE_TYPE_OTHER.
     */
    public static int getStoreType()
    {
        int type = STORE_TYPE_OTHER;
        String name = getStoreName();
        switch(name)
        {
            case "Play Store": type = STORE_TYPE_GOOGLE; break;
            case "Amazon": type = STORE_TYPE_AMAZON; break;
            default:
                break;
        }
        return type;
    }

    /**
     * Looks up a string resource by name at runtime; an identifier of 0 means there is no such
     * resource, and both that and any exception return the default.
     */
    public static String getString(String key, String defaultString) {
        String result = defaultString;
        try {
            Resources res = mContext.getResources();
            int id = res.getIdentifier(key, "string", mContext.getPackageName());
            if (id != 0)
                result = res.getString(id);
        } catch (Exception ignored) {}
        return result;
    }

    public static int getTimeZone() {
        // The offset in effect now, daylight saving included, in seconds. For example, UTC+3
        // gives 10800.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    public static int getVersionCode() {
        return getVersionCode(mContext);
    }

    /**
     * Returns 1 when the package info cannot be read, including when the context is null.
     */
    public static int getVersionCode(Context context) {
        int version = 1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;

        } catch (Exception ignored) { }
        return version;
    }

    /**
     * Only a name-not-found failure falls back to "1.0.0"; any other exception reaches the caller.
     */
    public static String getVersionName() {
        String result = "1.0.0";
        try {
            result = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return result;
    }

    public static int getVersionSDK() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Ignores a null URI. Otherwise it records the URI, and unless a launcher deep link is already
     * set, passes it to the conversion tracker as a referral and then to handleOpenUrl. Missing
     * preferences or "_DisableHandleDeeplinkUri_" set to true stop the processing but not the
     * recording.
     */
    public static void handelDeeplinkUri(Uri data) {
        if (data != null) {
            handledUrl = data.toString();
            if (mFbDeeplinkUriPresent) {
                Log.d(TAG, "Skipping processing of uri (deeplink already set for launcher): " + data.toString());
            } else {
                SharedPreferences pref = getPreferences();
                boolean disable;
                if (null == pref) {
                    disable = true;
                }
                else {
                    disable = pref.getBoolean("_DisableHandleDeeplinkUri_", false);
                }
                if (!disable) {
                    Log.d(TAG, "Processing deeplink uri: " + data.toString());
                    SylarixConversionTracker.setReferralUrl(data);
                    handleOpenUrl(data);
                }
            }
        }
    }

    public static void handleOpenUrl(Uri data) {}

    @SuppressWarnings("unused")
    public static boolean haveInstalledApp(String packageName) {
        return installedPackages.contains(packageName);
    }

    @SuppressWarnings("unused")
    public static void hideSplash() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                SplashView.Hide();
            }
        });
    }

    /**
     * Cached. On API 19 and above it reads the platform "config_showNavigationBar" boolean, and
     * availability follows that value. The cache is set to 0 before the lookup, so a lower API
     * level or an error stays cached as unavailable.
     */
    public static boolean immersiveModeAvailable() {
        if (Sylarix.immersiveModeAvailable < 0) {
            Sylarix.immersiveModeAvailable = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    int id = mContext.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
                    boolean ret = (id > 0) && mContext.getResources().getBoolean(id);
                    Sylarix.immersiveModeAvailable = (byte) (ret ? 1 : 0);
                } catch (Exception e) {
                    Log.e(TAG, "Error while checking for immersive mode " + e.getMessage());
                }
            }
            Log.d(TAG, "Immersive mode: " + Sylarix.immersiveModeAvailable);
        }

        return (Sylarix.immersiveModeAvailable == 1);
    }

    /**
     * Runs only while preferences are unset. It creates them, derives the log, report and
     * crash-dump paths from the external files directory unless they are already set, and stores
     * the log and dump paths as "logs_path" and "dump_path". A null context logs an error and
     * changes nothing.
     */
    public static void initPreferences(Context context) {
        if(mPreferences == null) {
            if(context != null) {
                mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                if (TextUtils.isEmpty(LOGS_PATH))
                    LOGS_PATH = context.getExternalFilesDir(null) + "/logs";
                if (TextUtils.isEmpty(REPORT_PATH))
                    REPORT_PATH = context.getExternalFilesDir(null) + "/report";
                if (TextUtils.isEmpty(CRASH_DUMP_PATH))
                    CRASH_DUMP_PATH = getCrashDumpPath(context);

                if(mPreferences == null) {
                    Log.e(TAG, "null preferences after init");
                } else {
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString("logs_path", LOGS_PATH).apply();
                    editor.putString("dump_path", CRASH_DUMP_PATH).apply();
                }
            } else Log.e(TAG, "Can't init preferences: null context");
        }
    }

    /**
     * Asked of native code once per process and then cached.
     */
    public static boolean isDebugBuild()
    {
        if (isDebug < 0) {
            isDebug = (byte)(nativeIsDebugBuild()  ? 1 : 0);
        }
        return (isDebug == 1);
    }
    
    public static boolean isDeviceTablet() {
        // Counts as a tablet when width over height lies in (0, 1.2], for example 1200x1000 gives
        // exactly 1.2, or when the screen layout size is large or extra large; requires mActivity.
        float aspect = getDeviceAspect();
        return ((aspect > 0) && aspect  <= 1.2f) || ((mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >=  Configuration.SCREENLAYOUT_SIZE_LARGE);
    }


    /**
     * Finds this process's name by matching its pid among running processes. It is true only when
     * the name ends with the given suffix, meaning code is running in the separate reporting
     * process. A failed lookup leaves "" and gives false.
     */
    public static boolean isHockeyAppApplication(Context context) {
        int pid = android.os.Process.myPid();
        String processname = "";
        try {
            for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                if (process.pid == pid) {
                    processname = process.processName;
                    break;
                }
            }
        } catch (Exception ignored){ }
        return processname.endsWith(":HockeyApp");
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isInteractive() {
        boolean interactive;
        if(mContext == null) {
            Log.d(TAG, "Attempt to check interactive state with null context");
            interactive = true;
        }
        else
        {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            interactive = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ? pm.isScreenOn() : pm.isInteractive();
        }
        return interactive;
    }

    /**
     * Requires an exact manufacturer match and either an exact model name or a model starting with
     * "KF".
     */
    public static boolean isKindleFire() {
        return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
    }

    public static boolean isMaybeCheater() {
        return nativeIsMaybeCheater();
    }

    /**
     * Judged by screen size, not RAM: true when the width is below 1025 px or the height below 601
     * px. For example, 1024x768 is true and 1280x800 is false. The memory details are logged the
     * first time only.
     */
    public static boolean isMediumMemoryDevice() {
        if(mediumMemoryDevice < 0) {
            DisplayMetrics metrics = getDisplayMetrics();
            mediumMemoryDevice = (metrics.widthPixels < 1025 || metrics.heightPixels < 601) ? (byte) 1 : (byte)0;
            Log.d(TAG, "isMediumMemoryDevice=" + mediumMemoryDevice);
            Log.d(TAG, getMemInfo());
        }
        return (mediumMemoryDevice == 1);
    }

    public static boolean isRenderOnRequest() {
        return (mActivity != null) && mActivity.isRenderOnRequest();
    }

    public static boolean isSupportBuild()
    {
        if (isSupport < 0) {
            isSupport = (byte)(nativeIsSupportBuild() ? 1 : 0);
        }
        return (isSupport == 1);
    }

    /**
     * Must start on the UI thread because it creates and executes an AsyncTask. The background
     * task polls the native save flag every 500 ms and kills this process once no save is running;
     * an interrupt during the wait abandons the kill. Does nothing without an activity.
     */
    public static void killGameProcess() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AsyncTask<Void, Void, Void> killGameTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            while(nativeIsSaving()) {
                                // удерживаем поток до конца сохранения
                                try {
                                    Thread.sleep(500);
                                } catch (Exception ex) {
                                    return null;
                                }
                            }
                            android.os.Process.killProcess(android.os.Process.myPid());
                            return null;
                        }
                    };
                    Log.i(TAG, "start waiting killGameTask");
                    killGameTask.execute();
                }
            });
        }
    }

    @SuppressWarnings("BusyWait")
    public static synchronized int limitRenderFps(int fpsLimit) {
        int result = renderFps;
        if(fpsLimit < 0) fpsLimit = 0;
        renderFps = fpsLimit;
        setRenderOnRequest(renderFps > 0);

        if (null != renderTimer) {
            renderTimer.cancel();
            renderTimer = null;
        }

        if (renderFps > 0) {
            renderTimer = new Timer();
            Log.d(TAG, "Scheduling up to " + renderFps +" renders per second");
            int period = 1000 / renderFps;
            renderTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    requestRender();
                }
            }, 0, period);
        }

        return result;
    }

    /**
     * Moves processing of the native main-thread queue onto the GL thread; if the view does not
     * exist yet, the work is stashed.
     */
    public static void mainThreadQueueExecute() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Sylarix.nativeMainThreadQueueExecute();
            }
        });
    }

    /**
     * Implemented in the loaded native library and bound through JNI symbol names, so renaming
     * this class, its package or any of these methods breaks the binding.
     */
    public static native void  nativeCancelMouse();
    public static native void  nativeCreateBrekpadDMP();
    public static native void  nativeDetectEmulator();
    public static native void  nativeDisableInput(boolean disable);
    public static native void nativeEndSession();
    public static native void nativeFbInviteAccepted(String intivations_ids, String user_id);
    public static native boolean nativeGameInfoIsLoaded();
    public static native int nativeGetDaysEnteredGame();
    public static native int nativeGetIapSum();
    public static native String nativeGetUserInfo();
    public static native void  nativeInit();
    public static native void  nativeInitBreakpad();
    public static native boolean nativeIsChineseJurisdiction();
    public static native boolean nativeIsDebugBuild();
    public static native boolean nativeIsEmulator();
    public static native boolean nativeIsMaybeCheater();
    public static native boolean nativeIsSaving();
    public static native boolean nativeIsSupportBuild();
    public static native void nativeKeyDown(int keyCode);
    public static native void nativeLoadingViewWasHidden();
    public static native void nativeMainThreadQueueExecute();
    public static native void nativeOnLowMemory();
    public static native void nativePause();
    public static native void nativeRender();
    public static native void nativeResize(int width, int height);
    public static native void nativeResume();
    public static native void nativeRotationChange();
    public static native void nativeScale(float s);
    public static native void nativeScaleBegin();
    public static native void nativeScaleEnd();
    public static native void nativeSetAnchorPoint(int x, int y, boolean animated);
    public static native void nativeTextFieldChanged(String text);
    public static native void nativeTextFieldOnEnter();
    public static native void nativeTouch(int type, int x, int y);

    public static void notifyKeyboardChange(boolean visible) {
        // Reports a synthetic shown or hidden result to the keyboard receiver, as if it came from
        // the input method.
        mKbdState.send(visible ? InputMethodManager.RESULT_SHOWN : InputMethodManager.RESULT_HIDDEN, null);

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
    }

    /**
     * Order matters: the handler and context come first, because preferences and toasts need them.
     * initPreferences must precede the directory work because it fills LOGS_PATH, REPORT_PATH and
     * CRASH_DUMP_PATH. The heap limit takes the minimum, so a 256 MB VM maximum with a memory
     * class of 192 gives 192.
     */
    public static void onCreate(Context context) {
        handler = new Handler();
        mContext = context;

        initPreferences(context);

        mMemoryLimit = Math.min((int) Runtime.getRuntime().maxMemory() / 1024 / 1024, ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass());

        LogHelper.updatePreferences();
        // An existing log directory is trimmed to the configured size and file count; otherwise
        // the directory is created empty.
        File logDir = new File(LOGS_PATH);
        if(logDir.exists()) {
            int maxLogDirSize = mPreferences.getInt("maxLogsSize", DEFAULT_MAX_LOGS_SIZE);
            int maxLogFilesNum = mPreferences.getInt("maxLogsNum", DEFAULT_MAX_LOGS_NUM);
            LogHelper.cleanLogDir(logDir, maxLogDirSize, maxLogFilesNum);
        } else logDir.mkdirs();

        File reportDir = new File(REPORT_PATH);
        if(!reportDir.exists())
            reportDir.mkdirs();

        new File(CRASH_DUMP_PATH + "/").mkdirs();

        // Native crash capture starts only when activeCrashReport allows it, which needs the
        // preferences initialised above.
        if (Sylarix.activeCrashReport())
            Sylarix.nativeInitBreakpad();
        else Log.d(TAG, "Breakpad disabled");

        if (isDebugBuild()) {
            TrafficStartRx = TrafficStats.getTotalRxBytes();
            TrafficStartTx = TrafficStats.getTotalTxBytes();
        }
    }

    /**
     * The activity is stored before the context overload runs, so code reached from it already
     * sees mActivity; the timestamp that follows starts the 20-second wait for the device id.
     */
    public static void onCreate(SylarixActivity activity) {
        mActivity = activity;
        onCreate(activity.getApplicationContext());
        mActivityCreatedTimestamp = System.currentTimeMillis();
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void onLoadConsts() {
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences pref = getPreferences();
                    if (null != pref) {
                        mActivity.enableInputFilters(pref.getBoolean("_EnableKbdFilter_", false));
                    }
                }
            });
        } else Log.d(TAG, "Skipped onLoadConsts: mActivity not ready");
    }

    public static void requestRender() {
        if (mActivity != null)
            mActivity.requestRender();
    }

    public static void resetDeviceRooted() {
        isDeviceRooted = -1;
    }

    /**
     * When the GL view exists, it first flushes stashed runnables in their original order and then
     * queues r, so submission order is kept across the period when the view was missing. Flushing
     * and stashing hold the same monitor, and trimToSize releases the emptied backing array.
     */
    public static void runOnGLThread(Runnable r) {
        if(mActivity != null && mActivity.getGLView() != null) {
            synchronized (mGlQueueStash) {
                if (!mGlQueueStash.isEmpty()) {
                    for (Runnable rs : mGlQueueStash)
                        mActivity.getGLView().queueEvent(rs);
                    mGlQueueStash.clear();
                    mGlQueueStash.trimToSize();
                }
            }
            mActivity.getGLView().queueEvent(r);
        } else {
            synchronized (mGlQueueStash) {
                mGlQueueStash.add(r);
            }
        }
    }

    /**
     * Works like runOnGLThread but targets the renderer's own queue, which also needs a renderer;
     * its separate stash keeps the two queues from mixing.
     */
    public static void runOnRender(Runnable r) {
        if(mActivity != null && mActivity.getGLView() != null && mActivity.getGLView().getRenderer() != null) {
            synchronized (mRenderQueueStash) {
                if (!mRenderQueueStash.isEmpty()) {
                    for (Runnable rs : mRenderQueueStash)
                        mActivity.getGLView().getRenderer().queueEvent(rs);
                    mRenderQueueStash.clear();
                    mRenderQueueStash.trimToSize();
                }
            }
            mActivity.getGLView().getRenderer().queueEvent(r);
        } else {
            synchronized (mRenderQueueStash) {
                mRenderQueueStash.add(r);
            }
        }
    }

    /**
     * Overwrites the stored id that uniqueDeviceIdentifier returns; both methods synchronize on
     * the class monitor.
     */
    public static synchronized void setUniqueDeviceIdentifier(String id) {
        SharedPreferences prefs = getPreferences();
        prefs.edit().putString(UNIQUE_DEVICE_ID_PARAM, id).apply();
    }

    /**
     * Runs on the UI thread; if the edit control does not exist yet, the flags are logged and
     * dropped, not retried.
     */
    public static void setInputFlags(final int nativeFlags) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DummyEdit edit = mActivity.getEdit();
                if(edit != null)
                {
                    edit.setInputFlags(nativeFlags);
                }
                else
                {
                    Log.e("DummyEdit", "Attempt to set input flags when edit control not ready");
                }
            }
        });
    }

    public static void setInputText(final String text) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DummyEdit edit = mActivity.getEdit();
                if(edit != null)
                {
                    edit.setInputText(text);
                }
                else
                {
                    Log.e("DummyEdit", "Attempt to set text when edit control not ready");
                }
            }
        });
    }

    public static void setRenderOnRequest(boolean onRequest) {
        if (mActivity != null)
            mActivity.setRenderOnRequest(onRequest);
    }

    /**
     * Video ads are off below API 14, and below API 19 when the native build targets x86.
     */
    public static boolean shouldDisableAd() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            || ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            && SylarixMarketing.nativeBuildAbi().equalsIgnoreCase("x86"));
    }

    @SuppressWarnings("deprecation")
    public static void showCloseDialog(final Activity activity, String title, String msg) {
        String btn_text = Util.getText("CloseButton");

        AlertDialog.Builder builder;
        builder = Dialogs.newAlertDialogBuilder(activity);

        builder.setMessage(msg)
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton(btn_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Needs preferences and "_DebugToast_" (default on). Toasts are spaced 2 seconds apart. If the
     * last one was due at 1000 ms and a call arrives at 1500 ms, the wait is 2000 - 500 = 1500, so
     * it shows at 3000. A further call at 1600 ms gets a wait of 2000 - (1600 - 3000) = 3400, so
     * it shows at 5000.
     */
    public static void showDebugToast(final String message) {
        SharedPreferences pref = getPreferences();
        if (null != pref && pref.getBoolean("_DebugToast_", true)) {
            long wait = System.currentTimeMillis() - lastShownToastTime;
            if(wait > 2000)
                wait = 0;
            else
                wait = 2000 - wait;
            lastShownToastTime = System.currentTimeMillis() + wait;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            }, wait);
        }
    }

    @SuppressWarnings("unused")
    public static void showSplash() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                SplashView.Show(mActivity);
            }
        });
    }

    /**
     * Runs on the UI thread. To show, it focuses the edit control and asks the input method to
     * open the keyboard. To hide, it hides the keyboard from the control's window and gives focus
     * back to the GL view. Both report to the keyboard receiver.
     */
    public static void toggleKeyboard(final boolean isShow) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DummyEdit edit = mActivity.getEdit();
                if(edit == null)
                {
                    Log.e("DummyEdit", "Attempt to toggle keyboard when edit control not ready");
                }
                else if(isShow)
                {
                    edit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit, 0, mKbdState);
                }
                else
                {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0, mKbdState);
                    mActivity.getGLView().requestFocus();
                }
            }
        });
    }

    /**
     * Returns the stored id. If there is none, it reads the platform ANDROID_ID and stores it, but
     * only when the activity was created more than 20 seconds ago. A call 5 seconds after creation
     * returns "", and one 25 seconds after reads and saves the id. Before onCreate(activity), or
     * without preferences, it returns "".
     */
    public static synchronized String uniqueDeviceIdentifier() {
        String deviceId = "";
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            deviceId = prefs.getString(UNIQUE_DEVICE_ID_PARAM, "");

            if(deviceId.isEmpty()) {
                if (mActivityCreatedTimestamp > 0 && (System.currentTimeMillis() - mActivityCreatedTimestamp) > 20000) {
                    deviceId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    prefs.edit().putString(Sylarix.UNIQUE_DEVICE_ID_PARAM, deviceId).apply();
                }
            }
        }
        return deviceId;
    }

    /**
     * Package names of installed non-system apps, refreshed by updateInstalledApps.
     */
    public static List<String> installedPackages =  new ArrayList<>();
    private static long installedListUpdateTime = 0;
    /**
     * Throttled in whole seconds: a run at 100 s sets the next allowed time to 115, so calls
     * before 115 s return at once. The throttle is set before fetching, so a failed fetch also
     * waits 15 s. The list is cleared only after a successful fetch, so a failure keeps the old
     * names.
     */
    public static void updateInstalledApps() {
        long ts = System.currentTimeMillis() / 1000;
        if (installedListUpdateTime > ts)
            return;
        installedListUpdateTime = ts + 15;
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> packages;
        try {
            packages = pm.getInstalledApplications(0);
            if (packages == null)
                return;
        } catch (RuntimeException e) {
            Log.e(Sylarix.TAG, "Can't get packages list: " + e.getMessage());
            return;
        }
        installedPackages.clear();
        for (ApplicationInfo p : packages)
            if ((p.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                installedPackages.add(p.packageName);
    }


    @SuppressWarnings("unused")
    public static File zip(ArrayList<File> files, String filePath) {
        try{
            FileOutputStream dest = new FileOutputStream(filePath);

            ZipOutputStream out = new ZipOutputStream(dest);
            for(int i=0; i < files.size(); i++) {
                byte data[] = new byte[1024];

                FileInputStream origin = new FileInputStream(new File(files.get(i).getPath()));
                ZipEntry entry = new ZipEntry(files.get(i).getName());
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data)) > 0) {
                    out.write(data, 0, count);
                }
                out.closeEntry();
                origin.close();
            }
            out.close();
            return new File(filePath);
        }
        catch(IOException e)
        {
            Log.e(Sylarix.TAG, e.getMessage());
        }

        return null;
    }

}
