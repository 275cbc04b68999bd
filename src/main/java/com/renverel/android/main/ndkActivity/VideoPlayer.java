/*
 * Plays one video file full screen in its own activity and reports the end through the static
 * videoCallback. Gaining window focus reads the "vpath" extra and builds a surface. Once that
 * surface exists, a MediaPlayer is prepared asynchronously, and playback starts only after both
 * the prepared and the size-changed callbacks have fired, in either order. Completion, a player
 * error, a failed setup, a touch after the first 9000 ms, or leaving the activity all end in
 * stopVideo. stopVideo releases the player, notifies the callback and finishes the activity.
 */
package com.renverel.android.main.ndkActivity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.FileDescriptor;
import java.io.FileInputStream;

public class VideoPlayer extends Activity implements SurfaceHolder.Callback {

	/**
	 * Set by NdkRenderer before the activity starts; stopVideo clears it after use.
	 */
	static VideoCallback videoCallback;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	public void onDestroy() {
		super.onDestroy();
		
	}
	
    @Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {
    	// Back and volume keys return false, so they are not consumed here. Every other key
    	// returns true and is marked as handled.
    	if( iKeyCode == KeyEvent.KEYCODE_BACK ) {
    		return false;
    	} else if (iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN || iKeyCode == KeyEvent.KEYCODE_VOLUME_UP) {
    		return false;
    	} else {
    		return true;
    	}
	}

	/**
	 * Leaving the activity ends the video and reports it as finished.
	 */
	protected void onPause() {
	    super.onPause();
	    stopVideo();
	    finish();
	}

    protected void onResume() {
 	    super.onResume();
 	    resumeVideo();
	}

	private static final String TAG = "Lcom/renverel/android/tools/ADCWrapper;";

	private FrameLayout videoView = null;
	SurfaceView videoViewSurface = null;
	SurfaceHolder videoViewHolder = null;
	
	// Media Player
	MediaPlayer videoPlayer = null;

