/*
 * Shows the signed-in user's profile, with photo, nickname, balance, intro and counts, and sends
 * taps on each section to other screens by explicit class or by action-string intents. The user
 * field is shared state. onResume fills it from the login user, a successful MyInfoTask result
 * replaces it, and initData and onClick read it. The refresh button starts a MyInfoTask with the
 * device id. beforeMyInfoTask, afterMyInfoTask and handleError switch the progress and error
 * layouts around that load.
 */
package cn.jalmetia.mcity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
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

public class MyInfoActivity extends BetterMcityDefaultActivity implements
		View.OnClickListener {

	/**
	 * Used only by the log call in initData.
	 */
	private static final String TAG = "MyInfoActivity";

	private TitleButtonView leftBtn;
	private TitleButtonView rightBtn;
	private TextView title;
	private Button editButton;
	private WebImageView myPhoto;
	private View fansView;
	private View attentionView;
	private View collectView;
	private View twitterView;
	private View yoyoRecordView;
	private View scanRecordView;
	private View newsView;
	private View progressLayout;
	private TextView myIntroText;
	private TextView fansNumText;
	private TextView attentionNumText;
	private TextView collectNumText;
	private TextView twitterNumText;
	private TextView newsNumText;

	private TextView myNicknameText;
	private TextView myBalanceText;
	/**
	 * Profile on screen; onClick reads its counts and id, so onResume or afterMyInfoTask must have
	 * set it before a section is tapped.
	 */
	private User user;
	/**
	 * Read once in onCreate from TelephonyManager.getDeviceId and passed as the only argument to
	 * each MyInfoTask the refresh button starts.
	 */
	private String myIMEIStr;
	private View errorLayout;
	private Button errorRetry;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.tab_me);
		// Must follow setContentView, since every findViewById in init looks up views of the
		// tab_me layout.
		this.init();

		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		myIMEIStr = tManager.getDeviceId();
	}

	/**
	 * Registers this activity as the one click listener for the title buttons, edit and retry
	 * buttons and seven section views; onClick tells them apart by reference.
	 */
	public void init() {
		title = (TextView) this.findViewById(R.id.base_title_tv);
		title.setText("个人资料");
		leftBtn = (TitleButtonView) this.findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);
		rightBtn = (TitleButtonView) this.findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.button_refresh);
		rightBtn.setOnClickListener(this);
		myPhoto = (WebImageView) this.findViewById(R.id.my_photo_id);
		editButton = (Button) this.findViewById(R.id.edit_id);
		myNicknameText = (TextView) this.findViewById(R.id.my_nickname_id);
		myBalanceText = (TextView) this.findViewById(R.id.my_balance_id);
		newsNumText = (TextView) this.findViewById(R.id.news_id);
		myIntroText = (TextView) this.findViewById(R.id.introduce_id);
		fansNumText = (TextView) this.findViewById(R.id.fans_num_id);
		attentionNumText = (TextView) this.findViewById(R.id.attention_num_id);
		collectNumText = (TextView) this.findViewById(R.id.collect_num_id);
		twitterNumText = (TextView) this.findViewById(R.id.twitter_num_id);
		fansView = this.findViewById(R.id.fans_layout);
		attentionView = this.findViewById(R.id.attention_layout);
		collectView = this.findViewById(R.id.collect_layout);
		twitterView = this.findViewById(R.id.twitter_layout);

		yoyoRecordView = this.findViewById(R.id.my_yoyo);
		scanRecordView = this.findViewById(R.id.my_scan);
		newsView = this.findViewById(R.id.news_layout);
		progressLayout = this.findViewById(R.id.progressLayout);
		errorLayout = this.findViewById(R.id.errorLayout);
		errorRetry = (Button) this.findViewById(R.id.btn_retry);

		// bind event handler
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
	 * Shows the spinner and hides any earlier error panel before a load starts.
	 */
	public void beforeMyInfoTask() {
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);

	}

	/**
	 * A null response (no answer) leaves the screen as it is. A result only counts as
	 * success when it also carries an entry. Both hidden layouts are cleared first, so a failure
	 * leaves the current profile on screen.
	 */
	public void afterMyInfoTask(Response response) {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);

		// Needs all three checks before the entry is cast to User; a true result with a null entry
		// goes to neither branch.
		if (response != null && response.getResult() && response.getResultEntry() != null) {
			user = (User) (response.getResultEntry());
			McityApplication app = ((McityApplication) this.getApplication());
			// The new profile is stored on the application object and through PrefHelper before
			// the views are redrawn from it.
			app.setUser(user);

			PrefHelper.setUserInfo(this, this.user);

			initData();
		} else if (response != null) {
			// The server code maps to an enum, and only _1009 shows a toast with its text from
			// Constants.ERRORS; any other code changes nothing visible.
			Constants.ErrorCode errorCode = Constants.errorCode(response.getErrorCode());
			switch (errorCode) {
			case _1009:
				Toast.makeText(MyInfoActivity.this,
						Constants.ERRORS.get(errorCode), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Copies each user field into its view, turning numbers into text with "" + or String.valueOf,
	 * so 12 fans shows "12". It ends by hiding both panels, so a redraw from retry or onResume
	 * also clears a spinner or error.
	 */
	private void initData() {
		// 个人头像
		if (!TextUtils.isEmpty(this.user.getHeadUrl())) {
			Mcity.logi(TAG, "initdata : " + user.getHead());
			this.myPhoto.setImageUrl(this.user.getHead());
			this.myPhoto.loadImage();
		} else {
			this.myPhoto.setNoImageDrawable(R.drawable.company_photo);
		}
		// 个人呢称
		this.myNicknameText.setText(this.user.getNickName());
		// 余额
		this.myBalanceText.setText("" + this.user.getPoint());
		// 我的消息
		this.newsNumText.setText("" + this.user.getInBoxNum());
		// 个人介绍
		this.myIntroText.setText(this.user.getDesc());

		// 粉丝数
		this.fansNumText.setText("" + this.user.getFans());
		// 关注数
		this.attentionNumText.setText("" + this.user.getAttention());
		// 微博数
		this.twitterNumText
				.setText(String.valueOf(this.user.getMessageCount()));
		// 收藏数
		this.collectNumText.setText(String.valueOf(this.user.getFavoriteCount()));
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);

	}

	/**
	 * Leaves only the error panel, whose retry button onClick handles.
	 */
	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		if (v == this.leftBtn) {
			this.finish();
		}
		if (v == this.rightBtn) {
			// Each tap builds a new task with the device id read in onCreate.
			MyInfoTask task = new MyInfoTask(this);
			task.execute(myIMEIStr);

		}
		if (v == this.editButton) {
			// 进入资料编辑页面
			Intent intent = new Intent();
			intent.setClass(this, ModifyInformationActivity.class);
			this.startActivity(intent);
		}
		if (v == this.newsView) {
			// 进入最新消息
			Intent intent = new Intent();
			intent.setClass(this, MyNewsListActivity.class);
			this.startActivity(intent);
		}
		if (v == this.fansView) {
			// Only a positive fan count opens the list, with the user id in a Bundle under
			// "userId". Zero or below shows a toast.
			if (this.user.getFans() > 0) {
				// 进入粉丝列表
				Intent intent = new Intent("cn.jalmetia.mcity.view.fans.list.me.action");
				Bundle bundle = new Bundle();
				bundle.putInt("userId", this.user.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(MyInfoActivity.this, "还没有用户关注您，快去修改信息，然更多用户关注你吧。",
						Toast.LENGTH_SHORT).show();
			}
		}
		if (v == this.attentionView) {
			// Attention, message and favorite checks test == 0, so only exactly zero gets the
			// toast.
			if (this.user.getAttention() == 0) {
				Toast.makeText(MyInfoActivity.this, "您还没有关注任何人。",
						Toast.LENGTH_SHORT).show();
			} else {
				// 进入关注列表
				Intent intent = new Intent("cn.jalmetia.mcity.view.attention.list.me.action");
				Bundle bundle = new Bundle();
				bundle.putInt("userId", this.user.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		if (v == this.twitterView) {
			if (this.user.getMessageCount() == 0) {
				Toast.makeText(MyInfoActivity.this, "您还没有发布任何微博信息。",
						Toast.LENGTH_SHORT).show();
			} else {
				// 进入微博信息
				Intent intent = new Intent();
				// Unlike the fan and attention lists, the message and collect screens get no user
				// id.
				intent.setAction("cn.jalmetia.mcity.view.message.mine.action");
				startActivity(intent);
			}
		}
		if (v == this.collectView) {
			if (this.user.getFavoriteCount() == 0) {
				Toast.makeText(MyInfoActivity.this, "您还没有收藏任何团购或优惠信息，快去看看吧。",
						Toast.LENGTH_SHORT).show();
			} else {
				// 进入团购或优惠列表
				Intent intent = new Intent("cn.jalmetia.mcity.view.collect.qr.list.action");
				startActivity(intent);
			}
		}
		if (v == this.yoyoRecordView) {
			Intent intent = new Intent("cn.jalmetia.mcity.view.yoyo.record.list.action");
			startActivity(intent);
		}
		if (v == this.scanRecordView) {
			// 进入扫描记录
			Intent intent = new Intent("cn.jalmetia.mcity.view.qr.record.list.action");
			startActivity(intent);
		}
		// Retry does not rerun the task. When logged in it redraws from the application's login
		// user; otherwise the error panel stays.
		if (v == this.errorRetry) {
			if (this.isLogin()) {

				user = this.getMcityApplication().getLoginUser();
				this.initData();
			}

		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Runs on every resume, including the first after onCreate, so the screen fills without a
		// refresh tap. When not logged in, user keeps its old value, which is null on first start.
		if (this.isLogin()) {
			user = this.getLoginUser();
			this.initData();
		}

	}
}
