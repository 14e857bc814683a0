/*
 * Starts QR scanning from an activity, and sends the user to login first when the application
 * reports no logged-in user.
 */
package cn.jalmetia.mcity.utils;

import android.app.Activity;
import android.content.Intent;

import cn.jalmetia.mcity.McityApplication;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.ui.LoginActivity;

public class ActivityHelper {

	/**
	 * Factory for the protected constructor. The helper keeps the activity it is given and
	 * launches every intent from it.
	 */
	public static ActivityHelper createInstance(Activity activity) {
		return new ActivityHelper(activity);
	}

	protected Activity mActivity;

	protected ActivityHelper(Activity activity) {
		mActivity = activity;
	}

	public void goScanOrLogin() {
		// Requires the activity's Application to be a McityApplication, because the cast fails
		// otherwise.
		boolean isLogin = ((McityApplication) mActivity.getApplication()).isLogin();
		if (isLogin) {
			// Implicit intent. The app's scanner activity must declare this action, with QR-only
			// mode and UTF-8 decoding passed as extras.
			Intent intent = new Intent("cn.jalmetia.mcity.qr.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
			intent.putExtra("CHARACTER_SET", "UTF-8");
			mActivity.startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(mActivity, LoginActivity.class);
			// With NO_HISTORY, the login screen is not kept on the back stack once the user leaves
			// it. The request code lets the caller's onActivityResult recognise a login started
			// from scanning.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_FOR_LOGIN_FROM_SCAN);
		}
	}

	public void goScan() {
		Intent intent = new Intent("cn.jalmetia.mcity.qr.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		intent.putExtra("CHARACTER_SET", "UTF-8");
		mActivity.startActivity(intent);
	}
}
