package com.renmelor.download;

/**
 * Receives the outcome of the first-start download on the UI thread.
 */
public interface IDownloadActivity {
	/**
	 * @param filePath the downloaded file, or null when nothing was fetched
	 * @param code Activity.RESULT_OK, or the failure: an HTTP status, or Activity.RESULT_CANCELED
	 * when the server could not be reached or the file not written
	 */
	void onResult(String filePath, int code);
}
