/*
 * Composes a comment on, or a retweet of, the message passed as "parentMessage", showing its
 * content above the input box. The intent's action sets type, which picks the title and whether
 * empty text is allowed. Sending runs a MessageSendTask with the type, the parent's id and the
 * trimmed text, all as strings. beforeSubmit creates the progress dialog that afterSubmit and
 * handleError dismiss, so those two rely on it having run first.
 */
package cn.jalmetia.mcity.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.MessageSendTask;
import cn.jalmetia.mcity.widget.TitleButtonView;

/**
 * 评论或转发一条微博。The action picks the kind; the caller gets result 1 with the new post as
 * "message".
 */
public class CommentSendActivity extends BetterMcityDefaultActivity implements View.OnClickListener {

	private TitleButtonView leftBtn;
	private TitleButtonView rightBtn;
	private TextView title;
	private TextView parentContent;
	private EditText commentContent;

	private ProgressDialog submitDialog;

	private Message parentMessage;
	/**
	 * Either TWITTER_OPERATE_TYPE_RELAY or TWITTER_OPERATE_TYPE_COMMENT; any action other than the
	 * retweet one, null included, means comment.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_send);
		parentMessage = (Message) getIntent().getSerializableExtra("parentMessage");
		// view.comment.action comments, view.retweet.action retweets.
		if (Constants.ACTION_RETWEET.equals(getIntent().getAction())) {
			type = Constants.TWITTER_OPERATE_TYPE_RELAY;
		} else {
			type = Constants.TWITTER_OPERATE_TYPE_COMMENT;
		}
		// Runs after parentMessage and type are set, since the quoted content and the title depend
		// on them.
		initView();
	}

	private void initView() {
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);

		rightBtn = (TitleButtonView) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("发 送");
		rightBtn.setOnClickListener(this);

		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText(type == Constants.TWITTER_OPERATE_TYPE_RELAY ? "转发" : "评论");

		parentContent = (TextView) findViewById(R.id.parent_message_content);
		parentContent.setText(parentMessage.getContent());
		commentContent = (EditText) findViewById(R.id.comment_content);
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			finish();
		}
		if (v == rightBtn) {
			// Trimmed, so text made only of spaces counts as empty; a retweet with no words sends
			// an empty string.
			String content = commentContent.getText().toString().trim();
			// A retweet may go without words; a comment may not.
			if (type == Constants.TWITTER_OPERATE_TYPE_COMMENT && TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请填写评论内容！", Toast.LENGTH_SHORT).show();
			} else {
				new MessageSendTask(this).execute(String.valueOf(type), String.valueOf(parentMessage.getId()), content);
			}
		}
	}

	public void beforeSubmit() {
		// A new dialog is made for each send.
		submitDialog = new ProgressDialog(this);
		submitDialog.setTitle(null);
		submitDialog.setMessage("数据提交中...");
		submitDialog.show();
	}

	public void afterSubmit(Response response) {
		submitDialog.dismiss();
		if (response != null && response.getResult()) {
			Intent intent = new Intent();
			intent.putExtra("message", (Message) response.getResultEntry());
			setResult(1, intent);
			finish();
		} else if (response != null) {
			// On failure the screen stays open with the typed text, so the user can send again.
			Constants.ErrorCode code = Constants.errorCode(response.getErrorCode());
			Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
		}
	}

	public void handleError() {
		// After a network failure the screen also stays open and keeps the text for a retry.
		submitDialog.dismiss();
		Toast.makeText(this, "网络连接错误，请重试。", Toast.LENGTH_SHORT).show();
	}
}
