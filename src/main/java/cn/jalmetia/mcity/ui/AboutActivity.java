/*
 * Shows the about screen: a back button in the title bar and the app's label with its version
 * name, both read from the package manager.
 */
package cn.jalmetia.mcity.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.widget.TitleButtonView;

/**
 * 类说明：关于我们，应用名称和版本
 */
public class AboutActivity extends BetterMcityDefaultActivity implements View.OnClickListener {
	private static final String TAG = "AboutActivity";
	private TitleButtonView leftBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("关于我们");
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);

		TextView aboutInfo = (TextView) findViewById(R.id.about_info_content);
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// The label and version form two lines; for a versionName of "2.1", the second line
			// reads 版本：2.1.
			aboutInfo.setText(info.applicationInfo.loadLabel(manager) + "\n版本：" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// On failure, the text view keeps whatever the layout gave it and the screen still
			// opens.
			Mcity.loge(TAG, "版本信息读取错误", e);
		}
	}

	@Override
	public void onClick(View v) {
		// Compared by reference, so clicks from any other view are ignored.
		if (v == leftBtn) {
			finish();
		}
	}
}
