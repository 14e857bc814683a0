/*
 * Runs the login screen: the title bar's back button closes it, its register button opens
 * registration, and the login button checks the trimmed email and password before starting a
 * LoginTask with them and the device ID. beforeLogin shows a progress dialog that afterLogin and
 * handleError later dismiss. On success, afterLogin stores the session in the application and
 * finishes with a success result code; otherwise it shows a message chosen by error code. Entered
 * emails are kept in the application as one '#'-separated string, cached in emailkey, which feeds
 * the email field's autocomplete.
 */
package cn.jalmetia.mcity.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.McityApplication;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.LoginTask;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.widget.TitleButtonView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class LoginActivity.
 */
public class LoginActivity extends BetterMcityDefaultActivity {

    /**
     * The Constant TAG.
     */
    private static final String TAG = "LoginActivity";

    /**
     * The btn login.
     */
    private Button btnLogin;

    /**
     * The email field.
     */
    private AutoCompleteTextView emailField;

    /**
     * The password field.
     */
    private EditText passwordField;

    /**
     * The email.
     */
    private String email;

    /**
     * The password.
     */
    private String password;

    /**
     * The email key.
     */
    private String emailkey = "";

    /**
     * The view.
     */
    private TitleButtonView leftBtn, rightBtn;

    /**
     * The title.
     */
    private TextView title;

    /**
     * The login tip text.
     */
    private TextView loginTipText;

    /**
     * The remember password checkbox.
     */
    private CheckBox rememberPwd;

    /**
     * The login dialog.
     */
    private ProgressDialog loginDialog;

    /**
     * The device IMEI.
     */
    private String myIMEIStr;

    /**
     * (non-Javadoc).
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initView();
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Read once at creation and passed as the third argument of every LoginTask started by the
        // login button.
        myIMEIStr = mTelephonyMgr.getDeviceId();
    }

    /**
     * Inits the view.
     */
    private void initView() {
        // Seeds the cache with the saved emails so suggestions work before any login in this
        // screen; savePreferences refreshes it after adding an email.
        emailkey = ((McityApplication) getApplication()).getLoginEmail();
        title = (TextView) findViewById(R.id.base_title_tv);
        title.setText("用户登录");
        leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setImageResource(R.drawable.icon_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                finish();
            }
        });
        rightBtn = (TitleButtonView) findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.register);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Copying the incoming intent carries its extras to RegisterActivity.
                // FLAG_ACTIVITY_FORWARD_RESULT makes RegisterActivity's result go to whoever
                // started this screen.
                Intent intent = new Intent(getIntent());
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
            }
        });
        btnLogin = (Button) findViewById(R.id.btnLogin);
        emailField = (AutoCompleteTextView) findViewById(R.id.email_field);
        passwordField = (EditText) findViewById(R.id.password_field);
        rememberPwd = (CheckBox) findViewById(R.id.remember_password_checkbox);
        loginTipText = (TextView) findViewById(R.id.login_tip_id);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces counts as empty and is
                // rejected below.
                email = emailField.getText().toString().trim();
                password = passwordField.getText().toString().trim();
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, "Email/密码不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(email)) {
                        // The email is saved when the attempt starts, before the server answers,
                        // so a failed login still adds it to the suggestions.
                        savePreferences(email);
                    }
                    new LoginTask(LoginActivity.this).execute(email, password, myIMEIStr);
                }
            }
        });
        // Each edit rebuilds the autocomplete adapter from the cached emails through
        // getPreferences.
        emailField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                Mcity.logv(TAG, "arg0=" + arg0 + ";arg1=" + arg1 + ";arg2=" + arg2 + ";arg3=" + arg3);
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            public void afterTextChanged(Editable arg0) {
                Mcity.logv(TAG, "afterTextChanged-------arg0=" + arg0);
                getPreferences(arg0.toString());
            }
        });
    }

    /**
     * Shows the progress dialog before logging in.
     */
    public void beforeLogin() {
        // Creates the dialog that afterLogin and handleError dismiss, so this must run before
        // either of them.
        loginDialog = new ProgressDialog(this);
        loginDialog.setTitle(null);
        loginDialog.setMessage("登录中...");
        loginDialog.show();
    }

    /**
     * Handles the login response.
     */
    public void afterLogin(Response result) {
        loginDialog.dismiss();
        // A null result and a false result code both skip the success path; a null result then
        // only closes the dialog.
        if (result != null && result.getResult()) {
            // The remember-password checkbox state is read at the moment of success and handed to
            // the application with the token and user.
            getMcityApplication().login(result.getAuthToken(),
                    (User) result.getResultEntry(), rememberPwd.isChecked());
            Intent intent = new Intent();
            setResult(Constants.RESPONSE_CODE_FOR_LOGIN_SUCCESS, intent);
            this.finish();// 关闭Activity
        } else if (result != null) {
            // Maps the raw error code to the enum; codes not listed below fall to the default
            // branch and show nothing beyond the closed dialog.
            Constants.ErrorCode code = Constants.errorCode(result.getErrorCode());
            switch (code) {
                case _1002:
                    // Code 1002 is handled like a network failure: handleError shows the retry
                    // message instead of a mapped error text.
                    handleError();
                    break;
                // Codes 1003 to 1007 each show the same mapped text twice, in the tip line under
                // the form and as a toast.
                case _1003:
                    loginTipText.setText(Constants.ERRORS.get(code));
                    Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
                    break;
                case _1004:
                    loginTipText.setText(Constants.ERRORS.get(code));
                    Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
                    break;
                case _1005:
                    loginTipText.setText(Constants.ERRORS.get(code));
                    Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
                    break;
                case _1006:
                    loginTipText.setText(Constants.ERRORS.get(code));
                    Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
                    break;
                case _1007:
                    loginTipText.setText(Constants.ERRORS.get(code));
                    Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handle error.
     */
    public void handleError() {
        loginDialog.dismiss();
        Toast.makeText(this, "网络连接错误，请重试。", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the email in the saved login emails unless it is already there.
     */
    private void savePreferences(String word) {
        String[] emailkeys = emailkey.split("#");
        Mcity.logv(TAG, "savePreferences   before----emailkey=" + emailkey);
        for (int i = 0; i < emailkeys.length; i++) {
            if (emailkeys[i].equals(word)) {
                return;
            }
        }
        ((McityApplication) getApplication()).addLoginEmail(word);
        // Re-reads the stored string instead of appending locally, so the cache matches exactly
        // what the application kept.
        emailkey = ((McityApplication) getApplication()).getLoginEmail();
        Mcity.logv(TAG, "savePreferences   after----emailkey=" + emailkey);
    }

    /**
     * Fills the email suggestions with the saved emails containing the input.
     */
    private void getPreferences(String word) {
        try {
            Mcity.logv(TAG, "emailkey=" + emailkey);
            String[] emailkeys = emailkey.split("#");
            List<String> suggestions = new ArrayList<String>();
            for (int i = 0; i < emailkeys.length; i++) {
                if (emailkeys[i].contains(word)) {
                    suggestions.add(emailkeys[i]);
                }
            }
            Mcity.logv(TAG, "suggestions=" + suggestions.size());
            // The adapter is replaced on every text change, so suggestions always reflect the
            // latest cache and input.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.city_item,
                    suggestions);
            emailField.setAdapter(adapter);
        } catch (Exception e) {

        }
    }
}
