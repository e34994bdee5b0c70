/*
 * File, hashing, view-id and localized-text helpers used by the game's Java layer.
 * downloadFriendImage and runOnExecutor share one fixed pool of three threads. Download results go
 * back to native code through nativeDownloadComplete, which is always posted to the render thread.
 */
package com.sylarix.township.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sylarix.lib.Sylarix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Util {


    /**
     * Creates dst if it is missing; FileOutputStream truncates an existing file. Both channels are
     * closed in finally, even when the copy fails.
     */
    public static void copyFile(File src, File dst) throws IOException {
        if (!dst.exists())
            dst.createNewFile();

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }

    }

    /**
     * Decodes the image at url and writes it as PNG to avatar_path/id.png.part, then renames it to
     * id.png on the render thread. On success the native side gets the filename; on any failure it
     * gets the id.
     */
    public static void downloadFriendImage(final String id, final URL url) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                String rootPath = Sylarix.getPreferences().getString(
                        "avatar_path", "");
                final String path = rootPath + "/";
                final String filename = id + ".png";
                File photoDirectory = new File(path);
                photoDirectory.mkdirs();
                try {
                    // An empty .nomedia marker in the avatar folder; failure to create it is
                    // ignored.
                    File nomedia = new File(path + ".nomedia");
                    if (!nomedia.exists()) {
                        nomedia.createNewFile();
                    }
                } catch (IOException e) {
                    //skip
                }
                final String tmpFile = path + filename + ".part";
                // Only a failed compression removes the partial file
                boolean succ = true;
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = url.openStream();
                    Bitmap capturedImage = BitmapFactory.decodeStream(is);
                    os = new FileOutputStream(tmpFile);
                    if (capturedImage.compress(Bitmap.CompressFormat.PNG, 90,
                            os)) {
                        Sylarix.runOnRender(new Runnable() {
                            @Override
                            public void run() {
                                File from = new File(tmpFile);
                                File to = new File(path + filename);
                                // The rename is done on the render thread, right before the result
                                // is reported, so native code sees the final file.
                                if (from.renameTo(to)) {
                                    nativeDownloadComplete(true, filename);
                                } else {
                                    nativeDownloadComplete(false, id);
                                }

                            }
                        });
                    } else {
                        succ = false;
                        throw new IOException("Can't create friend image bitmap");
                    }
                } catch (Exception e) {
                    Sylarix.runOnRender(new Runnable() {

                        @Override
                        public void run() {
                            nativeDownloadComplete(false, id);
                        }
                    });
                } finally {
                    try {
                        if (is != null)
                            is.close();

                        if (os != null)
                            os.close();
                    } catch (IOException e) {
                        // skip
                    }
                }

                if (!succ) {
                    File photo = new File(tmpFile);
                    if (photo.exists()) {
                        photo.delete();
                    }
                }
            }
        });
    }

    /**
     * A compare-and-set loop that hands out the current value and stores the next one, keeping ids
     * in 1..0x00FFFFFF. Example: at 0x00FFFFFF it returns that value and stores 1.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Returns the SHA-1 of the ANDROID_ID followed by id, as 40 lowercase hex characters. Returns
     * null if the device has no ANDROID_ID or SHA-1 is unavailable.
     */
    public static String getHashedDeviceAndAppID(Context context, String id) {
        String android_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);


        if (android_id == null) {
            return null;
        }

        return sha1hash(android_id + id);
    }

    /**
     * Scans the keys in HashMap iteration order and returns the first whose value equals the
     * argument, or null if none matches.
     */
    public static Object getKeyFromValue(HashMap map, Object value) {

        for (Object key : map.keySet()) {
            if (map.get(key).equals(value)) {
                return key;
            }
        }

        return null;
    }

    /**
     * Reads the whole file into memory first; any read or hash failure returns "".
     */
    public static String getMD5(File file) {
        try {
            return getMD5(read(file));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMD5(String text) {
        // The string is turned into bytes using the platform default charset.
        return getMD5(text.getBytes());
    }

    public static String getMD5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            byte[] messageDigest = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append((((messageDigest[i] & 0xFF) <= 15) ? "0" : "") + Integer.toHexString(messageDigest[i] & 0xFF));
            return hexString.toString();
        } catch (Exception e) {
            return "";

        }
    }

    /**
     * Uses the stored "language" preference if present, otherwise the locale language. Example:
     * "de" and key "ok" look up "de_ok", with the "en_ok" lookup passed as the second argument.
     */
    public static String getText(String key) {
        SharedPreferences prefs = Sylarix.getPreferences();
        String language;
        if ((prefs != null) && prefs.contains("language")) {
            language = prefs.getString("language", "en");
        } else {
            language = Locale.getDefault().getLanguage();
        }
        return Sylarix.getString(language + "_" + key, Sylarix.getString("en_" + key, ""));
    }

    /**
     * Writes the high nibble and then the low nibble of each byte, so 0x3c gives "3c".
     */
    private static String hashBytes(MessageDigest digest, byte[] rawInput) {
        digest.update(rawInput);
        final byte[] hashResults = digest.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte hashResult : hashResults) {
            hexString.append(Integer.toHexString((hashResult >> 4) & 0xF));
            hexString.append(Integer.toHexString((hashResult >> 0) & 0xF));
        }
        return hexString.toString();
    }

    private static String hashWithAlgorithm(String algorithm, String input) {
        return hashWithAlgorithm(algorithm, input.getBytes());
    }

    /**
     * Returns null when the platform has no such algorithm.
     */
    private static String hashWithAlgorithm(String algorithm, byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            return hashBytes(digest, input);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String sha1hash(String input) {
        return hashWithAlgorithm(HASH_ALGORITHM_SHA1, input);
    }

    /**
     * Implemented in native code; called only from render-thread Runnables in this class.
     */
    public static native void nativeDownloadComplete(boolean result, String id);

    static private byte[] read(File file) throws IOException {

        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            // Copies in 4096-byte chunks into an in-memory buffer, so the whole file is held at
            // once.
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            while ((read = ios.read(buffer)) != -1)
                ous.write(buffer, 0, read);
        } finally {
            try {
                if (ous != null)
                    ous.close();
            } catch (IOException e) {
            }

            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
            }
        }
        return ous.toByteArray();
    }

    // Bytes to megabytes, rounded to two decimals
    public static double round2(double value) {
        // 10485.76 is 1048576 / 100. Example: 1572864 bytes gives 150, then 1.5.
        long factor = Math.round(value / 10485.76);
        return factor / 100.0d;
    }

    public static void runOnExecutor(Runnable action) {
        // Shares the three-thread pool with downloadFriendImage, so long tasks here can delay
        // avatar downloads.
        mExecutorService.submit(action);
    }

    private static final int MAX_THREADS_NUMBER = 3;
    private static ExecutorService mExecutorService = Executors
            .newFixedThreadPool(MAX_THREADS_NUMBER);

    private static final String HASH_ALGORITHM_SHA1 = "SHA-1";

    /**
     * Starts at 1, so the first generated id is 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
}
