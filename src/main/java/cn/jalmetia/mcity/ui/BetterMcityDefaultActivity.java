/*
 * Base for the app's screens, implementing BetterMcityActivity on top of droid-fu's
 * BetterDefaultActivity. It keeps the running-task flag across instance-state saves, reads the
 * user id and auth token from PrefHelper, and reaches login state through the McityApplication. It
 * also turns login and signup activity results into short toasts.
 */
package cn.jalmetia.mcity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.jalmetia.mcity.McityApplication;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.exceptions.McityException;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.utils.PrefHelper;

import com.github.droidfu.activities.BetterDefaultActivity;

public abstract class BetterMcityDefaultActivity extends BetterDefaultActivity implements BetterMcityActivity {
	private static final String TAG = BetterMcityDefaultActivity.class.getSimpleName();

	/**
	 * Bundle key under which the running-task flag is saved and restored, so both methods must use
	 * this same constant.
	 */
	private static final String EXTRA_HAS_TASK = "has_running_task";
	private boolean hasTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);


		// Saving the flag lets a recreated screen, for example after rotation, still know that a
		// task was running.
		outState.putBoolean(EXTRA_HAS_TASK, hasRunningTask());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Android only calls this with a non-null Bundle; a bundle without the key yields false.
		hasRunningTask(savedInstanceState.getBoolean(EXTRA_HAS_TASK));

	}

	@Override
	public void reportError(McityException tpe) {
		Toast.makeText(this, tpe.getAlertMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public Context getContext() {
		return this;
	}

	public McityApplication getMcityApplication() {
		// The cast assumes the application class is McityApplication; any other class throws
		// ClassCastException here and in isLogin.
		return (McityApplication) getApplication();
	}

	public User getLoginUser() {
		return getMcityApplication().getLoginUser();
	}

	@Override
	public int getUserId() {
		return PrefHelper.getUserId(this);
	}

	public String getAuthToken() {
		return PrefHelper.getAuthToken(this);
	}

	@Override
	public void hasRunningTask(boolean hasRunningTask) {
		this.hasTask = hasRunningTask;
	}

	@Override
	public boolean hasRunningTask() {
		return hasTask;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Mcity.logi(TAG, requestCode + "|" + resultCode);
		// 登录成功
		if (requestCode == Constants.REQUEST_CODE_FOR_LOGIN && resultCode == Constants.RESPONSE_CODE_FOR_LOGIN_SUCCESS) {
			onLoginSuccess(data);

		}

		if (requestCode == Constants.REQUEST_CODE_FOR_SIGNUP && resultCode == Constants.RESPONSE_CODE_FOR_SIGNUP_SUCCESS) {
			onSignupSuccess(data);
		}

		if (requestCode == Constants.REQUEST_CODE_FOR_LOGIN && resultCode == Constants.RESPONSE_CODE_FOR_SIGNUP_SUCCESS) {
			onSignupSuccess(data);
		}

	}

	private void onSignupSuccess(Intent data) {
      Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
	}

	public void onLoginSuccess(Intent data) {
        Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
	}

	public boolean isLogin() {
		return ((McityApplication) getApplication()).isLogin();
	}
}
