/*
 * Collects email, nickname, password with its confirmation and phone, checks them locally, and
 * then starts a registration request with those values and the device id. beforeRegisterTask shows
 * a progress dialog and afterRegisterTask dismisses it. On success the returned user is logged in
 * with the returned token and the screen finishes with the signup success code. On a server error,
 * codes _1001 and _1006 show their message in the tip text and _1002 gets the network-error toast.
 * The title bar's left button closes the screen and its right button opens the login screen.
 */
package cn.jalmetia.mcity.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.RegisterTask;
import cn.jalmetia.mcity.widget.TitleButtonView;

public class RegisterActivity extends BetterMcityDefaultActivity implements
		View.OnClickListener {

	private EditText emailEdit;
	private EditText nickNameEdit;
	private EditText passEdit;
	private EditText passComfirmEdit;
	private EditText phoneEdit;
	private Button registerBtn;

	private TextView loginTipText;
	private String emailStr;
	private String nickNameStr;
	private String passStr;
	private String phoneStr;
	private String errorMessage;
	private ProgressDialog registerDialog;

	private TextView title;
	private TitleButtonView leftBtn;
	private TitleButtonView rightBtn;
	private User user;
	private String myIMEIStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
		// The device id is read once at creation and sent as the last argument of every
		// registration request.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		myIMEIStr = telephonyManager.getDeviceId();
	}

	private void initView() {
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);
		rightBtn = (TitleButtonView) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.login_login_btn_label);
		rightBtn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("注册");
		emailEdit = (EditText) findViewById(R.id.register_email);
		nickNameEdit = (EditText) findViewById(R.id.register_nickname);
		passEdit = (EditText) findViewById(R.id.register_password);
		passComfirmEdit = (EditText) findViewById(R.id.register_password_comfirmation);
		phoneEdit = (EditText) findViewById(R.id.register_cellphone);
		loginTipText = (TextView) findViewById(R.id.login_tip_id);
		registerBtn = (Button) findViewById(R.id.btnRegister);
		registerBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			finish();
		}
		if (v == rightBtn) {
			// Copying the current intent carries its extras to the login screen.
			// FLAG_ACTIVITY_FORWARD_RESULT sends that screen's result to whoever started this one,
			// and this activity itself stays open.
			Intent intent = new Intent(getIntent());
			intent.setClass(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
		}
		if (v == registerBtn) {
			if (validate()) {
				// Argument order is email, password, nickname, phone, device id, and the string
				// fields hold the values validate just read.
				new RegisterTask(this).execute(emailStr, passStr, nickNameStr,
						phoneStr, myIMEIStr);
			} else {
				Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reads and trims every field into the matching string fields as a side effect, then checks
	 * email, nickname, password and confirmation in that order. The first failure sets
	 * errorMessage and returns false. Email only has to be non-empty and contain '@', so "a@"
	 * passes.
	 */
	private boolean validate() {
		boolean b = false;
		emailStr = emailEdit.getText().toString().trim();
		nickNameStr = nickNameEdit.getText().toString().trim();
		passStr = passEdit.getText().toString().trim();
		String passComStr = passComfirmEdit.getText().toString().trim();
		phoneStr = phoneEdit.getText().toString().trim();
		if (!emailStr.equals("") && emailStr.contains("@")) {
			if (nickNameStr.equals("")) {
				errorMessage = "昵称不能为空，请重新输入！";
			} else {
				if (passStr.equals("")) {
					errorMessage = "密码不能为空，请重新输入！";
				} else {
					if (!passComStr.equals(passStr)) {
						errorMessage = "确认密码和密码输入不同，请重新输入！";
					} else {
						b = true;
					}
				}
			}
		} else {
			errorMessage = "邮箱输入有误，请重新输入！";
		}
		return b;
	}

	public void beforeRegisterTask() {
		// afterRegisterTask and handleError both dismiss this dialog, so this method must run
		// before either of them.
		registerDialog = new ProgressDialog(this);
		registerDialog.setTitle(null);
		registerDialog.setMessage("注册中...");
		registerDialog.show();
	}

	public void afterRegisterTask(Response response) {
		registerDialog.dismiss();
		if (response != null && response.getResult()) {
			// The same response entry is cast twice, once for the user field and once for the
			// login call.
			user = (User) response.getResultEntry();
			getMcityApplication()
					.login(response.getAuthToken(),
							(User) response.getResultEntry(), true);
			Intent in = new Intent();
			setResult(Constants.RESPONSE_CODE_FOR_SIGNUP_SUCCESS, in);
			finish();
		} else if (response != null) {
			// Codes other than the three below fall to default and leave the form unchanged, with
			// the dialog already dismissed.
			Constants.ErrorCode errorCode = Constants.errorCode(response
					.getErrorCode());
			switch (errorCode) {
			case _1001:
				loginTipText.setText(Constants.ERRORS.get(errorCode));
				break;
			case _1002:
				// _1002 is reported as a network problem rather than through its entry in
				// Constants.ERRORS.
				handleError();
				break;
			case _1006:
				loginTipText.setText(Constants.ERRORS.get(errorCode));
				break;
			default:
				break;
			}
		}
	}

	public void handleError() {
		registerDialog.dismiss();
		Toast.makeText(this, "网络连接错误，请重试。", Toast.LENGTH_SHORT).show();
	}
}
