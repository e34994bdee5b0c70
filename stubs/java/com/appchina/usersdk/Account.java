// Stand-in for the AppChina account SDK's signed-in account (outside code that can't be had
// here): only the login ticket, which the login-check server verifies.
package com.appchina.usersdk;

public class Account {
    public String ticket;
}
