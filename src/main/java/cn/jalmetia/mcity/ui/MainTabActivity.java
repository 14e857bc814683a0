/*
 * Hosts five tab screens in a TabHost and drives them from a bottom RadioGroup: onCreate builds
 * the tabs, then wires one radio button per tab so that checking it switches the current tab and
 * repaints every button's top icon. The fourth tab ("me") depends on the application's login
 * state. When the user is not logged in, the listener saves the current tab index in previousTab
 * and starts the login screen for a result. onResume re-checks the earlier radio if the user is
 * still logged out, and onActivityResult switches to "me" after a login or signup success. The
 * back key opens a confirmation dialog that ends the whole process.
 */
package cn.jalmetia.mcity.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jalmetia.mcity.McityApplication;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.utils.Mcity;

/**
 * 主界面
 * 
 */
public class MainTabActivity extends TabActivity{
	private static final String TAG = "MainTabActivity";
	private TabHost mHost;
	private Intent mIndexIntent;
	private Intent mQrIntent;
	private Intent mSquareIntent;
	private Intent mMeIntent;
	private Intent mMoreIntent;
	private RadioGroup mTabRadioGroup;
	private RadioButton[] mRadioButtons;
	/**
	 * Index of the tab that was showing when the "me" button started a login, or -1 until that
	 * happens. Tab indices can be used as radio indices because the tabs are added in the same
	 * order as the radio tags radio_button0 to radio_button4.
	 */
	private int previousTab = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);
		mHost = this.getTabHost();
		// setupTab has to run before initRadios because the radio listeners switch tabs by tag,
		// and those tags must already be registered.
		setupTab();
		initRadios();
	}
	/**
	 * Builds one explicit Intent per tab activity and registers the tabs under the tags index,
	 * qraction, square, me and more. The radio listener and onActivityResult switch tabs by these
	 * exact strings, so a tag renamed here must be renamed there too.
	 */
	private void setupTab() {
		mIndexIntent = new Intent();
		mIndexIntent.setClass(this, TabIndexActivity.class);
		
		mQrIntent = new Intent();
		mQrIntent.setClass(this, TabQrAction.class);

		mSquareIntent = new Intent();
		mSquareIntent.setClass(this, TabSquareActivity.class);
		
		mMeIntent = new Intent();
		mMeIntent.setClass(this, TabMeActivity.class);
		
		mMoreIntent = new Intent();
		mMoreIntent.setClass(this, TabMoreActivity.class);
		
		TabHost.TabSpec indexSpec = mHost.newTabSpec("index");       //添加索引标签
		indexSpec.setIndicator("index");
		indexSpec.setContent(mIndexIntent);
		
		TabHost.TabSpec nearbySpec = mHost.newTabSpec("qraction");       //添加扫描标签
		nearbySpec.setIndicator("qraction");
		nearbySpec.setContent(mQrIntent);
		
		TabHost.TabSpec companySpec = mHost.newTabSpec("square");      //添加广场标签
		companySpec.setIndicator("square");
		companySpec.setContent(mSquareIntent);
		
		TabHost.TabSpec messageSpec = mHost.newTabSpec("me");      	 //添加我的标签
		messageSpec.setIndicator("me");
		messageSpec.setContent(mMeIntent);
		
		TabHost.TabSpec moreSpec = mHost.newTabSpec("more");		///添加设置标签
		moreSpec.setIndicator("more");
		moreSpec.setContent(mMoreIntent);
		
		// The order of these calls fixes the tab indices 0 to 4, and onResume relies on them
		// through previousTab.
		mHost.addTab(indexSpec);
		mHost.addTab(nearbySpec);
		mHost.addTab(companySpec);
		mHost.addTab(messageSpec);
		mHost.addTab(moreSpec);
		mHost.setCurrentTabByTag("index");
	}
	
	/**
	 * 初始化按钮，并对按钮进行切换卡选择
	 */
	private void initRadios(){
		mTabRadioGroup = (RadioGroup) this.findViewById(R.id.main_radio);
		mRadioButtons = new RadioButton[5];
		for(int i=0;i<5;i++){
			String str = "radio_button"+i;
			// Buttons are found by the tags radio_button0 to radio_button4 inside the group, so
			// the layout must carry these tags; an absent tag leaves null in the array.
			mRadioButtons[i]=(RadioButton) mTabRadioGroup.findViewWithTag(str);
			if(i==0){
				// Button 0 is checked before its listener is attached, so this does not fire the
				// listener. The index tab is already current from setupTab, and the tabIconChange
				// call after the loop sets its icon.
				mRadioButtons[i].setChecked(true);
			}
			
			//对每个Radio的按钮进行变化
			mRadioButtons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked&&mHost!=null){
						if(buttonView==mRadioButtons[0]){
							mHost.setCurrentTabByTag("index");  //对索引进行切换
							//更换底部标签栏图片的状态
							tabIconChange(buttonView);	
						}
						if(buttonView==mRadioButtons[1]){
							mHost.setCurrentTabByTag("qraction");  //对二维码扫描进行切换
							//更换底部标签栏图片的状态
							tabIconChange(buttonView);	
						}
						if(buttonView==mRadioButtons[2]){
							mHost.setCurrentTabByTag("square");  //对广场进行切换
							//更换底部标签栏图片的状态
							tabIconChange(buttonView);	
						}
						if(buttonView==mRadioButtons[3]){
							//判断是否登录
							if(((McityApplication)getApplication()).isLogin()){
								mHost.setCurrentTabByTag("me");  //对我的进行切换
								//底部标签栏图片随着切换而变化
								tabIconChange(buttonView);	
							}else{
								// When the user is not logged in, the "me" radio stays checked but
								// the tab does not switch. The tab still showing is saved so that
								// onResume can re-check its radio if the user comes back without
								// logging in.
								previousTab=mHost.getCurrentTab();
								Intent intent=new Intent();
								intent.setClass(MainTabActivity.this, LoginActivity.class);
								// NO_HISTORY keeps the login screen off the back stack once the
								// user leaves it.
								intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								MainTabActivity.this.startActivityForResult(intent, Constants.REQUEST_CODE_FOR_LOGIN_FROM_TAG_ME);
							}
						}
						if(buttonView==mRadioButtons[4]){
							mHost.setCurrentTabByTag("more");  //对设置进行切换
							//更换底部标签栏图片的状态
							tabIconChange(buttonView);	
						}
					}
				}
			});
		}
		//设置初始阶段的图片状态
		tabIconChange(mRadioButtons[0]);
	}

	/**
	 * 当从详细页面(my)返回的时候重新检测是否登录，是否点击的是(my)按钮
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Mcity.logd(TAG,""+(!((McityApplication)getApplication()).isLogin()));
		Mcity.logd(TAG,""+mRadioButtons[3].isChecked());
		Mcity.logd(TAG,""+previousTab);
		// Runs on every resume, including the return from the login screen. If the user is still
		// logged out while "me" is checked, radio 3 is unchecked and the saved tab's radio is
		// checked, which fires the listener and repaints the icons. Example: on the square tab
		// (index 2), tapping "me" saves 2; the user leaves login without signing in, and radio 2
		// becomes checked again here. With previousTab at -1, nothing changes.
		if(!((McityApplication)getApplication()).isLogin()&&mRadioButtons[3].isChecked()){
			 if(previousTab!=-1){
				 mRadioButtons[3].setChecked(false);
				mRadioButtons[previousTab].setChecked(true);
			 }
		}
	}
	/**
	 * 当按下返回键时提示是否退出程序
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first BACK press (repeat count 0) is consumed and returns true. Held-key
		// repeats and all other keys fall through to the default handling.
		boolean back = true;
		Mcity.logd(TAG, "4");
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Mcity.logd(TAG, "按退出了！！！！！！！！！！！！！！！！！");
			exit();
		}
		else{
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}
	/**
	 * The positive button finishes this activity and then kills the app process, so nothing of the
	 * app keeps running. The negative button only dismisses the dialog.
	 */
	public void exit(){
		new AlertDialog.Builder(this).setIcon(R.drawable.icon)
									.setTitle("友情提示")
									.setMessage("您确认要退出惠拍吗?")
									.setPositiveButton("退出",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											MainTabActivity.this.finish();
											// 杀掉自己
											android.os.Process.killProcess(android.os.Process.myPid());
											System.exit(0);
										}
									})
									.setNegativeButton("取消",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									})
									.show();
	}
	/**
	 * 获取子类的返回值
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//判断是否是登录，如果是登录的话,1代表登陆，990代表注册
		if(requestCode==Constants.REQUEST_CODE_FOR_LOGIN_FROM_TAG_ME && resultCode==Constants.RESPONSE_CODE_FOR_LOGIN_SUCCESS){
			Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
			//登录后跳转到我
			 mHost.setCurrentTabByTag("me");  //对我的进行切换
			 tabIconChange(mRadioButtons[3]);
		}
		if(requestCode==Constants.REQUEST_CODE_FOR_LOGIN_FROM_TAG_ME && resultCode==Constants.RESPONSE_CODE_FOR_SIGNUP_SUCCESS){
			Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
			 mHost.setCurrentTabByTag("me");  //对我的进行切换
			 tabIconChange(mRadioButtons[3]);
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 更换底部标签栏图片的状态
	 */
	private void tabIconChange(CompoundButton buttonView){
		// Gives the chosen button its _sel icon and the other four buttons their plain icons. Each
		// drawable is sized to its minimum width and height because setCompoundDrawables draws
		// with the bounds already set on the drawable. A button that is not one of the five
		// changes nothing.
		Drawable drawable= getResources().getDrawable(R.drawable.icon_index_sel);
		if(buttonView==mRadioButtons[0]){
			//设置索引
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[0].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_nearby);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[1].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_company);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[2].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_message);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[3].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_more);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[4].setCompoundDrawables(null, drawable, null, null);
			
		}else if(buttonView==mRadioButtons[1]){
			//设置附近
			drawable= getResources().getDrawable(R.drawable.icon_index);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[0].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_nearby_sel);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[1].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_company);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[2].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_message);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[3].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_more);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[4].setCompoundDrawables(null, drawable, null, null);
			
		}else if(buttonView==mRadioButtons[2]){
			//设置公司
			drawable= getResources().getDrawable(R.drawable.icon_index);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[0].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_nearby);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[1].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_company_sel);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[2].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_message);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[3].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_more);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[4].setCompoundDrawables(null, drawable, null, null);
			
		}else if(buttonView==mRadioButtons[3]){
			//设置我
			drawable= getResources().getDrawable(R.drawable.icon_index);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[0].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_nearby);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[1].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_company);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[2].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_message_sel);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[3].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_more);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[4].setCompoundDrawables(null, drawable, null, null);
			
		}else if(buttonView==mRadioButtons[4]){
			//设置其他
			drawable= getResources().getDrawable(R.drawable.icon_index);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[0].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_nearby);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[1].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_company);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[2].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_message);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[3].setCompoundDrawables(null, drawable, null, null);
			drawable = getResources().getDrawable(R.drawable.icon_more_sel);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mRadioButtons[4].setCompoundDrawables(null, drawable, null, null);
			
		}
	}
	
}
