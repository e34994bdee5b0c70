package com.sylarix.lib;

/**
 * Extends ISdkName so each token receiver can report which SDK wrapper it is.
 */
public interface IPushTokenReceived extends ISdkName {
    /**
     * Called when a push token is received
     */
    void onPushTokenRecieved(String token);
}
