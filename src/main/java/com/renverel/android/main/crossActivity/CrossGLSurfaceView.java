/*
 * GL surface view that turns platform key, touch and trackball events into CrossKeyEvent and
 * CrossMotionEvent objects. It passes them to overloads that return false here, for subclasses to
 * override.
 */
package com.renverel.android.main.crossActivity;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public class CrossGLSurfaceView extends GLSurfaceView {

	// Value of InputDevice.SOURCE_TOUCHPAD
	private static final int SOURCE_TOUCHPAD = 0x00100008;

	public CrossGLSurfaceView(Context context) {
		super(context);
		this.requestFocus();
		this.setFocusableInTouchMode(true);
	}
	/**
	 * Compares the event source with the touchpad value. Any reflection failure is logged and
	 * gives false.
	 */
	public boolean IsTouchPadEvent(MotionEvent event) {
		boolean res = false;
		try {
			// getSource() is looked up by reflection as it is missing on older API levels
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("android.view.MotionEvent");
			Method getSourceMethod = c.getMethod(
					"getSource");
			int source = (Integer)(getSourceMethod.invoke(event));
			res = source == SOURCE_TOUCHPAD;
		}catch (Exception e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return onKeyDown(keyCode, new CrossKeyEvent(event));
	}


	public boolean onKeyDown(int keyCode, CrossKeyEvent event){
		return false;
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return onKeyUp(keyCode, new CrossKeyEvent(event));
	}

	public boolean onKeyUp(int keyCode, CrossKeyEvent event){
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// At most five pointers are reported. Each becomes its own event, carrying the shared
		// action, its index, its coordinates, the capped count and the touchpad flag.
		int touchCount = event.getPointerCount();
		if (touchCount>5) touchCount = 5;
		for (int i = 0; i < touchCount; i++)
		{
			onTouchEvent(new CrossMotionEvent(
					event.getAction(), i, event.getX(i), event.getY(i), touchCount, IsTouchPadEvent(event)));
		}
		// The touch is always reported as handled, whatever the overloads return.
		return true;
	}

	public boolean onTouchEvent( CrossMotionEvent event){
		return false;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Trackball motion is sent as a single pointer with index 0 and the touchpad flag off.
		return onTrackballEvent(new CrossMotionEvent(
				event.getAction(), 0, event.getX(), event.getY(), 1, false));
	}

	public boolean onTrackballEvent(CrossMotionEvent event){
		return false;
	}

	public void setRenderer(CrossRenderer renderer) {
		super.setRenderer(renderer);
	}
}
