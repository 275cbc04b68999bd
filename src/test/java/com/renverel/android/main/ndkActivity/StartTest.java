/*
 * Checks launch: the game is landscape and fullscreen, Init runs once with a path ending in the
 * external data folder and version "1.0", APP_START is sent once, device features are enabled
 * once, and the reported screen width matches the game. Frames render only on a landscape surface,
 * and re-creating the surface does not initialise the engine again.
 */
package com.renverel.android.main.ndkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import org.junit.Test;

import engine.Engine;

public class StartTest extends GameTest {

	@Test
	public void startInitsTheEngineOnceAndRendersOnlyOnALandscapeSurface() throws Exception {
		NdkActivity game = Start.launch();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(1, Engine.calls("Init").size());
		String init = Engine.calls("Init").get(0);
		assertTrue(init, init.endsWith("/Android/Data/com.renmelor.nfshotpursuit_sonyericsson 1.0"));
		assertEquals(1, events(EventConstants.EVT_APP_START).size());
		assertEquals(1, Engine.calls("EnableDeviceSpecificFeatures").size());
		assertEquals(game.getWidth(), NativeMethods.GetScreenWidth());

		// A 480x800 portrait surface renders nothing, while 800x480 renders every frame.
		Start.frames(game, 480, 800, 2);
		assertEquals(0, Engine.calls("Render").size());
		Start.frames(game, 800, 480, 2);
		assertEquals(2, Engine.calls("Render").size());

		// A later surface creation leaves the Init count at 1.
		game.mRenderer.onSurfaceCreated(null, null);
		assertEquals(1, Engine.calls("Init").size());
	}
}
