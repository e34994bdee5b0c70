// Stand-in for the AppChina account SDK's app settings (outside code that can't be had here):
// the fields the app fills before init.
package com.yyh.sdk;

public class CPInfo {
    public boolean needAccount;
    public int loginId;
    public String loginKey;
    public String appid;
    public String privateKey;
    public String publicKey;
    /** 0 landscape, 1 portrait. */
    public int orientation;
}
