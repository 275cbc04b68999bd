/*
 * Runs on the GL thread for NdkActivity. When the surface is created it either starts the download
 * activity or starts the native side, and each frame it checks the keyboard, renders natively and
 * reports a video that has ended. Videos play in a separate VideoPlayer activity. The activity's
 * isVideoStarted and isVideoFinished flags carry the start and end of a video back to this thread.
 */
package com.renverel.android.main.ndkActivity;

import android.content.Intent;
import android.view.ViewParent;

import com.renverel.android.main.crossActivity.CrossRenderer;

import javax.microedition.khronos.opengles.GL10;

class NdkRenderer extends CrossRenderer {
	NdkActivity context;
	public NdkRenderer(NdkActivity context, String appName, String dataFolderName, String versionName) {
		_versionName = versionName;
		this.context = context;
	}
	String _versionName;
	private boolean mbLandscapeMode = false;
	public void onDrawFrame(GL10 gl) {
		// Nothing is drawn until onSurfaceChanged has seen a surface at least as wide as it is
		// tall.
		if (mbLandscapeMode == false)
			return;
		// While the download component is alive, before native start-up, or while an install is
		// pending, the thread only sleeps 100 ms per frame.
		if (context.m_ADC != null && context.m_ADC.IsAlive() || !NdkActivity.isNdkInitialized || context.m_bWaitingForInstallFinish) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			try {
				((NdkGLSurfaceView)context.mGLView).CheckTheKeyboardStatus();
				NativeMethods.Render();
		    } catch (Throwable e) {
		        System.err.println("Tick failed.");
		        e.printStackTrace();
		    }
			// When a video has ended, both flags are cleared and EVT_VIDEO_FINISHED is sent from
			// this thread, once per video.
			if (context.isVideoFinished == true) {
				context.isVideoFinished = false;
				context.isVideoStarted = false;
				System.gc();
				NativeMethods.OnEventSafe (EventConstants.EVT_VIDEO_FINISHED, 0, (char) 0, 0, 0);
			}
			Thread.yield();
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Landscape means width >= height, so a square surface counts as landscape.
		mbLandscapeMode = (width >= height);
		super.onSurfaceChanged(gl, width, height);
		if (NdkActivity.isNdkInitialized)
			NativeMethods.Resize(width, height, 0);
	}

	public void onSurfaceCreated(GL10 gl) {
		super.onSurfaceCreated(gl);
	    // When the download component is enabled, it takes precedence over native start-up.
	    if (context.m_ADC != null && context.m_ADC.IsEnabled())
	    {
	    	context.startDownloadActivity(gl);
	    }
	    else if (context.m_bWaitingForInstallFinish == false) {
	    	((NdkGLSurfaceView)context.mGLView).InitNDK();
		}
	}
	public ViewParent GetViewRoot() {
		return context.mGLView.getRootView().getParent();
	}
	public void prepareAndPlayVideo(String videoPath) {
		context.isVideoStarted = true;
		// Each video reports its end: VideoPlayer clears the callback once it has fired.
		VideoPlayer.videoCallback = context;
		Intent intent = new Intent(context, VideoPlayer.class);
		intent.putExtra("vpath", videoPath);
        context.startActivity(intent);
	}
	public void resumeVideo() {}
	public void pauseVideo() {}
	public void stopVideo() {}
}
