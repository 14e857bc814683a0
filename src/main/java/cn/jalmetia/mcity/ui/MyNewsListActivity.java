/*
 * Lists the user's messages. onCreate starts ComMessageListTask, and the before, after and
 * handleError callbacks switch the progress and error panels. A successful response becomes a
 * ComMessageListPager set as the list adapter. Tapping a row with a positive id opens a menu whose
 * first entry goes to the author's profile: the own-profile screen when the author is the current
 * user, otherwise the other user's screen with their id. messageListVo is shared between the
 * adapter and that tap handler.
 */
package cn.jalmetia.mcity.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.xml.ComMessageListVo;
import cn.jalmetia.mcity.model.xml.CommonListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.ComMessageListTask;
import cn.jalmetia.mcity.ui.adapters.pager.ComMessageListPager;
import cn.jalmetia.mcity.widget.TitleButtonView;

public class MyNewsListActivity extends BetterMcityDefaultActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TitleButtonView leftBtn;
	private TextView title;
	private View progressLayout;
	private ListView comMessageList;
	private View errorLayout;
	private Button errorRetry;
	private ComMessageListPager pager;
	/**
	 * Kept after a load so the dialog listener can find the tapped row's Message by position.
	 */
	private ComMessageListVo messageListVo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_list);
		this.initView();
		ComMessageListTask task = new ComMessageListTask(this);
		// The retry button repeats this same call with the same argument 1.
		task.execute(1);
	}

	private void initView() {
		title = (TextView) this.findViewById(R.id.base_title_tv);
		title.setText("我的消息");
		leftBtn = (TitleButtonView) this.findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);
		progressLayout = this.findViewById(R.id.progressLayout);
		errorLayout = this.findViewById(R.id.errorLayout);
		errorRetry = (Button) this.findViewById(R.id.btn_retry);
		// bind event handler
		errorRetry.setOnClickListener(this);
		// The list gets no adapter or item listener until a load succeeds.
		comMessageList = (ListView) findViewById(R.id.common_list_view);
	}

	@Override
	public void onClick(View view) {
		if (view == this.leftBtn) {
			this.finish();
		}
		if (view == errorRetry) {
			ComMessageListTask task = new ComMessageListTask(this);
			task.execute(1);
		}
	}

	public void beforeComMessageTask() {
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * Success here needs only the result flag; initData casts the result list to ComMessageListVo.
	 */
	public void afterComMessageTask(Response response) {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		if (null != response && response.getResult()) {
			comMessageList.setVisibility(View.VISIBLE);
			this.initData(response.getResultList());
		} else if (null != response)
		{
			// Only _1009 shows a toast; other codes leave both panels hidden.
			Constants.ErrorCode errorCode = Constants.errorCode(response.getErrorCode());
			switch (errorCode) {
			case _1009:
				Toast.makeText(MyNewsListActivity.this,
						Constants.ERRORS.get(errorCode), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	private void initData(CommonListVo resultList) {
		messageListVo = (ComMessageListVo) resultList;
		// Each successful load replaces the pager, and the item listener is set at the same time,
		// so rows respond only after a load.
		pager = new ComMessageListPager(this, messageListVo);
		comMessageList.setAdapter(pager);
		comMessageList.setOnItemClickListener(this);
	}

	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * position is final so the anonymous dialog listener can capture it. Rows whose adapter id is
	 * not positive open no menu.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		if (id > 0) {
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle("操作")
					.setItems(R.array.comment_item_click_menus,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// which is the index into comment_item_click_menus; only index
									// 0 acts, and any other choice closes the dialog doing
									// nothing.
									switch (which) {
									case 0:
										// Compares the current user id with the author's id from
										// the entry at position.
										if (MyNewsListActivity.this
												.getUserId() == ((Message) messageListVo
												.getEntries().get(position))
												.getUser().getId()) {
											Intent intent = new Intent(
													"cn.jalmetia.mcity.view.me.action");
											startActivity(intent);
										} else {
											// 进入他的主页
											Intent intent = new Intent(
													"cn.jalmetia.mcity.view.ta.action");
											intent.putExtra(
													"userId",
													((Message) messageListVo
															.getEntries().get(
																	position))
															.getUser().getId());
											startActivity(intent);
										}
										break;
									default:
										break;
									}

								}
							}).create();
			dialog.show();
		}
	}
}
