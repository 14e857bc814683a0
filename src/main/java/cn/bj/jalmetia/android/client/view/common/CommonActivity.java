/*
 * Base activity that ties network failures to two fixed alert dialogs. Messages reach the dialogs
 * through networkHandler, which is built in onCreate, and the dialog buttons call empty hook
 * methods that subclasses override to retry, open settings or cancel.
 */
package cn.bj.jalmetia.android.client.view.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.bj.jalmetia.android.client.model.logicservice.NetworkLogicService;

/**
 * 通用的activity功能,
 * 所有正常业务工程Activity都应继承该Activity类,以继承得到其功能
 */
public class CommonActivity extends Activity{
	
	/**
	 * Static, so every activity shares one reference; each onCreate fetches the instance again and
	 * re-initialises it with the application context.
	 */
	public static NetworkLogicService networkInfo = null;
	
	public final int networkSettingDialog = 1501;//网络设置
	public final int exceptionDialog  = 1502;//客户端，服务端异常
	
	public Handler networkHandler;
	public LogBroadcastReceiver logBroadcastReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		networkInfo = NetworkLogicService.getInstance();
		networkInfo.init(getApplicationContext());
		// Built in onCreate, so it is bound to the main thread's looper and showDialog runs there
		// even when a message is sent from elsewhere.
		networkHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The message object picks the dialog: networkerror shows the exception dialog and
				// nonetwork the settings dialog; any other value is ignored.
				if(msg.obj == "networkerror"){
					showDialog(exceptionDialog);
				}else if(msg.obj == "nonetwork") {
					showDialog(networkSettingDialog);
				}
			}
		};
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case networkSettingDialog:
				dialog = networkSettingAlertDialog();
				break;
			case exceptionDialog:
				dialog = createAlertDialog();//服务端异常
				break;
		}
		return dialog;
	}
	
	/**
	 * setCancelable(false) stops the back key from closing it, so the user must pick a button;
	 * each button dismisses the dialog and then calls its hook.
	 */
	public Dialog networkSettingAlertDialog(){
		return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("\u53cb\u60c5\u63d0\u9192")
				.setMessage("\u6ca1\u6709GPRS\u6216Wifi\u7f51\u7edc\uff0c\u8bf7\u8bbe\u7f6e\u7f51\u7edc\u8fde\u63a5")
				.setPositiveButton("\u8bbe\u7f6e",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								networkSettingOperation();
							}
						})
				// 取消
				.setNegativeButton("\u53d6\u6d88",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								networkSettingCancel();
							}
						})
				.setCancelable(false)
				.create();
	}
	
	public void networkSettingOperation() {
		
	}
	public void networkSettingCancel(){
		
	}
	
	public Dialog createAlertDialog() {
		return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("\u53cb\u60c5\u63d0\u9192")
				.setMessage("\u60a8\u6240\u5728\u533a\u57df\u7684\u7f51\u7edc\u4fe1\u53f7\u4e0d\u7a33\u5b9a,\u8bf7\u91cd\u8bd5")
				.setPositiveButton("\u91cd\u8bd5",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								networkErrorOperation();
							}
						})
				.setNegativeButton("\u53d6\u6d88",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Shares the settings dialog's cancel hook, so one override of
								// networkSettingCancel handles both dialogs.
								networkSettingCancel();

							}
						})
				.setCancelable(false)
				.create();
	}
	
	public void networkErrorOperation() {

	}
	
	public void writeLogSuccess(){
		
	}
	
	public void writeLogFail(){
		
	}
	
	/**
	 * Inner class, so it can call this activity's hooks and networkHandler; the exception action
	 * goes through the handler, so networkHandler must already exist from onCreate.
	 */
	public class LogBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("cn.sh.ideal.android.client.log.success.action")) {
				writeLogSuccess();
			}
			if(intent.getAction().equals("cn.sh.ideal.android.client.log.fail.action")) {
				writeLogFail();
			}
			if(intent.getAction().equals("cn.sh.ideal.android.client.log.exception.action")){
				Message msg = new Message();
				msg.obj = "networkerror";
				networkHandler.sendMessage(msg);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
