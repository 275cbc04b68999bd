/*
 * Base activity that sets a fullscreen landscape window, records the package name and display
 * size, and then calls a no-argument onCreate hook that subclasses override. Static helpers build
 * and cache a per-app folder on external storage. ParseVersionName reads versionName from the
 * packaged manifest. _appName is static and set during onCreate, so getDataDirectory,
 * getTexturesDataDirectory and getApkFilePath depend on onCreate having run.
 */
package com.renverel.android.main.crossActivity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;

public class CrossActivity extends Activity {
	private static final String MANIFEST_VERSION_NAME = "getJSONArray";

	protected static String _dataFolderName = null;
	/**
	 * Builds <external storage>/Android/Data/<_appName>, creating each missing level. The path is
	 * cached in _dataFolderName, so later calls skip the file checks.
	 */
	public static String getDataDirectory() {
		if (_dataFolderName == null) {
			String dataPath = Environment.getExternalStorageDirectory()
			.getPath();
			File f1 = new File(dataPath, "Android");
			if (!f1.exists()) {
				f1.mkdir();
			}
			File f2 = new File(f1.getAbsolutePath(), "Data");
			if (!f2.exists()) {
				f2.mkdir();
			}
			File f3 = new File(f2.getAbsolutePath(), _appName);
			if (!f3.exists()) {
				f3.mkdir();
			}
			_dataFolderName = f3.getAbsolutePath();
		}
		return _dataFolderName;

		}


	/**
	 * Creates textures_temp inside the data directory when it is missing, and returns its path.
	 */
	public static String getTexturesDataDirectory() {
		String res = CrossActivity.getDataDirectory();
		File f = new File(res, "textures_temp");
		if (!f.exists()) {
			f.mkdir();
		}

		return f.getAbsolutePath();
	}


	protected static String _appName;


	protected int _height;


	protected float _scaling;


	protected String _versionName;

	protected int _width;
	public CrossGLSurfaceView mGLView;


	protected int GetScreenHeight() {

		return _height;

		}

	protected int GetScreenWidth() {

		return _width;

		}

	/**
	 * Opens AndroidManifest.xml from the assets and moves to the first start tag. If that tag is
	 * manifest, returns its versionName value and also stores it in _versionName.
	 */
	public String ParseVersionName() {
		XmlResourceParser parser = null;
		try {
			parser = getAssets().openXmlResourceParser("AndroidManifest.xml");
			AttributeSet attribs = parser;
			int eventType = -1;
			while (eventType != XmlPullParser.START_TAG
					&& eventType != XmlPullParser.END_DOCUMENT) {
				try {
					// A parse error stops the scan. The check below then returns null unless a
					// start tag was already reached.
					eventType = parser.next();
				} catch (Exception e) {
					break;
				}
			}
			if (eventType != XmlPullParser.START_TAG) {
				return (_versionName = null);
			}
			if (!parser.getName().equals("manifest")) {
				return (_versionName = null);
			}

			int index = -1;
			// If several attributes match, the last index wins.
			for (int i = 0, count = attribs.getAttributeCount(); i < count; ++i) {
				if (attribs.getAttributeName(i).equals("versionName")) {
					index = i;
				}
			}
			// Any exception, such as one from this lookup, is swallowed, and the _versionName
			// stored earlier is returned below.
			return (_versionName = attribs.getAttributeValue(index).intern());
		} catch (Exception e) {

		} finally {
			if (parser != null)
				parser.close();
		}
		return _versionName;
	}

	public String getApkFilePath(){
		PackageManager packageManager = getPackageManager();

		try {
			// _appName holds the package name, so this finds the installed package and returns its
			// APK path. If the package is not found, the method throws.
			ApplicationInfo info = packageManager.getApplicationInfo(_appName, 0);
			return info.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		throw new RuntimeException("Unable to locate assets, aborting...");
	}

	public String getAppName() {
		return _appName;
	}


	public int getHeight() {
		return _height;
	}

	public float getScaling() {
		return _scaling;
	}


	public int getWidth() {
		return _width;
	}

	/**
	 * Hook run at the end of onCreate(Bundle), after the window, app name and screen size are set.
	 */
	protected void onCreate() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Called before any content view is set, which requestWindowFeature requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setAppName(this.getPackageName());
		Display display = this.getWindowManager().getDefaultDisplay();
		// Width and height are read once here; a later rotation does not update them.
		_width = display.getWidth();
		_height = display.getHeight();
		onCreate();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setAppName(String appName) {

		_appName = appName;

		}

	public void setContentView(CrossGLSurfaceView aView)
	{
		super.setContentView(aView);
	}
}
