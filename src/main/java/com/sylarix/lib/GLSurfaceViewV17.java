package com.sylarix.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView that tells whether its GL context exists.
 */
public class GLSurfaceViewV17 extends GLSurfaceView {

	private volatile boolean mHaveContext = false;

	public GLSurfaceViewV17(Context context) {
		super(context);
	}

	/**
	 * True once the renderer's surface and GL context were created, false again after a pause
	 * that does not preserve the context.
	 */
	public boolean haveContext() {
		return mHaveContext;
	}

	/**
	 * The renderer is wrapped so that surface creation marks the context as present.
	 */
	@Override
	public void setRenderer(final Renderer renderer) {
		super.setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				mHaveContext = true;
				renderer.onSurfaceCreated(gl, config);
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				renderer.onSurfaceChanged(gl, width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				renderer.onDrawFrame(gl);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!getPreserveEGLContextOnPause())
			mHaveContext = false;
	}
}
