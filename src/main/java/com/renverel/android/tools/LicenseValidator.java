/*
 * Reports that no license check is required, and StartChecking does nothing, so no END callback is
 * made from here.
 */
package com.renverel.android.tools;

import com.renverel.android.main.ndkActivity.NdkActivity;

public class LicenseValidator {

	public static interface END {
		public void OnLicenseStatus(boolean isCorrectLicense, String errorMessage);
		}
	
	public boolean IsLicenseCheckRequired() {return false;}
	
	public void StartChecking(NdkActivity context, END parent) {
	}

}
