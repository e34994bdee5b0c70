/*
 * Connects the Appchina account SDK (YYHSDKAPI) to the plugin framework. initSDK reads credentials
 * from the config table, fills a CPInfo and registers an account callback. userLogin opens the SDK
 * login screen. Every ticket the SDK returns, whether from login or an account switch, goes
 * through getAccessToken for server verification. One shared instance holds the login state
 * (mIsLogined, mUid) that all these callbacks update and that getUserID reads. initSDK must run
 * first, because it sets the mContext and mUserAdapter that later calls use.
 */
package com.elravik.framework;

import android.app.Activity;

import com.elravik.Util.SdkHttpListener;
import com.appchina.usersdk.Account;
import com.appchina.usersdk.ErrorMsg;
import com.yyh.sdk.AccountCallback;
import com.yyh.sdk.CPInfo;
import com.yyh.sdk.LoginCallback;
import com.yyh.sdk.YYHSDKAPI;

import java.util.Hashtable;

import org.json.JSONObject;

public class AppchinaWrapper {

    /**
     * Created lazily by getInstance and cleared by release; all callers share its login state.
     */
    private static AppchinaWrapper mInstance=null;


    //初始化相关变量
    private String loginId;
    private String loginKey;
    private String appId;
    private String appPrivateKey;
    private String appPublicKey;
    private String orientation;
    private Activity mContext;
    private UserAppchina mUserAdapter = null;//runtime
    private boolean   mIsInited = false;//runtime
    /**
     * mIsLogined and mUid are set together by getAccessToken on a successful verification, and the
     * flag is cleared on logout, switch, cancel or any failure.
     */
    private boolean   mIsLogined=false;//runtime
    private  String mUid;//runtime


    private final static String CHANNEL     = "appchina";
    private final static String PLUGIN_ID   = "9";
     private final static String SDK_VERSION = "7.5.1";
     /**
      * Joins the plugin version and SDK version with an underscore, giving "2.2.8_7.5.1".
      */
     private final static String PLUGIN_VERSION = "2.2.8"+"_"+SDK_VERSION;
    private final static String LOG_TAG = "AppchinaWrapper";

    public static AppchinaWrapper getInstance(){
        if(mInstance==null)
            mInstance = new AppchinaWrapper();
        return mInstance;
    }

    /**
     * After this, the next getInstance builds a fresh object with mIsInited false, so the SDK
     * setup in initSDK runs again.
     */
    public static void release(){
        mInstance = null;
    }


    public boolean initSDK(Activity act,Hashtable<String,String> curInfo,final ILoginCallback listener,Object adapter){
        LogD("curInfo:"+curInfo.toString());
        mContext = act;
        if(adapter instanceof InterfaceUser)
            mUserAdapter=(UserAppchina)adapter;
        // On a repeat call, only mContext and the adapter are refreshed. The SDK is not
        // initialised again and the listener is not called.
        if(mIsInited){
            return mIsInited;
        }
            loginId = curInfo.get("APPCHINA_ACCOUNT_APPID");
            loginKey = curInfo.get("APPCHINA_ACCOUNT_APPKEY");
            appId = curInfo.get("AppchinaAppId");
            appPrivateKey = curInfo.get("AppchinaAppKey");
            appPublicKey = curInfo.get("AppchinaPublicKey");
            CPInfo cpinfo = new CPInfo();
            cpinfo.needAccount = true;
            // parseInt throws NumberFormatException when APPCHINA_ACCOUNT_APPID is missing or not
            // numeric; for example, "123" becomes 123.
            cpinfo.loginId = Integer.parseInt(loginId);
            cpinfo.loginKey = loginKey;
            cpinfo.appid = appId;
            cpinfo.privateKey = appPrivateKey;
            cpinfo.publicKey = appPublicKey;
            // Only the exact string "landscape" maps to 0. Any other value, including null, maps
            // to 1.
            cpinfo.orientation = "landscape".equals(PluginHelper.getApplicationOrientation()) ? 0 : 1;
            LogD("init params: loginId="+loginId+";appId="+appId
                    +";appPublicKey="+appPublicKey+";orientation="+cpinfo.orientation);
            AccountCallback accountCallback = new AccountCallback() {

                @Override
                public void onLogout() {
                    mIsLogined=false;
                    mUserAdapter.actionResult(7, "onLogout");
                }

                @Override
                public void onSwitchAccount(Account oldAccount,
                                            Account newAccount) {
                    mIsLogined=false;
                    // The new account's ticket is verified again, so mUid follows the new account.
                    // The result is reported to the adapter as 15 on success or 16 on failure,
                    // passing the listener's message.
                    getAccessToken(newAccount.ticket, new ILoginCallback() {
                        @Override
                        public void onSuccessed(int ret, String msg) {
                         mUserAdapter.actionResult(15,msg);
                        }
                        @Override
                        public void onFailed(int ret, String msg) {
                        mUserAdapter.actionResult(16,msg);
                        }
                    });
                }
            };
            YYHSDKAPI.init(mContext, cpinfo, accountCallback);
            mIsInited=true;
        listener.onSuccessed(0,"init succeed!");
            return mIsInited;


    }

