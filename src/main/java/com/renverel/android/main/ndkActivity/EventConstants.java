/*
 * Numbers the event kinds that native code receives: life cycle (1 to 4), keys, pen and touch pad
 * input, keyboard visibility, video end and accelerometer (16). The tests look for these numbers
 * in the engine's recorded calls, for example "OnEvent 5 ..." for EVT_KEY_PRESS, so renumbering
 * one changes what those tests expect.
 */
package com.renverel.android.main.ndkActivity;

/**
 * Event ids passed to NativeMethods.OnEvent.
 */
public class EventConstants {
	public static final short EVT_APP_START = 1;
	public static final short EVT_APP_STOP = 2;
	public static final short EVT_APP_SUSPEND = 3;
	public static final short EVT_APP_RESUME = 4;
	public static final short EVT_KEY_PRESS = 5;
	public static final short EVT_KEY_RELEASE = 6;
	public static final short EVT_PEN_DOWN = 7;
	public static final short EVT_PEN_UP = 8;
	public static final short EVT_PEN_MOVE = 9;
	public static final short EVT_TOUCH_PAD_DOWN = 10;
	public static final short EVT_TOUCH_PAD_UP = 11;
	public static final short EVT_TOUCH_PAD_MOVE = 12;
	public static final short EVT_KEYBOARD_OPEN = 13;
	public static final short EVT_KEYBOARD_HIDE = 14;
	public static final short EVT_VIDEO_FINISHED = 15;
	public static final short EVT_ACCELEROMETER = 16;
}
