/*
 * Gathers diagnostic files into a list and packs them into a zip, choosing sources from a bit mask
 * of flags. The directory paths and the SharedPreferences handle are static state that only
 * updatePreferences fills. Until it runs with non-null preferences, the paths are empty strings
 * and flag queries report nothing enabled. collectLogs walks the flag bits, adding existing
 * readable files and writing temporary ones (logcat dump, preferences dump) into the log
 * directory. createLogsZip zips that list and then cleanTempLogs deletes the temporaries, while
 * cleanLogDir prunes the log directory by name order, total size and file count.
 */
package com.sylarix.lib;

import android.content.SharedPreferences;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class LogHelper {
	
	/**
	 * Each flag is one distinct bit, so masks combine with OR: GAME_INFO_XML | LOGCAT_LOG = 1 +
	 * 256 = 257 selects both sources in collectLogs.
	 */
	public static final int GAME_INFO_XML = 1 << 0;
	public static final int LANDSCAPE_XML = 1 << 1;
	public static final int OTHER_LOGS_XML = 1 << 2;
	public static final int LOCAL_INFO_XML = 1 << 7;
	public static final int LOGCAT_LOG = 1 << 8;
	public static final int SEND_REPORT_LOG = 1 << 10;
	public static final int SEND_ON_CONNECT = 1 << 11;
	public static final int DUMPS_WITH_LOGS = 1 << 12;
	public static final int CITY_WITH_LOGS =  1 << 13;
	public static final int NO_ATTACH_TO_MAIL = 1 << 14;
	public static final int ANR_LOG = 1 << 9;
	public static final int ANR_LOG_GL_DUMP = 1 << 15;
	public static final int SEND_NATIVE_LOG_WITH_JAVA = 1 << 16;

	/**
	 * Empty until updatePreferences runs; addFile returns early on an empty path, so collection
	 * adds nothing from an unset directory.
	 */
	private static String mLogPath = "";
	private static String mSavePath = "";
	private static String mDownloadPath = "";
	private static String mCachePath = "";

	private static final String LOGCAT_FILE_NAME = "syslog.txt";
	private static final String PREFS_FILE_NAME = "prefs.txt";
	private static final String JOIN_FILE_NAME = "full_log.txt";
	private static final String EXCEPTION_FILE_NAME = "except.log";
	
	private static final String TAG = "LogHelper";
	/**
	 * Passed to logcat as "-t 1024" in non-debug builds, so the dump holds at most the last 1024
	 * lines.
	 */
	private static final int LOGCAT_LINE_LIMIT = 1024;
	private static final int LOGCAT_TIMEOUT = 10; /* seconds */
	/**
	 * Null until updatePreferences receives non-null preferences; every reader checks for null
	 * first.
	 */
	private static SharedPreferences mPrefs;

	public static int getEnabledFlags() {
		if (mPrefs != null) {
			return mPrefs.getInt("AddLogFiles", 0);
		}
		return 0;
	}

	/**
	 * True only when every bit of flag is set, so a multi-bit argument needs all of them: stored
	 * 256 & (256|512) = 256, which is not 768, so the result is false.
	 */
	public static boolean isEnabledFor(final int flag) {
		return mPrefs != null && ((mPrefs.getInt("AddLogFiles", 0) & flag) == flag);
	}

	/**
	 * Adds all proper files from logs path to log files array
	 */
	public static void addLogFiles(ArrayList<File> logFiles) {
		if (logFiles == null) {
			return;
		}

		File logPath = new File(mLogPath);
		// listFiles returns null when the directory is missing or unreadable, which the next check
		// guards.
		File[] files = logPath.listFiles();

		if (files != null && files.length > 0) {
			for (File file : files) {
				// Any readable .txt file is taken, including temporaries such as syslog.txt or
				// prefs.txt left from an earlier collection.
				if (file.getName().endsWith(".txt") && file.canRead()) {
					logFiles.add(file);
				}
			}
		}
	}

	/**
	 * Adds file to array, used mostly for log collecting
	 */
	public static void addFile(final String path, final String fileName, ArrayList<File> logFiles) {
		if (logFiles == null || path == null || path.isEmpty() || fileName == null || fileName.isEmpty()) {
			return;
		}

		File file = new File(path, fileName);
		if (file.exists() && file.canRead()) {
			logFiles.add(file);
		}
	}

	/**
	 * Remove older files from log dir, also remove old tmp logs
	 */
	public static void cleanLogDir(File logDir, int totalLimit, int maxFilesCount) {
		if (logDir == null || !(logDir.exists() && logDir.isDirectory())) {
			return;
		}

		// Files are visited in descending name order and kept while the size and count budgets
		// last; files ending in .xml, .bak or .zip are deleted regardless. With totalLimit 100,
		// maxFilesCount 2 and files c (60 bytes), b (50), a (10): c is kept (40, 1), b is kept
		// (-10, 0), a is deleted.
		File[] files = logDir.listFiles();
		if (files != null && files.length > 0) {
			Pattern pattern =  Pattern.compile(".*\\.(?:xml|bak|zip)");

			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					return f2.getName().compareTo(f1.getName());
				}
			});

			for (File file : files) {
				if (file.isFile()) {
					// The budgets are tested before subtracting, so the file that pushes a budget
					// to zero or below is still kept and only later files go.
					if (pattern.matcher(file.getName()).matches() || (totalLimit <= 0 || maxFilesCount <= 0)) {
						Log.d(TAG, "Removing stale file " + file.getName());
						file.delete();
					} else {
						totalLimit -= file.length();
						maxFilesCount -= 1;
					}
				}
			}
		}

		//remove old temporary files anyway
		cleanTempLogs();
	}

	/**
	 * Removed only temporary log files, which were collected in last flush time
	 * Should be called after zipping during file collecting
	 */
	public static void cleanTempLogs() {
		// These are the fixed names collection may write into the log directory; deleting them
		// after zipping keeps them out of the next collection.
		final String[] tmpFiles = {
				JOIN_FILE_NAME,
				LOGCAT_FILE_NAME,
				EXCEPTION_FILE_NAME,
				PREFS_FILE_NAME
		};
		for (String fileName : tmpFiles) {
			File tmp = new File(mLogPath, fileName);
			if (tmp.exists()) {
				Log.d(TAG, "Removing temp file " + tmp.getName());
				tmp.delete();
			}
		}
	}

	/**
	 * Collect logs to array, according on given flags
	 * @param logFlags Collect flags
	 * @return Array with log files
	 */
	public static synchronized ArrayList<File> collectLogs(final int logFlags) {
		// Synchronized on the class together with createLogsZip, so two collections cannot
		// overwrite each other's temporary files. A mask of zero or less yields an empty list.
		ArrayList<File> logFiles = new ArrayList<File>();
		if (logFlags > 0) {
			if ((logFlags & GAME_INFO_XML) == GAME_INFO_XML) {
				addFile(mSavePath, "mGameInfo.xml", logFiles);
				addFile(mSavePath, "mGameInfo.bak", logFiles);
			}

			if ((logFlags & LANDSCAPE_XML) == LANDSCAPE_XML) {
				addFile(mSavePath, "Landscape.xml", logFiles);
			}

			if ((logFlags & OTHER_LOGS_XML) == OTHER_LOGS_XML) {
				addLogFiles(logFiles);
			}

			if ((logFlags & LOCAL_INFO_XML) == LOCAL_INFO_XML) {
				addFile(mSavePath, "LocalInfo.xml", logFiles);
				addFile(mDownloadPath, "package.xml", logFiles);
				// The dump must be written before addFile, which only adds a file that already
				// exists.
				dumpSharedPrefs();
				addFile(mLogPath, PREFS_FILE_NAME, logFiles);
			}

			if ((logFlags & LOGCAT_LOG) == LOGCAT_LOG) {
				// Null on old platform versions or when logcat produced no file; the file is then
				// simply not added.
				File logcat = saveLogcat();
				if (logcat != null && logcat.exists() && logcat.canRead()) {
					logFiles.add(logcat);
				}
			}

			if ((logFlags & SEND_REPORT_LOG) == SEND_REPORT_LOG) {
				addFile(mLogPath, EXCEPTION_FILE_NAME, logFiles);
			}

			if ((logFlags & CITY_WITH_LOGS) == CITY_WITH_LOGS) {
				File cacheFolder = new File(mCachePath);
				File[] cityFiles = cacheFolder.listFiles();
				if (cityFiles != null && cityFiles.length > 0) {
					for (File city : cityFiles) {
						if (city.getName().endsWith(".city") && city.canRead()) {
							addFile(mCachePath, city.getName(), logFiles);
						}
					}
				}
			}
		}
		return logFiles;
	}

	/**
	 * Make zip with logs, using collecter array
	 */
	public static synchronized File createLogsZip(final int logFlags, final String zipFile) {
		File zip = null;
		// Returns null when nothing was collected. Temporary files are removed only after zipping
		// because the zip reads them from disk.
		ArrayList<File> logFiles = collectLogs(logFlags);
		if (logFiles != null && !logFiles.isEmpty()) {
			zip = Sylarix.zip(logFiles, zipFile);
			cleanTempLogs();
		}
		return zip;
	}

	protected static File saveLogcat() {
		// Below Jelly Bean no logcat process is started and no file is produced.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return null;
		}

		final File logFile = new File(mLogPath, LOGCAT_FILE_NAME);

		// The old dump is removed first so that an existing file afterwards can only come from
		// this run.
		if (logFile.exists()) {
			logFile.delete();
		}

		List<String> cmdline = new ArrayList<String>();
		cmdline.add("logcat");
		cmdline.add("-v");
		cmdline.add("threadtime");
		// Non-debug builds keep only the most recent lines; debug builds dump the whole buffer.
		if (!Sylarix.isDebugBuild()) {
			// collect only log-lines with "-t N" !!!
			cmdline.add("-t");
			cmdline.add(Integer.toString(LOGCAT_LINE_LIMIT));
		}

		cmdline.add("-d"); // dump, not follow logcat
		cmdline.add("-f");
		cmdline.add(logFile.getAbsolutePath());
		// logcat could get additional filters (e.g. TAG from native code: EngineTAG:Log_Level, '*' for anything) for collecting logs
		if ( Sylarix.isDebugBuild() ) {
			cmdline.add("SylarixEngine:S");
		}
		cmdline.add("*:D"); // debug level for everything else
		ProcessCallable logcatCaller = new ProcessCallable(cmdline, null, true);
		FutureTask<Integer> logcat = new FutureTask<Integer>(logcatCaller);
		// Runs the process on its own thread so the wait below can be bounded.
		new Thread(logcat, "log getter").start();

		try {
			// Waits at most 10 seconds. On timeout or interruption the exception is logged, the
			// process is killed and the task cancelled. A non-zero exit code is only logged, and
			// whatever file exists is still returned.
			final Integer exitCode = logcat.get(LOGCAT_TIMEOUT, TimeUnit.SECONDS);

			if ((null == exitCode) || (0 != exitCode)) {
				Log.e(TAG, "Logcat exit code " + exitCode);
			}
		} catch (Exception ex) {
			Log.e(TAG, "Error while waiting for logcat: " + ex.toString());

			if (!logcat.isDone()) {
				Log.d(TAG, "Cancelling task");
				logcatCaller.killProcess();
				logcat.cancel(true);
			}
		}
		if (!logFile.exists()) {
			return null;
		}
		return logFile;
	}

	protected static void dumpSharedPrefs() {
		if (mPrefs == null) {
			return;
		}

		File prefsFile = new File(mLogPath, PREFS_FILE_NAME);
		// Overwrites any previous dump with the string form of the full preference map.
		try (BufferedWriter out = new BufferedWriter(new FileWriter(prefsFile, false))) {
			out.write(mPrefs.getAll().toString());
		} catch (IOException e) {
			Log.e(TAG, "Can't dump preferences: " + e);
		}
	}

	/**
	 * Concatenates, line by line with '\n' endings, every file whose name contains ".txt" except
	 * the join file itself. Any exception discards the result and returns null.
	 */
	protected static File joinLogs() {
		File fullLog = null;
		try {
			final File logDir = new File(mLogPath);
			fullLog = new File(logDir, JOIN_FILE_NAME);
			final BufferedWriter out = new BufferedWriter(new FileWriter(fullLog, false));
			final File[] logs = logDir.listFiles();

			if (logs != null && logs.length > 0) {
				for (File f : logs) {
					if (f.getName().contains(".txt") && !f.getName().equals(JOIN_FILE_NAME)) {
						final BufferedReader in = new BufferedReader(new FileReader(f));
						String str;
						while ( (str = in.readLine()) != null ) {
							out.write(str);
							out.append('\n');
						}
						in.close();
					}
				}
			}
			out.close();
		} catch (Exception ex) {
			Log.e(TAG, "joinLogs error: " + ex.toString());
			fullLog = null;
		}
		return fullLog;
	}

	public static void updatePreferences() {
		// If the preferences are null, the previous handle and paths stay in effect.
		SharedPreferences values = Sylarix.getPreferences();
		if (values != null) {
			mPrefs = values;
			mLogPath = values.getString("logs_path",   "");
			mSavePath = values.getString("saves_path",  "");
			mDownloadPath = values.getString("download_path", "");
			mCachePath = values.getString("cache_path", "");
		}
	}
}
