/*
 * Shows one QR task in full — the company picture and name, title, points, distance, description,
 * reward, dates, notes, the number of supporting stores and the user's own scans — with buttons to
 * favourite, map, call, comment, share and list the supporting stores. onCreate reads tId, qrId
 * and distance and runs a QrActionDetailTask; the before and after methods and handleError switch
 * between progress, error and content, and a successful load stores qrAction and fills the views
 * in initData. Every action except back and retry needs qrAction. Favouriting and retweeting need
 * a login: when logged out they open LoginActivity for a result, and onActivityResult resumes the
 * action once login or signup succeeds.
 */
package cn.jalmetia.mcity.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.Company;
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.FavoriteTask;
import cn.jalmetia.mcity.tasks.QrActionDetailTask;
import cn.jalmetia.mcity.ui.adapters.CaptureRecordAdapter;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.utils.TimeUtil;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

/**
 * 类说明：拍拍惠详情
 */
public class QRActionDetailActivity extends BetterMcityDefaultActivity implements View.OnClickListener, View.OnCreateContextMenuListener {
	private static final String TAG = "QRActionDetailActivity";
	private TextView title;
	private TitleButtonView leftBtn;
	private TitleButtonView favoriteBtn; // 收藏按钮
	private View progressLayout;
	private View errorLayout;
	private Button errorRetry;
	private WebImageView taskPhoto;
	private TextView companyName;
	private TextView qrTitle;
	private TextView taskPoint;
	private TextView taskDistance;
	private TextView taskDes;
	private TextView taskReward;
	private TextView taskDuration;
	private TextView note;
	private TextView supportCompanyText;
	private View recordView;
	private LinearLayout recordList;
	private Button mapBtn;
	private Button phoneBtn;
	private Button commentBtn;
	private Button shareBtn;

