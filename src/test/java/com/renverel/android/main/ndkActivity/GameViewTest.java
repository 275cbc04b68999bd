/*
 * Drives a launched game's GL view and activity and checks what reaches the engine: keys and
 * touches, suspend, resume and stop, keyboard visibility, the frame rendering gates and
 * accelerometer readings. Engine calls are recorded as strings such as "OnEvent 5 -1 29 1 0". Many
 * of them are delivered on the GL thread, so the helpers wait either for the events or for the GL
 * queue to drain.
 */
package com.renverel.android.main.ndkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.renverel.android.main.crossActivity.CrossMotionEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import engine.Engine;

public class GameViewTest extends GameTest {

	/** Waits for the GL thread to hand this many events of the id to the engine. */
	private static void awaitEvents(final short eventId, final int count) throws Exception {
		// waitFor polls until enough events have arrived. The exact check afterwards then fails if
		// more than the expected number came.
		Start.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return events(eventId).size() >= count;
			}
		});
		assertEquals(count, events(eventId).size());
	}

	/** Waits until the GL thread has run what was queued before. */
	private static void awaitGLThread(NdkActivity game) throws Exception {
		// queueEvent runs tasks in order, so once this latch counts down, everything queued
		// earlier has run. The wait is capped at five seconds.
		final CountDownLatch ran = new CountDownLatch(1);
		game.mGLView.queueEvent(new Runnable() {
			public void run() {
				ran.countDown();
			}
		});
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void keysAndTouchesReachTheEngine() throws Exception {
		NdkActivity game = Start.launch();
		GLSurfaceView view = game.mGLView;
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_ALT_ON)));
		// This key-down has repeat count 1. The test expects these two key-downs to yield one
		// press event, so a repeat is consumed without adding a press.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 1)));
		// The volume key is not consumed, so the system can handle it.
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		awaitEvents(EventConstants.EVT_KEY_PRESS, 1);
		// 29 is the value of KeyEvent.KEYCODE_A.
		assertEquals("OnEvent 5 -1 29 1 0", events(EventConstants.EVT_KEY_PRESS).get(0));
		awaitEvents(EventConstants.EVT_KEY_RELEASE, 1);
		assertEquals("OnEvent 6 -1 29 0 0", events(EventConstants.EVT_KEY_RELEASE).get(0));

		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 200, 0);
		assertTrue(view.onTouchEvent(touch));
		awaitEvents(EventConstants.EVT_PEN_MOVE, 1);
		// The position is packed with x in the high 16 bits and y in the low 16 bits: 300 << 16 |
		// 200 = 19661000.
		assertEquals("OnEvent 9 0 0 " + (300 << 16 | 200) + " 1", events(EventConstants.EVT_PEN_MOVE).get(0));
		// With a touch pad source, the same move becomes EVT_TOUCH_PAD_MOVE instead of a pen move.
		touch.setSource(InputDevice.SOURCE_TOUCHPAD);
		view.onTouchEvent(touch);
		awaitEvents(EventConstants.EVT_TOUCH_PAD_MOVE, 1);
		assertTrue(view.onTrackballEvent(touch));

		// With the engine flagged as not initialised, the view refuses both touches and keys.
		NdkActivity.isNdkInitialized = false;
		assertFalse(((NdkGLSurfaceView) view).onTouchEvent(new CrossMotionEvent(MotionEvent.ACTION_DOWN, 0, 1, 1, 1, false)));
		assertFalse(view.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void pauseSuspendsResumeResumesAndDestroyStops() throws Exception {
		NdkActivity game = Start.launch();
		game.onPause();
		awaitEvents(EventConstants.EVT_APP_SUSPEND, 1);
		game.onResume();
		awaitEvents(EventConstants.EVT_APP_RESUME, 1);
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, game.mGLView.getRenderMode());

		// While a video is flagged as started, pause and resume must send nothing. The 100 ms
		// sleep gives the GL thread time to prove it.
		game.isVideoStarted = true;
		game.onPause();
		game.onResume();
		Thread.sleep(100);
		assertEquals(1, events(EventConstants.EVT_APP_SUSPEND).size());
		assertEquals(1, events(EventConstants.EVT_APP_RESUME).size());

		// onDestroy ends the process with System.exit(0), which is trapped here, after stopping
		// the app and releasing the engine once.
		assertEquals(Integer.valueOf(0), exitStatus(new Callable<Object>() {
			public Object call() {
				game.onDestroy();
				return null;
			}
		}));
		assertEquals(1, events(EventConstants.EVT_APP_STOP).size());
		assertEquals(1, Engine.calls("ReleaseApp").size());
	}

	@Test
	public void keyboardStateIsSentOnChangeAndTheLearnedMeaningIsKept() throws Exception {
		NdkActivity game = Start.launch();
		Configuration conf = game.getResources().getConfiguration();
		conf.navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
		conf.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		final CountDownLatch held = new CountDownLatch(1);
		// Blocks the GL thread so that the configuration changes below can only be queued, not
		// delivered.
		game.mGLView.queueEvent(new Runnable() {
			public void run() {
				try {
					held.await();
				} catch (InterruptedException e) {
				}
			}
		});
		game.onConfigurationChanged(conf);
		// A second identical configuration is expected not to send a second open event.
		game.onConfigurationChanged(conf);
		// The engine hears of it on the GL thread alone.
		int sentBeforeTheGLThreadRan = events(EventConstants.EVT_KEYBOARD_OPEN).size();
		held.countDown();
		// No event was sent before the blocked GL thread ran, which shows delivery happens only on
		// that thread.
		assertEquals(0, sentBeforeTheGLThreadRan);
		awaitGLThread(game);
		assertEquals(1, events(EventConstants.EVT_KEYBOARD_OPEN).size());

		conf.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
		game.onConfigurationChanged(conf);
		awaitGLThread(game);
		assertEquals(1, events(EventConstants.EVT_KEYBOARD_OPEN).size());
		// Opening the hard keyboard while navigation is visible sends no new open event and stores
		// 0 under this preference key.
		assertEquals(0, game.getSharedPreferences("GamePrefsFile", 0).getInt("m_i21CombinationMeaning", -1));
		conf.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
		game.onConfigurationChanged(conf);
		// By this point two hide events have been sent in total.
		awaitEvents(EventConstants.EVT_KEYBOARD_HIDE, 2);

		newProcess();
		conf.navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
		conf.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
		Start.launch();
		// In a fresh process, the configuration that first produced an open event now yields a
		// hide event at start, because the stored preference survives newProcess.
		assertEquals(1, events(EventConstants.EVT_KEYBOARD_HIDE).size());
	}

	@Test
	public void framesRenderOnlyWithNothingPendingAndAFinishedVideoIsReportedOnce() throws Exception {
		final NdkActivity game = Start.launch();
		// While an install is pending, frames resize the view ("Resize 1280 720 0") but render
		// nothing.
		game.m_bWaitingForInstallFinish = true;
		Start.frames(game, 1280, 720, 1);
		assertEquals(0, Engine.calls("Render").size());
		assertEquals("Resize 1280 720 0", Engine.calls("Resize").get(0));
		game.m_bWaitingForInstallFinish = false;
		game.onVideoFinished();
		// isVideoFinished is set asynchronously, so the test waits for it before drawing frames.
		Start.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return game.isVideoFinished;
			}
		});
		Start.frames(game, 1280, 720, 2);
		assertEquals(2, Engine.calls("Render").size());
		// Two frames render and the video end is reported once, not once per frame.
		assertEquals(1, events(EventConstants.EVT_VIDEO_FINISHED).size());
	}

	@Test
	public void tiltReachesTheEngineWhileTheGameRuns() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before launch so that the game finds a default sensor to
		// listen to.
		shadowOf(sensors).addSensor(accelerometer);
		NdkActivity game = Start.launch();
		SensorEvent reading = SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, -1.25f, 9.81f}).build();
		shadowOf(sensors).sendSensorEventToListeners(reading);
		// 0.5, -1.25 and 9.81 arrive scaled by 1000 and rounded.
		assertEquals("OnEvent 16 500 0 -1250 9810", events(EventConstants.EVT_ACCELEROMETER).get(0));
		game.mGLView.onPause();
		shadowOf(sensors).sendSensorEventToListeners(reading);
		// Pausing the GL view stops the readings, since the count stays at 1. Resuming the view
		// restores them.
		assertEquals(1, events(EventConstants.EVT_ACCELEROMETER).size());
		game.mGLView.onResume();
		shadowOf(sensors).sendSensorEventToListeners(reading);
		assertEquals(2, events(EventConstants.EVT_ACCELEROMETER).size());
	}
}
