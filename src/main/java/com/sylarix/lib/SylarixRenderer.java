/*
 * Drives native rendering from the GL thread: it initialises native code on the first frame that
 * has a landscape-sized surface, resizes it on surface changes and renders each frame. Before each
 * render it can read the framebuffer into a Bitmap for a waiting callback, then runs every queued
 * Runnable. After rendering, on API 16 and above, it briefly waits for onSynced calls, which
 * onRendered resets.
 */
package com.sylarix.lib;

import android.graphics.Bitmap;
import android.os.Build;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SylarixRenderer implements GLSurfaceViewV17.Renderer {

	private int screenWidth  = 0;
	private int screenHeight = 0;
	private boolean needInit = false;
	/**
	 * The number of onSynced calls that end the post-render wait early.
	 */
	private final int SWAP_INTERVAL = 2;
	private String versionInfo = "";
	private Runnable getPixelsCallback = null;
	private boolean createBitmap = false;
	private Bitmap bitmapOpenGl = null;
	private long syncCountForThisFrame;
	private final List<Runnable> mEventQueue;

	public SylarixRenderer() {
		mEventQueue = Collections.synchronizedList(new ArrayList<Runnable>());
	}
	private Bitmap getPixelsScreen(GL10 gl)
	{
		Bitmap bmp = null;
		try {
			// glReadPixels returns rows bottom-up. The loop flips them and exchanges bits 16-23
			// with the low byte, keeping alpha and green. For example 0xFF3322AA becomes
			// 0xFFAA2233.
			int pixelsBuffer[] = new int[screenWidth * screenHeight];
			int bitmapBuffer[] = new int[screenWidth * screenHeight];
			IntBuffer pixels = IntBuffer.wrap (pixelsBuffer);
			pixels.position(0);
			gl.glReadPixels(0, 0, screenWidth, screenHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
			// Flip rows vertically and swap red/blue channels for ARGB bitmap
			for (int i = 0; i < screenHeight; i++){
				for (int j = 0; j < screenWidth; j++){
					int pix = pixelsBuffer[i * screenWidth + j];
					int pb  = (pix >> 16) & 0xff;
					int pr  = (pix << 16) & 0xff0000;
					bitmapBuffer[(screenHeight - i - 1) * screenWidth + j] = (pix & 0xff00ff00) | pr | pb;
				}
			}
			bmp = Bitmap.createBitmap(bitmapBuffer, screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return bmp;
	}

	/**
	 * The flags are read on the GL thread in onDrawFrame. The callback runs there after the
	 * capture, even when the capture gave null.
	 */
	public void createOpenGlBitmap(Runnable callback) {
		getPixelsCallback = callback;
		createBitmap = true;
	}

	public Bitmap getOpenGlBitmap() {
		return bitmapOpenGl;
	}

	public String getVersionInfo() {
		// The size is given as height by width.
		return (versionInfo + " " + screenHeight + "x" +  screenWidth);
	}

	public boolean initialized() {
		// This is also true before onSurfaceCreated has run, because needInit starts as false.
		return !needInit;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Nothing is drawn while the size is unknown or the surface is taller than it is wide, so
		// native init and render wait for a landscape surface.
		if (screenWidth == 0 || screenHeight == 0 || screenWidth < screenHeight) {
			return;
		}
		if (needInit) {
			Sylarix.nativeInit();
			needInit = false;
		}

		if(createBitmap){
			bitmapOpenGl = getPixelsScreen(gl);
			getPixelsCallback.run();
			createBitmap = false;
			getPixelsCallback = null;
		}

		// Each event runs outside the lock, so it can queue more events; those run within this
		// same frame.
		while (true){
			Runnable event = null;
			synchronized (mEventQueue) {
				if (mEventQueue.isEmpty()) {
					break;
				}
				event = mEventQueue.remove(0);
			}
			if (event != null) {
				event.run();
			}
		}
		Sylarix.nativeRender();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			synchronized (this) {
				// Waits at most one 20 ms slice, with no loop, unless onSynced has already counted
				// SWAP_INTERVAL calls since the last onRendered.
				if (syncCountForThisFrame < SWAP_INTERVAL) {
					try {
						wait(20);
					} catch (InterruptedException ignored) {
					}
				}
			}
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public synchronized void onRendered() {
		syncCountForThisFrame = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		screenWidth = width;
		// The size is stored even when invalid, so onDrawFrame skips frames until a valid size
		// arrives.
		screenHeight = height;
		if (screenWidth == 0 || screenHeight == 0 || screenWidth < screenHeight ) {
			return;
		}
		Sylarix.nativeResize(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Size is reset so no frame draws until onSurfaceChanged. needInit makes the next valid
		// frame call nativeInit.
		screenWidth = 0;
		screenHeight = 0;
		needInit = true;
		String vendor = gl.glGetString(GL10.GL_VENDOR);
		String renderer = gl.glGetString(GL10.GL_RENDERER);
		String version = gl.glGetString(GL10.GL_VERSION);
		versionInfo = "vendor=" + (vendor == null ? "-" : vendor) + " renderer=" + (renderer == null ? "-" : renderer) + " version=" + (version == null ? "-" : version);
	}

	/**
	 * Wakes the waiting render thread once the count reaches SWAP_INTERVAL, for example on the
	 * second call after a reset.
	 */
	public synchronized void onSynced() {
		syncCountForThisFrame++;
		if (syncCountForThisFrame >= SWAP_INTERVAL) {
			notify();
		}
	}

	/**
	 * Null runnables are dropped. Events run on the GL thread at the next drawn frame.
	 */
	public void queueEvent(Runnable r) {
		if (r != null) {
			mEventQueue.add(r);
		}
	}
}
