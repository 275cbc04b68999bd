/*
 * Connects the Android GL view to the native game. It loads and starts the native side once, then
 * turns keys, touches, keyboard changes and pause/resume into NativeMethods.OnEventSafe events.
 * Most events go through queueEvent, so the native code receives them on the GL render thread.
 * That is the same thread on which NdkRenderer draws and calls InitNDK and CheckTheKeyboardStatus.
 * The static NdkActivity.isNdkInitialized flag is shared with NdkRenderer and is set only at the
 * end of InitNDK; touch, key-release, pause and resume handling forward nothing before that.
 */
package com.renverel.android.main.ndkActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.renverel.android.fmod.FModPlayer;
import com.renverel.android.main.crossActivity.CrossGLSurfaceView;
import com.renverel.android.main.crossActivity.CrossKeyEvent;
import com.renverel.android.main.crossActivity.CrossMotionEvent;
import com.renverel.android.sensors.SensorsManager;
import com.renverel.android.ttffont.TTFAndroid;

class NdkGLSurfaceView extends CrossGLSurfaceView {
	/**
	 * Last keyboard state sent to the native side: 1 open, 0 hidden, -1 none yet. The value -1
	 * makes the next check send an event whatever the state is.
	 */
	private int m_iKeyboardLastState = -1;
	/**
	 * Stays -1 until the navigation and hard-keyboard flags first agree. It becomes 0 if they
	 * agreed on "not hidden" and 1 for any other shared value, and it decides how the mixed case
	 * below is read. InitNDK loads it from the private "GamePrefsFile" preferences.
	 */
	private int m_i21CombinationMeaning = -1;
	private final NdkActivity context;
	public NdkGLSurfaceView(NdkActivity context, NdkRenderer renderer, String appName, String dataFolderName, String versionName) {
		super(context);
		this.context = context;
		this._appName = appName;
		this._dataFolderName = dataFolderName;
		mRenderer = renderer;
		// setRenderer starts the GL thread, so NdkRenderer callbacks, and InitNDK through them,
		// can run from here on.
		setRenderer(mRenderer);
	}
	/**
	 * Works out whether the soft keyboard should count as open and sends EVT_KEYBOARD_OPEN or
	 * EVT_KEYBOARD_HIDE only when that differs from the last value sent. NdkRenderer calls it
	 * every frame. Example: with no stored meaning, both flags at NAVIGATIONHIDDEN_NO gives
	 * meaning 0, "show", and state 1, which differs from -1 and sends OPEN. A later
	 * navigation-not-hidden, hard-keyboard-hidden reading then uses meaning 0, gives "hide", and
	 * sends HIDE.
	 */
	void CheckTheKeyboardStatus() {
		Configuration conf = getResources().getConfiguration();
    	int iKeyboardStateForKeysOut = -10;
    	boolean bFirstTrigger = false;
    	boolean bStateChanged = false;
    	final int SHOW_SOFT_KEYBOARD = 0;
    	final int HIDE_SOFT_KEYBOARD = 1;
    	// Equal raw values here mean both flags report the same state.
    	if (conf.navigationHidden == conf.hardKeyboardHidden ) {
    		if( m_i21CombinationMeaning == -1 ) {
    			bFirstTrigger = true;
    		}
    		if( conf.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO) {
    			m_i21CombinationMeaning = 0;
    			iKeyboardStateForKeysOut = SHOW_SOFT_KEYBOARD;
    		} else {
    			m_i21CombinationMeaning = 1;
    			iKeyboardStateForKeysOut = HIDE_SOFT_KEYBOARD;
    		}
    		// The meaning is stored only the first time it is learned. Later agreements change the
    		// in-memory value but not the saved one.
    		if( bFirstTrigger == true ) {
    			SharedPreferences settings = context.getSharedPreferences("GamePrefsFile", Context.MODE_PRIVATE);
    	        SharedPreferences.Editor editor = settings.edit();
    	        editor.putInt("m_i21CombinationMeaning", m_i21CombinationMeaning);
    	        // Commit the edits!
    	        editor.commit();
    		}
    	}
    	else if( conf.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO && conf.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
    		// Use the remembered meaning of this combination, if any
    		if( m_i21CombinationMeaning != -1) {
    			if( m_i21CombinationMeaning == 1)
    				iKeyboardStateForKeysOut = SHOW_SOFT_KEYBOARD;
    			else
    				iKeyboardStateForKeysOut = HIDE_SOFT_KEYBOARD;
    		}
    		else
    			iKeyboardStateForKeysOut = SHOW_SOFT_KEYBOARD;
    	}
    	else if( conf.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES && conf.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
    		// Any combination that matches no branch leaves the value at -10, which is treated as
    		// hidden below.
    		iKeyboardStateForKeysOut = HIDE_SOFT_KEYBOARD;
    	}
		int iKeyboardState = 0;
		if( iKeyboardStateForKeysOut == SHOW_SOFT_KEYBOARD ) {
			iKeyboardState = 1;
		}
		else {
			iKeyboardState = 0;
		}
		// Because this runs every frame, this check keeps an unchanged state from resending the
		// same event.
		if( iKeyboardState != m_iKeyboardLastState ) {
			m_iKeyboardLastState = iKeyboardState;
			bStateChanged = true;
		}
		if( bStateChanged == true ) {
			// This is a direct call, not queued, because the per-frame caller is already on the GL
			// thread.
			NativeMethods.OnEventSafe( ( iKeyboardState == 1) ? EventConstants.EVT_KEYBOARD_OPEN : EventConstants.EVT_KEYBOARD_HIDE, -1, (char) 0, 0, 0);
		}
	}

