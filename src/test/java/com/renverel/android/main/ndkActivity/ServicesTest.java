/*
 * Checks the services the game offers beyond rendering, under Robolectric: the in-app web page,
 * video playback with its skip and error rules, and queries about the device and the build. A
 * custom WebView shadow records which thread loads the page. The open and play helpers take a
 * video from the engine's request to running playback, and awaitVideoFinished checks that each end
 * is reported to the engine once.
 */
package com.renverel.android.main.ndkActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.renmelor.nfshotpursuit_sonyericsson.R;
import com.renverel.android.main.crossActivity.CrossActivity;
import com.renverel.android.tools.AndroidTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

public class ServicesTest extends GameTest {

	/** Records the thread that loads a page: a device's web view takes only its own thread. */
	@Implements(WebView.class)
	public static class LoadingWebView extends ShadowWebView {
		/**
		 * This is static so that the test can read it after the page's setup has run.
		 */
		static Thread loader;

		@Implementation
		protected void loadUrl(String url) {
			loader = Thread.currentThread();
			super.loadUrl(url);
		}
	}

	@Test
	@Config(shadows = LoadingWebView.class)
	public void aWebPageOpensLoadsAndClosesAndReopensOnResume() throws Exception {
		NdkActivity game = Start.launch();
		AndroidTools.OpenURL("http://localhost/news");
		// Opening a page switches the GL view to render only when dirty, and then starts
		// WebActivity.
		assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, game.mGLView.getRenderMode());
		Intent intent = shadowOf(game).getNextStartedActivity();
		final WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		final WebView web = page.findViewById(R.id.mainWebView);
		// The page is expected to be loaded on the main looper's thread.
		assertEquals(Looper.getMainLooper().getThread(), LoadingWebView.loader);
		assertEquals("http://localhost/news", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
		// The progress update reaches the bar only after the main looper runs what was posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, ((ProgressBar) page.findViewById(R.id.progressBarWeb)).getProgress());

		game.onResume();
		// While the page is still working, resuming the game starts the page again.
		assertEquals(WebActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.imageBack).performClick();
		assertTrue(page.isFinishing());
		assertFalse(WebActivity.m_bWorkingState);
		WebActivity other = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		// The delete key closes the page just as the back image does.
		assertTrue(other.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
		assertTrue(other.isFinishing());
		game.onResume();
		// After the page has closed and cleared its working state, resuming the game starts
		// nothing.
		assertEquals(null, shadowOf(game).getNextStartedActivity());
	}

	/** Starts the video as the engine does, up to the player's surface. */
	private static VideoPlayer open(NdkActivity game, String path) {
		game.mRenderer.prepareAndPlayVideo(path);
		assertTrue(game.isVideoStarted);
		// prepareAndPlayVideo marks the video as started and starts VideoPlayer with the intent
		// that the game recorded.
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, shadowOf(game).getNextStartedActivity()).setup().get();
		player.onWindowFocusChanged(true);
		player.surfaceCreated(player.videoViewHolder);
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	/** Opens the video and plays the decoder's part up to playback. */
	private static VideoPlayer play(NdkActivity game, String path) throws Exception {
		VideoPlayer player = open(game, path);
		Field sizeListener = MediaPlayer.class.getDeclaredField("mOnVideoSizeChangedListener");
		sizeListener.setAccessible(true);
		((MediaPlayer.OnVideoSizeChangedListener) sizeListener.get(player.videoPlayer)).onVideoSizeChanged(player.videoPlayer, 640, 360);
		assertTrue(shadowOf(player.videoPlayer).isReallyPlaying());
		return player;
	}

	private static void awaitVideoFinished(final NdkActivity game, int count) throws Exception {
		Start.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return game.isVideoFinished;
			}
		});
		// Frames of 800x480 are landscape, so they render and deliver the finished event.
		// isVideoStarted is then expected to be cleared.
		Start.frames(game, 800, 480, 2);
		assertEquals(count, events(EventConstants.EVT_VIDEO_FINISHED).size());
		assertFalse(game.isVideoStarted);
	}

	@Test
	public void aVideoPlaysAndIsSkippedOnlyAfterNineSecondsAndAnErrorOrAMissingFileEndsTheNext() throws Exception {
		NdkActivity game = Start.launch();
		File file = File.createTempFile("intro", ".mp4");
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every source reports a 30000 ms length.
				return new ShadowMediaPlayer.MediaInfo(30000, 0);
			}
		});
		VideoPlayer player = play(game, "file://" + file.getPath());
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		player.onTouchEvent(touch);
		// A touch after 5 seconds does not skip. A touch after 10 seconds does, so the threshold
		// lies between those two times.
		assertFalse(player.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		player.onTouchEvent(touch);
		assertTrue(player.isFinishing());
		awaitVideoFinished(game, 1);

		player = play(game, file.getPath());
		MediaPlayer replaced = player.videoPlayer;
		player.onWindowFocusChanged(true);
		player.surfaceCreated(player.videoViewHolder);
		// Gaining focus and a surface again replaces the player and releases the old one, which
		// leaves it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(replaced).getState());
		// A playback error ends the video.
		shadowOf(player.videoPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(player.isFinishing());
		awaitVideoFinished(game, 2);

		// A missing file finishes the player straight away. Each of the three endings raises the
		// reported count by one.
		player = open(game, file.getPath() + ".missing");
		assertTrue(player.isFinishing());
		awaitVideoFinished(game, 3);
	}

	@Test
	public void deviceServicesAnswerFromTheDeviceAndTheBuild() throws Exception {
		NdkActivity game = Start.launch();
		AndroidTools tools = game.tools;
		assertEquals("false", tools.GetBuildConfigurationValue("Multiplayer"));
		// An unknown key answers an empty string.
		assertEquals("", tools.GetBuildConfigurationValue("NoSuchKey"));
		assertEquals("1.0", tools.getVersionName());
		assertTrue(new File(tools.getDocumentPath()).isDirectory());
		assertTrue(tools.getExternalStorageDir().endsWith("/Android/data/com.renmelor.nfshotpursuit_sonyericsson"));
		assertTrue(new File(CrossActivity.getTexturesDataDirectory()).isDirectory());

		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		// With no DHCP information set, the net mask is 0.
		assertEquals(0, AndroidTools.GetNetMask());
		AndroidTools.AcquireBroadcastLock();
		AndroidTools.AcquireBroadcastLock();
		// Two acquires hold one lock, and a single release frees it.
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		AndroidTools.ReleaseBroadcastLock();
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.netmask = 0x00ffffff;
		shadowOf(wifi).setDhcpInfo(dhcp);
		assertEquals(0x00ffffff, AndroidTools.GetNetMask());
		shadowOf(wifi.getConnectionInfo()).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 7}));
		assertEquals(0x0700000a, AndroidTools.GetSelfIPAddress());

		NativeMethods.setResolution(800, 480, 1.5f);
		// 800 / 1.5 = 533.3, which is truncated to 533, and 480 / 1.5 = 320.
		assertEquals(533, NativeMethods.GetScreenWidth());
		assertEquals(320, NativeMethods.GetScreenHeight());
		NativeMethods.Exit();
		// The engine's exit request finishes the activity.
		assertTrue(game.isFinishing());
	}
}
