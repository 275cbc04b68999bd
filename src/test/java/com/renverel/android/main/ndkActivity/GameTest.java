package com.renverel.android.main.ndkActivity;

import android.content.res.AssetManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import engine.Engine;

/**
 * Base of the tests that start the game: each starts with a fresh engine, as a new process does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	@Before
	public void newProcess() {
		NdkActivity.isNdkInitialized = false;
		WebActivity.m_bWorkingState = false;
		Engine.clear();
	}

	/** The engine's OnEvent calls with this event id. */
	static List<String> events(short eventId) {
		return Engine.calls("OnEvent " + eventId + " ");
	}

	/** A zip of these files: name, content (a String or bytes), name, content... */
	static byte[] zip(String folder, Object... files) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < files.length; i += 2) {
			zip.putNextEntry(new ZipEntry(folder + files[i]));
			zip.write(files[i + 1] instanceof String ? ((String) files[i + 1]).getBytes() : (byte[]) files[i + 1]);
		}
		zip.close();
		return bytes.toByteArray();
	}

	/** Puts these files (name, content, ...) in front of the app's assets. */
	static void assets(Object... files) throws Exception {
		File apk = File.createTempFile("assets", ".zip");
		Files.write(apk.toPath(), zip("assets/", files));
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
	}

	/** Runs the call and answers the status it passed to System.exit, or null if none. */
	static Integer exitStatus(Callable<?> call) throws Exception {
		System.setSecurityManager(new ExitTrap());
		try {
			call.call();
			return null;
		} catch (ExitException e) {
			return e.status;
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** Left uninstrumented: Robolectric's hooks would check permissions again, without end. */
	@DoNotInstrument
	private static class ExitTrap extends SecurityManager {
		public void checkPermission(java.security.Permission permission) {
		}

		public void checkExit(int status) {
			throw new ExitException(status);
		}
	}

	@DoNotInstrument
	private static class ExitException extends SecurityException {
		final int status;

		ExitException(int status) {
			this.status = status;
		}
	}
}
