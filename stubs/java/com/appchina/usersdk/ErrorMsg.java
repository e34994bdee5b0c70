// Stand-in for the AppChina account SDK's login error (outside code that can't be had here): a
// code and a message; toString gives both.
package com.appchina.usersdk;

public class ErrorMsg {
    private final int status;
    private final String message;

    public ErrorMsg(int status, String message) {
        this.status = status;
        this.message = message;
    }

    @Override
    public String toString() {
        return "status=" + status + ";message=" + message;
    }
}
