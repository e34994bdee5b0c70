/*
 * Tests LogHelper and the issue report, with a GameServer running for the whole class. Each test
 * launches GameActivity, reads the save, download, cache and log directories from the preferences,
 * and empties them and the report directory. writeGameFiles then puts known files in each, so the
 * collectLogs flags can be checked by file name. Covered are log directory cleanup at start and by
 * cleanLogDir, collection per flag bit, zipping and joining of logs, and reportIssue handing the
 * zip to a mail app through a file provider URI.
 */
package com.sylarix.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.sylarix.township.lib.GameActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The log directory kept small at start, logs collected by flag, zipped and mailed. */
@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {
	@ClassRule
	public static final GameServerRule SERVER = new GameServerRule();
	private GameActivity activity;
	private String saves, download, cache, logs;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Lets start-up work posted to the main thread finish before the path preferences are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences p = Sylarix.getPreferences();
		saves = p.getString("saves_path", null);
		download = p.getString("download_path", null);
		cache = p.getString("cache_path", null);
		logs = p.getString("logs_path", null);
		for (String dir : new String[]{saves, download, cache, logs, Sylarix.REPORT_PATH}) {
			File d = new File(dir);
			d.mkdirs();
			// Empties each directory so every test starts with only the files it writes itself.
			for (File f : d.listFiles()) f.delete();
		}
	}

	private static void write(String dir, String name, String text) throws IOException {
		Files.write(new File(dir, name).toPath(), text.getBytes());
	}

	private static Set<String> names(Collection<?> files) {
		Set<String> res = new TreeSet<>();
		// Accepts Files or plain names, so results and expectations compare as sorted sets of
		// names.
		for (Object f : files) res.add(f instanceof File ? ((File) f).getName() : (String) f);
		return res;
	}

	private static Set<String> set(String... names) {
		return names(Arrays.asList(names));
	}

	private static Set<String> dir(String dir) {
		return set(new File(dir).list());
	}

	private void writeGameFiles() throws IOException {
		write(saves, "mGameInfo.xml", "<game/>");
		write(saves, "mGameInfo.bak", "<old/>");
		write(saves, "Landscape.xml", "<land/>");
		write(saves, "LocalInfo.xml", "<local/>");
		write(download, "package.xml", "<pkg/>");
		write(logs, "game.txt", "line");
		write(logs, "except.log", "boom");
		write(cache, "town1.city", "city");
		write(cache, "other.dat", "x");
	}

	/**
	 * Maps each entry name in the zip to its content read as text.
	 */
	private static Map<String, String> unzip(File zip) throws IOException {
		Map<String, String> res = new TreeMap<>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; )
				res.put(e.getName(), new String(in.readAllBytes()));
		}
		return res;
	}

	@Test
	public void startCleansTheLogDirectory() throws Exception {
		// Four 8-byte logs plus a save, a backup and a zip. The count limit is set to 2 for the
		// next start.
		for (int i = 1; i <= 4; i++) write(logs, "log_" + i + ".txt", "12345678");
		for (String stale : new String[]{"save.xml", "save.bak", "old.zip"}) write(logs, stale, "x");
		Sylarix.getPreferences().edit().putInt("maxLogsNum", 2).commit();
		// A second activity start runs the start-up cleanup with maxLogsNum at 2.
		Robolectric.buildActivity(GameActivity.class).setup();
		Sylarix.getPreferences().edit().remove("maxLogsNum").commit();
		// Newest names kept up to the count; saves, backups and zips never stay.
		assertEquals(set("log_3.txt", "log_4.txt"), dir(logs));

		// Up to the size limit: a file is kept while the limit left is above zero.
		write(logs, "log_5.txt", "12345678");
		// Traced with a size limit of 10 over three 8-byte logs, newest first: log_5 is kept with
		// 10 left, leaving 2; log_4 is kept with 2 left, leaving -6; log_3 goes.
		LogHelper.cleanLogDir(new File(logs), 10, 100);
		assertEquals(set("log_4.txt", "log_5.txt"), dir(logs));
		write(logs, "syslog.txt", "logcat"); // temp logs go in any case
		// With a larger size limit both logs stay, but the temp log is removed all the same.
		LogHelper.cleanLogDir(new File(logs), 1000, 100);
		assertEquals(set("log_4.txt", "log_5.txt"), dir(logs));
	}

	@Test
	public void logsAreCollectedByFlag() throws Exception {
		writeGameFiles();
		// Flag 0 selects nothing.
		assertEquals(set(), names(LogHelper.collectLogs(0)));
		assertEquals(set("mGameInfo.bak", "mGameInfo.xml"), names(LogHelper.collectLogs(LogHelper.GAME_INFO_XML)));
		assertEquals(set("game.txt"), names(LogHelper.collectLogs(LogHelper.OTHER_LOGS_XML)));
		assertEquals(set("except.log"), names(LogHelper.collectLogs(LogHelper.SEND_REPORT_LOG)));
		// Flags combine by OR: the landscape save plus the .city files from the cache, while
		// other.dat matches no flag.
		assertEquals(set("Landscape.xml", "town1.city"), names(LogHelper.collectLogs(LogHelper.LANDSCAPE_XML | LogHelper.CITY_WITH_LOGS)));
		// Local info brings a fresh dump of the preferences.
		assertEquals(set("LocalInfo.xml", "package.xml", "prefs.txt"), names(LogHelper.collectLogs(LogHelper.LOCAL_INFO_XML)));
		String prefs = new String(Files.readAllBytes(new File(logs, "prefs.txt").toPath()));
		// The dump holds key=value lines from the preferences.
		assertTrue(prefs, prefs.contains("saves_path=" + saves));

		// No logcat on this machine: no file, and no wait for the 10 s timeout.
		long start = System.currentTimeMillis();
		assertEquals(set(), names(LogHelper.collectLogs(LogHelper.LOGCAT_LOG)));
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	public void logsAreZippedAndJoined() throws Exception {
		writeGameFiles();
		// The zip holds the files of both flags, including the freshly written prefs.txt.
		File zip = LogHelper.createLogsZip(LogHelper.GAME_INFO_XML | LogHelper.LOCAL_INFO_XML, Sylarix.REPORT_PATH + "/t.zip");
		assertEquals(set("LocalInfo.xml", "mGameInfo.bak", "mGameInfo.xml", "package.xml", "prefs.txt"), unzip(zip).keySet());
		assertEquals("<game/>", unzip(zip).get("mGameInfo.xml"));
		assertFalse("temp logs removed after zipping", new File(logs, "prefs.txt").exists());
		new File(cache, "town1.city").delete();
		// With the only flagged file gone, createLogsZip returns null rather than an empty zip.
		assertNull("nothing to zip", LogHelper.createLogsZip(LogHelper.CITY_WITH_LOGS, Sylarix.REPORT_PATH + "/n.zip"));

		write(logs, "b.txt", "three\n");
		write(logs, "a.txt", "one\ntwo");
		// Only the .txt logs are joined, and except.log's text is not in the total. A file without
		// a final newline gets one, so "one\ntwo" becomes "one\ntwo\n". The length check shows
		// nothing else is added.
		File joined = LogHelper.joinLogs();
		String text = new String(Files.readAllBytes(joined.toPath()));
		for (String line : new String[]{"one\ntwo\n", "three\n", "line\n"})
			assertTrue(text, text.contains(line));
		assertEquals("one\ntwo\nthree\nline\n".length(), text.length());
		assertEquals("not joined into itself", text, new String(Files.readAllBytes(LogHelper.joinLogs().toPath())));
	}

	@Test
	public void reportIssueOffersTheLogsToAMailApp() throws Exception {
		writeGameFiles();
		// The path is kept from the JVM's first activity; this test's provider root is its own.
		Sylarix.REPORT_PATH = activity.getExternalFilesDir(null) + "/report";
		new File(Sylarix.REPORT_PATH).mkdirs();
		SharedPreferences pref = Sylarix.getPreferences();
		// AddLogFiles holds the flags that choose which logs reportIssue zips.
		pref.edit().putInt("AddLogFiles", LogHelper.GAME_INFO_XML).commit();
		SylarixMarketing.reportIssue();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Sylarix Town 5.9.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		File zip = new File(Sylarix.REPORT_PATH, "logs.zip");
		Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI maps the report directory through the app's file provider, and read permission
		// is granted to the receiving app.
		assertEquals("content://com.sylarix.township.cyledor.fileprovider/report/logs.zip", stream.toString());
		assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(set("mGameInfo.bak", "mGameInfo.xml"), unzip(zip).keySet());
		// The provider serves the file back, so the zip lies under the provider's root.
		assertNotNull(activity.getContentResolver().openInputStream(stream));

		// With NO_ATTACH_TO_MAIL the mail is still sent, but it carries no attachment.
		pref.edit().putInt("AddLogFiles", LogHelper.GAME_INFO_XML | LogHelper.NO_ATTACH_TO_MAIL).commit();
		SylarixMarketing.reportIssue();
		mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
		// Removed so later tests see the default flags.
		pref.edit().remove("AddLogFiles").commit();
	}
}