	/**
	 * Runs the one-time native start-up, guarded by the static flag so recreated surfaces skip it.
	 * The order matters: libraries load before any other native call, the exit interface and
	 * resolution are set before Init, and the flag is set last so input handlers stay idle until
	 * Init and the start event are done.
	 */
	public void InitNDK() {
		if (NdkActivity.isNdkInitialized == false) {

			//Init the keyboard
            SharedPreferences settings = context.getSharedPreferences("GamePrefsFile", Context.MODE_PRIVATE);
	        m_i21CombinationMeaning = settings.getInt("m_i21CombinationMeaning", -1);

	        // A load failure is only logged, and start-up goes on with whatever libraries did
	        // load.
	        try {
	        	// SDL_net is loaded only when the build value is exactly "true", and it is loaded
	        	// before the other libraries.
	        	if (context.tools.GetBuildConfigurationValue("Multiplayer").equals("true"))
	        		NativeMethods.LoadLibrary("SDL_net");
	        	
	        	NativeMethods.LoadLibrary("audio_init");
	        	NativeMethods.LoadLibrary("nfshp");
	        	NativeMethods.SetAllLibrariesInitialized();
	        } catch (Throwable e) {
	        	System.err.println("Native LoadLibrary failed.");
	        	e.printStackTrace();
	        }
	        // Lets native code end the game by finishing the activity.
	        NdkActivityInterface ndkActivityInterface = new NdkActivityInterface() {
				public void Exit() {
					context.finish();
				}
	        };
	        NativeMethods.setNdkActivityInterface (ndkActivityInterface);
	        
	        context.keepScreenOn(true);
	        
	        NativeMethods.setResolution(context.getWidth(), context.getHeight(), context.getScaling());

			String apkFilePath = context.getApkFilePath();
			System.out.println("apkFilePath=" + apkFilePath);
				
			m_SensorManager = SensorsManager.getInstance(context);
			m_SensorManager.registerSensor(Sensor.TYPE_ACCELEROMETER);
			
			context.tools.Init();

	        new TTFAndroid();

			// The renderer passed here is the static one set in the constructor, and its version
			// string is passed along with it.
			NativeMethods.Init(apkFilePath, _dataFolderName, mRenderer._versionName, mRenderer);
			
			NativeMethods.OnEventSafe (EventConstants.EVT_APP_START, -1, (char) 0, 0, 0);
			NativeMethods.EnableDeviceSpecificFeatures(Build.DEVICE, Build.MODEL);
			// Last state is still -1 here, so this first check always reports the keyboard state.
			this.CheckTheKeyboardStatus();
			NdkActivity.isNdkInitialized = true;
		}
	}

	/**
	 * Volume keys return false so the system still handles them. Auto-repeats are consumed but not
	 * forwarded, so a held key gives one press event.
	 */
	@Override
	public boolean onKeyDown(final int iKeyCode, CrossKeyEvent event) {
		boolean bResult = false;
		if (iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN || iKeyCode == KeyEvent.KEYCODE_VOLUME_UP)
			bResult = false;
		else {
			if ( event.getRepeatCount() > 0) {
				bResult = true;
			} else {
				// Bit 0 of the flags carries Alt; the key code is narrowed to a char for the
				// native call.
				final int iFlags = (event.isAltPressed() ? 1 : 0);
				queueEvent(new Runnable() {
					public void run() {
						NativeMethods.OnEventSafe( EventConstants.EVT_KEY_PRESS, -1, (char) iKeyCode, iFlags, 0);
					}
				});
				bResult = true;
			}
		}
		return bResult;
	}

