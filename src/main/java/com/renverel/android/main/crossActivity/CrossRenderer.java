package com.renverel.android.main.crossActivity;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for CrossGLSurfaceView. Subclasses get surface creation without the EGL config.
 */
public abstract class CrossRenderer implements GLSurfaceView.Renderer {

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		onSurfaceCreated(gl);
	}

	public void onSurfaceCreated(GL10 gl) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}
}
