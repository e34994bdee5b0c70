package com.elravik.framework;

/**
 * The user adapter for the Appchina plugin: AppchinaWrapper reports account results through it,
 * and each result goes straight to the engine.
 */
public class UserAppchina implements InterfaceUser {

    public void actionResult(int code, String msg) {
        nativeActionResult(code, msg);
    }

    private static native void nativeActionResult(int code, String msg);
}
