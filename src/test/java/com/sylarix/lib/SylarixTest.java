/*
 * Robolectric tests for the permission flow and the device, locale, build, store, storage and root
 * facts Sylarix hands the engine. The class config fixes a German-Austrian, 800×480 dp, xhdpi
 * landscape screen, and launch installs a user app and a system app before starting GameActivity.
 * Permission tests drive AlertDialogs shown on the main looper and feed results back through
 * onRequestPermissionsResult. Several tests write preference switches and remove them in finally
 * blocks, and some relaunch mid-test so onStart reads the new values. Engine calls such as
 * nativeInitBreakpad and nativeIsSaving are counted through EngineCalls.
 */
package com.sylarix.lib;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.sylarix.township.lib.GameActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** Permissions, and the device and build facts the engine reads from Sylarix. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rAT-w800dp-h480dp-normal-land-xhdpi")
public class SylarixTest {
	@ClassRule
	public static final GameServerRule SERVER = new GameServerRule();
	private GameActivity activity;

	@Before
	public void launch() {
		// Installed before the launch: onStart reads the list (and then no more for 15 s).
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (String name : new String[]{"com.example.friendgame", "com.example.systemtool"}) {
			PackageInfo p = new PackageInfo();
			p.packageName = name;
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = name;
			// Only the name ending in "tool" gets FLAG_SYSTEM, which lets the tests tell system
			// apps from user apps.
			p.applicationInfo.flags = name.endsWith("tool") ? ApplicationInfo.FLAG_SYSTEM : 0;
			shadowOf(pm).installPackage(p);
		}
		// Sets the game's own installer name, which storeInstallerPackageAndCrashReportChecks
		// expects IsValidInstaller to refuse.
		pm.setInstallerPackageName(RuntimeEnvironment.getApplication().getPackageName(), "com.android.vending");
		// setup runs create, start and resume, so onStart sees the packages installed above.
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Asserts the newest dialog's message before returning it, so a wrong or missing dialog fails
	 * at this point.
	 */
	private static AlertDialog dialog(String message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	private static void click(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Shared first half of the permission tests: the explanation dialog must show why, and nothing
	 * may be requested until its OK button is pressed; after that exactly perm is requested.
	 */
	private ShadowActivity.PermissionsRequest askAndConfirm(String perm, String why, Runnable action) {
		Sylarix.PermissionGranted(perm, why, "No " + perm, action);
		idle();
		AlertDialog ask = dialog(why);
		assertNull("nothing requested before OK", shadowOf(activity).getLastRequestedPermission());
		click(ask);
		ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[]{perm}, req.requestedPermissions);
		return req;
	}

	@Test
	public void permissionIsExplainedRequestedAndActionRunsOnGrant() {
		int[] ran = {0};
		ShadowActivity.PermissionsRequest req = askAndConfirm(CAMERA, "Camera for photos", () -> ran[0]++);
		// The action waits for the grant result; confirming the dialog alone does not run it.
		assertEquals(0, ran[0]);
		shadowOf(activity).grantPermissions(CAMERA);
		// The result is matched by the request code the activity asked with.
		activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PERMISSION_GRANTED});
		assertEquals(1, ran[0]);
		// A repeated result runs the action no second time; a granted permission runs it at once.
		activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PERMISSION_GRANTED});
		assertEquals(1, ran[0]);
		// Already granted, so no dialog is shown and the action runs at once: 1 + 10 = 11.
		Sylarix.PermissionGranted(CAMERA, "unused", null, () -> ran[0] += 10);
		assertEquals(11, ran[0]);
	}

	@Test
	public void deniedPermissionShowsTheDeniedMessage() {
		int[] ran = {0};
		ShadowActivity.PermissionsRequest req = askAndConfirm(RECORD_AUDIO, "Mic for chat", () -> ran[0]++);
		activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PERMISSION_DENIED});
		idle();
		AlertDialog denied = dialog("No " + RECORD_AUDIO);
		assertEquals("Close", denied.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(0, ran[0]);
		// Closing the message hands control back to the action (it checks the permission itself).
		click(denied);
		assertEquals(1, ran[0]);

		// After an earlier refusal (rationale wanted) the denied message comes with no request.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
		Sylarix.PermissionGranted(ACCESS_FINE_LOCATION, "Where", "No location", () -> ran[0]++);
		idle();
		dialog("No location");
		// The last request is still the microphone one, which proves no request was made for
		// location.
		assertArrayEquals(new String[]{RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void screenAndDeviceFacts() {
		// 800 × 480 dp at xhdpi, a 2.0 scale, gives 1600 × 960 px and 320 dpi, and an aspect of
		// 1600 / 960.
		assertEquals(1600, Sylarix.getDeviceScreenWidth());
		assertEquals(960, Sylarix.getDeviceScreenHeight());
		assertEquals(320, Sylarix.getDeviceScreenDPI());
		assertEquals(2.0f, Sylarix.getDeviceNativeScale(), 0.001f);
		assertEquals(1600 / 960f, Sylarix.getDeviceAspect(), 0.001f);
		assertFalse("landscape phone", Sylarix.isDeviceTablet());
		assertFalse(Sylarix.isMediumMemoryDevice());
		assertTrue(Sylarix.getDeviceRAM(), Sylarix.getDeviceRAM().matches("\\d+ MB"));
		assertEquals("de", Sylarix.getDeviceLanguage());
		assertEquals("AT", Sylarix.getLocaleCountryCode());
		TimeZone tz = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
			// GMT+05:30 is 5.5 h × 3600 = 19800 s; the value is in seconds.
			assertEquals(19800, Sylarix.getTimeZone());
			// The engine passes seconds, so 1500000000 must format like 1500000000000 ms in the
			// short local style.
			assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(1500000000000L)),
					Sylarix.getLocalizedDateTime(1500000000));
		} finally {
			// Restores the JVM-wide default zone so later tests keep theirs.
			TimeZone.setDefault(tz);
		}
		assertEquals(590, Sylarix.getVersionCode());
		assertEquals("5.9.0", Sylarix.getVersionName());
		assertTrue(Sylarix.haveInstalledApp("com.example.friendgame"));
		assertFalse("system apps are left out", Sylarix.haveInstalledApp("com.example.systemtool"));
		SylarixRenderer renderer = activity.getGLView().getRenderer();
		// A surface and one frame must come first; the info string is filled in on the GL side.
		renderer.onSurfaceCreated(EngineCalls.gl(), null);
		EngineCalls.frame(renderer);
		assertEquals("vendor=- renderer=- version=- 480x800", Sylarix.getGpuInfo());
	}

	@Test
	@Config(qualifiers = "+large")
	public void largeScreenCountsAsTablet() {
		assertTrue(Sylarix.isDeviceTablet());
	}

	@Test
	public void storeInstallerPackageAndCrashReportChecks() {
		assertEquals(Sylarix.STORE_TYPE_OTHER, Sylarix.getStoreType()); // "cyledor"
		// No store the installer check knows: even Play's installer is refused.
		assertFalse(Sylarix.IsValidInstaller());
		// This flavor's package name is none of the game's known names: refused and recorded.
		SharedPreferences pref = Sylarix.getPreferences();
		assertFalse(Sylarix.IsValidPackageName());
		assertTrue(pref.getBoolean("PNCheckFailed", false));

		EngineCalls calls = new EngineCalls();
		// A relaunch makes onStart read the preferences as they stand now; calls was created first
		// so it records the launch.
		launch();
		assertFalse(Sylarix.activeCrashReport());
		assertEquals(0, calls.count("Sylarix.nativeInitBreakpad"));
		try {
			// Turns off both switches that stop crash reporting here; the relaunch below then
			// inits it once.
			pref.edit().putBoolean("_SendNotStoreReportDisabled_", false).putBoolean("_ValidatePackageName_", false).commit();
			calls = new EngineCalls();
			launch();
			assertEquals(1, calls.count("Sylarix.nativeInitBreakpad"));
			// A recorded crash report failure turns reporting off again.
			pref.edit().putBoolean("CRFailed", true).commit();
			assertFalse(Sylarix.activeCrashReport());
		} finally {
			// Removes the keys this test wrote, whether or not an assertion failed.
			pref.edit().remove("_SendNotStoreReportDisabled_").remove("_ValidatePackageName_").remove("CRFailed").commit();
		}
	}

	@Test
	public void buildDateAssetsStorageAndRootChecks() throws Exception {
		// Only the length of the native build date is checked, not its content.
		assertEquals(11, SylarixMarketing.nativeBuildDate().length());
		assertTrue("built this month", Sylarix.checkCurrentDate());

		SharedPreferences pref = Sylarix.getPreferences();
		File main = new File(activity.getCacheDir(), "main.obb");
		// checkAssets reads the main file path from this key; a missing or empty file fails, and
		// one byte is enough to pass.
		pref.edit().putString("main_file_path", main.getPath()).commit();
		try {
			assertFalse("missing", Sylarix.checkAssets());
			main.createNewFile();
			assertFalse("empty", Sylarix.checkAssets());
			Files.write(main.toPath(), new byte[]{1});
			assertTrue(Sylarix.checkAssets());
		} finally {
			pref.edit().remove("main_file_path").commit();
		}
		assertTrue(Sylarix.checkFreeSpace());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(Sylarix.checkExternalStorage(activity));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(Sylarix.checkExternalStorage(activity));

		// Both are denied first, so each is granted in turn; the check passes only when both are
		// held.
		shadowOf(activity).denyPermissions(INTERNET, ACCESS_NETWORK_STATE);
		shadowOf(activity).grantPermissions(INTERNET);
		assertFalse(Sylarix.checkInetPermission(activity));
		shadowOf(activity).grantPermissions(ACCESS_NETWORK_STATE);
		assertTrue(Sylarix.checkInetPermission(activity));

		// The root check is cached until reset (onStart resets it).
		ShadowBuild.setTags("release-keys");
		Sylarix.resetDeviceRooted();
		assertFalse(Sylarix.deviceRooted());
		ShadowBuild.setTags("test-keys");
		assertFalse(Sylarix.deviceRooted());
		Sylarix.resetDeviceRooted();
		assertTrue(Sylarix.deviceRooted());
	}

	@Test
	public void uniqueDeviceIdIsReadOnlyAfter20sThenKept() throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		Sylarix.getPreferences().edit().remove("uniq_device_id").commit();
		// Within 20 s of the activity's creation the id reads empty, even with ANDROID_ID set.
		assertEquals("", Sylarix.uniqueDeviceIdentifier());
		// Stands in for 20 s passing since the activity was created.
		java.lang.reflect.Field created = Sylarix.class.getDeclaredField("mActivityCreatedTimestamp");
		created.setAccessible(true);
		// Moves the creation time 21 s into the past, past the 20 s limit.
		created.setLong(null, System.currentTimeMillis() - 21000);
		assertEquals("a1b2c3", Sylarix.uniqueDeviceIdentifier());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
		// Once read, the id is kept under uniq_device_id and no longer follows ANDROID_ID.
		assertEquals("a1b2c3", Sylarix.uniqueDeviceIdentifier());
	}

	@Test
	public void closeDialogFinishesTheGame() {
		Sylarix.showCloseDialog(activity, "Sylarix Town", "Storage gone");
		AlertDialog d = dialog("Storage gone");
		assertEquals("Sylarix Town", shadowOf(d).getTitle().toString());
		// Not cancelable, so the Close button is the only way out, and it finishes the activity.
		assertFalse(shadowOf(d).isCancelable());
		assertEquals("Close", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(d);
		assertFalse(d.isShowing());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Moves the main looper clock by ms, then checks how many toasts have shown and the text of
	 * the last.
	 */
	private static void later(int ms, int shown, String latest) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		assertEquals(shown, ShadowToast.shownToastCount());
		assertEquals(latest, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void debugToastsAreSpacedTwoSecondsApart() {
		Sylarix.showDebugToast("one");
		Sylarix.showDebugToast("two");
		Sylarix.showDebugToast("three");
		// One shows at once and each later one waits 2 s: "two" is due at 2000 ms and "three" at
		// 4000 ms, so the checks at 1500, 2500 and 4500 ms see 1, 2 and 3.
		later(0, 1, "one");
		later(1500, 1, "one");
		later(1000, 2, "two");
		later(2000, 3, "three");
		Sylarix.getPreferences().edit().putBoolean("_DebugToast_", false).commit();
		Sylarix.showDebugToast("off");
		// With _DebugToast_ off, "off" never shows, even after 10 s.
		later(10000, 3, "three");
		Sylarix.getPreferences().edit().remove("_DebugToast_").commit();
	}

	@Test
	public void killGameProcessKillsOnceTheEngineIsNotSaving() throws Exception {
		EngineCalls calls = new EngineCalls();
		Sylarix.killGameProcess();
		idle();
		// Polls up to 500 × 20 ms = 10 s, so the assertion does not depend on exactly when the
		// kill lands.
		for (int i = 0; i < 500 && !ShadowProcess.wasKilled(Process.myPid()); i++)
			Thread.sleep(20);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The engine is asked whether it is saving exactly once before the kill.
		assertEquals(1, calls.count("Sylarix.nativeIsSaving"));
	}
}