	private int tId;
	private int qrId;
	/**
	 * Only values above 0 are shown, so 0 hides the distance just as -1 does.
	 */
	private int distance;
	/**
	 * Null until the first successful load; the buttons below rely on it.
	 */
	private QrAction qrAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_detail);
		init();
		// Starters without a distance (company detail, comments) leave it at -1, which hides it.
		tId = getIntent().getIntExtra("tId", 0);
		qrId = getIntent().getIntExtra("qrId", 0);
		distance = getIntent().getIntExtra("distance", -1);
		new QrActionDetailTask(this).execute(tId, qrId);
	}

	public void init() {
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("拍拍惠详情");
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);
		// The title bar's right button serves as the favourite button, and it reads 已收藏 once the
		// favourite is known to exist.
		favoriteBtn = (TitleButtonView) findViewById(R.id.rightBtn);
		favoriteBtn.setVisibility(View.VISIBLE);
		favoriteBtn.setText("收 藏");
		favoriteBtn.setOnClickListener(this);

		progressLayout = findViewById(R.id.progressLayout);
		errorLayout = findViewById(R.id.errorLayout);
		errorRetry = (Button) findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);

		taskPhoto = (WebImageView) findViewById(R.id.task_photo);
		companyName = (TextView) findViewById(R.id.company_name);
		qrTitle = (TextView) findViewById(R.id.qr_title);
		taskPoint = (TextView) findViewById(R.id.task_point);
		taskDistance = (TextView) findViewById(R.id.task_distance);
		taskDes = (TextView) findViewById(R.id.task_des_text_id);
		taskReward = (TextView) findViewById(R.id.task_reward);
		taskDuration = (TextView) findViewById(R.id.task_duration);
		note = (TextView) findViewById(R.id.note);
		supportCompanyText = (TextView) findViewById(R.id.support_company_id);
		supportCompanyText.setOnClickListener(this);
		recordView = findViewById(R.id.record_view);
		recordList = (LinearLayout) findViewById(R.id.qr_record_list_id);

		mapBtn = (Button) findViewById(R.id.bottomBtn1);
		phoneBtn = (Button) findViewById(R.id.bottomBtn2);
		commentBtn = (Button) findViewById(R.id.bottomBtn3);
		shareBtn = (Button) findViewById(R.id.bottomBtn4);
		mapBtn.setOnClickListener(this);
		phoneBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		// A plain click opens the share menu built in onCreateContextMenu.
		shareBtn.setOnCreateContextMenuListener(this);
	}

	public void beforeQrActionDetailTask() {
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
	}

	public void afterQrActionDetailTask(Response response) {
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		// A failed response keeps whatever was shown and adds a toast with the message
		// Constants.ERRORS holds for its code; a null response adds nothing.
		if (response != null && response.getResult()) {
			qrAction = (QrAction) response.getResultEntry();
			initData();
		} else if (response != null) {
			Constants.ErrorCode code = Constants.errorCode(response.getErrorCode());
			Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
		}
	}

	private void initData() {
		Company company = qrAction.getCompany();
		// An empty picture path loads nothing.
		if (!TextUtils.isEmpty(company.getPicPath())) {
			taskPhoto.setImageUrl(company.getPicPath());
			taskPhoto.loadImage();
		}
		companyName.setText(company.getName());
		qrTitle.setText(qrAction.getTitle());
		taskPoint.setText(qrAction.getPoint() + "积分");
		if (distance > 0) {
			taskDistance.setText(Mcity.distanceInWord(distance));
		} else {
			taskDistance.setVisibility(View.GONE);
		}
		taskDes.setText(qrAction.getTaskInfo());
		// Spec type 1 gives a discount at once; other tasks show the first line of the reward.
		if (qrAction.getSpecType() == 1) {
			taskReward.setText(qrAction.getDiscount());
		} else if (!TextUtils.isEmpty(qrAction.getReward())) {
			// For example, a reward "A\nB" shows only "A"; an empty reward leaves the view's text
			// unchanged.
			taskReward.setText(qrAction.getReward().split("\n")[0]);
		}
		taskDuration.setText(TimeUtil.dateFormat(qrAction.getStartTime()) + " 到 " + TimeUtil.dateFormat(qrAction.getEndTime()));
		note.setText(qrAction.getNotes());
		supportCompanyText.setText("兑换支持店面:" + qrAction.getCompanySize() + "家");
		// commentNum is a string: when it is empty the button keeps its label, and otherwise "5",
		// for example, makes it 评论(5).
		if (!TextUtils.isEmpty(qrAction.getCommentNum())) {
			commentBtn.setText("评论(" + qrAction.getCommentNum() + ")");
		}

		// The user's own scans of this task; there are none when logged out.
		recordList.removeAllViews();
		// One row is added per record, each with a null convertView; the section is hidden when
		// the list is null or empty.
		if (qrAction.getQrRecords() != null && qrAction.getQrRecords().size() > 0) {
			CaptureRecordAdapter adapter = new CaptureRecordAdapter(this, qrAction.getQrRecords());
			for (int i = 0; i < adapter.getCount(); i++) {
				recordList.addView(adapter.getView(i, null, recordList));
			}
			recordView.setVisibility(View.VISIBLE);
		} else {
			recordView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shared by the detail and the favourite task: an error layout while nothing is shown, else a
	 * toast.
	 */
	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		if (qrAction == null) {
			errorLayout.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(this, "网络连接错误，请重试。", Toast.LENGTH_SHORT).show();
		}
	}

	public void afterFavoriteTask(Response response) {
		// Success marks the button 已收藏; the error code _1012 does so too while still toasting its
		// message, and any other failure only toasts.
		if (response != null && response.getResult()) {
			favoriteBtn.setText("已收藏");
			Toast.makeText(this, "收藏成功！", Toast.LENGTH_SHORT).show();
		} else if (response != null) {
			Constants.ErrorCode code = Constants.errorCode(response.getErrorCode());
			if (code == Constants.ErrorCode._1012) {
				favoriteBtn.setText("已收藏");
			}
			Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			finish();
		}
		// Back and retry come before the guard, so they work while nothing has loaded.
		if (v == errorRetry) {
			new QrActionDetailTask(this).execute(tId, qrId);
		}
		// The rest need the loaded task.
		if (qrAction == null) {
			return;
		}
		if (v == favoriteBtn) {
			// isLogin is inherited from BetterMcityDefaultActivity; when it is false, the
			// favourite waits for the login result under REQUEST_CODE_FOR_LOGIN_FROM_COLLECT.
			if (isLogin()) {
				new FavoriteTask(this, Constants.Task.ADD_QR_FAVORITE_IN_QR_DETAIL).execute(qrAction.getId());
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				// FLAG_ACTIVITY_NO_HISTORY keeps the login screen out of the back stack once the
				// user leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivityForResult(intent, Constants.REQUEST_CODE_FOR_LOGIN_FROM_COLLECT);
			}
		}
		if (v == mapBtn) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The map is given a list holding only this task's company, under "companyList".
			ArrayList<Company> companyList = new ArrayList<Company>();
			companyList.add(qrAction.getCompany());
			bundle.putSerializable("companyList", companyList);
			intent.putExtras(bundle);
			intent.setClass(this, MapInfoActivity.class);
			startActivity(intent);
		}
		if (v == phoneBtn) {
			// Only the first of "111/222" is dialled.
			String[] telStr = qrAction.getCompany().getTel().split("/");
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telStr[0])));
		}
		if (v == commentBtn) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("message", qrAction.getMessage());
			bundle.putSerializable("company", qrAction.getCompany());
			intent.putExtras(bundle);
			intent.setClass(this, MessageCommentListActivity.class);
			startActivity(intent);
		}
		if (v == shareBtn) {
			v.showContextMenu();
		}
		// This only opens when there is at least one supporting store; with companySize 0 the text
		// does nothing.
		if (v == supportCompanyText && qrAction.getCompanySize() > 0) {
			// Only id, name, title and company are passed on, as the scan result screen does.
			Intent intent = new Intent(this, SupportCompanyListActivity.class);
			Bundle bundle = new Bundle();
			// A fresh QrAction is built instead of passing the loaded one, so every other field
			// stays at its default.
			QrAction qrActionTask = new QrAction();
			qrActionTask.setId(qrAction.getId());
			qrActionTask.setName(qrAction.getName());
			qrActionTask.setTitle(qrAction.getTitle());
			qrActionTask.setCompany(qrAction.getCompany());
			bundle.putSerializable("qrAction", qrActionTask);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 0 and 1 are the values onContextItemSelected tests.
		menu.setHeaderTitle("分享");
		menu.add(0, 0, 0, "转发");
		menu.add(0, 1, 0, "分享到其他");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Without a login, goMessageSendActivity runs later from onActivityResult under
		// REQUEST_CODE_FOR_LOGIN.
		if (item.getItemId() == 0) {
			// 转发
			if (isLogin()) {
				goMessageSendActivity();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivityForResult(intent, Constants.REQUEST_CODE_FOR_LOGIN);
			}
		}
		if (item.getItemId() == 1) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The text includes the task title and goes to whichever app the user picks from the
			// chooser for text/plain.
			intent.putExtra(Intent.EXTRA_TEXT, "我在惠拍发现了拍拍惠任务：" + qrAction.getTitle() + "，拍码就能得优惠！快来试试吧！下载地址:http://www.app-download.example/mobileApp/android/app.apk");
			startActivity(Intent.createChooser(intent, "告诉朋友"));
		}
		// The base class's result is returned for every item, including the two handled here.
		return super.onContextItemSelected(item);
	}

	private void goMessageSendActivity() {
		Intent intent = new Intent();
		// An implicit intent found by its action; it carries the task's message under
		// "parentMessage", the same extra name CommentSendActivity reads.
		intent.setAction("cn.jalmetia.mcity.view.retweet.action");
		Bundle bundle = new Bundle();
		bundle.putSerializable("parentMessage", qrAction.getMessage());
		intent.putExtras(bundle);
		// The reply comes back as REQUEST_CODE_FOR_RETWEET, and result 1 there matches the code
		// CommentSendActivity sets after a successful send.
		startActivityForResult(intent, Constants.REQUEST_CODE_FOR_RETWEET);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 990: 收藏前登录, 999: 转发前登录, 994: 转发
		switch (requestCode) {
		case Constants.REQUEST_CODE_FOR_LOGIN_FROM_COLLECT:
			// Both login and signup count as success; qrAction is already loaded here, because the
			// click that led here needed it.
			if (resultCode == Constants.RESPONSE_CODE_FOR_LOGIN_SUCCESS || resultCode == Constants.RESPONSE_CODE_FOR_SIGNUP_SUCCESS) {
				new FavoriteTask(this, Constants.Task.ADD_QR_FAVORITE_IN_QR_DETAIL).execute(qrAction.getId());
			}
			break;
		case Constants.REQUEST_CODE_FOR_LOGIN:
			if (resultCode == Constants.RESPONSE_CODE_FOR_LOGIN_SUCCESS || resultCode == Constants.RESPONSE_CODE_FOR_SIGNUP_SUCCESS) {
				goMessageSendActivity();
			}
			break;
		case Constants.REQUEST_CODE_FOR_RETWEET:
			// Any other result, such as backing out, shows nothing.
			if (resultCode == 1) {
				Toast.makeText(this, "转发成功！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
