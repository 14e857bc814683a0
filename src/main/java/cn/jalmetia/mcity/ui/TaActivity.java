/*
 * Shows another user's profile page. onCreate reads a userId and action from the launching Intent
 * and starts MyInfoTask; beforeTaInfoTask, afterTaInfoTask and handleError switch the progress and
 * error layouts. A successful profile response stores the User, and initData fills the header and
 * requests page 1 of that user's messages, which afterTaMessageTask binds through a
 * MessageListPager. Follow and unfollow go through AttentionTask and return in afterAttentionTask,
 * which updates the stored User. The user field stays null until a profile loads, and listeners
 * that read it are registered only in initData.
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
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.xml.MessageListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.AttentionTask;
import cn.jalmetia.mcity.tasks.MessageListTask;
import cn.jalmetia.mcity.tasks.MyInfoTask;
import cn.jalmetia.mcity.ui.adapters.pager.MessageListPager;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.github.droidfu.widgets.WebImageView;

import java.util.HashMap;

public class TaActivity extends BetterMcityDefaultActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Copied from the Intent's action into params for the pager; nothing else in this class reads
	 * it.
	 */
	String action;
	private Button attentionButton;
	private WebImageView taPhoto;

	private TextView taNicknameText;
	private TextView taIntroText;
	private Button fansNumButton;
	private Button attentionNumButton;

	private ListView messageListView;
	private MessageListPager pager;

	/**
	 * Holds the action and userId; it is passed to every MessageListPager this activity creates.
	 */
	private HashMap<String, String> params;
	
	private MessageListVo messageListVo;
	private TitleButtonView leftBtn;
	private User user;
	private int userId;
	private TextView title;
	private View progressLayout;
	private View errorLayout;
	private Button errorRetry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_info);
		
		Intent intent = getIntent();
		// A missing extra gives 0, and that 0 is still sent to MyInfoTask as the string "0".
		userId = intent.getIntExtra("userId", 0);
		action = getIntent().getAction();
		params = new HashMap<String, String>();
		params.put("action", action);
		params.put("userId", String.valueOf(userId));

		//初始化页面控件
		init();

		// Runs after init, because the callbacks in this class use the views that init assigns.
		new MyInfoTask(this).execute(String.valueOf(userId));
	}
	
	public void init(){
		taPhoto = (WebImageView) findViewById(R.id.ta_photo_id);
		attentionButton = (Button) findViewById(R.id.attention_id);
		taNicknameText = (TextView) findViewById(R.id.ta_nickname_id);
		taIntroText = (TextView) findViewById(R.id.ta_introduce_id);
		
		fansNumButton = (Button) findViewById(R.id.fans_button);
		attentionNumButton = (Button) findViewById(R.id.attention_button);

		progressLayout = findViewById(R.id.progressLayout);
		errorLayout = findViewById(R.id.errorLayout);
		
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("Ta的主页");

		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		messageListView = (ListView) findViewById(R.id.ta_action_list_id);
		
		// 监听
		leftBtn.setOnClickListener(this);
		
		errorRetry = (Button) findViewById(R.id.btn_retry);
		// The retry button is wired here rather than in initData because it must work before any
		// profile has loaded.
		errorRetry.setOnClickListener(this);
	}

	public void beforeTaInfoTask() {
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * Both layouts are hidden first, so a failed response shows neither the progress layout nor
	 * the error layout.
	 */
	public void afterTaInfoTask(Response result) {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		
		// Both a true result and a non-null entry are needed; otherwise only error _1009 shows a
		// toast and other codes, or no result, show nothing.
		if (result != null && result.getResult() && result.getResultEntry() != null) {
			user = (User) result.getResultEntry();
			initData();
		}
		else if (result != null) {
			Constants.ErrorCode err = Constants.errorCode(result.getErrorCode());
			switch (err) {
			case _1009 :
				Toast.makeText(this, Constants.ERRORS.get(err),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	private void initData() {
		// With no head URL, no image is fetched and the placeholder drawable is used.
		if (!TextUtils.isEmpty(user.getHeadUrl())) {
			taPhoto.setImageUrl(user.getHead());
			taPhoto.loadImage();
		}else{
			taPhoto.setNoImageDrawable(R.drawable.company_photo);
		}
		taNicknameText.setText(user.getNickName());
		taIntroText.setText(user.getDesc());
		
		fansNumButton.setText("粉丝(" + user.getFans() + ")");
		attentionNumButton.setText("关注(" + user.getAttention() + ")");
		
		// Logged-out visitors never see the follow button, and only logged-in ones get its
		// listener. The follow branch of onClick can therefore run only after user is set.
		if(isLogin()){//判断是否登录
			if(user.isAnFlag()){//判断是否已经关注
				attentionButton.setText("取消关注");
			}else{
				attentionButton.setText("关注");
			}
			attentionButton.setOnClickListener(this);
		}else{
			attentionButton.setVisibility(View.GONE);
		}
	
		// The count buttons get listeners only at this point, because their handlers read user's
		// counts and id.
		fansNumButton.setOnClickListener(this);
		attentionNumButton.setOnClickListener(this);
		
		// 请求用户回复表
		new MessageListTask(this, "cn.jalmetia.mcity.view.ta.action")
				.execute(new Integer[] { user.getId(), 1 });
	}

	/**
	 * Hides the progress layout and shows the error layout with its retry button.
	 */
	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			this.finish();
		}
		// 关注或取消关注
		if (v == attentionButton) {
			attentionButton.setClickable(false);
			// The button text changes at once; the toast, the user's follow flag and fan count
			// follow in afterAttentionTask, which puts the text back when the request fails.
			if (user.isAnFlag()) {
				new AttentionTask(this, 0)
						.execute(new Integer[] { user.getId() });
				attentionButton.setText("关注");
			} else {
				new AttentionTask(this, 1)
						.execute(new Integer[] { user.getId() });
				attentionButton.setText("取消关注");
			}

		}

		// 查看粉丝列表
		if (v == fansNumButton) {
			// A zero count shows a toast instead of opening a list that would be empty.
			if (user.getFans() > 0) {
				// 查看ta的粉丝信息
				Intent fans = new Intent(
						"cn.jalmetia.mcity.view.fans.list.ta.action");
				Bundle bundle = new Bundle();
				bundle.putInt("userId", user.getId());
				fans.putExtras(bundle);
				startActivity(fans);
			} else {
				Toast.makeText(TaActivity.this, "该用户还没有粉丝，快关注Ta，成为Ta的粉丝吧！",
						Toast.LENGTH_SHORT).show();
			}
		}

		// 查看关注列表
		if (v == attentionNumButton) {
			if (user.getAttention() > 0) {
				// 查看ta的关注信息
				Intent attention = new Intent(
						"cn.jalmetia.mcity.view.attention.list.ta.action");
				Bundle bundle = new Bundle();
				bundle.putInt("userId", user.getId());
				attention.putExtras(bundle);
				startActivity(attention);
			} else {
				Toast.makeText(TaActivity.this, "该用户尚未关注其他人",
						Toast.LENGTH_SHORT).show();
			}
		}
		
		// A retry repeats the request with the same userId that was read in onCreate.
		if (v == errorRetry) {
			new MyInfoTask(this).execute(String.valueOf(userId));
		}
	}

	public void beforeTaMessageTask() {

	}

	/**
	 * A null or failed result is only logged, so the list keeps whatever adapter it had, which is
	 * none on the first load.
	 */
	public void afterTaMessageTask(Response result) {
		if (result != null && result.getResult()) {
			MessageListVo resultList = (MessageListVo) result.getResultList();
			initTaMessage(resultList);
		} else {
			Mcity.logi("abc", "没有记录");
		}
	}

	private void initTaMessage(MessageListVo resultList) {
		messageListVo = resultList;
		// Each successful response replaces the adapter rather than appending to it.
		pager = new MessageListPager(TaActivity.this, messageListVo, params);
		messageListView.setAdapter(pager);
		messageListView.setOnItemClickListener(this);
	}

	public void handleTaMessageError() {
		
	}

	/**
	 * 关注用户或取消关注
	 */
	public void afterAttentionTask(Response result, int flag) {
		if (result != null && result.getResult()) {
			// 根据flag是关注还是取消关注操作，的改变粉丝的数量和按钮文字
			int fansNum = flag == 1 ? 1 : -1;
			user.setFans(user.getFans() + fansNum );
			user.setAnFlag(flag == 1);
			fansNumButton.setText(getString(R.string.fans) + "（" + user.getFans()
					+ "）");
			Toast.makeText(this, flag == 1 ? "关注用户成功！" : "取消关注成功！", Toast.LENGTH_SHORT).show();
		} else {
			// The follow flag is unchanged on failure, so it restores the text that onClick
			// switched early.
			attentionButton.setText(user.isAnFlag() ? "取消关注" : "关注");
			Toast.makeText(this, flag == 1 ? "关注用户失败，请重试！" : "取消关注失败，请重试！", Toast.LENGTH_SHORT).show();
		}
		
		// Re-enabled whether or not the request succeeded (a failed request comes with a null
		// result), so the user can try again after a failure.
		attentionButton.setClickable(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,
			long id) {
		// Rows whose adapter id is 0 or less do nothing. The position indexes messageListVo's
		// entries directly, so the pager's row order must match those entries.
		if (id > 0) {
			Message msg = (Message) messageListVo.getEntries().get(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// A reply opens its parent message's comment list with the parent author's company; a
			// top-level message opens its own list.
			if (msg.getParentMessage() == null) {
				bundle.putSerializable("message", msg);
				bundle.putSerializable("company", msg.getUser().getCompany());
			} else {
				bundle.putSerializable("message", msg.getParentMessage());
				bundle.putSerializable("company", msg.getParentMessage()
						.getUser().getCompany());
			}

			intent.putExtras(bundle);
			intent.setClass(this, MessageCommentListActivity.class);
			startActivity(intent);
		}
	}
}
