/*
 * Bridges native game code and the Android UI through one stored Activity. Native code calls these
 * static methods to read app info, filter text against a sensitive-word list, and open, update or
 * close dialogs. Java calls back into native methods for login state, SMS checks, redeem results
 * and order polling. initPlugin has to run first, because most methods dereference mActivity. The
 * bind-phone, about-us, redeem and notice dialogs share the alertDialog slot tracked by
 * alertDialogType, while the login and retry prompts keep their own fields; most UI work is posted
 * with runOnUiThread.
 */
package com.sylarix.township;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyledor.township.R;
import com.cyledor.util.SensitivewordFilter;
import com.valnetec.redeem.CCRedeem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 类名: 提供给Native的接口和方法
 */
public class AnyChannel {

    /**
     * Set only by initPlugin and null until then, so methods that use it throw
     * NullPointerException if called before initPlugin.
     */
    private static Activity mActivity = null;
    // 用户是否需要登录
    private static boolean hasLogin = false;

    /**
     * Kept apart from alertDialog, so showDialog and setDialogDismiss never close the retry
     * prompt; each of its buttons sets it back to null.
     */
    private static AlertDialog retryDialog;
    /**
     * Checked by showNeedLoginDialog so a second login prompt is not stacked on a showing one;
     * removeLoginDialog dismisses and clears it.
     */
    private static AlertDialog loginDialog;

    // Dialog 类型
    private static final int IKEY_BIND_PHONE = 100;
    private static final int IKEY_ABOUT_US = 101;
    private static final int IKEY_REDEEM = 102;
    private static final int IKEY_NOTICE = 103;
    /**
     * Type last requested through showDialog. It starts at 0, which matches none of the IKEY_
     * values, and it is not reset when the dialog closes.
     */
    private static int alertDialogType;
    // 弹出框
    private static AlertDialog alertDialog = null;
    // 是否是调试模式
    private static final boolean isDebug = false;
    /**
     * Cache for the debug user id: once readDebugInfo returns text, later lookups return this
     * value without reading the file again.
     */
    private static String debugId = "";

    // 敏感词过滤器
    private static SensitivewordFilter filterSensitive;
    /**
     * Asset used only when no SensitiveWord.txt exists under the stored download path.
     */
    private static final String SENSITIVE_DEFAULT = "local/SensitiveWord.txt";

