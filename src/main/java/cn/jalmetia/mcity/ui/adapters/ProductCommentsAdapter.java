/*
 * Supplies a list view with comment rows, each built from a Message in the list passed in by the
 * caller. Callers append with add or put a comment first with insert. getView inflates a fresh row
 * on each call and fills in avatar, nickname, relative time and text. Neither add nor insert
 * notifies observers, so the caller must call notifyDataSetChanged for the list to redraw.
 */
package cn.jalmetia.mcity.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.utils.TimeUtil;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class ProductCommentsAdapter extends BaseAdapter {
	/**
	 * Declared as Common, but getItem and getView cast each element to Message, so any other
	 * Common subtype in it throws ClassCastException.
	 */
	private ArrayList<Common> messageList;
	private Context ctx;
	/**
	 * These row views are reassigned on every getView call and refer only to the most recently
	 * built row.
	 */
	private WebImageView userHead;
	private TextView userName;
	private TextView createdOn;
	private TextView content;
	
	public ProductCommentsAdapter(Context ctx, ArrayList<Common> messageList) {
		this.ctx = ctx;
		this.messageList = messageList;
	}
	public void add(Message message) {
		messageList.add(message);
	}
	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Message getItem(int position) {
		return (Message) messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}
	/**
	 * 向产品评论列表的头部添加评论
	 */
	public void insert(Message message) {
		// Only insert creates a missing list; add and getCount use the list directly.
		if (messageList == null) {
			messageList = new ArrayList<Common>();
		}
		// Index 0 puts the new comment at the top, and every existing row moves down one position.
		messageList.add(0, message);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = (Message) messageList.get(position);
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating with a null parent creates a new row on each call, and the root's layout
		// parameters from the XML are not applied.
		View view = inflater.inflate(R.layout.comment_list_item, null);
		userHead = (WebImageView) view.findViewById(R.id.comment_user_pic);
		userName = (TextView) view.findViewById(R.id.comment_username);
		createdOn = (TextView) view.findViewById(R.id.comment_time);
		content = (TextView) view.findViewById(R.id.comment_content);

		// A non-empty getHeadUrl leads to loading the image from getHead(); otherwise the row
		// shows the company_photo drawable.
		if (!TextUtils.isEmpty(message.getUser().getHeadUrl())) {
			userHead.setImageUrl(message.getUser().getHead());
			userHead.loadImage();
		} else {
			userHead.setNoImageDrawable(R.drawable.company_photo);
		}
		userName.setText(message.getUser().getNickName());
		
		// The current time goes first and the creation time second, so the label is fixed at the
		// moment the row is built.
		createdOn.setText(TimeUtil.timeDistanceInWord(System.currentTimeMillis(), message.getCreated()));
		
		content.setText(message.getContent());
		return view;
	}

}
