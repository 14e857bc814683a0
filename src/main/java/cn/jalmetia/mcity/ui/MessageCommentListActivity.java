/*
 * Shows one message, passed in through the intent with its company's name and picture, above a
 * paged list of the comments on it. onCreate builds the views and then starts ProductCommentsTask
 * for the message id and page 1. beforeCommentsInited, afterCommentsInited and handleError switch
 * between the progress and error layouts, and on success the result list goes to initData, which
 * sets up the list adapter. A comment sent from the compose screen is inserted into the existing
 * adapter, or it starts a new list when none exists yet. The title-bar comment button goes through
 * the login screen first when the user is not logged in.
 */
package cn.jalmetia.mcity.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.McityApplication;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.Company;
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.model.xml.CommonListVo;
import cn.jalmetia.mcity.model.xml.MessageListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.ProductCommentsTask;
import cn.jalmetia.mcity.ui.adapters.ProductCommentsAdapter;
import cn.jalmetia.mcity.ui.adapters.pager.ProductCommentListPager;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 评论和留言的列表
 */

public class MessageCommentListActivity extends BetterMcityDefaultActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Stays null until initData runs, and onActivityResult uses that to choose between building a
	 * new list and inserting into this one.
	 */
	private ProductCommentListPager pager;
	private View progressLayout;
	private View errorLayout;
	private TitleButtonView rightBtn;
	private TitleButtonView leftBtn;
	private TextView title;
	private Button errorRetry;
	private TextView messageNick;
	private TextView content;
	private WebImageView messagePhoto;
	private ProductCommentsAdapter adapter;
	private ListView productCommentsList;
	private View parentMessageView;
	private Message message;
	private Company company;
	/**
	 * Backs the shown list, and onItemClick reads an entry from it by row position.
	 */
	private MessageListVo messageListVo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_comment_list);
		initView();
		// initView must run first, because it reads the message whose id is requested here.
		new ProductCommentsTask(this).execute(message.getId(), 1);
	}

	private void initView() {
		// Neither extra is checked for null before use below, so the caller must put both
		// "message" and "company" in the intent.
		message = (Message) getIntent().getSerializableExtra("message");
		company = (Company) getIntent().getSerializableExtra("company");
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("查看评论");
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);

		rightBtn = (TitleButtonView) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("评 论");
		rightBtn.setOnClickListener(this);

		progressLayout = findViewById(R.id.progressLayout);
		errorLayout = findViewById(R.id.errorLayout);
		parentMessageView = findViewById(R.id.parent_message_layout);
		parentMessageView.setOnClickListener(this);

		errorRetry = (Button) findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);
		productCommentsList = (ListView) findViewById(R.id.product_comment_list);

		messagePhoto = (WebImageView) findViewById(R.id.photo_id);
		messageNick = (TextView) findViewById(R.id.nickname_id);
		content = (TextView) findViewById(R.id.twitter_id);

		messageNick.setText(company.getName());
		content.setText(message.getContent());
		// The photo is only fetched when the path is non-empty; otherwise the view keeps its
		// layout default.
		if (!TextUtils.isEmpty(company.getPicPath())) {
			messagePhoto.setImageUrl(company.getPicPath());
			messagePhoto.loadImage();
		}
	}

	public void onClick(View v) {
		if (v == leftBtn) {
			finish();
		}
		if (v == rightBtn) {
			//未登录情况下弹出登录界面
			if (((McityApplication) getApplication()).isLogin()) {
				goMessageSendActivity();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				// NO_HISTORY keeps the login screen off the back stack, and its result comes back
				// to onActivityResult, which continues to the compose screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivityForResult(intent, Constants.REQUEST_CODE_FOR_LOGIN);
			}
		}
		if (v == parentMessageView) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// CLEAR_TOP drops activities above the target if it is already in the task, so
			// repeated taps do not stack detail screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Product type 2 opens the QR detail with tId and qrId, type 3 opens the product
			// detail, and any other type does nothing.
			if(message.getProductType() == 2){
				intent.setClass(this,QRActionDetailActivity.class);
				bundle.putInt("tId",message.getProductId());
				bundle.putInt("qrId",message.getQrid());
				intent.putExtras(bundle);
				startActivity(intent);
			}else if(message.getProductType() == 3){
				intent.setClass(this,ProductDetailActivity.class);
				bundle.putInt("productId",message.getProductId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		if (v == errorRetry) {
			// Retry always reloads page 1 from scratch.
			new ProductCommentsTask(this).execute(message.getId(),1);
		}
	}

	private void goMessageSendActivity() {
		Intent intent = new Intent();
		// The compose screen is reached by action string, and the current message goes along as
		// "parentMessage" so the new comment replies to it.
		intent.setAction("cn.jalmetia.mcity.view.comment.action");
		Bundle bundle = new Bundle();
		bundle.putSerializable("parentMessage", message);
		intent.putExtras(bundle);
		startActivityForResult(intent, Constants.REQUEST_CODE_FOR_SEND_COMMENT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//返回登录回调
		if (requestCode == Constants.REQUEST_CODE_FOR_LOGIN && (resultCode == Constants.RESPONSE_CODE_FOR_LOGIN_SUCCESS || resultCode == Constants.RESPONSE_CODE_FOR_SIGNUP_SUCCESS)) {
			// Both a successful login and a successful signup continue straight to the compose
			// screen.
			goMessageSendActivity();
		}
		//评论返回回调
		if (requestCode == Constants.REQUEST_CODE_FOR_SEND_COMMENT && resultCode == 1) {
			// A result code of 1 means a comment was sent, and data is then expected to carry it
			// under "message".
			Message newMessage = (Message) data.getSerializableExtra("message");
			// With no adapter yet, the first load never succeeded, so the new comment becomes a
			// one-entry list.
			if(pager == null){
				ArrayList<Common> commonList = new ArrayList<Common>();
				commonList.add(newMessage);
				messageListVo = new MessageListVo();
				messageListVo.setEntries(commonList);
				initData(messageListVo);
			}else{
				pager.insert(newMessage);
				pager.notifyDataSetChanged();
			}
			Toast.makeText(this, "评论成功！", Toast.LENGTH_SHORT).show();
		}
	}

	public void beforeCommentsInited() {
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	public void afterCommentsInited(Response response) {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		// On failure, only error code _1009 shows a toast, and the error layout stays hidden, so
		// other failures leave the screen blank.
		if (response == null || !response.getResult()) {
			if (response != null) {
				Constants.ErrorCode errorCode = Constants.errorCode(response.getErrorCode());
				switch (errorCode) {
					case _1009 : {
						Toast.makeText(this, Constants.ERRORS.get(errorCode), Toast.LENGTH_SHORT).show();
						break;
					}
					default:
						break;
				}
			}
		} else {
			CommonListVo voList = response.getResultList();
			initData(voList);
		}
	}

	private void initData(CommonListVo commonListVo) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "cn.jalmetia.mcity.view.comment.list.action");
		params.put("tid",String.valueOf(message.getId()));
		// The cast requires the list passed in to be a MessageListVo.
		messageListVo = (MessageListVo) commonListVo;
		// Each call replaces the adapter, so earlier pages are dropped and the list restarts from
		// these entries.
		pager = new ProductCommentListPager(this, messageListVo,params);
		productCommentsList.setAdapter(pager);
		productCommentsList.setOnItemClickListener(this);
	}

	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
		// Rows whose adapter id is zero or negative get no menu.
		if (id > 0) {
			new AlertDialog.Builder(this).setTitle("操作")
					.setItems(R.array.comment_item_click_menus, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							switch (which) {
								case 0: {
									// Menu item 0 opens the user's own page when the comment
									// author is the current user, and otherwise opens the author's
									// page with their userId. The row position is used directly as
									// an index into messageListVo entries.
									if(getUserId() == ((Message) messageListVo.getEntries().get(position)).getUser().getId()){
										Intent intent = new Intent("cn.jalmetia.mcity.view.me.action");
										startActivity(intent);
									}else{
										Intent intent = new Intent("cn.jalmetia.mcity.view.ta.action");
										intent.putExtra("userId",((Message) messageListVo.getEntries().get(position)).getUser().getId());
										startActivity(intent);
									}
								}
								break;
								default:
									break;
							}
						}
					}).create().show();
		}
	}
}
