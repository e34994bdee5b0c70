package com.sylarix.lib;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Test helper: the engine stand-in appends each native call as a line to the file named by
 * GAME_ENGINE_LOG; an instance sees the calls made since it was created. frame() runs one frame
 * of the game's renderer as the GL thread would.
 */
public final class EngineCalls {
	private static final File LOG = new File(System.getenv("GAME_ENGINE_LOG"));
	private final long start = LOG.length();

	public List<String> lines() {
		List<String> res = new ArrayList<>();
		try (RandomAccessFile f = new RandomAccessFile(LOG, "r")) {
			f.seek(start);
			byte[] b = new byte[(int) (f.length() - start)];
			f.readFully(b);
			for (String l : new String(b, StandardCharsets.UTF_8).split("\n"))
				if (!l.isEmpty()) res.add(l);
		} catch (IOException e) {
			// no call yet
		}
		return res;
	}

	/** The first call since creation that starts with prefix, or null. */
	public String find(String prefix) {
		for (String l : lines())
			if (l.startsWith(prefix)) return l;
		return null;
	}

	public int count(String prefix) {
		int n = 0;
		for (String l : lines())
			if (l.startsWith(prefix)) n++;
		return n;
	}

	/** A GL10 whose every call returns null / nothing. */
	public static GL10 gl() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, a) -> null);
	}

	/** Runs one landscape frame of the renderer: queued events, then nativeRender. */
	public static void frame(SylarixRenderer renderer) {
		renderer.onSurfaceChanged(gl(), 800, 480);
		renderer.onDrawFrame(gl());
	}
}
