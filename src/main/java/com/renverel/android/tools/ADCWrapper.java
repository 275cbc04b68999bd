/*
 * Wraps a DownloadActivity for an NdkActivity: Create must run before Init, which hands the
 * download this object as its listener along with the activity and a GL object, and OnResume
 * forwards resumes while it exists. When the download reports a result, onResult destroys it and
 * passes the file path and code back to the activity.
 */
package com.renverel.android.tools;

import com.renmelor.download.DownloadActivity;
import com.renmelor.download.IDownloadActivity;
import com.renverel.android.main.crossActivity.CrossGLSurfaceView;
import com.renverel.android.main.ndkActivity.NdkActivity;

import javax.microedition.khronos.opengles.GL;

public class ADCWrapper implements IDownloadActivity {
	CrossGLSurfaceView m_glView = null;
	DownloadActivity m_DownloadActivity = null;
	NdkActivity m_activity = null;
	
	public void Create(NdkActivity activity) {
		m_activity = activity;
		m_DownloadActivity = new DownloadActivity(m_activity);
	}
	
	public void Init(GL gl) {
		m_DownloadActivity.init(m_activity, this, m_activity, gl);
	}
	
	public boolean IsAlive() {
		return m_DownloadActivity != null;
	}
	
	public boolean IsEnabled() {
		return true;
	}
	
	public void OnResume() {
		if (IsAlive()) 
			m_DownloadActivity.onResume();
	}
	
	
	@Override
	public void onResult(String filePath, int code) {
		// The reference is cleared after destroying, so IsAlive turns false and later OnResume
		// calls skip the finished download.
		m_DownloadActivity.destroyDownloadActvity();
		m_DownloadActivity = null;
		m_activity.onADCResult(filePath, code);
	}

}
