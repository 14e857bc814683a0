// Stand-in for the camera QR scanner (a device): the code's text is typed in, then handed to CaptureResultActivity as a scan result.
package cn.jalmetia.mcity.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jalmetia.mcity.ui.CaptureResultActivity;

import java.net.URI;

/**
 * Views built in code: an EditText (id android.R.id.edit) and a button (id android.R.id.button1).
 */
public class ScannerActivity extends Activity implements View.OnClickListener {
	private EditText codeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		codeEdit = new EditText(this);
		codeEdit.setId(android.R.id.edit);
		codeEdit.setHint("二维码内容");
		layout.addView(codeEdit);
		Button okBtn = new Button(this);
		okBtn.setId(android.R.id.button1);
		okBtn.setText("确定");
		okBtn.setOnClickListener(this);
		layout.addView(okBtn);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		String text = codeEdit.getText().toString();
		Intent intent = new Intent(this, CaptureResultActivity.class);
		intent.setAction("cn.jalmetia.mcity.qr.SCAN");
		intent.putExtra("SCAN_RESULT", text);
		intent.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		intent.putExtra("BARCODE_TYPE", isUri(text) ? "URI" : "TEXT");
		startActivity(intent);
		finish();
	}

	/** A URI with a scheme, such as http://..., reads as a URI; anything else is text. */
	private static boolean isUri(String text) {
		try {
			return new URI(text).getScheme() != null;
		} catch (Exception e) {
			return false;
		}
	}
}
