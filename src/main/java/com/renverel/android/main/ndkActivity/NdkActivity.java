/*
 * Main game activity built on CrossActivity. Its onCreate hook sets shared statics, runs or skips
 * a license check, and may start unpacking extra zip resources. ContinueInitialization then builds
 * the native renderer and GL view, and OnEndUnpackingResources starts the native side once
 * unpacking ends. An ADC wrapper can take over at startup; it hands back through onADCResult,
 * which rebuilds the GL view. Lifecycle callbacks pause and resume the GL view, audio and
 * rendering, and onDestroy shuts the native app down and ends the process.
 */
package com.renverel.android.main.ndkActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.View;

import com.renverel.android.fmod.FModPlayer;
import com.renverel.android.main.crossActivity.CrossActivity;
import com.renverel.android.tools.ADCWrapper;
import com.renverel.android.tools.AndroidTools;
import com.renverel.android.tools.LicenseValidator;
import com.renverel.android.tools.ZipInstaller;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class NdkActivity extends CrossActivity
		implements SurfaceHolder.Callback , VideoPlayer.VideoCallback, LicenseValidator.END {

	static boolean isNdkInitialized = false;

	protected View mCurrentView = null;

	static AssetManager _assetManager;
	static Vibrator _vibrator;
	public static final String PREFS_NAME = "Dette spillet er gratis i en pr\u00f8veperiode. Trykk p\u00e5 OK for \u00e5 starte pr\u00f8veperioden. Telefonen vil n\u00e5 koble seg til Internett. Det kan p\u00e5l\u00f8pe data-overf\u00f8ringskostnader.";
	public static final String VIDEO_PATH = "getPackageManager";

	AndroidTools tools = null;

	/**
	 * An empty AdditionalResources value means there is no archive. Otherwise a ZipInstaller
	 * unzips the named asset into external storage.
	 */
	private void CheckResourcesForUnpack() {
		String extrasPath = tools.GetBuildConfigurationValue("AdditionalResources");
		if (!extrasPath.equals("")) {
			AssetManager assets = getResources().getAssets();
			try {
				InputStream in = assets.open(extrasPath);
				String target = tools.getExternalStorageDir() + "/";
				// Set only after the asset opens, so a missing asset leaves the flag false and
				// nothing waits.
				m_bWaitingForInstallFinish = true;
				new ZipInstaller(this, target, in).execute();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	public static AssetManager getAssetManagerS() {
		return _assetManager;
	}

	public static Vibrator getVibrator() {
		return _vibrator;
	}

	private void setDisplayableView(View view) {
		setDisplayableView(view, false);
	}

	/**
	 * Replaces the content view only when a different view is given, so passing the same view
	 * again does not reattach it.
	 */
	private void setDisplayableView(View aView, boolean bForceSet) {
		if (mCurrentView != aView) {

			mCurrentView = aView;
			setContentView(mCurrentView);

		}
	}

	NdkRenderer mRenderer = null;

	volatile boolean isVideoStarted = false;
	volatile boolean isVideoFinished = false;

	/**
	 * Runs once the license allows it, either straight from onCreate or on the UI thread from
	 * OnLicenseStatus. It creates the ADC screen when enabled, then shows the new GL view.
	 */
	public void ContinueInitialization()
	{
		if (m_ADC != null && m_ADC.IsEnabled()) {
			m_ADC.Create(this);
		}
		mRenderer = new NdkRenderer(this, _appName, _dataFolderName, _versionName);

		mGLView = new NdkGLSurfaceView(this, mRenderer, getAppName(), _dataFolderName, _versionName);
		setDisplayableView(mGLView);
	}

	public void OnEndUnpackingResources()
	{
		// Before ContinueInitialization has made the GL view, InitNDK waits for its surface.
		m_bWaitingForInstallFinish = false;
		if (mGLView != null)
			((NdkGLSurfaceView)mGLView).InitNDK();
	}

	/**
	 * Called when the license check ends. It records the result, then on the UI thread continues
	 * startup unless told to exit, and shows dialog 0 when the message is not empty.
	 */
	public void OnLicenseStatus(boolean shouldExit, String logMessage) {

		m_License = null;
		m_bShouldExit = shouldExit;
		m_sLicensorMessage = logMessage;

		runOnUiThread(new Runnable() {
			public void run() {
				if (!m_bShouldExit) {
					ContinueInitialization();
				}

				if (!m_sLicensorMessage.equals(""))
				{
					Runnable messageTask = new Runnable() {
						public void run() {
							showDialog(0);
						}
					};
					// Posting through the handler runs the dialog after the current UI task, after
					// ContinueInitialization has set the view.
					handler.post(messageTask);
				}

			}

		});
	};

	/**
	 * Switches to on-demand drawing, so frames are drawn only when a render is requested.
	 */
	public void StopRender()
	{
		if (mGLView != null)
		{
			((NdkGLSurfaceView)mGLView).setRenderMode(NdkGLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}

	/**
	 * Drops the wrapper and builds a fresh GL view with the existing renderer.
	 */
	void TriggerADCEnding()
	{
		m_ADC = null;
		mGLView = new NdkGLSurfaceView(this, mRenderer, getAppName(), _dataFolderName, _versionName);
		setDisplayableView(mGLView);
	}

	public void keepScreenOn(final boolean keep) {
		if (mGLView != null) {
			runOnUiThread(new Runnable()
			{
				public void run() {
					mGLView.setKeepScreenOn(keep);
				}
			});

		}
	}

	/**
	 * On success, the hand-back waits for onResume while the activity is paused. Any other result
	 * closes the activity and ends the process.
	 */
	public void onADCResult(String str, int code) {
		if (code == Activity.RESULT_OK) {
			if (mbPaused) {
				mbADCFinishes = true;
			}
			else {
			TriggerADCEnding();
			}
		}
		else {
			this.finish();
			System.exit(0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// A null m_License means the license check is over; before that, mGLView may not exist.
		if (m_License == null && isNdkInitialized) {
			// Checked on the GL thread, which also checks it every frame and talks to native code.
			final NdkGLSurfaceView view = (NdkGLSurfaceView)mGLView;
			view.queueEvent(new Runnable() {
				public void run() {
					view.CheckTheKeyboardStatus();
				}
			});
		}

	}

	@Override
	protected final void onCreate() {
		assert (_appName != "");

		_dataFolderName = getDataDirectory();

		_assetManager = this.getAssets();

		_vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		ParseVersionName();

		// Scaling is fixed at 1 here.
		_scaling = 1;

		// When no check is required, startup continues at once; otherwise OnLicenseStatus
		// continues it later.
		if (m_License != null && m_License.IsLicenseCheckRequired() == false)
		{
			m_License = null;
			ContinueInitialization();
		}
		else {
			m_License.StartChecking(this, this);
		}
		VideoPlayer.videoCallback = this;

		this.tools = new AndroidTools(this);
		// Runs after startup has begun, so mGLView may already exist when unpacking ends.
		CheckResourcesForUnpack();
	}

	String m_sLicensorMessage;
	Handler handler = new Handler();

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(m_sLicensorMessage);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Exits only when the license result asked for it; otherwise the dialog
						// just closes.
						if (m_bShouldExit)
							System.exit(0);

					}
				});
		return builder.create();

	}

	@Override
	protected void onDestroy() {
		// The stop event goes out before ReleaseApp. System.exit then ends the process, and
		// super.onDestroy is not called.
		NativeMethods.OnEventSafe(EventConstants.EVT_APP_STOP, -1, (char)0, 0, 0);
		NativeMethods.ReleaseApp();
		System.exit(0);
	}


	LicenseValidator m_License = new LicenseValidator();

	@Override
	protected void onPause() {
		// Set first, so an ADC result that arrives while paused is deferred.
		mbPaused = true;
		super.onPause();
		if (mCurrentView instanceof GLSurfaceView) {
			((GLSurfaceView) mCurrentView).onPause();
		}


	}

	ADCWrapper m_ADC = new ADCWrapper();
	public boolean m_bWaitingForInstallFinish = false;
	boolean m_bShouldExit = false;
	private boolean mbPaused = false;
	@Override
	protected void onResume() {
		mbPaused = false;
		// Only after the license check is the GL view known to exist and rendering switched back
		// to continuous.
		if (m_License == null) {
			((NdkGLSurfaceView)mGLView).setRenderMode(NdkGLSurfaceView.RENDERMODE_CONTINUOUSLY);
			if (m_ADC != null && m_ADC.IsAlive())
			{
			try {
				m_ADC.OnResume();
			} catch (Exception e){
				e.printStackTrace();
			}
			}
		}
		super.onResume();

		if (mCurrentView instanceof GLSurfaceView) {
			((GLSurfaceView) mCurrentView).onResume();
		}
		// Reopens the stored URL when the web activity's working flag is set.
		if (WebActivity.m_bWorkingState)
		{
			AndroidTools.OpenURL(WebActivity.m_URL);
		}
		// Completes an ADC hand-back that arrived while the activity was paused.
		if (mbADCFinishes) {
			mbADCFinishes = false;
			TriggerADCEnding();
		}
	}

	private boolean mbADCFinishes = false;

	public void onVideoFinished()
	{
		// The flag is set on the GL thread, so the renderer sees it in order with its frame work.
		mGLView.queueEvent(new Runnable(){
			public void run()
			{
				isVideoFinished = true;
			}
		});
	}
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (m_ADC != null && m_ADC.IsEnabled()) {
			if (hasWindowFocus) {
				m_ADC.OnResume();
			}
		}

		if (mCurrentView != null) {
			// Once a view has been set, audio pauses while the window lacks focus and resumes when
			// focus returns.
			FModPlayer.setPaused(!hasWindowFocus);
		}
	}

	public void startDownloadActivity(GL10 gl) {
		// Hands the GL context to the ADC wrapper.
		m_ADC.Init(gl);
	}


	/**
	 * The surface callbacks do nothing; the GL view handles its own surface.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		return;

	}

	public void surfaceCreated(SurfaceHolder holder) {
		return;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		return;
	}

}
