/*
 * Shows the outcome of a QR scan delivered through intent extras and lets the user act on it. init
 * binds the views, then initScanResult classifies the code by its BARCODE_TYPE extra. TEXT
 * payloads are decrypted and, if they fit the expected five-field form, turned into a QrAction
 * whose title is shown. URI payloads are shown as an address, and anything else is reported as
 * unrecognised with submit hidden. onClick reads the fields barType, scanResultContent and
 * qrAction set there, so it depends on initScanResult having run first.
 */
package cn.jalmetia.mcity.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.utils.CryptUtils;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.widget.TitleButtonView;

import java.util.regex.Pattern;

/*
 * 拍照扫描结果
 */
public class CaptureResultActivity extends BetterMcityDefaultActivity implements View.OnClickListener {
    private static final CharSequence TAG = CaptureResultActivity.class.getSimpleName();
    private Intent intent;

    private Button submitBtn;
    private Button cancelBtn;
    private TextView captureResultTitle;
    private TextView resultTitle;
    private TextView title;
    private TextView result;
    private String scanResultContent;
    private String barType;
    private TitleButtonView leftBtn;
    private QrAction qrAction;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_result);
        init();
    }

    public void init() {
        title = (TextView) findViewById(R.id.base_title_tv);
        title.setText("二维码拍摄结果");
        captureResultTitle = (TextView) findViewById(R.id.scan_title);
        captureResultTitle.setText("二维码拍摄成功");
        resultTitle = (TextView) findViewById(R.id.scan_detail_input);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);

        submitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        result = (TextView) findViewById(R.id.scan_detail);
        leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setImageResource(R.drawable.icon_back);
        leftBtn.setOnClickListener(this);

        // The intent field must be set before initScanResult, which reads every extra from it.
        intent = getIntent();
        initScanResult();
    }

    /**
     * Fills the result views from the scanner's extras. Only the cn.jalmetia.mcity.qr.SCAN action is
     * handled; any other action leaves the layout's defaults.
     */
    private void initScanResult() {
        Mcity.logi(TAG, "1:" + intent.getStringExtra("SCAN_FORMATS"));
        Mcity.logi(TAG, "2:" + intent.getStringExtra("SCAN_RESULT_FORMAT"));
        Mcity.logi(TAG, "3:" + intent.getStringExtra("BARCODE_TYPE"));
        Mcity.logi(TAG, "4: " + intent.getStringExtra("SCAN_RESULT"));
        Mcity.logi(TAG, "5:" + intent.getAction());

        barType = intent.getStringExtra("BARCODE_TYPE");
        scanResultContent = intent.getStringExtra("SCAN_RESULT");

        if (intent.getAction().equals("cn.jalmetia.mcity.qr.SCAN")) {
            if (barType.equals("TEXT")) {


                // If decryption throws, the exception is only printed and this default is kept; it
                // fails the pattern below, so the code is reported as unrecognised.
                String originalContent = "";
                try {
                    originalContent = CryptUtils.decrypt(intent.getStringExtra("SCAN_RESULT"), "QR_DECRYPT_KEY");
                    Mcity.logi(TAG, originalContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Three digit-only fields followed by two non-empty fields, all joined by "::";
                // for example 12::3::45::A::B matches, while 12::x::45::A::B fails on the second
                // field.
                String patternStr = "\\d+::\\d+::\\d+::.+::.+";
                boolean matchResult = Pattern.matches(patternStr, originalContent);
                if (matchResult) {

                    Mcity.logi(TAG, originalContent);
                    qrAction = new QrAction(originalContent);
                    result.setText(qrAction.getTitle());

                } else {
                    resultTitle.setText("结果：");
                    result.setText("无法识别的二维码！");
                    // Submit is hidden because qrAction stays null when the payload does not
                    // match.
                    submitBtn.setVisibility(View.GONE);
                }
            } else if (barType.equals("URI")) {
                resultTitle.setText("网址：");
                result.setText(intent.getStringExtra("SCAN_RESULT"));
                // The same submit button now opens the address in onClick instead of sending a QR
                // action.
                submitBtn.setText("访问");
            } else {
                resultTitle.setText("结果：");
                result.setText("无法识别的二维码！");
                submitBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // No return follows finish, so the later checks still run; they cannot match because v is
        // the back button.
        if (v == leftBtn) {
            finish();
        }

        // For TEXT codes submit sends qrAction, which was built from a matching payload.
        if (v == submitBtn && barType.equals("TEXT")) {
            if (isLogin()) {
                Intent intent = new Intent();
                intent.setClass(this, CaptureSubmitResultActivity.class);

                // NO_HISTORY keeps the submit screen out of the back stack once the user leaves
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("actionId", qrAction.getId());
                intent.putExtra("qrId", qrAction.getQrid());
                startActivity(intent);
                // Closing this screen means back from the submit screen does not return to the
                // scan result.
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Started for a result so BetterMcityDefaultActivity.onActivityResult can toast
                // the login or signup outcome; this screen stays open and qrAction is kept, so
                // pressing submit again sends it.
                startActivityForResult(intent, Constants.REQUEST_CODE_FOR_LOGIN);
            }

        }

        // For URI codes the submit button reads 访问 and opens the address.
        if (v == submitBtn && barType.equals("URI")) {
            // scanResultContent holds the raw SCAN_RESULT extra, so the scanned text is parsed
            // as-is into the URI to view.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(scanResultContent)));
        }

        if (v == cancelBtn) {
            finish();
        }
    }
}
