/*
 * Each event is turned into JSON text when added and kept in memory until flush writes it to
 * statistics.cache in the app's cache directory. add and flush both synchronize on the store, so a
 * record added from another thread waits for a running flush instead of interleaving with it.
 */
package com.fentenix.statistics;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the recorded events; flush appends them to the cache file, one JSON object a line.
 */
public class StatisticsStore {
	private final List<String>	records	= new ArrayList<String>();
	private final CacheWriter	cacheWriter;

	public StatisticsStore(Context context) {
		cacheWriter = new CacheWriter(new File(context.getCacheDir(), "statistics.cache"));
	}

	/**
	 * Package-private, reached by StatisticsBase in the same package. A record that fails to build
	 * is printed and dropped; the other records are unaffected.
	 */
	synchronized void add(String eventId, String label, Map eventValues, long time) {
		try {
			JSONObject record = new JSONObject();
			record.put("id", JSONObject.wrap(eventId));
			record.put("label", JSONObject.wrap(label));
			record.put("values", JSONObject.wrap(eventValues));
			record.put("time", time);
			records.add(record.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records that could not be written stay for the next flush.
	 */
	public synchronized void flush() {
		// Opened in append mode, so each flush adds lines after the earlier ones instead of
		// replacing the file; a missing file is created.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(cacheWriter.getFile(), true), StandardCharsets.UTF_8)) {
			for (String record : records) {
				out.write(record);
				out.write('\n');
			}
			// Reached only when every record was handed to the writer without an IOException.
			records.clear();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public CacheWriter getCacheWriter() {
		return cacheWriter;
	}

	/**
	 * Carries only the cache file's location; flush opens its own stream on it each time.
	 */
	public static class CacheWriter {
		private final File	file;

		CacheWriter(File file) {
			this.file = file;
		}

		public File getFile() {
			return file;
		}
	}
}
