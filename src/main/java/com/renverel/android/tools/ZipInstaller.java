/*
 * Unpacks a zip stream into an install directory on a background task behind a non-cancellable
 * progress dialog. onPreExecute reads a saved flag; if resources were already unpacked,
 * doInBackground skips the work and the dialog is never shown. Otherwise each entry is checked to
 * stay inside the install directory and written out while progress text is published, and success
 * saves the flag. onPostExecute then either dismisses the dialog and lets the activity continue,
 * or leaves it showing an error, and it closes the input stream in both cases.
 */
package com.renverel.android.tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.renverel.android.main.ndkActivity.NdkActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipInstaller extends AsyncTask<Void, String, Boolean>
{
	public static String PROGRESS_SCREEN_TITLE	= "Unpacking game resources...";
	public static String ERROR_UNPACKING_TITLE	= "Error unpacking files !";
	public static String ERROR_UNPACKING_TEXT	= "Check for free space on SD card !";
	
	String					m_sPathToInstall;
	private ProgressDialog	m_ProgressDialog;
	NdkActivity				m_MainActivity;
	
	/**
	 * Read from preferences in onPreExecute, before doInBackground checks it.
	 */
	private boolean mbResourcesAlreadyPresent = false;
	private InputStream	mzipResources;
	
	public ZipInstaller(NdkActivity MainActivity, String sPathToInstall, InputStream zipResources)
	{
		m_MainActivity		= MainActivity;	
		m_sPathToInstall	= sPathToInstall;
		mzipResources		= zipResources;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		if( !mbResourcesAlreadyPresent )
		{
			if( !_UnpackGameData() )
				return false;

			// Сохраняем, что ресурсы скопированы
			SharedPreferences prefs = m_MainActivity.getSharedPreferences("GamePrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit(); 
			prefsEditor.putBoolean("ResourcesUnpacked", true); 
			prefsEditor.commit();
		}
		
		return true;
	}
	
	protected void onPostExecute(Boolean bSuccess)
	{
		// dismiss also runs when the unpack was skipped and the dialog was never shown.
		if( bSuccess )
		{
			m_ProgressDialog.dismiss();
			
	        // Продолжаем выполнение Activity
			m_MainActivity.OnEndUnpackingResources();
		}
		else
		{
			// отображаем что произошла ошибка
			m_ProgressDialog.setTitle(ERROR_UNPACKING_TITLE);
			m_ProgressDialog.setMessage(ERROR_UNPACKING_TEXT);
		}
		
		// The stream is closed whether or not unpacking succeeded.
		try {
			mzipResources.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute()
	{
		SharedPreferences prefs = m_MainActivity.getSharedPreferences("GamePrefsFile", Context.MODE_PRIVATE);
		mbResourcesAlreadyPresent = prefs.getBoolean("ResourcesUnpacked", false);

		m_ProgressDialog = new ProgressDialog(m_MainActivity);
		
		m_ProgressDialog.setCancelable(false);
		m_ProgressDialog.setIndeterminate(true);
		
		m_ProgressDialog.setTitle(PROGRESS_SCREEN_TITLE);
		m_ProgressDialog.setMessage(PROGRESS_SCREEN_TITLE);
		
		// When resources are already present, the dialog is prepared but not shown.
		if( !mbResourcesAlreadyPresent )
			m_ProgressDialog.show();
	}

	protected void onProgressUpdate(String... progress)
	{
		m_ProgressDialog.setMessage(progress[0]);
	}

	private boolean _UnpackGameData()
	{
		try
		{
			// One 1 MiB buffer is reused for every entry.
			final int SIZE_OF_ZIP_PORTION = 1048576;
			byte dataArray[] = new byte[SIZE_OF_ZIP_PORTION];
			
			// Used only for the percentage: after 262984854 bytes the text shows 50%, and values
			// above 100 are capped.
			final long expectedTotalSize = 525969708;
			long totalRead = 0;
			
			ZipInputStream zis = null;
			try
			{
				zis = new ZipInputStream(new BufferedInputStream(mzipResources));
				ZipEntry ze;
				
				// The canonical base path resolves any ".." or links so it can be compared with
				// each entry's canonical path.
				String basePath = new File(m_sPathToInstall, "").getCanonicalPath();
				// The trailing separator keeps a sibling such as "game2" from matching a base of
				// "game".
				String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
				
				while ((ze = zis.getNextEntry()) != null)
				{
					// Computed before the entry is read, so it counts only bytes from earlier
					// entries.
					int progress = (int)((totalRead * 100) / expectedTotalSize);
					if(progress > 100)
						progress = 100;
					
					publishProgress(Integer.toString(progress) + "% " + ze.getName());
					
					File newEntry = new File (m_sPathToInstall, ze.getName());
					
					String entryPath = newEntry.getCanonicalPath();
					// An entry resolving outside the base, for example one named "../x", throws
					// and ends the unpack with false.
					if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix))
						throw new IOException("Zip entry outside of install directory: " + ze.getName());
					
					// создаем директорию, если её нет
					if (ze.isDirectory())
					{
						newEntry.mkdirs();
						continue;
					}

					if( !newEntry.getParentFile().exists() )
						newEntry.getParentFile().mkdirs();
					
					// Открыл входной поток
					BufferedInputStream	 instream = new BufferedInputStream(zis, 262144);
					// Создал подходящий выходной поток
					BufferedOutputStream outstream = new BufferedOutputStream(new FileOutputStream(newEntry), 262144);
					
					try
					{
						// Пишем файл, читая из входного потока и записывая в выходной.
						int actualSize = 0;
						while ((actualSize = instream.read(dataArray, 0, SIZE_OF_ZIP_PORTION)) != -1)
						{
							outstream.write(dataArray, 0, actualSize);
							totalRead += actualSize;
						}
					}
					finally
					{
						// Closing in finally flushes the buffered output and frees the file even
						// if a read fails.
						outstream.close();
					}
				}
			}
			finally
			{
				zis.close();
			}
			
			return true;
		}
		catch(final Exception e)
		{
		}
		
		// Any exception, including the path check, is swallowed above and yields false, which
		// shows the error dialog.
		return false;
	}
}
