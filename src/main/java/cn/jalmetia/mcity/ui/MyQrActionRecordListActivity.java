/*
 * Shows one of two lists of QR action entries, chosen by the launching intent's action: the user's
 * own records or their collected favourites. onCreate binds the views, sets the title and starts a
 * QRListTask that is given this activity and a task kind. beforeDataInited, afterQRDataInited and
 * handleError switch between the progress, error and list views. A successful response is wrapped
 * in a QRListAdapter and a QRListPager, and its entries are kept so that item clicks can look them
 * up by position.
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
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.model.xml.QrActionListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.FavoriteTask;
import cn.jalmetia.mcity.tasks.QRListTask;
import cn.jalmetia.mcity.ui.adapters.QRListAdapter;
import cn.jalmetia.mcity.ui.adapters.pager.QRListPager;
import cn.jalmetia.mcity.widget.TitleButtonView;

import java.util.HashMap;

public class MyQrActionRecordListActivity extends BetterMcityDefaultActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener{
	private static final CharSequence TAG = MyQrActionRecordListActivity.class.getSimpleName();
	private QRListPager pager;
	private ListView qractionListView;
	private QRListAdapter adapter;
	private TitleButtonView leftBtn;
	/**
	 * Entries from the last successful load, set by initData; onItemClick reads the tapped entry
	 * from it by list position.
	 */
	private QrActionListVo qrListVo;
	private View progressLayout;
	private View errorLayout;
	private View titleView;
	private Button errorRetry;
	private TextView title;
	private HashMap<String, String> params;
	/**
	 * Intent action read in onCreate. onCreate, onClick and onItemClick call equals on it, so the
	 * launching intent must carry an action.
	 */
	private String action;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);

		action = this.getIntent().getAction();
		viewInit();
		// An action matching neither constant starts no task and leaves the title bar as the
		// layout sets it.
		if (action.equals(Constants.ACTION_QR_RECORD_LIST)) {
			titleView.setVisibility(View.VISIBLE);
			title = (TextView) findViewById(R.id.base_title_tv);
			title.setText("拍拍惠记录");
			// The record list passes the single argument 1, while the favourites list passes 0 and
			// 1; the retry button reuses the same arguments.
			new QRListTask(this, Constants.Task.QR_ACTION_LIST_MY_RECORD).execute(1);
		}else if (action.equals(Constants.ACTION_COLLECT_QR_RECORD_LIST)) {
			titleView.setVisibility(View.VISIBLE);
			title = (TextView) findViewById(R.id.base_title_tv);
			title.setText("我的收藏");
			new QRListTask(this, Constants.Task.QR_ACTION_LIST_MY_COLLECT).execute(0, 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void viewInit() {
		titleView = this.findViewById(R.id.baseTitleBar);
		leftBtn = (TitleButtonView) this.findViewById(R.id.leftBtn);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		qractionListView = (ListView) this.findViewById(R.id.common_list_view);
		qractionListView.setOnItemClickListener(this);
		progressLayout = this.findViewById(R.id.progressLayout);
		errorLayout = this.findViewById(R.id.errorLayout);
		errorRetry = (Button) this.findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);
	}

	public void beforeDataInited() {
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		qractionListView.setVisibility(View.GONE);
	}

	/**
	 * A successful response fills and shows the list, and a null response shows the error view
	 * with its retry button. A failed response is mapped to an error code: only _1009 shows a
	 * toast and hides the list, and other codes leave the list's visibility as it was.
	 */
	public void afterQRDataInited(Constants.Task task, Response result) {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		if( result != null && result.getResult()) {
			initData(task, (QrActionListVo) result.getResultList());
			qractionListView.setVisibility(View.VISIBLE);
			if (task == Constants.Task.QR_ACTION_LIST_MY_COLLECT) {
				// The long-press removal menu is attached only for the favourites list, and only
				// once data has arrived.
				qractionListView.setOnItemLongClickListener(this);
			}

		} else if (result == null) {
			handleError();
		} else {
			Constants.ErrorCode code = Constants.errorCode(result.getErrorCode());
			switch (code) {
			case _1009:
				Toast.makeText(this, Constants.ERRORS.get(code),
				Toast.LENGTH_SHORT).show();
				qractionListView.setVisibility(View.GONE);
				break;
			}
		}
	}

	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * A task other than these two cases leaves adapter as it was; the pager wraps the whole
	 * response and becomes the list's adapter.
	 */
	private void initData(Constants.Task task, QrActionListVo resultList) {
		this.qrListVo = resultList;
		switch (task) {
		case QR_ACTION_LIST_MY_RECORD:
			adapter = new QRListAdapter(this, qrListVo.getEntries(),
					Constants.Adapter.QR_ACTION_LIST_MY_RECORD);
			break;
		case QR_ACTION_LIST_MY_COLLECT:
			adapter = new QRListAdapter(this, qrListVo.getEntries(),
					Constants.Adapter.QR_ACTION_LIST_MY_COLLECT);
		}

		pager = new QRListPager(this, qrListVo, adapter);
		qractionListView.setAdapter(pager);
	}

	@Override
	public void onClick(View v) {
		if (v == errorRetry) {
			if (action.equals(Constants.ACTION_QR_RECORD_LIST)) {
				new QRListTask(this, Constants.Task.QR_ACTION_LIST_MY_RECORD).execute(1);
			} else if (action.equals(Constants.ACTION_COLLECT_QR_RECORD_LIST)) {
				new QRListTask(this, Constants.Task.QR_ACTION_LIST_MY_COLLECT).execute(0, 1);
			}
		}
		if (v == leftBtn) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		// Rows with id 0 or below are ignored. Records open CapturerRecordDetailActivity and
		// favourites open QRActionDetailActivity. Both receive tId, plus the qrId and company
		// distance of the entry at the same position.
		if (parentView == qractionListView && id > 0) {
			Intent intent = new Intent();
			if (action.equals(Constants.ACTION_QR_RECORD_LIST)) {
				intent.setClass(this, CapturerRecordDetailActivity.class);
			} else if (action.equals(Constants.ACTION_COLLECT_QR_RECORD_LIST)) {
				intent.setClass(MyQrActionRecordListActivity.this, QRActionDetailActivity.class);
			}
			intent.putExtra("tId", (int)id);
			intent.putExtra("qrId", ((QrAction) qrListVo.getEntries().get(position)).getQrid());
			intent.putExtra("distance", ((QrAction) qrListVo.getEntries().get(position)).getCompany().getDistance());
			startActivity(intent);
        }
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parentView, View view, final int position, final long id) {
		// Menu item 0 starts a FavoriteTask with the row id, then drops the row from the adapter
		// and shows the success toast at once, without waiting for the task's result. position and
		// id are final so that the anonymous listener can capture them.
		new AlertDialog.Builder(this).setTitle("操作").setItems(R.array.favorite_item_click_menus, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 取消收藏
					new FavoriteTask(MyQrActionRecordListActivity.this, Constants.Task.REMOVE_QR_FAVORITE_FROM_MY_FAVORITE_LIST).execute((int)id);
					adapter.removeAt(position);
					Toast.makeText(MyQrActionRecordListActivity.this, "取消收藏成功！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}).create().show();
		// Returning true reports the long press as consumed, so the list does not also treat it as
		// a regular click.
		return true;
	}
}
