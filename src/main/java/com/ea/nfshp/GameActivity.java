package com.ea.nfshp;

import com.renverel.android.main.ndkActivity.NdkActivity;

/**
 * The launcher activity.
 */
public class GameActivity extends NdkActivity {
}
