/*
 * Shows a list of yoyo records loaded by YoyoRecordListTask, which runs in onCreate and again when
 * the retry button is tapped. beforeYoyoListTask shows the progress view. afterYoyoListTask takes
 * the task's Response and either fills the list through a YoyoRecordListPager adapter or shows the
 * error layout. A tapped row whose product atype is 1 opens ExchangePrizeActivity with that
 * order's id.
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
import cn.jalmetia.mcity.model.Order;
import cn.jalmetia.mcity.model.xml.OrderListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.YoyoRecordListTask;
import cn.jalmetia.mcity.ui.adapters.pager.YoyoRecordListPager;
import cn.jalmetia.mcity.widget.TitleButtonView;

import java.util.HashMap;

public class YoyoRecordListActivity extends BetterMcityDefaultActivity implements View.OnClickListener{
	private String action;
	private TextView title;
	private TitleButtonView leftBtn ;
	private HashMap<String, String> params;
	private ListView yoyoListView;
	private View progressLayout;
	private View errorLayout;
	private Button errorRetry;
	/**
	 * Kept so the item click listener reads the entry at the tapped position from the same list
	 * the adapter shows.
	 */
	private OrderListVo orderListVo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		action = getIntent().getAction();
		viewInit();
		// The load starts once the views exist; retry runs the task again with the same argument.
		new YoyoRecordListTask(this).execute(1);
	}
	
	public void viewInit() {
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("摇摇乐记录");
		leftBtn =  (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		yoyoListView=(ListView)findViewById(R.id.common_list_view);
		progressLayout = findViewById(R.id.progressLayout);
		errorLayout = findViewById(R.id.errorLayout);
		errorRetry = (Button) findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);
	}

	public void beforeYoyoListTask() {
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * Both views are hidden first, so each branch below starts from a clean state.
	 */
	public void afterYoyoListTask(Response result) {
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		// A null result or a code other than _1009 shows the error view with its retry button.
		if (result != null && result.getResult()){
			// The result list is cast to OrderListVo, so a successful response must carry that
			// type.
			initData((OrderListVo)result.getResultList());
			yoyoListView.setVisibility(View.VISIBLE);
		}else if (result != null) {
			// An error code that names no ErrorCode constant counts as _1002. Only _1009 shows a
			// message.
			Constants.ErrorCode code = Constants.errorCode(result.getErrorCode());
			switch (code) {
			case _1009:
				// For _1009 only a toast appears; the progress, error and list views all stay
				// hidden.
				Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
				break;
			default:
				handleError();
				break;
			}
		} else {
			handleError();
		}
	}

	/**
	 * Also called for a null result, so the retry button stays reachable.
	 */
	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	private void initData(OrderListVo resultList) {
		orderListVo = resultList;
		YoyoRecordListPager pager = new YoyoRecordListPager(this,orderListVo);
		yoyoListView.setAdapter(pager);
		yoyoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is used directly as an index into the entries; rows with any
				// other atype ignore the tap.
				if( ((Order)orderListVo.getEntries().get(position)).getProduct().getAtype() == 1 ){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(YoyoRecordListActivity.this,ExchangePrizeActivity.class);
					bundle.putInt("orderId", ((Order)orderListVo.getEntries().get(position)).getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Retrying reuses beforeYoyoListTask and afterYoyoListTask, so the views reset the same
		// way as on the first load.
		if( v == errorRetry ){
			new YoyoRecordListTask(this).execute(1);
		}
		if( v == leftBtn ){
		  finish();
		}
	}
}
