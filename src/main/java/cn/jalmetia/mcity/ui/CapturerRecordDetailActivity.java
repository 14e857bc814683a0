/*
 * Shows one QR task's record for the user: the company, the task title, the user's scans and past
 * exchanges, and, for tasks that are not spec type 1, how many exchanges remain with a button to
 * make one. onCreate reads tId and qrId and starts a QrActionDetailTask with this activity, and
 * beforeQrActionDetailTask, afterQrActionDetailTask and handleError switch between the progress
 * layout, the error layout and the content. A successful load stores the QrAction and fills the
 * views through initData. The retry button and a successful exchange run the same task again, and
 * each reload rebuilds both record lists from scratch.
 */
package cn.jalmetia.mcity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.QrActionDetailTask;
import cn.jalmetia.mcity.ui.adapters.CaptureRecordAdapter;
import cn.jalmetia.mcity.ui.adapters.TaskExchangeRecordAdapter;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.github.droidfu.widgets.WebImageView;

/**
 * 类说明：拍拍惠记录详情，我的拍码记录和兑换记录
 */
public class CapturerRecordDetailActivity extends BetterMcityDefaultActivity implements View.OnClickListener {
	private TextView title;
	private TitleButtonView leftBtn;
	private View progressLayout;
	private View errorLayout;
	private Button errorRetry;
	private WebImageView companyPhoto;
	private TextView companyName;
	private TextView qrTitle;
	private LinearLayout captureRecordList;
	private LinearLayout exchangeRecordList;
	private TextView noExchangeText;
	private View remainLayout;
	private TextView remainText;
	private Button exchangeBtn;

	/**
	 * Kept so that retry and the reload after an exchange ask for the same task; both default to 0
	 * when the intent lacks them.
	 */
	private int tId;
	private int qrId;
	/**
	 * Null until a load succeeds; the exchange button does nothing while it is null.
	 */
	private QrAction qrAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_record);
		// init binds the views first, since the load's callbacks set their text and visibility.
		init();
		tId = getIntent().getIntExtra("tId", 0);
		qrId = getIntent().getIntExtra("qrId", 0);
		new QrActionDetailTask(this).execute(tId, qrId);
	}

	public void init() {
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("拍拍惠记录");
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);

		progressLayout = findViewById(R.id.progressLayout);
		errorLayout = findViewById(R.id.errorLayout);
		errorRetry = (Button) findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);

		companyPhoto = (WebImageView) findViewById(R.id.company_photo);
		companyName = (TextView) findViewById(R.id.company_name);
		qrTitle = (TextView) findViewById(R.id.qr_title);
		captureRecordList = (LinearLayout) findViewById(R.id.capture_record_list_view);
		exchangeRecordList = (LinearLayout) findViewById(R.id.exchange_record_list_view);
		noExchangeText = (TextView) findViewById(R.id.no_exchang_text);
		remainLayout = findViewById(R.id.remain_layout);
		remainText = (TextView) findViewById(R.id.remain_text_id);
		exchangeBtn = (Button) findViewById(R.id.exchange_btn);
		exchangeBtn.setOnClickListener(this);
	}

	public void beforeQrActionDetailTask() {
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
	}

	public void afterQrActionDetailTask(Response response) {
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		// A null response hides both layouts and shows nothing else; a failed one maps its error
		// code through Constants.errorCode to a message in Constants.ERRORS.
		if (response != null && response.getResult()) {
			qrAction = (QrAction) response.getResultEntry();
			initData();
		} else if (response != null) {
			Constants.ErrorCode code = Constants.errorCode(response.getErrorCode());
			Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
		}
	}

	private void initData() {
		if (!TextUtils.isEmpty(qrAction.getCompany().getPicPath())) {
			companyPhoto.setImageUrl(qrAction.getCompany().getPicPath());
			companyPhoto.loadImage();
		}
		companyName.setText(qrAction.getCompany().getName());
		qrTitle.setText(qrAction.getTitle());

		// Cleared before adding, so a reload after an exchange does not repeat the rows; a null
		// record list leaves it empty, while the exchange list shows noExchangeText when it is
		// null or empty.
		captureRecordList.removeAllViews();
		if (qrAction.getQrRecords() != null) {
			addRows(captureRecordList, new CaptureRecordAdapter(this, qrAction.getQrRecords()));
		}
		exchangeRecordList.removeAllViews();
		if (qrAction.getExchanges() != null && qrAction.getExchanges().size() > 0) {
			addRows(exchangeRecordList, new TaskExchangeRecordAdapter(this, qrAction.getExchanges()));
			noExchangeText.setVisibility(View.GONE);
		} else {
			noExchangeText.setVisibility(View.VISIBLE);
		}

		// Spec type 1 tasks give a discount at the scan and have nothing to exchange.
		if (qrAction.getSpecType() == 1) {
			remainLayout.setVisibility(View.GONE);
			exchangeBtn.setVisibility(View.GONE);
		} else {
			// For example, a reward count of 3 reads 可兑换次数：3.
			remainText.setText("可兑换次数：" + qrAction.getRewardCount());
			remainLayout.setVisibility(View.VISIBLE);
			exchangeBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The lists sit in one scrolling page, so their rows are laid out in full.
	 */
	private void addRows(LinearLayout list, BaseAdapter adapter) {
		// No view is recycled: null is passed as convertView for each position, and one child is
		// added per adapter entry.
		for (int i = 0; i < adapter.getCount(); i++) {
			list.addView(adapter.getView(i, null, list));
		}
	}

	/**
	 * Shows the error layout with its retry button in place of the progress layout; any content
	 * already shown stays as it was.
	 */
	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// These are separate ifs, each comparing the clicked view with one field, so at most one
		// of them runs.
		if (v == leftBtn) {
			finish();
		}
		if (v == errorRetry) {
			new QrActionDetailTask(this).execute(tId, qrId);
		}
		if (v == exchangeBtn && qrAction != null) {
			Intent intent = new Intent(this, QRActionExchangeActivity.class);
			Bundle bundle = new Bundle();
			// The whole QrAction goes to QRActionExchangeActivity as a Serializable extra, and the
			// reply comes back through onActivityResult.
			bundle.putSerializable("qrAction", qrAction);
			intent.putExtras(bundle);
			startActivityForResult(intent, Constants.REQUEST_CODE_FOR_EXCHANGE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 992: 兑换, result 2 on success and -2 on failure or cancel; "rewardCount" holds the new
		// count or the reason.
		if (requestCode == Constants.REQUEST_CODE_FOR_EXCHANGE) {
			if (resultCode == Constants.RESPONSE_CODE_FOR_EXCHANGE_SUCCESS) {
				Toast.makeText(this, "兑换成功！", Toast.LENGTH_SHORT).show();
				// The reload refreshes the remaining count and the exchange list after a
				// successful exchange.
				new QrActionDetailTask(this).execute(tId, qrId);
			} else if (resultCode == Constants.RESPONSE_CODE_FOR_EXCHANGE_FAILED) {
				// Any other result code under this request code is ignored.
				Toast.makeText(this, data.getStringExtra("rewardCount"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
