/*
 * Shows the companies supporting one QR action, which is passed in as a serialized qrAction extra.
 * The header is filled from that action's name, title and company picture. As soon as the views
 * exist, a SupportCompanyListTask is started with the action id and page "1". beforeDataInited,
 * afterCompanyDataInited and handleError switch between the progress, error and list views, and a
 * successful response builds the CompanyListPager. Tapping a company opens its detail screen.
 */
package cn.jalmetia.mcity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.model.xml.CompanyListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.SupportCompanyListTask;
import cn.jalmetia.mcity.ui.adapters.pager.CompanyListPager;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.github.droidfu.widgets.WebImageView;

import java.util.HashMap;

public class SupportCompanyListActivity extends BetterMcityDefaultActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final CharSequence TAG = "SupportCompanyListActivity";

	private TitleButtonView leftBtn;

	private ListView companyListView;

	/**
	 * Set in initData at the same moment it becomes the list's adapter; read when a row is
	 * clicked.
	 */
	private CompanyListPager pager;

	private HashMap<String, String> params;

	private View progressLayout;

	private View errorLayout;

	private Button errorRetry;

	private CompanyListVo companyListVo;

	private TextView title;

	/**
	 * onCreate and initView dereference this, so the launching intent must carry the qrAction
	 * extra.
	 */
	private QrAction qrAction;

	private WebImageView companyPhoto;

	private TextView taskName;

	private TextView taskInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_company_list);
		qrAction = (QrAction) getIntent().getSerializableExtra("qrAction");

		// initView reads qrAction, so the extra must be loaded first; the first page is requested
		// only after the views it will update exist.
		initView();

		new SupportCompanyListTask(this).execute(
				String.valueOf(qrAction.getId()), "1");
	}

	private void initView() {
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("支持商家");

		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);
		progressLayout = findViewById(R.id.progressLayout);
		errorLayout = findViewById(R.id.errorLayout);

		companyPhoto = (WebImageView) findViewById(R.id.support_stores_webIV);
		taskName = (TextView) findViewById(R.id.support_stores_title);
		taskName.setText(qrAction.getName());
		taskInfo = (TextView) findViewById(R.id.support_stores_content);
		taskInfo.setText(qrAction.getTitle());
		companyListView = (ListView) findViewById(R.id.support_stores_LV);
		companyListView.setOnItemClickListener(this);

		errorRetry = (Button) findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);

		// The company picture is fetched only when its path is non-empty; otherwise the layout's
		// own image stays.
		String headUrl = qrAction.getCompany().getPicPath();
		if (!TextUtils.isEmpty(headUrl)) {
			companyPhoto.setImageUrl(headUrl);
			companyPhoto.loadImage();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			finish();
		}
		if (v == errorRetry) {// 错误重试
			new SupportCompanyListTask(this).execute(
					String.valueOf(qrAction.getId()), "1");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,
			long id) {
		// The adapter id is sent as the company id, and rows with id zero or less are skipped.
		// pager is non-null here because the list has no rows until initData installs it as the
		// adapter.
		if (parentView == companyListView && id > 0) {// 商家列表条目的单击事件
			Mcity.logi(TAG, pager.getItemViewType(position) + "");
			Intent it = new Intent();
			it.setClass(this, CompanyDetailActivity.class);
			it.putExtra("companyId", String.valueOf(id));
			startActivity(it);
		}
	}

	public void beforeDataInited() {
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	public void afterCompanyDataInited(Response result) {
		// Unlike beforeDataInited, this leaves the error view untouched; a null result only hides
		// the progress view.
		progressLayout.setVisibility(View.GONE);
		if (result != null && result.getResult()) {
			initData((CompanyListVo) result.getResultList());
			companyListView.setVisibility(View.VISIBLE);
		} else if (result != null) {
			Constants.ErrorCode code = Constants.errorCode(result.getErrorCode());
			switch (code) {
			// Only error code _1009 shows a toast and hides the list; other codes leave the list
			// as it was.
			case _1009:
				Toast.makeText(this, Constants.ERRORS.get(code),
						Toast.LENGTH_SHORT).show();
				companyListView.setVisibility(View.GONE);
				break;
			}
		}
	}

	private void initData(CompanyListVo resultList) {
		companyListVo = resultList;
		params = new HashMap<String, String>();
		// The pager receives the action id under actionId along with the results already loaded.
		params.put("actionId", String.valueOf(qrAction.getId()));
		pager = new CompanyListPager(this, companyListVo, params);
		companyListView.setAdapter(pager);
	}

	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoginSuccess(Intent data) {
		super.onLoginSuccess(data);
	}



}
