/*
 * Shows one QR action's title, first reward line and date range, and runs an exchange request for
 * the action's id when the exchange or retry button is tapped. beforeDataInited brackets the start
 * of that request: it shows a progress dialog and hides the error panel. afterExchangeInited
 * always dismisses that dialog, then either shows the error panel for a null response or finishes
 * with a success or failure result code. Back also finishes with the failure code, so every
 * finishing path hands the caller a bundle holding "rewardCount" and "qrAction".
 */
package cn.jalmetia.mcity.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.QRExchangeTask;
import cn.jalmetia.mcity.utils.TimeUtil;

public class QRActionExchangeActivity extends BetterMcityDefaultActivity
		implements View.OnClickListener {

	private ProgressDialog exchangeDialog;

	private QrAction qrAction;

	private View errorLayout;
	private Button errorRetry;

	private TextView taskName;
	private TextView taskDurText;
	private TextView noteText;
	private TextView taskRewardText;
	private Button exchangeBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange);

		// The extra must be present, because init reads qrAction at once and a missing action
		// fails at start-up.
		qrAction = (QrAction) getIntent().getSerializableExtra("qrAction");

		init();

	}

	public void init() {

		errorLayout = findViewById(R.id.errorLayout);
		taskName = (TextView) findViewById(R.id.task_name);
		taskDurText = (TextView) findViewById(R.id.task_duration_text_id);
		noteText = (TextView) findViewById(R.id.note_text_id);
		taskRewardText = (TextView) findViewById(R.id.task_reward_text_id);
		exchangeBtn = (Button) findViewById(R.id.exchange_btn);
		exchangeBtn.setOnClickListener(this);
		errorRetry = (Button) findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);

		taskName.setText(qrAction.getTitle());
		// split always returns at least one element, so tips[0] exists even for an empty reward;
		// for "A\nB" only "A" is shown.
		String[] tips = qrAction.getReward().split("\n");
		taskRewardText.setText(tips[0]);
		taskDurText.setText(TimeUtil.dateFormat(qrAction.getStartTime())
				+ " 到 " + TimeUtil.dateFormat(qrAction.getEndTime()));
		noteText.setText(qrAction.getNotes());
	}

	@Override
	public void onClick(View v) {
		if (v == exchangeBtn) {
			// Both buttons start the same request, with the numeric id passed as text.
			new QRExchangeTask(this).execute(qrAction.getId() + "");
		}
		if (v == errorRetry) {
			new QRExchangeTask(this).execute(qrAction.getId() + "");
		}
	}

	public void beforeDataInited() {
		// Stops repeat taps from starting a second request while this one runs.
		exchangeBtn.setClickable(false);
		exchangeDialog = new ProgressDialog(this);
		exchangeDialog.setTitle(null);
		exchangeDialog.setMessage("兑换中...");
		exchangeDialog.show();
		errorLayout.setVisibility(View.GONE);

	}

	/**
	 * Must run after beforeDataInited, since it dismisses the exchangeDialog created there. On
	 * success qrAction is replaced by the entry from the response, so the caller receives the
	 * updated action and its reward count.
	 */
	public void afterExchangeInited(Response response) {
		exchangeDialog.dismiss();
		errorLayout.setVisibility(View.GONE);
		if (response != null && response.getResult()) {
			Intent in = new Intent();
			qrAction = (QrAction) response.getResultEntry();
			Bundle bundle = new Bundle();
			bundle.putString("rewardCount",
					String.valueOf(qrAction.getRewardCount()));
			bundle.putSerializable("qrAction", qrAction);
			in.putExtras(bundle);
			setResult(Constants.RESPONSE_CODE_FOR_EXCHANGE_SUCCESS, in);
			finish();
		} else if (response == null) {
			handleError();
		} else {
			Constants.ErrorCode errorCode = Constants.errorCode(response
					.getErrorCode());
			Intent in = new Intent();
			Bundle bundle = new Bundle();
			// on failure the "rewardCount" extra carries the error message
			bundle.putString("rewardCount", Constants.ERRORS.get(errorCode));
			bundle.putSerializable("qrAction", qrAction);
			in.putExtras(bundle);
			setResult(Constants.RESPONSE_CODE_FOR_EXCHANGE_FAILED, in);
			finish();
		}
	}

	public void handleError() {
		// The activity stays open with the retry panel visible, and retry starts a fresh request
		// for the same id.
		exchangeDialog.dismiss();
		errorLayout.setVisibility(View.VISIBLE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held back key reports the cancellation once. Back is always
		// consumed, so it never reaches the default handling; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent in = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("rewardCount", "兑换被取消");
			bundle.putSerializable("qrAction", qrAction);
			in.putExtras(bundle);
			setResult(Constants.RESPONSE_CODE_FOR_EXCHANGE_FAILED, in);
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
