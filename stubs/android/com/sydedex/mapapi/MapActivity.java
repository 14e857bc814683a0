// Stand-in for the vendor map SDK's MapActivity (SDK not to be had): the Activity hosting a MapView; the map runs while it is resumed.
package com.sydedex.mapapi;

import android.app.Activity;

public class MapActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		GlobalStore.running = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		GlobalStore.running = false;
	}
}
