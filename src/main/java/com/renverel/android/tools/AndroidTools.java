/*
 * Gives the native side device, network, path and build-configuration queries through a shared
 * static NdkActivity. The constructor stores that activity and loads build.config from the assets
 * into properties, and Init then calls into native code. The static helpers depend on the
 * constructor having run first, because they read the stored activity. A Wi-Fi multicast lock is
 * kept in a static field, so one acquire and release pair spans the whole app.
 */
package com.renverel.android.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.ea.nfshp.GameActivity;
import com.renverel.android.main.ndkActivity.NdkActivity;
import com.renverel.android.main.ndkActivity.WebActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class AndroidTools {
	private static final String TAG = "272";
	
	/**
	 * Set by the constructor and read by every static helper, so those helpers need an instance to
	 * have been created first.
	 */
	static NdkActivity context;
	
	/**
	 * The stream is closed in finally even when load throws; an IOException is only printed, so
	 * construction still succeeds.
	 */
	public AndroidTools(NdkActivity _context) {
		context = _context;

		try {
			InputStream inputStream = context.getAssets().open("build.config");	        
			m_props = new Properties();
			try {
				m_props.load(inputStream);
			} finally {
				inputStream.close();
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	public void Init() {
		NativeInit();
	}
	
	/**
	 * Creates and acquires a lock only when none is held, so repeated calls do not stack
	 * acquisitions; the result is 0 in every case.
	 */
	public static int AcquireBroadcastLock()	{
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) { 
			if (mcLock == null) {
				mcLock = wifi.createMulticastLock("mylock");
				mcLock.acquire();
			}
		}
		return 0;
	}
	
	/**
	 * The larger view dimension is reported as width and the smaller as height, so a 720x1280 view
	 * gives 1280 and 720 in either orientation.
	 */
	private int getScreenWidth() {
		return Math.max(context.mGLView.getWidth(), context.mGLView.getHeight() );
	}
	
	private int getScreenHeight() {
		return Math.min(context.mGLView.getWidth(), context.mGLView.getHeight() );
	}	
	
	/**
	 * Any Throwable, such as missing DHCP info, is printed and leaves the result at 0.
	 */
	public static int GetNetMask() {
		int netmask = 0;
		try {
		    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    DhcpInfo dhcp = wifi.getDhcpInfo();
		    netmask = dhcp.netmask;
		} catch (Throwable e) {
           System.err.println("JNI Exception (caught in Java code):"); 
           e.printStackTrace();
		}
	    return netmask; 
	}

	/**
	 * Gives 0 when there is no connection info or when the lookup throws.
	 */
	public static int GetSelfIPAddress()	{
		try {
		    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wifiInfo = wifi.getConnectionInfo();
		    if (wifiInfo != null) {
		        return wifiInfo.getIpAddress();
		    }
		} catch (Throwable e) {
           System.err.println("JNI Exception (caught in Java code):"); 
           e.printStackTrace();
		}
	    return 0; 
	}
	
	/**
	 * Writes the text to the error log under the TOAST tag and displays nothing.
	 */
	private static int ShowToast(String toastString)	{
		Log.e("TOAST", toastString);
		return 0;
	}
	
	/**
	 * Rendering is stopped before WebActivity starts, and the address is passed in the extras
	 * under the key "URL".
	 */
	public static int OpenURL(String URL) {
		context.StopRender();
		Bundle URLbundle = new Bundle();
		URLbundle.putString("URL", URL);
		
		Intent goWeb = new Intent(context, WebActivity.class);
		goWeb.putExtras(URLbundle);
		context.startActivity(goWeb);   // анализировать результаты не нужно
		return 0;
	}
	
	/**
	 * Clearing the field lets the next AcquireBroadcastLock create a fresh lock.
	 */
	public static int ReleaseBroadcastLock()	{
		if (mcLock != null)  {
			mcLock.release();
			mcLock = null;
		}
		return 0;
	}
	
	public int getSDKVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public String getHardwareID() {
		return android.os.Build.ID; 
	}
	
	public String getDeviceName() {
		return android.os.Build.DEVICE;
	}
	
	/**
	 * Returns null if the locale lookup throws.
	 */
	private String getLanguage_2keycode() {
		String ret = null;
		try {
			ret = Locale.getDefault().getLanguage();
		} catch (Throwable e) {
           System.err.println("JNI Exception (caught in Java code):"); 
           e.printStackTrace();
		}
		return ret;
	}
	
	public String getAppID() {
		return context.getPackageName();
	}

	public String getVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getLanguage() {
		return Locale.getDefault().getDisplayLanguage();
	}
	
	/**
	 * Returns null when no activity is stored or when the lookup throws.
	 */
	public String getDocumentPath() {
		if (context == null)
			return null;
		String sRet = null;
		try {
			// getDir creates the directory when absent.
			sRet = context.getApplicationContext().getDir("docPath", Context.MODE_PRIVATE).getAbsolutePath();
		} catch (Throwable e) {
	           System.err.println("JNI Exception (caught in Java code):"); 
	           e.printStackTrace();
		}
		return sRet;
	}
	
	/**
	 * The path is built as the external storage root plus /Android/data/ and the package name;
	 * nothing is created on disk here.
	 */
	public String getExternalStorageDir() {
		if (context == null)
			return null;
		String sRet = null;
		try {
			sRet = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName();
		} catch (Throwable e) {
	           System.err.println("JNI Exception (caught in Java code):"); 
	           e.printStackTrace();
		}
		return sRet;
	}
	
	/**
	 * The flag is inverted: enabling the timeout turns keep-screen-on off.
	 */
	public void setScreenTimeoutEnabled(boolean enabled) {
		try {
			context.keepScreenOn(!enabled);
		} catch (Throwable e) {
           System.err.println("JNI Exception (caught in Java code):"); 
           e.printStackTrace();
		}
	}
	
	public void exitActivity() {
		context.finish();
	}
	
	/**
	 * Falls back to "NO_VERSION_AVAILABLE" when the package lookup fails.
	 */
	public String getVersionName() {
		String sRet;
		try {
			ComponentName comp = new ComponentName(context, GameActivity.class);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			sRet = pinfo.versionName;
		} catch (Exception e) {
           System.err.println("JNI Exception (caught in Java code):");
           e.printStackTrace();
           sRet = "NO_VERSION_AVAILABLE";
		}
		return sRet;
	}
	
	/**
	 * Returns an empty string for every size.
	 */
	public String GetPathForFileOfSize(int size) {
		return "";
	}
	
	/*
	 * Build Configuretion support (build.config)
	 */ 
	
	Properties m_props;

    /**
     * A missing key gives an empty string instead of null.
     */
    public String GetBuildConfigurationValue(String propertyName) {
    	String ret = m_props.getProperty(propertyName);
    	if (ret == null)
    		return "";
    	return ret;
    }
	
	
	/**
	 * Implemented in native code and called from Init.
	 */
	native void NativeInit();
	/**
	 * Static so that the acquire and release calls share the same lock.
	 */
	static WifiManager.MulticastLock mcLock = null; 
}
