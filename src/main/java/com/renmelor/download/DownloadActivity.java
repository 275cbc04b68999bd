/*
 * Reads the DownloadURL property from the build.config asset on a worker thread, copies that URL
 * into the files folder and hands the result to the listener through runOnUiThread. init starts
 * the only worker thread. destroyDownloadActvity raises the stop flag and interrupts the thread,
 * which ends the copy, skips the rename and suppresses the report. Bytes go to a ".part" sibling
 * that is renamed to the target only after a complete copy, so a target that already exists can be
 * taken as finished without a request.
 */
package com.renmelor.download;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import javax.microedition.khronos.opengles.GL;

/**
 * First-start download stage: fetches the file that build.config's DownloadURL names into the
 * app's files folder, once, and reports the outcome to the listener on the UI thread.
 */
public class DownloadActivity {
	/**
	 * The activity that provides the assets, the files folder and the UI thread for every step of
	 * the download.
	 */
	private final Activity m_activity;
	private Thread m_thread = null;
	/**
	 * This is volatile because the caller's thread sets it and the download thread reads it in the
	 * copy loop.
	 */
	private volatile boolean m_bStopped = false;

	public DownloadActivity(Activity activity) {
		m_activity = activity;
	}

	/**
	 * Starts the download; a second call while one is running does nothing.
	 */
	public synchronized void init(Activity activity, final IDownloadActivity listener, Context context, GL gl) {
		// m_thread is never cleared, so a call made after a finished download also returns here.
		if (m_thread != null)
			return;
		m_thread = new Thread(new Runnable() {
			public void run() {
				download(listener);
			}
		}, "Download");
		m_thread.start();
	}

	/** The download runs on its own thread whatever the activity does. */
	public void onResume() {
	}

	public void destroyDownloadActvity() {
		m_bStopped = true;
		if (m_thread != null)
			m_thread.interrupt();
	}

	private void download(IDownloadActivity listener) {
		String url = "";
		try {
			InputStream config = m_activity.getAssets().open("build.config");
			Properties props = new Properties();
			try {
				props.load(config);
			} finally {
				config.close();
			}
			url = props.getProperty("DownloadURL", "").trim();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the config asset is missing, unreadable or has no DownloadURL, the url stays empty
		// and the listener gets RESULT_OK with a null path, meaning there is nothing to fetch.
		if (url.equals("")) {
			post(listener, null, Activity.RESULT_OK);
			return;
		}
		File target = new File(m_activity.getFilesDir(), url.substring(url.lastIndexOf('/') + 1));
		if (target.isFile()) {
			post(listener, target.getAbsolutePath(), Activity.RESULT_OK);
			return;
		}
		// A broken copy can therefore never leave a partial file under the target name, which the
		// isFile check above would accept as complete.
		File part = new File(target.getPath() + ".part");
		// The code stays RESULT_CANCELED when the connection or the write throws, when the rename
		// fails or when a stop interrupts the copy.
		int code = Activity.RESULT_CANCELED;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					// A non-200 status, such as 404, is passed through as the result code.
					code = status;
				} else {
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(part);
					try {
						byte[] buffer = new byte[65536];
						int read;
						// The flag is checked before each read, so a stop ends the copy after at
						// most one more 64 KiB buffer.
						while (!m_bStopped && (read = in.read(buffer)) != -1)
							out.write(buffer, 0, read);
					} finally {
						out.close();
						in.close();
					}
					if (!m_bStopped && part.renameTo(target))
						code = Activity.RESULT_OK;
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After a successful rename this finds nothing to delete. After any failure it removes the
		// partial file.
		part.delete();
		// After a stop the listener hears nothing.
		if (!m_bStopped)
			post(listener, code == Activity.RESULT_OK ? target.getAbsolutePath() : null, code);
	}

	private void post(final IDownloadActivity listener, final String filePath, final int code) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				listener.onResult(filePath, code);
			}
		});
	}
}
