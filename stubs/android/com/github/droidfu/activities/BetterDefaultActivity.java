// Stand-in for droid-fu's BetterDefaultActivity (library not in any registry): an Activity that knows whether it is launching.
package com.github.droidfu.activities;

import android.app.Activity;
import android.os.Bundle;

public class BetterDefaultActivity extends Activity implements BetterActivity {
	private boolean launching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launching = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		launching = false;
	}

	/**
	 * True from onCreate until the first onPause, so the resume right after onCreate sees true and
	 * later resumes see false.
	 */
	public boolean isLaunching() {
		return launching;
	}
}
