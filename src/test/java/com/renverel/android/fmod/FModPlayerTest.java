/*
 * Checks, with Robolectric, that FModPlayer keeps writing engine-filled buffers to an AudioTrack
 * and stops while paused. A shadow AudioTrack listener counts the writes and keeps a copy of the
 * last buffer written.
 */
package com.renverel.android.fmod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FModPlayerTest {

	/**
	 * Polls every 10 ms for up to 500 rounds, about five seconds, and then fails if the count has
	 * still not passed the mark.
	 */
	private static void awaitMoreThan(AtomicInteger writes, int count) throws InterruptedException {
		for (int i = 0; i < 500 && writes.get() <= count; i++)
			Thread.sleep(10);
		assertTrue(writes.get() > count);
	}

	@Test
	public void theTrackStreamsWhatTheEngineFillsUntilPaused() throws Exception {
		// The paused flag is static, so toggling it first sets it to running whatever an earlier
		// test left behind.
		FModPlayer.setPaused(true);
		FModPlayer.setPaused(false);

		final AtomicInteger writes = new AtomicInteger();
		final AtomicReference<byte[]> written = new AtomicReference<byte[]>();
		// With the minimum buffer set to 256, each write is expected to carry exactly 256 bytes.
		ShadowAudioTrack.setMinBufferSize(256);
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				written.set(data.clone());
				writes.incrementAndGet();
			}
		});
		assertEquals(0, writes.get());
		// The test expects every byte of the written buffer to equal the last argument, 7.
		new FModPlayer().initAudioTrack(44100, AudioFormat.ENCODING_PCM_16BIT, 16, 7);
		awaitMoreThan(writes, 0);
		byte[] expected = new byte[256];
		Arrays.fill(expected, (byte) 7);
		assertArrayEquals(expected, written.get());

		FModPlayer.setPaused(true);
		int paused = writes.get();
		// Writes that stay unchanged over 50 ms show that the pause holds.
		Thread.sleep(50);
		assertEquals(paused, writes.get());
		FModPlayer.setPaused(false);
		awaitMoreThan(writes, paused);
		// Leaves the player paused so that it stops writing once the test ends.
		FModPlayer.setPaused(true);
	}
}