    /**
     * 方法名: 检测是否包含敏感词
     */
    public static boolean checkSensitiveWord(String text) {
        // text must not be null, since replaceAll below is called on it.
        CkLog.di("checkSensitiveWord - %s", text);
        // 过滤空格、标点符号
        text = text.replaceAll("\\s*", "");
        // Removes ASCII and full-width punctuation, so a word broken up by symbols is still
        // matched; for example "a,b" is checked as "ab".
        text = text.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]", "");
        boolean ret = false;
        // Text that is empty after stripping counts as clean and does not load the filter.
        if (text.length() > 0) {
            SensitivewordFilter filter = getSensitiveFilter();
            if (filter != null)
                ret = filter.isContainSensitiveWord(text);
        }
        return ret;
    }

    /**
     * 方法名: 真实退出游戏的方法
     */
    public static void exitGameReal() {
        // Ends the process at once; no Activity lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 方法名: 读取通用配置值（版本、包名、调试用户ID）
     * 参数1: 关键字
     *
     * @return 值
     */
    public static String getCommValueForKey(String key) {
        String value = null;
        try {
            // Any exception here, such as PackageManager.NameNotFoundException or a null
            // mActivity, is swallowed by the catch below and gives "".
            if (TextUtils.equals(key, "versionName") || TextUtils.equals(key, "versionCode")) {
                PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                if (key.equals("versionName")) {
                    value = info.versionName;
                } else {
                    // versionCode is returned as a decimal string; for example 12 becomes "12".
                    value = String.valueOf(info.versionCode);
                }
            } else if (TextUtils.equals(key, "packageName")) {
                value = mActivity.getPackageName();
            } else if (TextUtils.equals(key, "debug_userId")) {
                // The cache is used only when it holds non-empty text, so a failed read is retried
                // on the next call.
                if (!TextUtils.isEmpty(debugId)) return debugId;
                String id = readDebugInfo();
                if (!TextUtils.isEmpty(id)) {
                    value = id;
                    debugId = id;
                } else {
                    // The failure toast is posted to the UI thread because this method may be
                    // called from another thread; the caller still receives "".
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, "读取调试用户ID失败！", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } catch (Exception e) {

        }
        // Unknown keys also end here, so the caller never gets null.
        return value == null ? "" : value;
    }

    /**
     * Finds tv_errorinfo in whichever dialog currently fills alertDialog. It returns null when no
     * dialog is open, or when that layout has no such view.
     */
    private static TextView getErrorView() {
        if (alertDialog == null) {
            return null;
        }
        return (TextView) alertDialog.getWindow().findViewById(R.id.tv_errorinfo);
    }

    /**
     * 方法名: 设置当前的Activity
     *
     * @param activity
     */
    public static void initPlugin(Activity activity) {
        // A null argument is ignored and the earlier Activity is kept.
        if (activity == null) return;
        mActivity = activity;
        // Called after mActivity is set, so native code can call back into this class while it
        // loads.
        nativeLoadPlugins();
    }

    public static native void nativeLoadPlugins();

    public static native void nativeUnLoadPlugins();

    public static native void nativePause();

    public static native void nativeDestroy();

    public static native void nativeStartSession();

    public static native void nativeStopSession();

    /**
     * 方法名: 获取当前的Activity
     */
    static Activity getGameActivity() {
        return mActivity;
    }

    /**
     * 过滤敏感词
     */
    public static String sensitiveWordFilter(String originString) {
        // An empty string is returned unchanged without loading the filter; originString must not
        // be null.
        if (originString.length() > 0) {
            SensitivewordFilter filter = getSensitiveFilter();
            if (filter != null) {
                // Matches are replaced using the filter's MAX match type with "*" as the
                // replacement text.
                originString = filter.replaceSensitiveWord(originString, SensitivewordFilter.MatchType.MAX, "*");
            }
        }
        return originString;
    }

    /**
     * 获取过滤器
     */
    private static SensitivewordFilter getSensitiveFilter() {
        // The filter is rebuilt when it was never built or its word list is empty, so an empty
        // load is tried again on the next call.
        if (filterSensitive == null || filterSensitive.isEmptyList()) {
            try {
                // 先从缓存读取,
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
                // download_path is joined to the file name with nothing in between, so a stored
                // value such as "/sdcard/dl/" has to end with a separator to give
                // "/sdcard/dl/SensitiveWord.txt".
                String root = preferences.getString("download_path", "");
                String sensitivePath = root + "SensitiveWord.txt";
                InputStream inputStream;
                File file = new File(sensitivePath);
                CkLog.dd("SensitiveWords path - " + sensitivePath);
                // A downloaded copy takes priority over the bundled asset.
                if (file.exists()) {
                    CkLog.dd("SensitiveWords read from cache side.");
                    inputStream = new FileInputStream(file);
                } else {
                    CkLog.dd("SensitiveWords read from assets/local/.");
                    inputStream = mActivity.getAssets().open(SENSITIVE_DEFAULT);
                }
                filterSensitive = new SensitivewordFilter(inputStream);
                CkLog.di("敏感词的数量：" + filterSensitive.sensitiveWordMap.size());
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // The IOException is rethrown unchecked, so checkSensitiveWord and
                // sensitiveWordFilter pass it on to their caller instead of returning a result.
                throw new IllegalArgumentException("Read the sensitive words list failed. " + ioe.getMessage());
            }
        }
        return filterSensitive;
    }

    /**
     * 移除 Dialog 例如：取消登录的框
     */
    public static void removeAllDialogs() {
        // Both dismissals run on the UI thread, where the dialogs were created.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeLoginDialog();
                setDialogDismiss();
            }
        });
    }

    //region dialog album
    // 登录成功后自动关闭登录提示框
    private static CountDownTimer downTimer = new CountDownTimer(30 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Polls the native login state once a second for up to 30 s and closes the prompt as
            // soon as the player is logged in. onFinish does nothing, so after 30 s the prompt
            // stays open until its button is tapped.
            if (nativeIsLogin()) {
                removeLoginDialog();
                cancel();
            }
        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * Shows a prompt that cannot be cancelled. Its OK button calls a static initSDK(Activity) on a
     * class looked up by name, and its exit button ends the process.
     */
    public static void retryInitSDK(final Activity activity) {
        // Any login prompt is closed first; the check after it returns when a retry prompt is
        // already showing, so repeated calls do not stack prompts.
        AnyChannel.removeLoginDialog();
        if (retryDialog != null && retryDialog.isShowing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retryDialog = new AlertDialog.Builder(activity).create();
                retryDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_retry, null));
                retryDialog.show();
                Window window = retryDialog.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
                // Content is set again after show(). The buttons below are looked up in this
                // second inflation, so its views are the ones wired to clicks.
                window.setContentView(activity.getLayoutInflater().inflate(R.layout.dialog_retry, null));

                Button okBtn = (Button) window.findViewById(R.id.btn_ok);
                Button exitBtn = (Button) window.findViewById(R.id.btn_exit);

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Reflection errors (class or method not found, or a failed invoke)
                            // only print a stack trace; the prompt still closes.
                            Class clazz = Class.forName("com.sylarix.township.huawei.HuaWei");
                            Method method = clazz.getMethod("initSDK", Activity.class);
                            method.invoke(null, activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        retryDialog.dismiss();
                        retryDialog = null;
                    }
                });
                exitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        retryDialog.dismiss();
                        retryDialog = null;
                        exitGameReal();
                    }
                });
                // The Back key cannot close the prompt; only its two buttons can.
                retryDialog.setCancelable(false);
            }
        });
    }


    /**
     * Does nothing when no login prompt is showing.
     */
    public static void removeLoginDialog() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            loginDialog = null;
        }
    }

    /**
     * 方法名: 用户未登录时候的弹窗
     */
    public static void showNeedLoginDialog() {
        // Posted to the UI thread, so the Handlers created below post to that thread's looper.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String channelId = nativeGetChannelId();
                // Channel id "000015" waits for a network connection before prompting; every other
                // channel goes through runDefault.
                if (TextUtils.equals(channelId, "000015")) {
                    runQQPatch();
                } else {
                    runDefault();
                }
            }

            private void runDefault(){
                // Prompts only when neither server nor client reports a login, no prompt is
                // showing and hasLogin is clear. hasLogin is set at once, so calls made during the
                // wait are ignored.
                if (!nativeServerIsLoginIn() && !nativeIsLogin()
                        && (loginDialog == null || !loginDialog.isShowing())
                        && !hasLogin) {
                    hasLogin = true;
                    // After 3.5 s the state is checked again; if the login finished in the
                    // meantime, hasLogin is cleared and no prompt appears.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (nativeIsLogin()) {
                                hasLogin = false;
                            } else {
                                doLogin(0);
                            }
                        }
                    }, 3500);
                }
            }

            private void runQQPatch() {
                // With no network this checks again 3.5 s later, repeating until the network is
                // connected.
                if (!QQPatch.isNetworkConnected(mActivity)) {
                    // Posting this Runnable runs run() again, which reads the channel id afresh
                    // before calling runQQPatch.
                    new Handler().postDelayed(this, 3500);
                } else {
                    if (!nativeServerIsLoginIn() && !nativeIsLogin()
                            && (loginDialog == null || !loginDialog.isShowing())
                            && !hasLogin) {
                        hasLogin = true;
                        // On this path the prompt appears at once, and hasLogin stays set for 8 s
                        // after the button is tapped.
                        doLogin(8000);
                    }
                }
            }

            // delayChangeStatus is how many milliseconds hasLogin stays set after the tap. Values
            // of 100 or less clear it at once: 0 from runDefault clears it immediately, while 8000
            // from runQQPatch holds it for 8 s.
            private void doLogin(final long delayChangeStatus){
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("提示");
                // Without Back-key cancel, the button is the only way the player can close the
                // prompt.
                builder.setCancelable(false);
                builder.setMessage("请登录");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Login starts only if native code still reports the player as logged out
                        // at the moment of the tap.
                        if (!nativeIsLogin()) nativeLogin();
                        if (loginDialog != null) loginDialog.dismiss();
                        if (delayChangeStatus > 100) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hasLogin = false;
                                }
                            }, delayChangeStatus);
                        } else {
                            hasLogin = false;
                        }
                    }
                });

                loginDialog = builder.create();
                loginDialog.show();
                // Cancelling before start restarts the 30 s poll from the beginning when an
                // earlier prompt's timer is still running.
                downTimer.cancel();
                downTimer.start();
            }
        });
    }

    /**
     * 方法名: 弹出关于我们的界面
     */
    private static void showAboutUsDialog() {
        // Fills the shared alertDialog slot; showDialog has already closed a dialog of another
        // type.
        alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Content is set after show(), and the button below is looked up in it.
        window.setContentView(mActivity.getLayoutInflater().inflate(R.layout.dialog_contact, null));
        Button okButton = (Button) window.findViewById(R.id.connact_Button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDialogDismiss();
            }
        });
    }

    /**
     * 方法名: 绑定手机号码的界面
     */
    private static void showBindPhoneDialog() {
        alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.dialog_real_auth);
        // Clearing these flags lets the EditTexts take focus and bring up the keyboard;
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard to be shown when the window gains focus.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final EditText edtPhone = (EditText) window.findViewById(R.id.edt_phone);
        final EditText edtCode = (EditText) window.findViewById(R.id.edt_code);
        final TextView btnGetCode = (TextView) window.findViewById(R.id.btn_timer);
        final Button positiveButton = (Button) window.findViewById(R.id.positiveButton);

        // Counts down 60 s in 1 s ticks and shows the whole seconds left; for example 45000 ms
        // left displays "(45)秒". When it finishes, the button reads 重试 and is enabled again.
        final CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setText(String.format("(%s)秒", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                btnGetCode.setText("重试");
                btnGetCode.setEnabled(true);
            }
        };

        final TextView errorView = (TextView) window.findViewById(R.id.tv_errorinfo);
        errorView.setVisibility(View.GONE);

        btnGetCode.setText(R.string.ck_text_get_code);
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNum = edtPhone.getText().toString().trim();
                // A code is requested only for a number that passes AnyUtils.isValidPhoneNum; the
                // button then stays disabled until the timer finishes.
                if (AnyUtils.isValidPhoneNum(phoneNum)) {
                    nativeSendSmsCode(phoneNum);
                    btnGetCode.setEnabled(false);
                    timer.start();
                } else {
                    showErrorInfo(errorView, CkHum.getHintByCode(CkHum.IKEY_WRONG_PHONE_NUM));
                }
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phoneNum = edtPhone.getText().toString().trim();
                if (!AnyUtils.isValidPhoneNum(phoneNum)) {
                    showErrorInfo(errorView, CkHum.getHintByCode(CkHum.IKEY_WRONG_PHONE_NUM));
                    return;
                }
                String smsCode = edtCode.getText().toString().trim();
                // The code must be exactly 6 characters after trimming, or the
                // IKEY_WRONG_CODE_NUM hint is shown.
                if (smsCode.length() != 6) {
                    showErrorInfo(errorView, CkHum.getHintByCode(CkHum.IKEY_WRONG_CODE_NUM));
                    return;
                }
                // Disabled for 5 s to block repeated submissions; it comes back on a timer, not
                // when a result arrives.
                positiveButton.setEnabled(false);
                positiveButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        positiveButton.setEnabled(true);
                    }
                }, 5000);
                // nativeCheckSmsCode returns nothing, and this listener shows no outcome itself.
                nativeCheckSmsCode(phoneNum, smsCode);
            }
        });
    }

    /**
     * 方法名: 显示错误信息，自动消失
     *
     * @param view     TextView控件
     * @param errorMsg 错误消息
     */
    private static void showErrorInfo(TextView view, String errorMsg) {
        // Uses needExit false, so the dialog stays open after the message hides.
        showErrorInfo(view, errorMsg, false);
    }

    private static void showErrorInfo(final TextView view, String errorMsg, final boolean needExit) {
        // A null view, or a null or empty message, does nothing.
        if (view != null && errorMsg != null && errorMsg.length() > 0) {
            view.setText(errorMsg);
            view.setVisibility(View.VISIBLE);
            // The message hides after 2 s. With needExit set, the shared alertDialog is then
            // dismissed, whichever dialog fills it at that moment.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    if (needExit) {
                        setDialogDismiss();
                    }
                }
            }, 2000);
        }
    }

    /**
     * 方法名: 弹出Dialog: 兑换码，关于我们等等
     *
     * @param dialogType dialog类型
     */
    public static void showDialog(final int dialogType) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A different type closes the shown dialog first; the same type keeps it. The type
                // is recorded even when unknown, and it gates showDialogDismiss and
                // showDialogResult.
                if (alertDialogType != dialogType) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                } else if (alertDialog != null && alertDialog.isShowing()) {
                    // Asking again for a type that is already showing leaves the dialog as it is.
                    return;
                }
                alertDialogType = dialogType;
                switch (alertDialogType) {
                    case IKEY_BIND_PHONE:
                        showBindPhoneDialog();
                        break;
                    case IKEY_ABOUT_US:
                        showAboutUsDialog();
                        break;
                    case IKEY_REDEEM:
                        showRedeemDialog();
                        break;
                    // Notices are not built here; showNoticeDialog takes the title and message
                    // directly.
                    case IKEY_NOTICE:
                        // TODO 弹窗参数
                        CkLog.de("not support IKEY_NOTICE, need input parameters.");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static void showDialogDismiss(final int dialogType) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the dialog only when the last requested type matches; otherwise the call
                // is ignored.
                if (alertDialogType == dialogType) {
                    setDialogDismiss();
                }
            }
        });
    }

    /**
     * 方法名: 根据返回值结果，取得其相关的信息,失败或者成功
     * result 返回结果  code ：错误码的值
     */
    public static void showDialogResult(final int dialogType, final Map<String, String> result) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A result for any type other than the last requested one is logged and dropped.
                if (alertDialogType != dialogType) {
                    CkLog.de("AnyChannel: current dialog is: " + alertDialogType + ", but the result is: " + dialogType);
                    return;
                }
                final TextView view = getErrorView();
                // No open dialog, or no tv_errorinfo in the open one, means the result is not
                // shown.
                if (view == null) {
                    return;
                }
                // result must not be null. "code" is mapped to a message by CkHum.getHintByCode.
                // "exit" counts as true only for "true" in any letter case (Boolean.parseBoolean),
                // and then the dialog closes 2 s after the message appears.
                String code = result.get("code");
                String exitResult = result.get("exit");
                if (exitResult != null && Boolean.parseBoolean(exitResult)) {
                    showErrorInfo(view, CkHum.getHintByCode(code), true);
                } else {
                    showErrorInfo(view, CkHum.getHintByCode(code));
                }
            }
        });
    }

    // Dialog: 兑换码
    private static void showRedeemDialog() {
        alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.show();
        // Only the confirm and cancel buttons close this dialog.
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(mActivity.getLayoutInflater().inflate(R.layout.dialog_redeem, null));
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final EditText exchangeET = (EditText) window.findViewById(R.id.dialog_edittext);
        // Asks the soft keyboard to enter capital letters.
        exchangeET.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        exchangeET.setVisibility(View.VISIBLE);

        final Button btnConfirm = (Button) window.findViewById(R.id.positiveButton);
        Button cancelButton = (Button) window.findViewById(R.id.negativeButton);

        final TextView errorView = (TextView) window.findViewById(R.id.tv_errorinfo);
        errorView.setVisibility(View.GONE);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = exchangeET.getText().toString().trim();
                // A blank code is ignored without showing a message.
                if (!TextUtils.isEmpty(code)) {
                    // Stays disabled until one of the redeem callbacks runs.
                    btnConfirm.setEnabled(false);
                    // init runs on every confirm, so the channel id and user id are read from
                    // native code each time.
                    CCRedeem.init(
                            mActivity,
                            "YOUR_REDEEM_GAME_ID",
                            nativeGetChannelId(),
                            "YOUR_REDEEM_SECRET_KEY",
                            nativeGetTownUserId());

                    CCRedeem.redeemWithCode(code, new CCRedeem.Callback() {
                        @Override
                        public void redeemSuccess(String result) {
                            // The raw result is passed to native code. An empty reply leaves the
                            // redeem dialog open with no message; a non-empty one closes it and
                            // shows "获得" followed by the reply.
                            String redeemResult = nativeRedeemResult(result);
                            CkLog.dd("AnyChannel redeem result from jni - " + redeemResult);
                            if (!TextUtils.isEmpty(redeemResult)) {
                                setDialogDismiss();
                                AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
                                build.setTitle("提示");
                                build.setMessage("获得" + redeemResult);
                                build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });
                                build.create().show();
                            }
                            btnConfirm.setEnabled(true);
                        }

                        @Override
                        public void redeemFailed(int errcode, String errMsg) {
                            // errcode and errMsg are not shown; the player always sees the same
                            // fixed message.
                            showErrorInfo(errorView, "兑换失败，请检查重新填写！");
                            btnConfirm.setEnabled(true);
                        }
                    });
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogDismiss();
            }
        });
    }

    /**
     * 方法名：显示公告信息
     *
     * @param title
     * @param message
     */
    public static void showNoticeDialog(String title, String message) {
        // Unlike showDialog, this is not posted to the UI thread, so the caller has to be on it.
        // It fills alertDialog but leaves alertDialogType unchanged.
        alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(mActivity.getLayoutInflater().inflate(R.layout.dialog_notice, null));
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final TextView titleTV = (TextView) window.findViewById(R.id.tv_dialog_title);
        final TextView contentTV = (TextView) window.findViewById(R.id.tv_dialog_message);

        titleTV.setText(title);
        // The message is parsed as HTML; ScrollingMovementMethod lets long text scroll inside the
        // TextView.
        contentTV.setText(Html.fromHtml(message));
        contentTV.setMovementMethod(new ScrollingMovementMethod());

        final Button okButton = (Button) window.findViewById(R.id.ok_btu);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialogDismiss();
            }
        });
    }

    /**
     * Shared close action for the alertDialog buttons. Clearing the field makes the next
     * showDialog build a new dialog; nothing happens when no dialog is showing.
     */
    private static void setDialogDismiss() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }
    //endregion

    /**
     * native method
     */
    public static native String nativeGetChannelId();

    public static native boolean nativeServerIsLoginIn();

    public static native boolean nativeIsLogin();

    public static native void nativeLogin();

    public static native String nativeGetTownUserId();

    public static native void nativeBindAccount(String openId, String channelId);

    public static native void nativeOrderCheck();

    public static native void nativeOrderReset();

    /**
     * Polled by startCheckOrder to stop early once an order is in.
     */
    public static native boolean nativeOrderObtained();

    public static native void nativeGetReward(int count);

    /**
     * A non-empty return closes the redeem dialog and is shown to the player.
     */
    public static native String nativeRedeemResult(String code);

    public static native void nativeSendSmsCode(String phone);

    public static native void nativeCheckSmsCode(String phone, String code);

    public static native void nativeServerException();

    /**
     * method
     */
    public static void startCheckOrder() {
        // Posted to the UI thread so the CountDownTimer is created on a thread that has a Looper.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CkLog.dd("AnyChannel startCheckOrder... " + System.currentTimeMillis());
                // Runs for 27 s (4 × 6 s + 3 s) and ticks about every 6 s, the first tick at
                // start. Each tick checks the order again until one is obtained. cancel() stops
                // the timer without calling onFinish, so nativeOrderReset runs only when no order
                // arrived in time.
                new CountDownTimer(4 * 6 * 1000 + 3000, 6 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (nativeOrderObtained()) {
                            CkLog.dd("AnyChannel startCheckOrder hasObtainedOrder cancel task. " + System.currentTimeMillis());
                            cancel();
                        } else {
                            CkLog.dd("AnyChannel startCheckOrder check... " + System.currentTimeMillis());
                            nativeOrderCheck();
                        }
                    }

                    @Override
                    public void onFinish() {
                        CkLog.dd("AnyChannel startCheckOrder onFinish... " + System.currentTimeMillis());
                        nativeOrderReset();
                    }
                }.start();
            }
        });
    }

    public static void showToast(final String toastText) {
        CkLog.dd("AnyChannel showToast - " + toastText);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(
                        mActivity,
                        toastText,
                        Toast.LENGTH_LONG);
                // Shown at the top centre of the screen, not at the default position.
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });
    }

    private static String readDebugInfo() {
        // Reads a fixed file under the external storage root.
        String filePath = android.os.Environment.getExternalStorageDirectory().toString()
                + "/DevKits/town/debug/xxx.debug";
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = new FileInputStream(filePath);
            BufferedReader bf = new BufferedReader(new InputStreamReader(is));
            String line = bf.readLine();
            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = bf.readLine();
            }
            bf.close();
            is.close();
            // Lines are joined with "\n" and the result trimmed, so a one-line file gives its text
            // with no trailing newline; an IOException, such as a missing file, gives null.
            return sb.toString().trim();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
