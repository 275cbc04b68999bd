package engine;

import com.renverel.android.fmod.FModPlayer;
import com.renverel.android.main.ndkActivity.NativeMethods;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's native engine (libnfshp, libaudio_init, libSDL_net), which this project
 * does not hold: a Robolectric shadow of NativeMethods' native methods that records each call that
 * reaches the engine, one line a call, and takes every event.
 */
@Implements(NativeMethods.class)
public class Engine {
	public static final List<String> calls = new ArrayList<String>();

	static synchronized void record(String call) {
		calls.add(call);
	}

	/** The recorded calls that start with the given words. */
	public static synchronized List<String> calls(String prefix) {
		List<String> found = new ArrayList<String>();
		for (String call : calls)
			if (call.startsWith(prefix))
				found.add(call);
		return found;
	}

	public static synchronized void clear() {
		calls.clear();
	}

	@Implementation
	protected static void Init(String apkFilePath, String dataFolderName, String versionName, Object renderer) {
		record("Init " + apkFilePath + " " + dataFolderName + " " + versionName);
	}

	@Implementation
	protected static boolean OnEvent(short eventId, int param1, char param2, int dX, int dY) {
		record("OnEvent " + eventId + " " + param1 + " " + (int) param2 + " " + dX + " " + dY);
		return true;
	}

	@Implementation
	protected static void EnableDeviceSpecificFeatures(String device, String model) {
		record("EnableDeviceSpecificFeatures " + device + " " + model);
	}

	@Implementation
	protected static void ReleaseApp() {
		record("ReleaseApp");
	}

	@Implementation
	protected static void Render() {
		record("Render");
	}

	@Implementation
	protected static void Resize(int width, int height, int bForce) {
		record("Resize " + width + " " + height + " " + bForce);
	}

	/** The engine's sound: it fills each buffer with the user data's low byte. */
	@Implements(FModPlayer.class)
	public static class Audio {
		@Implementation
		protected static void audioCallback(byte[] audioBuffer, int userData) {
			Arrays.fill(audioBuffer, (byte) userData);
		}
	}
}
