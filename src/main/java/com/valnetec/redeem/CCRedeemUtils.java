/*
 * Helpers for the redeem client: an MD5 hex digest, and a device identifier that is worked out
 * once and cached in a static field. getUid tries the telephony device id first, then the build
 * serial, and finally a random id. The random id is stored in a private SharedPreferences file, so
 * it stays the same across runs.
 */
package com.valnetec.redeem;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;

class CCRedeemUtils {
    /**
     * SharedPreferences
     * SharedPreferences的存储文件名
     */
    private static final String AUC_PREFERENCE = "HStjcPrefrences";
    /**
     * Cache for getUid; once it is non-null, it is returned with no further lookups for the life
     * of the process.
     */
    private static String mDeviceId = null;
    private static final String PREF_EMULATOR_DEVICE_ID = "emulatorDeviceId";

    /**
     * Null or empty input returns an empty string. Otherwise the bytes from the default charset
     * are hashed, and each of the 16 digest bytes becomes two lowercase hex digits, giving 32
     * characters.
     */
    public static String getMd5(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String md5 = "";
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte strTemp[] = str.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);

            byte md[] = mdTemp.digest();
            int j = md.length;
            char hexChars[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byteStr = md[i];
                // The byte is sign-extended to an int, but the mask keeps only its high nibble:
                // byte 0xA5 gives 0xA here and 0x5 on the next line, so "a5" is written.
                hexChars[k++] = hexDigits[byteStr >>> 4 & 0xf];
                hexChars[k++] = hexDigits[byteStr & 0xf];
            }
            md5 = new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * 得到设备标识
     *
     * @return 设备标识字符串
     */
    @SuppressLint("NewApi")
    public static String getUid(Context context) {
        // 返回缓存
        if (mDeviceId != null) {
            return mDeviceId;
        }

        // 得到设备的imei
        try {
            // Any exception in this block leaves the cache null and returns null, so the next call
            // runs all the lookups again.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                mDeviceId = telephonyManager.getDeviceId();

            }
            boolean needReqSerialNo = false;
            // Null, empty and the two listed values count as no id, which moves the lookup on to
            // the serial.
            if (mDeviceId == null || mDeviceId.length() == 0
                    || mDeviceId.equals("000000000000000")
                    || mDeviceId.equals("0")) {
                needReqSerialNo = true;
            } else {
                mDeviceId = mDeviceId.toLowerCase();
            }

            // 2. 取系统的SerialNumber
            if (needReqSerialNo && (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD)) {
                mDeviceId = Build.SERIAL;
                if (mDeviceId == null || mDeviceId.length() == 0
                        || mDeviceId.equals("000000000000000")
                        || mDeviceId.equals("0") || mDeviceId.equals("unknown")) {
                    needReqSerialNo = true;
                } else {
                    needReqSerialNo = false;
                    mDeviceId = mDeviceId.toLowerCase();
                }
            }

            // 3. 生成模拟器唯一标识
            if (needReqSerialNo) {
                final SharedPreferences prefs = context
                        .getSharedPreferences(AUC_PREFERENCE, Context.MODE_PRIVATE);
                StringBuffer imei = new StringBuffer();
                // A generated id starts with EMULATOR and is lowercased afterwards, so the stored
                // value begins with "emulator".
                imei.append("EMULATOR");

                String emulatorId = prefs.getString(PREF_EMULATOR_DEVICE_ID,
                        null);
                if (emulatorId != null && !emulatorId.equals("")) {
                    mDeviceId = emulatorId;
                } else {
                    // The base has 33 characters, and each index is a number from 0 to 99 taken
                    // modulo 30, so only its first 30 characters can appear; 32 are appended.
                    String Base = "1234567890abcdefghijklmnopqrstuvw";
                    int leg = Base.length();

                    for (int i = 0; i < 32; i++) {
                        imei.append(Base.charAt((int) (Math.random() * 100) % (leg - 3)));
                    }
                    mDeviceId = imei.toString().toLowerCase();
                    SharedPreferences.Editor editor = prefs.edit();
                    // Saved so that later runs, which start with an empty cache, read back the
                    // same id.
                    editor.putString(PREF_EMULATOR_DEVICE_ID, mDeviceId);
                    editor.commit();
                }
            }
        } catch (Exception e) {
            mDeviceId = null;
        }
        return mDeviceId;
    }
}
