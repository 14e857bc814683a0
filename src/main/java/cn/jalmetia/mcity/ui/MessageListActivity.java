/*
 * Shows a pull-to-refresh list of messages whose kind comes from the launching intent's action.
 * That action decides which loads run, whether pull refresh and a back-button title bar exist, and
 * how the pager orders entries. Each load is a MessageListTask for page 1.
 * beforeMessageAroundTask, afterMessageAroundTask and handleError switch between the progress
 * overlay, the list and the retry layout. Tapping an entry opens MessageCommentListActivity for
 * that message, or for the message it reposts.
 */
package cn.jalmetia.mcity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.xml.MessageListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.MessageListTask;
import cn.jalmetia.mcity.ui.adapters.pager.MessageListPager;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.widget.PullToRefreshListView;
import cn.jalmetia.mcity.widget.TitleButtonView;

import java.util.HashMap;

public class MessageListActivity extends BetterMcityDefaultActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView messageListView;

	/**
	 * Holds the last list loaded; onItemClick indexes its entries, so it must match the adapter
	 * set in initData.
	 */
	private MessageListVo messageListVo;
	private FrameLayout progressLayout;
	private LinearLayout errorLayout;
	// 重新载入按钮
	private Button errorRetry;

	/**
	 * Request parameters for the pager, rebuilt with the current action in onCreate and
	 * onNewIntent.
	 */
	private HashMap<String, String> params;
	private MessageListPager pager;

	private static final CharSequence TAG = MessageListActivity.class.getSimpleName();
	private String action;


	// 标记是否下拉刷新
	private boolean isPullRefresh;

	// 上部title
	private TextView title;
	// 左侧按钮
	private TitleButtonView leftBtn;
	private View baseTitleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_around);

		// action must be non-null, since every later check calls equals on it; it is read before
		// initView because initView branches on it.
		this.action = getIntent().getAction();

		initView();

		params = new HashMap<String, String>();
		params.put("action", action);

		// Recent, attention and mine each start a page-1 load here; ACTION_MESSAGE_TA starts none.
		if (action.equals(Constants.ACTION_MESSAGE_RECENT)) {

			new MessageListTask(this, action).execute(1);
		}

		if (action.equals(Constants.ACTION_MESSAGE_ATTENTION)) {

			new MessageListTask(MessageListActivity.this, action).execute(1);
		}
		if (action.equals(Constants.MESSAGE_MINE_ACTION)) {
			new MessageListTask(MessageListActivity.this, action).execute(1);
		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		Mcity.logd("MessageListActivity", "Activity Resumed!!!!!!!!");
		if (isLogin()) {
			// The attention list reloads on resume only when the application flag asks for it and
			// the activity is not launching; clearing the flag stops the next resume from loading
			// again.
			if (action.equals(Constants.ACTION_MESSAGE_ATTENTION) && !isLaunching()
					&& getMcityApplication().isMyAttentionRefresh()) {
				new MessageListTask(MessageListActivity.this, action).execute(1);
				getMcityApplication().setMyAttentionRefresh(false);
			}
		}
		else {
			// When logged out, the attention tab hands off to the parent, which must be a
			// TabSquareActivity or the cast throws.
			if (action.equals(Constants.ACTION_MESSAGE_ATTENTION)) {
				((TabSquareActivity) getParent()).getRecentMessages();

			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {

		Mcity.logd("MessageListActivity", "Activity existed, call new task!!!!!!!!");
		// getIntent() still returns the first intent, and initView is not rerun, so the listeners
		// and title bar set up for the first action stay in place.
		this.action = intent.getAction();

		params = new HashMap<String, String>();
		params.put("action", action);

		if (action.equals(Constants.ACTION_MESSAGE_ATTENTION) && getMcityApplication().isMyAttentionRefresh()) {

			new MessageListTask(MessageListActivity.this, action).execute(1);
			getMcityApplication().setMyAttentionRefresh(false);
		}

		if (action.equals(Constants.MESSAGE_MINE_ACTION)) {

			new MessageListTask(MessageListActivity.this, action).execute(1);
		}

	}

	private void initView() {

		progressLayout = (FrameLayout) findViewById(R.id.progressLayout);
		errorLayout = (LinearLayout) findViewById(R.id.errorLayout);
		messageListView = (PullToRefreshListView) findViewById(R.id.messageAroundList);
		// Only recent and attention lists get a refresh listener.
		if (action.equals(Constants.ACTION_MESSAGE_RECENT) || action.equals(Constants.ACTION_MESSAGE_ATTENTION)) {
			messageListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {

					// Set before the task starts so beforeMessageAroundTask skips the full-screen
					// overlay; that method clears it again.
					isPullRefresh = true;
					if (action.equals(Constants.ACTION_MESSAGE_RECENT)) {

						new MessageListTask(MessageListActivity.this, action).execute(1);
					}
					if (action.equals(Constants.ACTION_MESSAGE_ATTENTION)) {

						new MessageListTask(MessageListActivity.this, action).execute(1);

						getMcityApplication().setMyAttentionRefresh(false);
					}

				}
			});
		}
		errorRetry = (Button) findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);

		// Mine and TA screens show their own title bar; on other screens leftBtn stays null, so
		// onClick never matches it.
		if (action.equals(Constants.MESSAGE_MINE_ACTION) || action.equals(Constants.ACTION_MESSAGE_TA)) {
			baseTitleBar = findViewById(R.id.baseTitleBar);
			baseTitleBar.setVisibility(View.VISIBLE);
			leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
			leftBtn.setVisibility(View.VISIBLE);
			leftBtn.setImageResource(R.drawable.icon_back);
			leftBtn.setOnClickListener(this);
			title = (TextView) findViewById(R.id.base_title_tv);
			title.setText("微博");
		}
	}

	/**
	 * Hides the error layout and shows the progress overlay, except for a pull refresh, which
	 * consumes the flag instead.
	 */
	public void beforeMessageAroundTask() {

		errorLayout.setVisibility(View.GONE);
		if (isPullRefresh) {
			progressLayout.setVisibility(View.GONE);
			isPullRefresh = false;
		} else {
			progressLayout.setVisibility(View.VISIBLE);
		}

	}

	public void afterMessageAroundTask(Response result) {

		// Runs first on every result so the pull header always resets.
		messageListView.onRefreshComplete();
		// 如果加载数据成功，initData加载数据到listview上
		if (result != null && result.getResult()) {

			messageListView.setVisibility(View.VISIBLE);
			initData((MessageListVo) result.getResultList());

		} else if (result != null) {// 如果加载数据失败

			// Only error code _1009 gets a toast and hides the list; other codes, and a null
			// result, change nothing but the overlays.
			Constants.ErrorCode errorCode = Constants.errorCode(result.getErrorCode());
			switch (errorCode) {
				case _1009:

					Toast.makeText(this, Constants.ERRORS.get(errorCode), Toast.LENGTH_SHORT).show();

					messageListView.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}

		// Both layouts are hidden on every path here; only handleError shows the retry layout.
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);

	}

	/**
	 * Each successful load builds a new pager and replaces the adapter, with time ordering for
	 * recent and attention.
	 */
	private void initData(MessageListVo messageListVo) {

		this.messageListVo = messageListVo;

		if (action.equals(Constants.ACTION_MESSAGE_RECENT) || action.equals(Constants.ACTION_MESSAGE_ATTENTION)) {

			pager = new MessageListPager(this, messageListVo, params, MessageListPager.OrderType.TIME);
		} else {

			pager = new MessageListPager(this, messageListVo, params);
		}

		messageListView.setAdapter(pager);
		messageListView.setOnItemClickListener(this);

		// The mine list turns pull refresh off once data has arrived.
		if (action.equals(Constants.MESSAGE_MINE_ACTION)) {
			messageListView.setPullRefresh(false);
		}

	}

	public void handleError() {

		errorLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		messageListView.onRefreshComplete();
	}

	/**
	 * 实现OnItemClickListener接口，微博条目点击事件的响应
	 */
	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {

		if (action.equals(Constants.ACTION_MESSAGE_RECENT) || action.equals(Constants.ACTION_MESSAGE_ATTENTION)) {

			// On pull-refresh lists, tapped row 1 maps to entry 0.
			position = position - 1;
		}
		// Rows without a positive id open nothing.
		if (id > 0) {
			Message message = (Message) messageListVo.getEntries().get(position);

			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			// 如果不是转发微博
			if (message.getParentMessage() == null) {

				bundle.putSerializable("message", message);
				bundle.putSerializable("company", message.getUser().getCompany());

			} else {// 如果是转发微博

				// For a repost, the original message and its author's company are passed instead.
				bundle.putSerializable("message", message.getParentMessage());
				bundle.putSerializable("company", message.getParentMessage().getUser().getCompany());
			}
			intent.putExtras(bundle);
			intent.setClass(this, MessageCommentListActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {

		if (v == leftBtn) {
			this.finish();
		}

		// Retry reruns page 1 for the same three actions onCreate loads.
		if (v == errorRetry) {
			if (action.equals(Constants.ACTION_MESSAGE_RECENT)) {

				new MessageListTask(this, action).execute(1);
			}
			if (action.equals(Constants.ACTION_MESSAGE_ATTENTION)) {

				new MessageListTask(MessageListActivity.this, action).execute(1);
			}

			if (action.equals(Constants.MESSAGE_MINE_ACTION)) {
				new MessageListTask(MessageListActivity.this, action).execute(1);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Mcity.logd("MainTabActivity", "4");

		// The first back press on the recent or attention tab goes to the parent activity; repeats
		// and other screens use the default handling.
		if ((action.equals(Constants.ACTION_MESSAGE_RECENT) || action.equals(Constants.ACTION_MESSAGE_ATTENTION)) && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			Mcity.logd("MainTabActivity", "message按退出了！！！！！！！！！！！！！");

			return getParent().onKeyDown(keyCode, event);
		} else {

			return super.onKeyDown(keyCode, event);
		}

	}

}
