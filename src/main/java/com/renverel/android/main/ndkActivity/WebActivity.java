/*
 * Shows one web page in a WebView, with a progress bar and a back image that closes the activity.
 * The page address comes from the launching intent's "URL" extra and is also copied to a static
 * field. The static m_bWorkingState is true from onCreate until the back image, Back or Del closes
 * the page. Load progress from the WebChromeClient is passed through a Handler to both the window
 * progress and the layout's bar, which is hidden when the page finishes.
 */
package com.renverel.android.main.ndkActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renmelor.nfshotpursuit_sonyericsson.R;

public class WebActivity extends Activity {

	/**
	 * Becomes false only through the back image, Back or Del; other ways of ending the activity
	 * leave it true.
	 */
	public static boolean m_bWorkingState = false;
	/**
	 * Static copy of the last page address opened.
	 */
	public static String m_URL;

	private WebView webview;
	
	private String m_PageURL = null;
	
	private ProgressBar m_progressBar = null;

	/**
	 * Applies load progress, from 0 to 100 as sent by the WebChromeClient, to the window progress
	 * and the bar.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			setProgress(msg.arg1);
			m_progressBar.setProgress(msg.arg1);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		m_bWorkingState = true;
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setProgressBarVisibility(true);

		setContentView(R.layout.webview);

		webview = (WebView) findViewById(R.id.mainWebView);
	    webview.getSettings().setJavaScriptEnabled(true);
	    m_progressBar = (ProgressBar) findViewById(R.id.progressBarWeb);
	    
	    // Set OnClickListener for Back button
	    ImageView imageBackButton = (ImageView) findViewById (R.id.imageBack);
	    imageBackButton.setOnClickListener (new View.OnClickListener () {        
	    	public void onClick(View v) {
	    		m_bWorkingState = false;
				finish ();
	    	}
		});
	    
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent must carry extras, because getExtras is dereferenced directly.
		m_PageURL = extras.getString("URL");
		m_URL = m_PageURL;

		webview.setWebChromeClient(new WebChromeClient() 
	    {
	        public void onProgressChanged(WebView view, int progress) 
	        {
	            Message msg = progressHandler.obtainMessage();
	            msg.arg1 = progress;
	            progressHandler.sendMessage(msg);
	        }
	    });
		webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) 
			{
	            // Hides the bar after any page finishes loading.
	            m_progressBar.setVisibility(View.GONE);
	        }
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(WebActivity.this, "Error ! " + description, Toast.LENGTH_SHORT).show();
			}


		});
		
		m_RunnableBuildAndShowHTML = new Runnable () {
			public void run() {
				BuildAndShowHTML ();
			}
		};
		
		// The web view may be used only from the main thread.
		runOnUiThread (m_RunnableBuildAndShowHTML);
		
	}
	
	private static volatile Runnable m_RunnableBuildAndShowHTML = null;

	/**
	 * Nothing is loaded when the intent's URL is null.
	 */
	public void BuildAndShowHTML(){
	    if(null != m_PageURL)
	        webview.loadUrl(m_PageURL);
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult;

		// Del closes the page just as Back does. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_DEL) {
			m_bWorkingState = false;

			finish();
			bResult = true;
		} else {
			bResult = super.onKeyDown(keyCode, event);
		}

		return bResult;
	}

	public void onDestroy() {
		super.onDestroy();

	}

	public void onResume() {
		super.onResume();
	}
	
}