	// Video Information
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	private boolean isVideoReady = false;
	private boolean isVideoSizeKnown = false;
	private String videoPath = null;
	/**
	 * Measured in milliseconds, because it is compared with MediaPlayer.getCurrentPosition.
	 */
	private static final int UNSKIPABLE_VIDEO_PORTION = 9000;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus == true) {
			// The focus-gain path is what starts playback; onCreate sets up no view.
			videoPath = getIntent().getStringExtra("vpath");
			prepareAndStartVideo(videoPath);
		}
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		// Touches skip the video only past the first 9 seconds. For example, 9500 ms stops it,
		// while 5000 ms, or 0 before a player exists, does nothing.
		int currentPosition = videoPlayer != null ? videoPlayer.getCurrentPosition() : 0;
		if (currentPosition > UNSKIPABLE_VIDEO_PORTION) {
			stopVideo();
		}
		return false;
	}
	
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.v("VideoPlayer", "videoSurfaceCreated()");
		playVideo();
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {}

	// Methods
	public void prepareAndStartVideo(String videoPath) {
		this.videoPath = videoPath;
		// The frame, surface and holder are built once and reused when focus returns. Registering
		// this activity as the callback makes surfaceCreated start playback.
		if (this.videoView == null || this.videoViewSurface == null || this.videoViewHolder == null) {
			this.videoView = new FrameLayout(this);
			this.videoViewSurface = new VideoSurfaceView(this);
			this.videoView.addView(this.videoViewSurface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER_HORIZONTAL));
			this.videoViewHolder = this.videoViewSurface.getHolder();
			this.videoViewHolder.addCallback(this);
			this.videoViewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		this.videoView.setKeepScreenOn(true);
		this.setContentView(this.videoView);
	}
	
	public void pauseVideo() {
		if (videoPlayer != null) {
			Log.v("VideoPlayer", "pauseVideo");
			videoPlayer.pause();
		}
	}
	
	public void resumeVideo() {
		if (videoPlayer != null && videoPlayer.isPlaying() == true && 
			isVideoReady == true && isVideoSizeKnown == true) {
			Log.v("VideoPlayer", "resumeVideo");
			videoPlayer.start();
		}
	}
	
	public void stopVideo() {
		Log.v("VideoPlayer", "stopVideo()");
		this.cleanUpVideo();
		this.releaseMediaPlayer();
		// The callback is cleared after notifying, so later stops do not report the end again.
		if (VideoPlayer.videoCallback != null) {
			VideoPlayer.videoCallback.onVideoFinished();
			VideoPlayer.videoCallback = null;
		}		
		finish();		
	}
	
	/**
	 * Resetting both readiness flags makes startVideo wait for fresh prepared and size events.
	 */
	private void cleanUpVideo() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		isVideoReady = false;
		isVideoSizeKnown = false;
	}

	private void releaseMediaPlayer() {
		if (videoPlayer != null) {
			videoPlayer.release();
			videoPlayer = null;
		}
	}	
	
	private void playVideo() {
		// Without a path nothing is played, and nothing is reported.
		if (this.videoPath != null) {
			this.cleanUpVideo();
			try {
				// A new surface (after focus returns) plays the video anew on a new player.
				this.releaseMediaPlayer();
				this.videoPlayer = new MediaPlayer();
				this.videoPath = this.videoPath.replace("file:///", "/");
				FileInputStream in = new FileInputStream(this.videoPath);
				try {
					FileDescriptor fd = in.getFD();
					this.videoPlayer.setDataSource(fd);
				} finally {
					// The stream is closed once setDataSource returns, and also when it throws.
					in.close();
				}
				this.videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Returning false leaves the error unhandled by this listener after
						// stopVideo has run.
						VideoPlayer.this.stopVideo();
						return false;
					}
				});
				this.videoPlayer.setDisplay(this.videoViewHolder);
				this.videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						VideoPlayer.this.stopVideo();
					}
				});
				this.videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						Log.v("VideoPlayer", "prepareAndStartVideo()::OnPrepared");
						VideoPlayer.this.isVideoReady = true;
						// Whichever of the two callbacks arrives second starts playback.
						if (VideoPlayer.this.isVideoReady && VideoPlayer.this.isVideoSizeKnown) {
							VideoPlayer.this.startVideo();
						}
					}
				});
				this.videoPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
					@Override
					public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
						Log.v("VideoPlayer", "prepareAndStartVideo()::OnVideoSizeChanged(" + width + "," + height + ")");
						VideoPlayer.this.isVideoSizeKnown = true;
						VideoPlayer.this.mVideoWidth = width;
						VideoPlayer.this.mVideoHeight = height;
						if (VideoPlayer.this.isVideoReady && VideoPlayer.this.isVideoSizeKnown) {
							VideoPlayer.this.startVideo();
						}
					}
				});
				this.videoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// prepareAsync returns at once; the prepared and size callbacks drive the rest.
				this.videoPlayer.prepareAsync();
			}
			catch (Throwable e) {
				e.printStackTrace();
				// A video that can't be played ends at once, as a failed one does.
				stopVideo();
			}
		}
	}
		
	private void startVideo() {
		if (this.videoPlayer != null) {
			try {
				Log.v("VideoPlayer", "startVideo()");
				// The surface buffer is fixed to the video's own size before playback starts.
				this.videoViewHolder.setFixedSize(this.mVideoWidth, this.mVideoHeight);
				this.videoPlayer.start();
			}
			catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private class VideoSurfaceView extends SurfaceView {
		
		public VideoSurfaceView(Context context) {
			super(context);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Sizes are forced to landscape by swapping when the width is smaller than the height.
			int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
	        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
	        // Always measure in landscape orientation
	        if (width < height) {
	            width = height;
	            height = getDefaultSize(mVideoWidth, widthMeasureSpec);
	        }
	        if (mVideoWidth > 0 && mVideoHeight > 0) {
	            // Keep the video's aspect ratio
	           if ( mVideoWidth * height  > width * mVideoHeight ) {
	               height = width * mVideoHeight / mVideoWidth;
	           } else if ( mVideoWidth * height  < width * mVideoHeight ) {
	               width = height * mVideoWidth / mVideoHeight;
	           }
	        }
	        setMeasuredDimension(width, height);
		}
	}
	
	interface VideoCallback {
		void onVideoFinished();
	}

}
