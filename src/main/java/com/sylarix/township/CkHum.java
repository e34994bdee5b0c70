/*
 * Maps numeric error codes to user-facing hint strings. A static map is filled lazily on the first
 * lookup, and the string overload parses its argument before looking it up.
 */
package com.sylarix.township;

import java.util.HashMap;
import java.util.Map;

public class CkHum {
    public static final int IKEY_WRONG_PHONE_NUM = -1110;
    public static final int IKEY_WRONG_CODE_NUM = -1113;

    public static String getHintByCode (int code) {
        initResourceIfNeed();
        return textMap.get(code);
    }

    /**
     * Non-numeric input returns "", while a numeric code that has no entry returns null from the
     * map.
     */
    public static String getHintByCode (String codeStr) {
        String text = "";
        try {
            int errCode = Integer.parseInt(codeStr);
            text = getHintByCode(errCode);
        } catch (NumberFormatException e) {
        }
        return text;
    }

    /**
     * The map is rebuilt whenever it is null or empty.
     */
    private static void initResourceIfNeed() {
        if (textMap == null || textMap.size() == 0) {
            textMap = new HashMap<Integer, String>();
            textMap.put(-111, "验证码不存在或已过期");
            textMap.put(-112, "验证码不匹配");
            textMap.put(-113, "当前手机已绑定其它游戏账号");
            textMap.put(IKEY_WRONG_PHONE_NUM, "手机号码格式不正确，请修改");
            textMap.put(-1111, "当前手机号发送太频繁");
            textMap.put(-1112, "发送验证码太频繁，下次请再重试" );
            textMap.put(IKEY_WRONG_CODE_NUM, "验证码格式不正确，请修改");
        }
    }

    private static Map<Integer, String> textMap = null;
}
