// Stand-in for the AppChina account SDK's account-change callback (outside code that can't be had
// here), registered by init.
package com.yyh.sdk;

import com.appchina.usersdk.Account;

public interface AccountCallback {
    void onLogout();

    void onSwitchAccount(Account oldAccount, Account newAccount);
}
