/*
 * Reports the outcome of a login attempt: success or failure, each with a result code and a
 * message.
 */
package com.elravik.framework;

public interface ILoginCallback {
    void onSuccessed(int ret, String msg);

    void onFailed(int ret, String msg);
}
