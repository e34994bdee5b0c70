// Stand-in for the AppChina account SDK's entry point (outside code that can't be had here), a
// sign-in service with no real accounts. login shows a plain dialog with an account field: OK with
// a name signs in with the ticket "tk_" + name + "_" + the first 8 lowercase hex chars of
// MD5(UTF-8 name), the rule the login-check server stand-in accepts; OK with no name reports an
// error; Cancel cancels. logout and switchAccount stand in for the SDK's own account screens: they
// reach the AccountCallback given to init (onLogout; onSwitchAccount after the same dialog).
package com.yyh.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.appchina.usersdk.Account;
import com.appchina.usersdk.ErrorMsg;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class YYHSDKAPI {
    /** The CPInfo given to init; tests read it. */
    public static CPInfo cpInfo = null;
    private static AccountCallback sAccountCallback = null;
    private static Account sAccount = null;

    public static void init(Activity activity, CPInfo info, AccountCallback callback) {
        cpInfo = info;
        sAccountCallback = callback;
    }

    public static void login(Activity activity, LoginCallback callback) {
        showLogin(activity, callback);
    }

    /** Signs the current account out and tells the AccountCallback. */
    public static void logout(Activity activity) {
        sAccount = null;
        if (sAccountCallback != null)
            sAccountCallback.onLogout();
    }

    /** Shows the login dialog; a new sign-in reaches the AccountCallback as an account switch. */
    public static void switchAccount(Activity activity) {
        final Account oldAccount = sAccount;
        showLogin(activity, new LoginCallback() {
            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLoginError(Activity act, ErrorMsg msg) {
            }

            @Override
            public void onLoginSuccess(Activity act, Account account) {
                if (sAccountCallback != null)
                    sAccountCallback.onSwitchAccount(oldAccount, account);
            }
        });
    }

    private static void showLogin(final Activity activity, final LoginCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText name = new EditText(activity);
                name.setHint("account");
                new AlertDialog.Builder(activity)
                        .setTitle("Login")
                        .setView(name)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String n = name.getText().toString().trim();
                                if (n.isEmpty()) {
                                    callback.onLoginError(activity, new ErrorMsg(1, "account name is empty"));
                                    return;
                                }
                                Account account = new Account();
                                account.ticket = "tk_" + n + "_" + md5Prefix(n);
                                sAccount = account;
                                callback.onLoginSuccess(activity, account);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onLoginCancel();
                            }
                        })
                        .show();
            }
        });
    }

    private static String md5Prefix(String name) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
            return String.format("%02x%02x%02x%02x", d[0], d[1], d[2], d[3]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
