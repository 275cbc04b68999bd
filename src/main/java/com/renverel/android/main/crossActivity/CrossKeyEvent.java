package com.renverel.android.main.crossActivity;

import android.view.KeyEvent;

/**
 * The parts of a platform key event that CrossGLSurfaceView's subclasses read.
 */
public class CrossKeyEvent {
	private final KeyEvent event;

	public CrossKeyEvent(KeyEvent event) {
		this.event = event;
	}

	public int getRepeatCount() {
		return event.getRepeatCount();
	}

	public boolean isAltPressed() {
		return event.isAltPressed();
	}
}
