// Stand-in for the AppChina account SDK's login callback (outside code that can't be had here).
package com.yyh.sdk;

import android.app.Activity;

import com.appchina.usersdk.Account;
import com.appchina.usersdk.ErrorMsg;

public interface LoginCallback {
    void onLoginCancel();

    void onLoginError(Activity activity, ErrorMsg msg);

    void onLoginSuccess(Activity activity, Account account);
}
