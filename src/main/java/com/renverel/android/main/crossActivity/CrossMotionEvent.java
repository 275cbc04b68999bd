/*
 * Holds one pointer of an input event: its action, pointer index, raw coordinates, pointer count
 * and whether it came from a touch pad. The constructor sets every value once and the getters only
 * read them back, so an instance never changes after it is built.
 */
package com.renverel.android.main.crossActivity;

/**
 * One pointer of a platform touch or trackball event, as CrossGLSurfaceView hands it on.
 */
public class CrossMotionEvent {
	private final int action;
	private final int pointer;
	private final float rawX;
	private final float rawY;
	private final int pointerCount;
	private final boolean isTouchPad;

	public CrossMotionEvent(int action, int pointer, float rawX, float rawY, int pointerCount, boolean isTouchPad) {
		this.action = action;
		this.pointer = pointer;
		this.rawX = rawX;
		this.rawY = rawY;
		this.pointerCount = pointerCount;
		this.isTouchPad = isTouchPad;
	}

	public int getAction() {
		return action;
	}

	public int getPointer() {
		return pointer;
	}

	public float getRawX() {
		return rawX;
	}

	public float getRawY() {
		return rawY;
	}

	public int getPointerCount() {
		return pointerCount;
	}

	public boolean IsTouchPadEvent() {
		return isTouchPad;
	}
}
