/*
 * Hosts two embedded message screens in one content area: a latest screen started under the id
 * "recentMessage" and a my-attention screen under "attentionMessage". Each is launched by an
 * implicit action through the LocalActivityManager, and its window's decor view is placed in the
 * content layout. The latest screen is shown on creation. The attention screen needs a logged-in
 * user, so without one, tapping it opens LoginActivity for a result and onActivityResult switches
 * over on success. The top buttons' backgrounds mark which screen is shown, and the title button
 * starts scanning or login.
 */
package cn.jalmetia.mcity.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.McityApplication;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.utils.ActivityHelper;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.widget.TitleButtonView;

public class TabSquareActivity extends ActivityGroup implements
		OnClickListener{
	
	/**
	 * Holds only the decor view of the embedded activity currently shown; it is emptied before
	 * each switch.
	 */
	private LinearLayout content;
	private Button attentionBtn,aroundBtn;
	private TitleButtonView rightBtn;
	private TextView title;
    private ActivityHelper helper;
	
	private static final CharSequence TAG = "TabSquareActivity";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_square);
        initView();
        helper = ActivityHelper.createInstance(this);
        getRecentMessages();
    }

    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        aroundBtn = (Button) findViewById(R.id.topLeftBtn);
        attentionBtn = (Button) findViewById(R.id.topRightBtn);
        
        aroundBtn.setText("最新");
        aroundBtn.setOnClickListener(this);
        attentionBtn.setText("我的关注");
        attentionBtn.setOnClickListener(this);
        content = (LinearLayout) findViewById(R.id.messageContent);
        
        rightBtn = (TitleButtonView)findViewById(R.id.scanBtn);
        title = (TextView)findViewById(R.id.base_title_tv);
        rightBtn.setImageResource(R.drawable.icon_scan);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        title.setText("广场");
    }

    /**
     * Highlights the left button, empties the content and embeds the recent-message activity under
     * the id "recentMessage", which onClick checks to skip a repeat switch. SINGLE_TOP lets the
     * activity manager keep an instance already started under that id instead of recreating it.
     */
    public void getRecentMessages() {
        attentionBtn.setBackgroundResource(R.drawable.bg_top_right_unclick);
        aroundBtn.setBackgroundResource(R.drawable.bg_top_left_clicked);
        
        aroundBtn.setTextColor(Color.WHITE);
        attentionBtn.setTextColor(Color.WHITE);
        
        content.removeAllViews();
        Intent intent = new Intent(
                "cn.jalmetia.mcity.view.message.recent.action");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Window window = getLocalActivityManager().startActivity("recentMessage",
                intent);
        content.addView(window.getDecorView(), new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    @Override
    public void onClick(View v) {
        if (v == aroundBtn) {
            if (getLocalActivityManager().getCurrentId().equals(
                    "recentMessage"))
            //判断当前活动，已经在显示“最新消息”画面不做任何处理
                return;
            getRecentMessages();
        }

        if (v == attentionBtn) {
            // Attention messages need a logged-in user. Otherwise LoginActivity opens with
            // NO_HISTORY, and the answer arrives in onActivityResult under REQUEST_CODE_FOR_LOGIN.
            if (((McityApplication) getApplication()).isLogin()) {
                //判断是否已经在显示“我的关注”画面
                if (getLocalActivityManager().getCurrentId().equals(
                        "attentionMessage")) {
                    return;
                } else {
                    //跳转到我的关注
                    goAttentionMessage();
                }
            } else {
                //跳转登陆activity
                Intent intent = new Intent();
                intent.setClass(TabSquareActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(intent, Constants.REQUEST_CODE_FOR_LOGIN);
            }
 

        }
        if(v == rightBtn){
        	helper.goScanOrLogin();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	// A scan that needed a login goes ahead once login or sign-up succeeds.
    	if ((requestCode == Constants.REQUEST_CODE_FOR_LOGIN_FROM_SCAN) && (resultCode == Constants.RESPONSE_CODE_FOR_LOGIN_SUCCESS || resultCode == Constants.RESPONSE_CODE_FOR_SIGNUP_SUCCESS)) {//可以直接拍优惠
            helper.goScan();
        }
    	// For the attention login, success (login or sign-up) shows a toast, switches to the
    	// attention screen and then clears the application's attention refresh flag. Any other
    	// result highlights the left button again and leaves the content unchanged.
    	if (requestCode == Constants.REQUEST_CODE_FOR_LOGIN) {

			if(resultCode == Constants.RESPONSE_CODE_FOR_LOGIN_SUCCESS || resultCode == Constants.RESPONSE_CODE_FOR_SIGNUP_SUCCESS){
				Toast.makeText(TabSquareActivity.this , "登录成功！", Toast.LENGTH_SHORT).show();
				//跳转到我的关注
				goAttentionMessage();
				((McityApplication) getApplication()).setMyAttentionRefresh(false);
			}
			else{
				attentionBtn.setBackgroundResource(R.drawable.bg_top_right_unclick);
		        aroundBtn.setBackgroundResource(R.drawable.bg_top_left_clicked);
		        
		        aroundBtn.setTextColor(Color.WHITE);
		        attentionBtn.setTextColor(Color.WHITE);
			}
    	}
    }
    
    /**
     * Same steps as getRecentMessages, with the right button highlighted and the attention screen
     * embedded under the id "attentionMessage".
     */
    private void goAttentionMessage() {
        aroundBtn.setBackgroundResource(R.drawable.bg_top_left_unclick);
        attentionBtn.setBackgroundResource(R.drawable.bg_top_right_clicked);
        
        aroundBtn.setTextColor(Color.WHITE);
        attentionBtn.setTextColor(Color.WHITE);
        content.removeAllViews();
        Intent intent = new Intent();
        intent.setAction("cn.jalmetia.mcity.view.message.attention.action");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Window window = getLocalActivityManager().startActivity(
                "attentionMessage", intent);
        content.addView(window.getDecorView(), new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    /**
     * A back press with repeat count 0 is passed to the parent activity hosting this group;
     * everything else uses the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuccess = true;
        Mcity.logd("MainTabActivity", "4");
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            Mcity.logd("MainTabActivity", "message按退出了！！！！！！！！！！！！！！！！！");
            isSuccess = this.getParent().onKeyDown(keyCode, event);
        } else {
            isSuccess = super.onKeyDown(keyCode, event);
        }
        return isSuccess;
    }
}
