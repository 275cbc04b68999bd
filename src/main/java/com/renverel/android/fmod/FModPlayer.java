/*
 * Streams audio made by native code to an AudioTrack. initAudioTrack stops any earlier worker
 * thread and track, then builds a stereo streaming track and starts one worker thread. That thread
 * loops: the native audioCallback fills a shared byte buffer, and the thread writes the buffer to
 * the track. setPaused stops the worker and flushes the track on pause, and starts a new worker on
 * resume. The track, worker, pause flag and buffer are static, so all instances share one stream.
 */
package com.renverel.android.fmod;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;

public class FModPlayer {
    /**
     * Length the last track was built with. Zero means no track has started yet, and then resume
     * does nothing.
     */
    private static int mPreviousBufferLen = 0;
    private static int mLastUserData = 0;
    /**
     * Allocated once, on the first thread start, with the length then held in mPreviousBufferLen.
     * Every later worker reuses it.
     */
    private static byte[] mAudioBuffer = null;

    public static native void audioCallback(byte[] audioBuffer, int userData);

    private static void pause() {
        if (mThread != null && !isPaused){
            mPlayer.pause();
            isPaused = true;
            stopAudioThread();
            mPlayer.flush();
            // The worker has already been joined, so nothing writes to the buffer while it is
            // filled.
            Arrays.fill(mAudioBuffer, (byte) 127);
        }
    }

    private void playerRelease() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    private static void resume() {
        if (isPaused && mPreviousBufferLen != 0) {
            if (mThread == null)
                startNewAudioThread(mLastUserData);
            mPlayer.play();
            isPaused = false;
        }
    }

    public static void setPaused(boolean state) {
        Log.v("togglePause", String.valueOf(isPaused));
        if (!state) resume();
        else pause();
        // Set after the call, so the flag matches the request even when pause or resume returned
        // early.
        isPaused = state;
    }

    private void startAudioTrack(int sampleRate, int audioFormat, int bufferLen) {
        int minBufferLen = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_STEREO, audioFormat);

        // Example: a request of 2048 bytes with a minimum of 4096 builds the track with 4096, and
        // 4096 is stored in mPreviousBufferLen.
        if (minBufferLen > bufferLen) {
            System.err.println("FMOD Audio buffer length mismatch: " + bufferLen + ", when " + minBufferLen + " is minimum.");
            bufferLen = minBufferLen;
        }

        mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, audioFormat, bufferLen, AudioTrack.MODE_STREAM);
        mPlayer.play();

        mPreviousBufferLen = bufferLen;

        startNewAudioThread(mLastUserData);
    }

    private static void startNewAudioThread(int userData) {
        if (mAudioBuffer == null) {
            mAudioBuffer = new byte[mPreviousBufferLen];
        }
        mThread = new AudioThread(mAudioBuffer, userData);
        mThread.setRunning(true);
        mThread.setPriority(Thread.MAX_PRIORITY);
        mThread.start();
    }

    private static void stopAudioThread() {
        if (mThread != null) {
            // The loop stops only after its current callback and write finish, so join waits for
            // at most one more pass.
            mThread.setRunning(false);
            try {
                mThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mThread = null;
        }
    }

    private void stopAudioTrack() {
        stopAudioThread();
        playerRelease();
    }

    /**
     * Synchronized so two re-initializations cannot interleave their stop and start. The old
     * thread is joined and the old track released before a new track is made.
     */
    synchronized void initAudioTrack(int sampleRate, int audioFormat, int bufferLen, int userData) {
        FModPlayer.mLastUserData = userData;
        stopAudioTrack();
        startAudioTrack(sampleRate, audioFormat, bufferLen);
    }

    private static class AudioThread extends Thread {
        private volatile boolean mIsRunning = false;
        private final byte[] audioBuffer;
        private final int userData;

        public AudioThread(byte[] audioBuffer, int userData) {
            this.audioBuffer = audioBuffer;
            this.userData = userData;
        }

        @Override
        public void run() {
            while (mIsRunning) {
                audioCallback(audioBuffer, userData);
                // In streaming mode, write blocks until the track takes the bytes. This paces the
                // loop to the playback rate.
                mPlayer.write(audioBuffer, 0, audioBuffer.length);
            }
        }

        public void setRunning(boolean flag) {
            mIsRunning = flag;
        }
    }

    private static AudioTrack mPlayer = null;
    private static AudioThread mThread = null;
    private static boolean isPaused = false;
}
