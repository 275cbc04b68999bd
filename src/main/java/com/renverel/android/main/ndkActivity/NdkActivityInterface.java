package com.renverel.android.main.ndkActivity;

/**
 * What native code may ask of the activity through NativeMethods.
 */
public interface NdkActivityInterface {
	void Exit();
}