    public boolean isInited(){
        return mIsInited;
    }

    /**
     * Cancel reports 6 and an SDK error reports 5. On success, the caller's listener goes straight
     * to getAccessToken, so its final result comes from the server check rather than from the SDK.
     */
    public void userLogin(Activity act, final ILoginCallback listener) {
        YYHSDKAPI.login(act, new LoginCallback() {
            @Override
            public void onLoginCancel() {
                mIsLogined=false;
                listener.onFailed(6, "login cancel");
            }
            @Override
            public void onLoginError(Activity activity, ErrorMsg msg) {
                mIsLogined=false;
                listener.onFailed(5, msg.toString());
            }
            @Override
            public void onLoginSuccess(Activity activity, Account account) {
                getAccessToken(account.ticket, listener);
            }
        });
    }


    /**
     * This does not clear mUid, but getUserID hides the uid while the flag is false.
     */
    public void setLogined(boolean isLogined){
        mIsLogined=isLogined;
    }

    public boolean isLogined(){
        return mIsLogined;
    }

    public String getUserID(){
        // Returns an empty string instead of a stale uid whenever the login flag is false.
        return mIsLogined?mUid:"";
    }


    public String getSDKVersion(){
        return SDK_VERSION;
    }

    public String getPluginVersion(){
        return PLUGIN_VERSION;
    }
    public String getPluginId(){
        return PLUGIN_ID;
    }



    /**
     * Sends plugin_id "9", channel "appchina" and the ticket through UserWrapper, using the
     * mContext stored by initSDK.
     */
    public void getAccessToken(String ticket, final ILoginCallback listener) {
        Hashtable<String,String> codeInfo = new Hashtable<String, String>();
        codeInfo.put("plugin_id", getPluginId());
        codeInfo.put("channel", CHANNEL);
        codeInfo.put("ticket", ticket);
        LogD("getAccessTokenParams:" + codeInfo.toString());
        UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {

            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response:" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.optString("status");
                    // For example, {"status":"ok","common":{"uid":"42"},"ext":"x"} sets mUid to
                    // "42" and calls onSuccessed(2, "x").
                    if (status != null && status.equals("ok")) {
                        mIsLogined = true;
                        mUid = jsonObj.getJSONObject("common").optString("uid");
                        String ext = jsonObj.optString("ext");
                        if (ext == null) {
                            ext = "";
                        }
                        listener.onSuccessed(2, ext);
                    } else {
                        mIsLogined = false;
                        // If the response has no "data" object, getJSONObject throws. The catch
                        // below then reports "getAccessToken error" instead.
                        String errorCode = jsonObj.getJSONObject("data").optString("error_no");
                        String error = jsonObj.getJSONObject("data").optString("error");
                        listener.onFailed(5, "error_no=" + errorCode + "error="+ error);
                    }
                } catch (Exception e) {
                    LogE("getAccessToken response error", e);

                    mIsLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }

            @Override
            public void onError() {
                mIsLogined = false;
                listener.onFailed(5, "onError");
            }
        });
    }

    /**
     * A null exception selects the two-argument PluginHelper.LogE overload.
     */
    protected void LogE(String msg, Exception e) {
        if (e == null) {
            PluginHelper.LogE(LOG_TAG, msg);
        } else {
            PluginHelper.LogE(LOG_TAG, msg, e);
        }
    }

    protected void LogD(String msg) {
        // A failure in the logging call is routed to LogE, so it never propagates into SDK
        // callbacks.
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

}
