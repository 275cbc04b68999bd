package com.renverel.android.main.ndkActivity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ea.nfshp.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import engine.Engine;

/**
 * Stand-in for the device that hosts the game: launches GameActivity under Robolectric and plays
 * the GL thread's part, which Robolectric's GLSurfaceView never does (a surface for each GL view
 * the activity sets, then a landscape size and frames). Run alone: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Launches the game as the launcher does and creates the surface of each GL view it sets. */
	public static NdkActivity launch() throws Exception {
		final NdkActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		while (true) {
			final Object view = activity.mGLView;
			activity.mRenderer.onSurfaceCreated(null, null);
			// The download stage swaps in a new GL view when it ends; that view gets its own surface.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return activity.mGLView != view || (activity.m_ADC == null && !activity.m_bWaitingForInstallFinish);
				}
			});
			if (activity.mGLView == view)
				return activity;
		}
	}

	/** Gives the current GL view a surface of this size and draws frames on it. */
	public static void frames(NdkActivity activity, int width, int height, int count) {
		activity.mRenderer.onSurfaceChanged(null, width, height);
		for (int i = 0; i < count; i++)
			activity.mRenderer.onDrawFrame(null);
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(10);
		}
	}

	@Test
	public void start() throws Exception {
		Engine.clear();
		NdkActivity activity = launch();
		frames(activity, 800, 480, 3);
		for (String call : Engine.calls)
			System.out.println("engine: " + call);
	}
}
