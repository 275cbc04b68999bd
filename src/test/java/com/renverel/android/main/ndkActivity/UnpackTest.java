/*
 * Checks that the zip named by AdditionalResources is unpacked into the app's external data folder
 * before the engine starts. The ResourcesUnpacked preference stops a later process from unpacking
 * again. A required licence check keeps the engine from starting even after unpacking. An entry
 * that points outside the folder shows the error dialog and keeps the engine from starting.
 */
package com.renverel.android.main.ndkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Environment;

import com.ea.nfshp.GameActivity;
import com.renverel.android.tools.LicenseValidator;
import com.renverel.android.tools.ZipInstaller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import engine.Engine;

public class UnpackTest extends GameTest {

	private static File installed(String name) {
		// This is the app's data folder under external storage, which is where entries are
		// unpacked.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.renmelor.nfshotpursuit_sonyericsson/" + name);
	}

	@Test
	public void resourcesAreUnpackedOnceAndTheEngineStartsAfter() throws Exception {
		// Bundles extra.zip, holding maps/a.txt with the text "track", and names it in
		// build.config.
		assets("build.config", "AdditionalResources=extra.zip\n", "extra.zip", zip("", "maps/a.txt", "track"));
		NdkActivity game = Start.launch();
		assertEquals("track", new String(Files.readAllBytes(installed("maps/a.txt").toPath())));
		assertTrue(game.getSharedPreferences("GamePrefsFile", 0).getBoolean("ResourcesUnpacked", false));
		assertEquals(1, Engine.calls("Init").size());

		installed("maps/a.txt").delete();
		newProcess();
		Start.launch();
		// The deleted file is not restored, because the preference survives newProcess and the
		// unpack is skipped. The Init count covers only the new process.
		assertFalse(installed("maps/a.txt").exists());
		assertEquals(1, Engine.calls("Init").size());
	}

	@Test
	public void anUnpackEndingBeforeTheLicenceAnswersLeavesTheEngineWaiting() throws Exception {
		assets("build.config", "AdditionalResources=extra.zip\n", "extra.zip", zip("", "maps/a.txt", "track"));
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
		final NdkActivity game = controller.get();
		// The validator is set before setup so that the activity sees a licence check as required
		// during start.
		game.m_License = new LicenseValidator() {
			public boolean IsLicenseCheckRequired() {
				return true;
			}
		};
		controller.setup();
		Start.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !game.m_bWaitingForInstallFinish;
			}
		});
		assertTrue(installed("maps/a.txt").exists());
		// Unpacking has finished, but with the licence unanswered no GL view exists and the engine
		// has not initialised.
		assertEquals(null, game.mGLView);
		assertEquals(0, Engine.calls("Init").size());
	}

	@Test
	public void anEntryOutsideTheTargetShowsTheErrorAndTheEngineWaits() throws Exception {
		// The entry "../x" would resolve to a file above the target folder.
		assets("build.config", "AdditionalResources=extra.zip\n", "extra.zip", zip("", "../x", "evil"));
		Start.launch();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(ZipInstaller.ERROR_UNPACKING_TITLE, shadowOf(dialog).getTitle().toString());
		assertEquals(ZipInstaller.ERROR_UNPACKING_TEXT, shadowOf(dialog).getMessage().toString());
		// Nothing is written outside the folder.
		assertFalse(installed("../x").exists());
		assertEquals(0, Engine.calls("Init").size());
	}
}
