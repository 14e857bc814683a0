/*
 * Shows the signed-in user's profile tab (photo, nickname, points, inbox count, intro and the
 * fans, attention, message and favorite counters) and opens other screens from those rows. The
 * `user` field is the state every part shares: `initData` draws it, and the counter rows act only
 * when it is set. `onResume` takes it from the login user whenever `isLogin()` is true. The
 * refresh button starts a `MyInfoTask` with the device id read in `onCreate`. The task is handed
 * this activity, whose `beforeMyInfoTask`, `afterMyInfoTask` and `handleError` switch the progress
 * and error panels and apply the result.
 */
package cn.jalmetia.mcity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.McityApplication;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.MyInfoTask;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.utils.PrefHelper;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.github.droidfu.widgets.WebImageView;

public class TabMeActivity extends BetterMcityDefaultActivity implements View.OnClickListener {

	private static final String TAG = "TabMeActivity";
	private TitleButtonView leftBtn;
	private TitleButtonView rightBtn;
	private TextView title;
	private View yoyoRecordView;
	private View scanRecordView;

	private WebImageView myPhoto;

	private Button editButton;
	private TextView myNicknameText;
	private TextView myBalanceText;
	private TextView newsNumText;
	private TextView myIntroText;
	private TextView fansNumText;
	private TextView attentionNumText;
	private TextView twitterNumText;
	private TextView collectNumText;

	private View fansView;
	private View attentionView;
	private View collectView;
	private View twitterView;
	private View newsView;

	/**
	 * Null until `onResume` finds a login or a refresh succeeds; `initData` reads it without a
	 * null check, so it must be set before any call to `initData`.
	 */
	private User user;

	private View progressLayout;
	private View errorLayout;
	private Button errorRetry;
	
