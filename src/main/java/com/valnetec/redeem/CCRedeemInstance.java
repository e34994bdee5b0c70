/*
 * Validates redeem codes against a remote server and reports the result through a
 * CCRedeem.Callback. init must run first to supply the context, app id, channel, secret and user
 * id. redeemWithCode checks a per-code status kept in SharedPreferences, then execRedeemCode marks
 * the code locked and sends the request on a new thread. Both the request and the reply are signed
 * with signWithText, and the reply is checked against the timestamp that genURL saved. Results
 * come back as handler messages and go to whichever callback is stored when each message is
 * delivered.
 */
package com.valnetec.redeem;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class CCRedeemInstance {
	private static final String TAG = "CCRedeem";
	private static final String REDEEM_CODE_PERFERENCE = "RedeemCode";
	private static final String SERVER_URL = "http://opadmin.example/exchangecodeValidation/?";
	private static final String INFO_KEY_STATUS = "status";
	private static final String INFO_KEY_SIGN = "sign";
	private static final String INFO_KEY_INFO = "info";

	/**
	 * Per-code states stored in SharedPreferences; a code with no entry reads as unused.
	 */
	private static final int STATUS_LOCKED = 2;
	private static final int STATUS_USED = 3;
	private static final int STATUS_UNUSED = 1;

	private static CCRedeemInstance mInstance = null;
	private String mAppId = null;
	private String mChannel = null;
	private String mSecret = null;
	private String mUserId = null;
	private CCRedeem.Callback mCallback = null;
	private Context mContext = null;

	/**
	 * Set by every genURL call and read by the worker thread to check the sign on the reply.
	 */
	private String mTimeStamp = null;

	public class RedeemHandler extends Handler {
		public RedeemHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			// what 0 means failure, with the error code in arg1 and the text in obj; any other
			// value means success, with the info text in obj. Because mCallback is read at
			// delivery, a later redeemWithCode call replaces the callback for results still
			// pending.
			if (mCallback != null) {
				if (msg.what == 0) {
					mCallback.redeemFailed(msg.arg1, String.valueOf(msg.obj));
				} else {
					mCallback.redeemSuccess(String.valueOf(msg.obj));
				}
			}
		}

	};

	private CCRedeemInstance() {

	}

	public void init(Context ctx, String appId, String channel, String secret,
			String uid) {
		this.mContext = ctx;
		this.mAppId = appId;
		this.mChannel = channel;
		this.mSecret = secret;
		this.mUserId = uid;
	}

	private String getTimeStamp() {
		this.mTimeStamp = String.format("%d", System.currentTimeMillis());
		return this.mTimeStamp;
	}

	private String getStatusStr(int status) {

		String statusStr = "";
		// Any status outside the three constants gives an empty string.
		switch (status) {
		case STATUS_UNUSED:
			statusStr = "unused";
			break;
		case STATUS_LOCKED:
			statusStr = "locked";
			break;
		case STATUS_USED:
			statusStr = "used";
			break;
		}

		return statusStr;
	}

	private String genURL(String code, int status) {
		String statusStr = getStatusStr(status);
		String timestamp = getTimeStamp();
		String appId = mAppId;
		String channel = mChannel;
		String uid = mUserId;
		// A missing user id, or one shorter than five characters, is replaced by the device id
		// from CCRedeemUtils.
		if (uid == null || uid.length() < 5) {
			uid = CCRedeemUtils.getUid(mContext);
		}
		// The signed text holds the same six values, in the same order, as the query string.
		String signText = signWithText(
				String.format("%s,%s,%s,%s,%s,%s", code, timestamp, channel,
						appId, uid, statusStr), mSecret);
		
		return SERVER_URL
				+ String.format(
						"code=%s&timestamp=%s&canal=%s&appid=%s&uid=%s&status=%s&sign=%s&server=0",
						code, timestamp, channel, appId, uid, statusStr,
						signText);
	}

	/**
	 * Walks the characters from last to first. For each, h is shifted left by six and masked to 28
	 * bits, then the character and the character shifted left by 14 are added. The decimal h plus
	 * the secret is then MD5-hashed; null or empty text gives an empty string. For "A" (65): h =
	 * 65 + 1064960 = 1065025, bits 21 to 27 are clear, so the MD5 input is "1065025" followed by
	 * the secret.
	 */
	private String signWithText(String text, String secret) {
		long h = 0;
		int len = 0;
		String signStr = "";
		if (null != text && 0 != (len = text.length())) {
			for (int i = len - 1; i >= 0; i--) {
				h = ((h << 6) & 0XFFFFFFFL) + (long) text.charAt(i)
						+ ((long) text.charAt(i) << 14);
				// When any of bits 21 to 27 are set, they are folded back into the low bits by the
				// xor.
				long x = h & 0XFE00000;
				if (0 != x) {
					h ^= x >> 21;
				}
			}
			signStr = h + secret;
			signStr = CCRedeemUtils.getMd5(signStr);
		}
		return signStr;
	}

	/**
	 * Returns an empty string when data is null, is not JSON or lacks the key, so callers can
	 * compare the result without null checks.
	 */
	private String getStringFromData(String data, String key) {
		JSONObject jObj;
		String value = "";
		try {
			jObj = new JSONObject(data);
			value = jObj.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns the first line of the response body, or null when the body is empty. On an exception
	 * it returns whatever rlt held last: the empty string or the response message.
	 */
	private String connectToURL(String urlStr) {
		String rlt = "";
		try {
			URL url = new URL(urlStr);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Waits at most 15 seconds to connect and 30 seconds for data.
			con.setConnectTimeout(15 * 1000);
			con.setReadTimeout(30 * 1000);
			rlt = con.getResponseMessage();
			con.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			rlt = reader.readLine();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rlt;
	}

	private void setCodeStatus(String code, int status) {
		SharedPreferences preference = mContext.getSharedPreferences(
				REDEEM_CODE_PERFERENCE, Context.MODE_PRIVATE);
		if (preference != null) {
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt(code, status);
			editor.commit();
		}
	}

	/**
	 * Codes never seen before default to unused.
	 */
	private int getCodeStatus(String code) {
		SharedPreferences preference = mContext.getSharedPreferences(
				REDEEM_CODE_PERFERENCE, Context.MODE_PRIVATE);
		int status = STATUS_UNUSED;
		if (preference != null) {
			status = preference.getInt(code, STATUS_UNUSED);
		}
		return status;
	}

	/**
	 * Description: 得到CCRedeemInstance的实例
	 * 
	 * @return CCRedeemInstance
	 */
	public synchronized static CCRedeemInstance getInstance() {
		if (mInstance == null) {
			mInstance = new CCRedeemInstance();
		}
		return mInstance;
	}

	private void execRedeemCode(final String code, final int status) {
		// The code is locked before the request, so a code whose request never completes stays
		// locked; redeemWithCode still allows a locked code to be tried again.
		setCodeStatus(code, CCRedeemInstance.STATUS_LOCKED);
		// Results are delivered on the calling thread's looper when it has one, otherwise on the
		// main thread.
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		final RedeemHandler handler = new RedeemHandler(looper);
		// Built before the thread starts, so mTimeStamp holds this request's timestamp when the
		// reply is checked.
		final String url = genURL(code, status);
		final Thread redeemThread = new Thread() {
			@Override
			public void run() {
				try {
					String rlt = connectToURL(url);
					String statusStr = getStringFromData(rlt, INFO_KEY_STATUS);
					String infoStr = getStringFromData(rlt, INFO_KEY_INFO);
					// An empty or unparsable reply gives an empty status and lands in the
					// unknown-error branch with code -1.
					if (statusStr.equals("ok")) {
						String sign = getStringFromData(rlt, INFO_KEY_SIGN);
						// The reply's sign must equal signWithText of the info and the request
						// timestamp; for info "x" and timestamp t, the signed text is "x,t".
						String signText = String.format("%s,%s", infoStr, mTimeStamp);
						String signStr = signWithText(signText, mSecret);
						if (signStr.equals(sign)) {
							try {
								Message msg = handler.obtainMessage(1);
								msg.obj = infoStr;
								handler.sendMessage(msg);
								// Success is posted first, then the code is stored as used, and a
								// second request reports the used status; that second genURL call
								// overwrites mTimeStamp.
								setCodeStatus(code, CCRedeemInstance.STATUS_USED);
								connectToURL(genURL(code, CCRedeemInstance.STATUS_USED));
							} catch (Exception e) {
								e.printStackTrace();
								Message msg = handler.obtainMessage(0);
								msg.arg1 = 4;
								msg.obj = "Data format error";
								handler.sendMessage(msg);
							}
						} else {
							Message msg = handler.obtainMessage(0);
							msg.arg1 = 3;
							msg.obj = "Redeem sign check failed!";
							handler.sendMessage(msg);
						}
					} else {
						Message msg = handler.obtainMessage(0);
						// Only the server status "code used" marks the code as used locally; any
						// other failure leaves it locked.
						if (statusStr.equals("code used")) {
							setCodeStatus(code, CCRedeemInstance.STATUS_USED);
							msg.arg1 = 1;
							msg.obj = "Redeem code has been used!";
						} else {
							msg.arg1 = -1;
							msg.obj = "Redeem unkonwn error occured!";
						}
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		redeemThread.start();
	}

	/**
	 * Error codes passed to the callback: -2 not initialised, 1 code used, 2 empty code, 3 sign
	 * mismatch, 4 exception while handling success, and -1 any other server status.
	 */
	public void redeemWithCode(String code, CCRedeem.Callback cb) {
		// Requires a context, app id and channel from init; the secret and user id are not checked
		// here.
		if (mContext == null || TextUtils.isEmpty(mAppId)
				|| TextUtils.isEmpty(mChannel)) {
			cb.redeemFailed(-2, "redeem not init");
			return;
		}
		this.mCallback = cb;
		if (!TextUtils.isEmpty(code)) {
			int status = getCodeStatus(code);
			if (status == STATUS_USED) {
				mCallback.redeemFailed(1, "The code has been used");
			} else if (status == STATUS_UNUSED || status == STATUS_LOCKED) {
				execRedeemCode(code, status);
			}
		} else {
			mCallback.redeemFailed(2, "The code is invalid");
		}
	}
}
