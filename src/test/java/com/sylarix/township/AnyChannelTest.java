/*
 * Exercises AnyChannel and AnyMisc the way the engine uses them: sensitive word checks, the
 * bind-phone, about, redeem and notice dialogs, the login and retry prompts, the order check
 * timer, toasts, common values and CkLog. Each test starts a game activity, waits for its start-up
 * time query to finish, and records engine calls from that point on. Dialog state lives in static
 * AnyChannel fields, which the helpers read and write by reflection. Because those fields outlive
 * a test, some tests reset them first. Timed behaviour is driven by advancing the main looper
 * clock.
 */
package com.sylarix.township;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyledor.township.R;
import com.sylarix.lib.EngineCalls;
import com.sylarix.lib.GameServerRule;
import com.sylarix.township.lib.GameActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** AnyChannel as the engine calls it after initPlugin: sensitive words, dialogs, prompts, timers. */
@RunWith(RobolectricTestRunner.class)
public class AnyChannelTest {
	@ClassRule
	public static final GameServerRule SERVER = new GameServerRule();
	private GameActivity act;
	private EngineCalls engine;

	@Before
	public void launch() throws Exception {
		act = Robolectric.buildActivity(GameActivity.class).setup().get();
		// let the start's time check end (online), so no connection dialog comes later
		Field busy = GameActivity.class.getDeclaredField("mTimeQueryInProgress");
		busy.setAccessible(true);
		// The private flag is polled up to 200 times, 50 ms apart (about 10 s), idling the looper
		// each time; the loop leaves early once the query is done.
		for (int i = 0; i < 200; i++) {
			idle();
			if (!busy.getBoolean(act)) break;
			Thread.sleep(50);
		}
		// Made after start-up settles, so counts and finds see only calls from the test itself.
		engine = new EngineCalls();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(String name) throws Exception {
		Field f = AnyChannel.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(null);
	}

	static void setField(String name, Object value) throws Exception {
		Field f = AnyChannel.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Dialog content is looked up through the dialog's window, not the activity.
	 */
	static <T extends View> T view(AlertDialog d, int id) {
		return d.getWindow().findViewById(id);
	}

	@Test
	public void sensitiveWordsFromDownloadFirstThenBundled() throws Exception {
		File dir = Files.createTempDirectory("dl").toFile();
		// The downloaded list holds ab and abc, and the path, saved with a trailing slash, points
		// the filter at this folder.
		Files.write(new File(dir, "SensitiveWord.txt").toPath(), "ab\nabc\n".getBytes(StandardCharsets.UTF_8));
		PreferenceManager.getDefaultSharedPreferences(act).edit().putString("download_path", dir + "/").commit();
		// Clearing the cached filter makes the next check load the list again from the current
		// path.
		setField("filterSensitive", null);
		assertTrue(AnyChannel.checkSensitiveWord("x a,b y")); // 'a' and spaces: the stripped "& amp;" slip
		assertFalse(AnyChannel.checkSensitiveWord("傻逼")); // the downloaded list is used, not the bundled
		assertEquals("***d, **", AnyChannel.sensitiveWordFilter("abcd, ab")); // longest match, no stripping

		PreferenceManager.getDefaultSharedPreferences(act).edit().remove("download_path").commit();
		// Without a download path the bundled list is used; matching then skips punctuation and
		// spaces placed inside words.
		setField("filterSensitive", null);
		assertTrue(AnyChannel.checkSensitiveWord("你是傻，逼！"));
		assertTrue(AnyChannel.checkSensitiveWord("a s-s.hole pal"));
		assertFalse(AnyChannel.checkSensitiveWord("hello"));
		assertFalse(AnyChannel.checkSensitiveWord(" ，。!"));
		assertEquals("你这**, ****!", AnyChannel.sensitiveWordFilter("你这混蛋, shit!"));
		// Empty input comes back empty.
		assertEquals("", AnyChannel.sensitiveWordFilter(""));
	}

	@Test
	public void bindPhoneDialog() throws Exception {
		AnyChannel.showDialog(100);
		AlertDialog d = field("alertDialog");
		assertTrue(d.isShowing());
		EditText phone = view(d, R.id.edt_phone), code = view(d, R.id.edt_code);
		TextView getCode = view(d, R.id.btn_timer), err = view(d, R.id.tv_errorinfo);
		View submit = view(d, R.id.positiveButton);
		assertEquals("获取验证码", getCode.getText().toString());
		assertEquals(View.GONE, err.getVisibility());

		// A number starting with 2 fails the format check, so no SMS request reaches the engine,
		// and the error hides again after 2 s.
		phone.setText("23800138000");
		getCode.performClick();
		assertEquals("手机号码格式不正确，请修改", err.getText().toString());
		assertEquals(View.VISIBLE, err.getVisibility());
		assertNull(engine.find("AnyChannel.nativeSendSmsCode"));
		idleFor(2000);
		assertEquals(View.GONE, err.getVisibility());

		phone.setText("13800138000");
		// A valid number sends the request and starts a 60 s countdown that updates the button
		// text each second; when it ends the button reads 重试 and is enabled again.
		getCode.performClick();
		idle();
		assertNotNull(engine.find("AnyChannel.nativeSendSmsCode(13800138000)"));
		assertFalse(getCode.isEnabled());
		assertEquals("(60)秒", getCode.getText().toString());
		idleFor(1000);
		assertEquals("(59)秒", getCode.getText().toString());
		idleFor(59000);
		assertEquals("重试", getCode.getText().toString());
		assertTrue(getCode.isEnabled());

		// A five-digit code is refused locally. Six digits are sent with the phone number, and
		// submit then stays disabled for 5 s.
		code.setText("12345");
		submit.performClick();
		assertEquals("验证码格式不正确，请修改", err.getText().toString());
		assertNull(engine.find("AnyChannel.nativeCheckSmsCode"));
		idleFor(2000);
		code.setText("123456");
		submit.performClick();
		assertNotNull(engine.find("AnyChannel.nativeCheckSmsCode(13800138000, 123456)"));
		assertFalse(submit.isEnabled());
		idleFor(5000);
		assertTrue(submit.isEnabled());

		Map<String, String> result = new HashMap<>();
		result.put("code", "-112");
		// Results are matched on dialog type, so a result for type 101 leaves the bind dialog's
		// error hidden.
		AnyChannel.showDialogResult(101, result); // another dialog's result is dropped
		assertEquals(View.GONE, err.getVisibility());
		// Code -112 shows its CkHum hint. With exit TRUE the dialog stays open for 2 s to show the
		// hint and then closes.
		AnyChannel.showDialogResult(100, result);
		assertEquals("验证码不匹配", err.getText().toString());
		idleFor(2000);
		assertTrue(d.isShowing());
		result.put("code", "-113");
		result.put("exit", "TRUE");
		AnyChannel.showDialogResult(100, result);
		assertEquals("当前手机已绑定其它游戏账号", err.getText().toString());
		assertTrue(d.isShowing());
		idleFor(2000);
		assertFalse(d.isShowing());
	}

	@Test
	public void aboutRedeemAndNoticeDialogs() throws Exception {
		AnyChannel.showDialog(101);
		AlertDialog about = field("alertDialog");
		assertTrue(about.isShowing());
		view(about, R.id.connact_Button).performClick();
		assertFalse(about.isShowing());

		AnyChannel.showDialog(101);
		about = field("alertDialog");
		AnyChannel.showDialog(102); // another type closes the shown one
		assertFalse(about.isShowing());
		AlertDialog redeem = field("alertDialog");
		assertNotNull(view(redeem, R.id.dialog_edittext));
		// Dismissing by type closes only a dialog of that type, so 101 leaves the redeem dialog
		// open.
		AnyChannel.showDialogDismiss(101);
		assertTrue(redeem.isShowing());
		AnyChannel.showDialogDismiss(102);
		assertFalse(redeem.isShowing());

		// The message is HTML, so the bold tags are dropped from the shown text.
		AnyMisc.showNoticeDialog("公告", "<b>Hello</b> all", 3);
		idle();
		AlertDialog notice = field("alertDialog");
		assertEquals("公告", ((TextView) view(notice, R.id.tv_dialog_title)).getText().toString());
		assertEquals("Hello all", ((TextView) view(notice, R.id.tv_dialog_message)).getText().toString());
		view(notice, R.id.ok_btu).performClick();
		assertFalse(notice.isShowing());
		// After the notice closed, the field is null. A number of 3 or 2 against the stored 3
		// leaves it null; 4 is higher, so it shows.
		for (int num : new int[] {3, 2}) { // a number not above the stored one shows nothing
			AnyMisc.showNoticeDialog("old", "x", num);
			idle();
			assertNull(field("alertDialog"));
		}
		AnyMisc.showNoticeDialog("new", "y", 4);
		idle();
		assertEquals("new", ((TextView) view(field("alertDialog"), R.id.tv_dialog_title)).getText().toString());
	}

	@Test
	public void loginPromptAndRetryDialog() throws Exception {
		// The prompt appears 3500 ms after the call: at 3499 ms there is none yet, and one more
		// millisecond brings it.
		AnyChannel.showNeedLoginDialog();
		idleFor(3499);
		assertNull(field("loginDialog"));
		AnyChannel.showNeedLoginDialog(); // still waiting: no second prompt
		idleFor(1);
		AlertDialog login = field("loginDialog");
		assertEquals("请登录", shadowOf(login).getMessage().toString());
		// A further 3500 ms does not replace the prompt already shown.
		idleFor(3500);
		assertSame(login, field("loginDialog"));
		// Confirming closes the prompt and asks the engine to log in.
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(login.isShowing());
		assertNotNull(engine.find("AnyChannel.nativeLogin()"));

		AnyChannel.showNeedLoginDialog();
		idleFor(3500);
		login = field("loginDialog");
		assertTrue(login.isShowing());
		AnyChannel.retryInitSDK(act); // closes the login prompt first
		assertFalse(login.isShowing());
		assertNull(field("loginDialog"));
		AlertDialog retry = field("retryDialog");
		assertTrue(retry.isShowing());
		// A second retry call while one is shown keeps the same dialog.
		AnyChannel.retryInitSDK(act);
		assertSame(retry, field("retryDialog"));
		view(retry, R.id.btn_ok).performClick();
		assertFalse(retry.isShowing());
		assertNull(field("retryDialog"));

		// Killed processes are cleared so that wasKilled reflects only the exit button.
		ShadowProcess.clearKilledProcesses();
		AnyChannel.retryInitSDK(act);
		retry = field("retryDialog");
		view(retry, R.id.btn_exit).performClick();
		assertFalse(retry.isShowing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void removeAllDialogsClosesTheLoginPromptAndAChannelDialog() throws Exception {
		// a prompt closed unconfirmed in another test leaves new prompts blocked
		setField("hasLogin", false);
		AnyChannel.showNeedLoginDialog();
		idleFor(3500);
		AlertDialog login = field("loginDialog");
		AnyChannel.showDialog(101);
		AlertDialog about = field("alertDialog");
		assertTrue(login.isShowing() && about.isShowing());
		AnyChannel.removeAllDialogs();
		idle();
		assertFalse(login.isShowing());
		assertFalse(about.isShowing());
	}

	@Test
	public void orderCheckTimer() {
		// Trace: one check comes at once, then one every 6 s, so 0, 6, 12, 18 and 24 s give 5. By
		// 27 s no sixth check has come and one reset has been sent.
		AnyChannel.startCheckOrder();
		idle();
		assertEquals(1, engine.count("AnyChannel.nativeOrderCheck()"));
		idleFor(24000);
		assertEquals(5, engine.count("AnyChannel.nativeOrderCheck()"));
		assertEquals(0, engine.count("AnyChannel.nativeOrderReset()"));
		idleFor(3000);
		assertEquals(5, engine.count("AnyChannel.nativeOrderCheck()"));
		assertEquals(1, engine.count("AnyChannel.nativeOrderReset()"));
	}

	@Test
	public void toastCommonValuesAndLog() throws Exception {
		AnyChannel.showToast("你好");
		idle();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		// The toast sits at the top, centred horizontally.
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().getGravity());

		assertEquals("com.sylarix.township.cyledor", AnyChannel.getCommValueForKey("packageName"));
		assertEquals("5.9.0", AnyChannel.getCommValueForKey("versionName"));
		assertEquals("590", AnyChannel.getCommValueForKey("versionCode"));
		// Unknown keys give an empty string.
		assertEquals("", AnyChannel.getCommValueForKey("other"));
		// Without the debug file the value is empty and a failure toast is posted.
		assertEquals("", AnyChannel.getCommValueForKey("debug_userId"));
		idle();
		assertEquals("读取调试用户ID失败！", ShadowToast.getTextOfLatestToast());
		File f = new File(Environment.getExternalStorageDirectory(), "DevKits/town/debug/xxx.debug");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), " u42 \n".getBytes(StandardCharsets.UTF_8));
		// Surrounding spaces and the newline are trimmed.
		assertEquals("u42", AnyChannel.getCommValueForKey("debug_userId"));
		f.delete();
		assertEquals("u42", AnyChannel.getCommValueForKey("debug_userId")); // kept after the first read

		engine = new EngineCalls();
		// dd logs its text as is, so the % is not read as a format; d formats with its arguments;
		// de, given no arguments, keeps %s literally.
		CkLog.dd("100% sure");
		CkLog.d("T", "a %s-%d", "b", 2);
		CkLog.de("bad %s");
		// Log lines reach the engine later, so the test waits up to 100 × 50 ms for the error
		// line, the last of the three. Levels 3 and 6 are Android's debug and error priorities.
		for (int i = 0; i < 100 && engine.find("Log.nativeLog(6, CkLog") == null; i++) Thread.sleep(50);
		assertTrue(engine.find("Log.nativeLog(3, CkLog, ").endsWith(", 100% sure)"));
		assertTrue(engine.find("Log.nativeLog(3, T, ").endsWith(", a b-2)"));
		assertTrue(engine.find("Log.nativeLog(6, CkLog, ").endsWith(", bad %s)"));
	}
}
