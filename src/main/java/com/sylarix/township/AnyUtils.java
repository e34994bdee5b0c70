/*
 * Validates account form input and hashes strings. Password and user name checks each build a
 * character whitelist and hand it to checkValidChar. The user name check also requires at least
 * one digit and one letter. Results are the numeric codes declared at the end, and separate
 * helpers check phone numbers and produce MD5 hex digests.
 */
package com.sylarix.township;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnyUtils {

    /**
     * Returns INVALID_PSWD as soon as any character falls outside the whitelist built below; an
     * empty password passes with NO_ERROR.
     */
    public static int checkPassWordChar(String passWord) {
        int errCode = NO_ERROR;
        String validation = "!\"#$%&`()*+,-./";
        validation += "0123456789";
        validation += ":;<=>?@";
        validation += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        validation += "[\\]^_'";
        validation += "abcdefghijklmnopqrstuvwxyz";
        validation += "{|}~";
        if (!checkValidChar(passWord, validation)) {
            errCode = INVALID_PSWD;
        }
        return errCode;
    }

    /**
     * A name may use only underscore, digits and ASCII letters, and must contain at least one
     * digit and one letter: "abc_1" gives NO_ERROR, while "abc" or an empty name gives
     * INVALID_NAME.
     */
    public static int checkUserNameChar(String userName) {
        int errCode = NO_ERROR;
        String validation = "";
        validation += "_";
        validation += "0123456789";
        validation += "abcdefghijklmnopqrstuvwxyz";
        validation += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        if (!(checkValidChar(userName, validation))||
            !(containsNumberAndLetter(userName))) {
            errCode = INVALID_NAME;
        }
        return errCode;
    }

    /**
     * Scans until the first character missing from availableCharacters; an empty name returns
     * true, and a null name throws NullPointerException.
     */
    public static boolean checkValidChar(String name, String availableCharacters) {
        boolean result = true;
        int i = 0;
        char[] nameChars = name.toCharArray();
        int length = nameChars.length;
        while ((i < length) && (result)) {
            char c = nameChars[i++];
            if (availableCharacters.indexOf(c) < 0) {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Each character is tested as a digit first and then as a letter, so underscores set neither
     * flag; for "a_1" both flags are set at index 2 and the loop stops early.
     */
    public static boolean containsNumberAndLetter(String s){
        boolean result = false;
        boolean containsNumber = false;
        boolean containsLetter = false;

        String numberValidation = "0123456789";
        String letterValidation = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        char[] chars = s.toCharArray();
        int length = chars.length;

        // check number and letter
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            String cStr = String.valueOf(c);
            if (checkValidChar(cStr, numberValidation)) {
                containsNumber = true;
            }else if (checkValidChar(cStr, letterValidation)) {
                containsLetter = true;
            }
            if (containsNumber && containsLetter){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Produces 32 lowercase hex characters from the 16-byte digest; a byte of 0x0a becomes "0a"
     * through the zero padding, and -1 masked with 0xff becomes "ff". If either exception occurs,
     * the input string is returned unchanged.
     */
    public static String getMd5(String str) {
        String ret = str;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] src = digest.digest(str.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < src.length; i++) {
                int intValue = src[i] & 0xff;
                if (intValue < 0x10) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(intValue));
            }
            ret = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean isValidPhoneNum(String phoneNumber){
        if (phoneNumber == null || phoneNumber.length() != 11) {
            return  false;
        }      
        // After the length check, the regex requires a leading 1 followed by ten digits, so
        // "13800000000" matches.
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    /**
     * Result codes from the check methods: 1200 means the input passed.
     */
    public static int NO_ERROR= 1200;
    public static int INVALID_PSWD= 1401;
    public static int INVALID_NAME= 1402;
}
