/*
 * Collects feedback text and a contact string and submits both with FeedbackTask. When a user is
 * logged in, the contact field starts with that user's e-mail. beforeSubmit shows a progress
 * dialog; afterSubmit and handleError dismiss it. A successful submit closes the screen with
 * result code 1; a failure leaves it open with a toast.
 */
package cn.jalmetia.mcity.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.FeedbackTask;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.widget.TitleButtonView;

public class FeedbackActivity extends BetterMcityDefaultActivity implements
		View.OnClickListener {

	private TitleButtonView leftBtn;
	private TitleButtonView rightBtn;
	private TextView title;

	/**
	 * Created in beforeSubmit and dismissed in afterSubmit and handleError, so those need
	 * beforeSubmit to have run first.
	 */
	private ProgressDialog submitDialog;

	private EditText feedbackContent;
	private EditText feedbackContact;
	private Button btnSubmit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();
	}

	private void initView() {
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);

		rightBtn = (TitleButtonView) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("提 交");
		rightBtn.setOnClickListener(this);

		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("意见反馈");

		feedbackContent = (EditText) findViewById(R.id.feedback_content);
		feedbackContact = (EditText) findViewById(R.id.feedback_contact);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		// prefill the contact field with the logged-in user's e-mail
		if (isLogin()) {
			// Logs the e-mail before the same value is copied into the contact field.
			Mcity.logi("taaaaaaaaaaaaaaaaaaaaa", getMcityApplication()
					.getLoginUser().getEmail());
			feedbackContact.setText(getMcityApplication().getLoginUser()
					.getEmail());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			finish();
		}
		// The title bar's right button and the form's submit button run the same validation and
		// submission.
		if ((v == btnSubmit) || (v == rightBtn)) {
			String content = feedbackContent.getText().toString().trim();
			String contact = feedbackContact.getText().toString().trim();
			// Content is checked before contact, so only the first empty field is reported;
			// trimming makes whitespace-only input count as empty.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请填写您的宝贵意见！", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(contact)) {
				Toast.makeText(this, "请填写您的联系方式！", Toast.LENGTH_SHORT).show();
			} else {
				// Passes content first and contact second as the task's arguments.
				new FeedbackTask(this).execute(content, contact);
			}
		}
	}

	public void beforeSubmit() {
		submitDialog = new ProgressDialog(this);
		submitDialog.setTitle(null);
		submitDialog.setMessage("数据提交中...");
		submitDialog.show();
	}

	/**
	 * Success returns result code 1 with an empty intent and finishes. A failed response shows its
	 * result message. A null response only dismisses the dialog.
	 */
	public void afterSubmit(Response response) {
		submitDialog.dismiss();
		if (response != null && response.getResult()) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		} else if (response != null) {
			Toast.makeText(this, response.getResultMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Keeps the screen open with the entered text, so the user can press submit again.
	 */
	public void handleError() {
		submitDialog.dismiss();
		Toast.makeText(this, "网络连接错误，请重试。", Toast.LENGTH_SHORT).show();
	}

}