	@Override
	public boolean onKeyUp(final int iKeyCode, CrossKeyEvent event) {
		boolean bResult = false;
		if (iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN || iKeyCode == KeyEvent.KEYCODE_VOLUME_UP)
			bResult = false;
		else {
			// Before native start-up, releases are left unhandled.
			if (NdkActivity.isNdkInitialized == false) {
				bResult = false;
			}
			else {
				if ( event.getRepeatCount() > 0) {
					bResult = true;
				} else {
					final int iFlags = (event.isAltPressed() ? 1 : 0);
					queueEvent(new Runnable() {
						public void run() {
							NativeMethods.OnEventSafe( EventConstants.EVT_KEY_RELEASE, -1, (char) iKeyCode, iFlags, 0);
						}
					});
					bResult = true;
				}
			}
		}
		return bResult;
	}

	/**
	 * While a video is playing, only the GL view is paused: audio, the suspend event and the
	 * sensors are left alone. When the view pauses without a video, FMOD audio is paused at once
	 * and the suspend event is queued for the GL thread.
	 */
	@Override
	public void onPause() {
		if ( ( NdkActivity.isNdkInitialized == true ) && ( !context.isVideoStarted ) ) {
			FModPlayer.setPaused(true);
			queueEvent(new Runnable() {
				public void run() {
					NativeMethods.OnEventSafe( EventConstants.EVT_APP_SUSPEND, -1, (char) 0, 0, 0);
				}
			});
			super.onPause();
			if (m_SensorManager != null)
				m_SensorManager.onPause();
		} else
			super.onPause();
	}

	@Override
	public void onResume() {
		// Resetting the state makes the next keyboard check resend the current state after resume.
		m_iKeyboardLastState = -1;
		super.onResume();
		// No resume event is sent while a video is flagged as started; NdkRenderer later sends
		// EVT_VIDEO_FINISHED instead.
		if ( ( NdkActivity.isNdkInitialized == true ) && ( !context.isVideoStarted ) ) {
			queueEvent(new Runnable() {
				public void run() {
					NativeMethods.OnEventSafe( EventConstants.EVT_APP_RESUME, -1, (char) 0, 0, 0);
				}
			});
			if (m_SensorManager != null)
				m_SensorManager.onResume();
		}
	}
	@Override
	public boolean onTrackballEvent(CrossMotionEvent event) {
		// Trackball events are consumed and dropped.
		return true;
	}

	@Override
	public boolean onTouchEvent(CrossMotionEvent event) {
	        if (NdkActivity.isNdkInitialized == false) {
	            return false;
	        }

	        final boolean bIsTouchPad = event.IsTouchPadEvent();
	        // Scaled x in the high 16 bits, scaled y in the low 16 bits
	        final int params = (0xffff0000 & (Math.round(event.getRawX()/NativeMethods.GetScaling()) << 16)) | (0xffff & Math.round(event.getRawY()/NativeMethods.GetScaling()));

	        // Only down, up and move are forwarded, as touch-pad or pen events with the pointer
	        // index and count. All other actions are still reported as handled.
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN: {
	                queueEvent(new Runnable() {
	                    public void run() {
		                    	if (bIsTouchPad)
		                    		NativeMethods.OnEventSafe (EventConstants.EVT_TOUCH_PAD_DOWN, event.getPointer(), (char) 0, params, event.getPointerCount());
		                    	else
		                    		NativeMethods.OnEventSafe (EventConstants.EVT_PEN_DOWN, event.getPointer(), (char) 0, params, event.getPointerCount());
	                    }
	                });
	            break;
	        }

	        case MotionEvent.ACTION_UP: {
                queueEvent(new Runnable() {
                    public void run() {
                    	if( bIsTouchPad)
                    		NativeMethods.OnEventSafe (EventConstants.EVT_TOUCH_PAD_UP, event.getPointer(), (char) 0, params, event.getPointerCount());
                    	else
                    		NativeMethods.OnEventSafe (EventConstants.EVT_PEN_UP, event.getPointer(), (char) 0, params, event.getPointerCount());
                    }
                });
	            break;
	        }

	        case MotionEvent.ACTION_MOVE: {
                queueEvent(new Runnable() {
                    public void run() {
                    	if( bIsTouchPad)
                    		NativeMethods.OnEventSafe (EventConstants.EVT_TOUCH_PAD_MOVE, event.getPointer(), (char) 0, params, event.getPointerCount());
                    	else
                    		NativeMethods.OnEventSafe (EventConstants.EVT_PEN_MOVE, event.getPointer(), (char) 0, params, event.getPointerCount());
                    }
                });
	            break;
	        }

	        default : {
	            break;
	        }
	        }
	        return true;	
	}

    /**
     * Static, so it is shared by every instance; the constructor sets it and InitNDK reads it.
     */
    public static NdkRenderer mRenderer;
    String _appName;
    String _dataFolderName;
	/**
	 * Stays null until InitNDK runs, which is why onPause and onResume check it.
	 */
	public SensorsManager m_SensorManager = null;
}