	/**
	 * Read once in `onCreate` and sent as the only argument of every refresh task.
	 */
	private String myIMEIStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_me);
		init();
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Read after `init()` has wired the listeners; that is enough because the value is only
		// needed when the refresh button is pressed.
		myIMEIStr = tm.getDeviceId();
	}

	public void init() {
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("我的主页");
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.INVISIBLE);
		rightBtn = (TitleButtonView) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		// The title bar's right button becomes the refresh control and is routed to `onClick` like
		// every other tappable view here.
		rightBtn.setImageResource(R.drawable.button_refresh);
		rightBtn.setOnClickListener(this);
		myPhoto = (WebImageView) findViewById(R.id.my_photo_id);
		editButton = (Button) findViewById(R.id.edit_id);
		myNicknameText = (TextView) findViewById(R.id.my_nickname_id);
		myBalanceText = (TextView) findViewById(R.id.my_balance_id);
		newsNumText = (TextView) findViewById(R.id.news_id);
		myIntroText = (TextView) findViewById(R.id.introduce_id);
		fansNumText = (TextView) findViewById(R.id.fans_num_id);
		attentionNumText = (TextView) findViewById(R.id.attention_num_id);
		collectNumText = (TextView) findViewById(R.id.collect_num_id);

		twitterNumText = (TextView) findViewById(R.id.twitter_num_id);

		fansView = findViewById(R.id.fans_layout);
		attentionView = findViewById(R.id.attention_layout);
		collectView = findViewById(R.id.collect_layout);
		twitterView = findViewById(R.id.twitter_layout);
		yoyoRecordView = findViewById(R.id.my_yoyo);
		scanRecordView = findViewById(R.id.my_scan);
		newsView = findViewById(R.id.news_layout);
		progressLayout = findViewById(R.id.progressLayout);
		errorLayout = findViewById(R.id.errorLayout);
		errorRetry = (Button) findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);

		editButton.setOnClickListener(this);
		fansView.setOnClickListener(this);
		attentionView.setOnClickListener(this);
		twitterView.setOnClickListener(this);
		collectView.setOnClickListener(this);
		yoyoRecordView.setOnClickListener(this);
		scanRecordView.setOnClickListener(this);
		newsView.setOnClickListener(this);
	}

	/**
	 * Shows the loading panel and hides the retry panel so that only one of the two is visible
	 * while a refresh runs.
	 */
	public void beforeMyInfoTask() {
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * On success the loaded user replaces the field, the application's copy and the stored
	 * preferences, and then the views are redrawn. On failure only code _1009 shows a toast; other
	 * codes, or no response, hide both panels and leave the old values on screen.
	 */
	public void afterMyInfoTask(Response response) {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		if (response != null && response.getResult() && response.getResultEntry() != null) {
			user = (User) response.getResultEntry();
			// 更新全局变量user和Local_USER
			McityApplication app = (McityApplication) getApplication();
			app.setUser(user);
			PrefHelper.setUserInfo(this, user);
			initData();
		} else if (response != null) {
			Constants.ErrorCode code = Constants.errorCode(response.getErrorCode());
			switch (code) {
			case _1009:
				Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Copies every shown field of `user` into its view. The photo is fetched from `getHead()` only
	 * when `getHeadUrl()` is non-empty; otherwise the fallback drawable is set.
	 */
	private void initData() {
		if (!TextUtils.isEmpty(user.getHeadUrl())) {
			Mcity.logi(TAG, "initdata : " + user.getHead());
			myPhoto.setImageUrl(user.getHead());
			myPhoto.loadImage();
		} else {
			myPhoto.setNoImageDrawable(R.drawable.company_photo);
		}
		myNicknameText.setText(user.getNickName());
		// Appending "" makes each counter a String. An int passed straight to `setText` would be
		// taken as a string resource id.
		myBalanceText.setText(user.getPoint() + "");
		
		newsNumText.setText(user.getInBoxNum() + "");
		myIntroText.setText(user.getDesc());
		fansNumText.setText(user.getFans() + "");
		attentionNumText.setText(user.getAttention() + "");
		twitterNumText.setText(user.getMessageCount() + "");
		collectNumText.setText(user.getFavoriteCount() + "");

		// Clearing both panels here also removes a leftover progress or error panel when this is
		// called from `onResume` or from retry, not only after a task.
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * Shows the retry panel. The retry button redraws from the application's login user and does
	 * not contact the server again.
	 */
	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {

		// There is no early return; each branch compares `v` to a different view, so at most one
		// branch acts per tap.
		if (v == leftBtn) {
			finish();
		}
		
		if(v==rightBtn){
			// A new task is built on every press because an `AsyncTask` instance can be executed
			// only once.
			new MyInfoTask(this).execute(myIMEIStr);
		}

		if (v == editButton) {
			Intent intent = new Intent();
			intent.setClass(this, ModifyInformationActivity.class);
			startActivity(intent);
		}
		if (v == newsView) {
			Intent intent = new Intent();
			intent.setClass(this, MyNewsListActivity.class);
			startActivity(intent);
		}

		// The fans and attention lists get the user's id under "userId"; the other list screens
		// are opened without extras. The four counter rows act only once a user is shown.
		if (v == fansView && user != null) {
			// Zero fans gives a hint toast instead of opening an empty list. For example,
			// `getFans()` == 3 opens the list with `userId` set to `user.getId()`.
			if (user.getFans() > 0) {
				Intent intent = new Intent(
						"cn.jalmetia.mcity.view.fans.list.me.action");
				Bundle bundle = new Bundle();
				bundle.putInt("userId", user.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(this, "还没有用户关注您，快去修改信息，然更多用户关注你吧。",
						Toast.LENGTH_SHORT).show();
			}
		}

		if (v == attentionView && user != null) {
			if (user.getAttention() == 0) {
				Toast.makeText(this, "您还没有关注任何人。", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(
						"cn.jalmetia.mcity.view.attention.list.me.action");
				Bundle bundle = new Bundle();
				bundle.putInt("userId", user.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		if (v == twitterView && user != null) {
			if (user.getMessageCount() == 0) {
				Toast.makeText(this, "您还没有发布任何微博信息。", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent();
				intent.setAction("cn.jalmetia.mcity.view.message.mine.action");
				startActivity(intent);
			}
		}
		if (v == collectView && user != null) {
			if (user.getFavoriteCount() == 0) {
				Toast.makeText(this, "您还没有收藏任何团购或优惠信息，快去看看吧。",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(
						"cn.jalmetia.mcity.view.collect.qr.list.action");
				startActivity(intent);
			}
		}
		
		if(v == yoyoRecordView){
			Intent intent = new Intent(
					"cn.jalmetia.mcity.view.yoyo.record.list.action");
			startActivity(intent);
		}
		if(v == scanRecordView){
			Intent intent = new Intent(
					"cn.jalmetia.mcity.view.qr.record.list.action");
			startActivity(intent);
		}
		
		// Retry needs a login. It redraws from the stored login user, so the screen recovers even
		// when the server stays unreachable.
		if (v == errorRetry && isLogin()) {
			user = this.getMcityApplication().getLoginUser();
			initData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to this tab, for example back from the edit screen, so the views
		// are redrawn from the current login user each time.
		if (isLogin()) {
			user = this.getLoginUser();
			initData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first, non-repeated back press is handed to the parent activity that hosts this tab,
		// and its result is returned. Other keys get the default handling.
		Mcity.logd("MainTabActivity", "4");
		boolean bool;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Mcity.logd("MainTabActivity", "message按退出了！！！！！！！！！！！！！！！！！");
			bool = getParent().onKeyDown(keyCode, event);
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}
	
}
