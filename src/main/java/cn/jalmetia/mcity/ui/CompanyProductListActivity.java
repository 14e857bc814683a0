/*
 * Lists one company's products or discounts: the intent action picks which list and the title, and
 * "companyId" picks the company. onCreate binds the views and loads page 1 with a
 * CompanyProductListTask. beforeDataInited and afterDataInited swap the progress layout for the
 * list, and handleError shows the error layout instead. On success the first page is wrapped in a
 * CompanyProductListPager, which is given the action and company id so it can fetch later pages
 * itself.
 */
package cn.jalmetia.mcity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.CompanyProductListTask;
import cn.jalmetia.mcity.ui.adapters.pager.CompanyProductListPager;
import cn.jalmetia.mcity.widget.TitleButtonView;

import java.util.HashMap;

/**
 * 类说明：商家的产品或优惠列表。One screen for both actions; the action picks the list, and a
 * product row opens its detail.
 */
public class CompanyProductListActivity extends BetterMcityDefaultActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private CompanyProductListPager pager;
	private ListView listView;
	private TitleButtonView leftBtn;
	private View progressLayout;
	private View errorLayout;
	private Button errorRetry;
	private TextView title;
	/**
	 * Null when the intent has no action; the title then reads 商家产品 and tapping a row opens
	 * nothing.
	 */
	private String action;
	private int companyId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		action = getIntent().getAction();
		companyId = getIntent().getIntExtra("companyId", 0);
		viewInit();
		new CompanyProductListTask(this, action).execute(companyId, 1);
	}

	public void viewInit() {
		findViewById(R.id.baseTitleBar).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText(Constants.ACTION_COMPANY_DISCOUNT_LIST.equals(action) ? "商家优惠" : "商家产品");
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.common_list_view);
		listView.setOnItemClickListener(this);
		progressLayout = findViewById(R.id.progressLayout);
		errorLayout = findViewById(R.id.errorLayout);
		errorRetry = (Button) findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);
	}

	public void beforeDataInited() {
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		// The list stays hidden until a load succeeds, so after a failed response only the toast
		// is shown.
		listView.setVisibility(View.GONE);
	}

	public void afterDataInited(Response response) {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		if (response != null && response.getResult()) {
			HashMap<String, String> params = new HashMap<String, String>();
			// The pager asks for further pages with these.
			params.put("action", action);
			params.put("companyId", String.valueOf(companyId));
			// Each success builds a new pager, so a retry replaces the whole list instead of
			// adding to it.
			pager = new CompanyProductListPager(this, response.getResultList(), params);
			listView.setAdapter(pager);
			listView.setVisibility(View.VISIBLE);
		} else if (response != null) {
			Constants.ErrorCode code = Constants.errorCode(response.getErrorCode());
			Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The list is not shown again here, so retry is the only way back to the content.
	 */
	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			finish();
		}
		if (v == errorRetry) {
			// A retry starts again from page 1.
			new CompanyProductListTask(this, action).execute(companyId, 1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		// Discounts have no detail screen; the pending row has id -1.
		if (id > 0 && Constants.ACTION_COMPANY_PRODUCT_LIST.equals(action)) {
			Intent intent = new Intent();
			intent.setClass(this, ProductDetailActivity.class);
			// The long row id is cast back to the int product id and passed as the "productId"
			// extra.
			intent.putExtra("productId", (int) id);
			startActivity(intent);
		}
	}
}
