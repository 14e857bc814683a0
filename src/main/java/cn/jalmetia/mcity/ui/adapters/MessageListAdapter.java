/*
 * Lists user messages with the author's photo, display name, content, relative time and, when one
 * exists, the quoted parent message. Entries are stored as Common and cast to Message, so only
 * Message objects belong in the list. getView also fills in the content of type 1 messages that
 * have none, writing it back onto the model. clearData empties the caller's own list, since the
 * list is held by reference.
 */
package cn.jalmetia.mcity.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.utils.TimeUtil;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

	private Context ctx;
	private ArrayList<Common> messageList;
	
	public MessageListAdapter(Context ctx, ArrayList<Common> messageList){
		this.ctx = ctx;
		this.messageList = messageList;
	}
	
	private WebImageView userPhoto;
	private TextView userNickName;
	private TextView messageContentText;
	private TextView messageCreatedAt;
	private TextView parentMessageContent;
	private RelativeLayout parentMessageLayout;
	
	public void clearData(){
		messageList.clear();
	}
	
	public void add(Message message){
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = (Message)messageList.get(position);
		//类型为1且内容为空时，生成转发的信息内容
		if(message.getType() == 1 && TextUtils.isEmpty(message.getContent())){
			// Product type 2 gives "转发拍拍惠" and type 3 gives "转发摇摇乐"; any other type leaves the
			// label empty, giving just "转发".
			String pType = "";
			if(message.getProductType() == 2){
				pType = "拍拍惠";
			}
			if(message.getProductType() == 3){
				pType = "摇摇乐";
			}
			// setContent writes to the model, so on later redraws the content is no longer empty
			// and this block is skipped.
			message.setContent("转发"+pType);
		}
		Message parentMessage = message.getParentMessage();
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.message_list_item, null);
		userPhoto = (WebImageView) convertView.findViewById(R.id.user_photo_id);
		if(message.getUser().getHeadUrl() != null){
			userPhoto.setImageUrl(message.getUser().getHead());
			userPhoto.loadImage();
		}else{
			userPhoto.setNoImageDrawable(R.drawable.company_photo);
		}
		userNickName = (TextView) convertView.findViewById(R.id.nickname_text_id);
		// Authors with a company show the company name; others show their nickname.
		if(message.getUser().getCompany() != null){
			userNickName.setText(message.getUser().getCompany().getName());
		}else{
			userNickName.setText(message.getUser().getNickName());
		}
		messageContentText = (TextView) convertView.findViewById(R.id.content_text_id);
		messageContentText.setText(message.getContent());
		messageCreatedAt = (TextView) convertView.findViewById(R.id.post_date_text_id);
		// The created time is shown relative to now through TimeUtil.timeDistanceInWord.
		messageCreatedAt.setText(TimeUtil.timeDistanceInWord(System.currentTimeMillis(), message.getCreated()));
		
		if(parentMessage == null){
			// With no parent, the quote area is hidden; with a parent, its visibility is left as
			// the layout sets it.
			parentMessageLayout = (RelativeLayout)convertView.findViewById(R.id.opration_layout_id);
			parentMessageLayout.setVisibility(View.GONE);
		}else{
			parentMessageContent = (TextView) convertView.findViewById(R.id.action_words_text_id);
			// The quote is headed by the parent author's company name, or by the nickname when the
			// author has no company, as for the message's own author above.
			String userPName = parentMessage.getUser().getCompany() != null ? parentMessage.getUser().getCompany().getName() : parentMessage.getUser().getNickName();
			SpannableString r = new SpannableString(userPName + ":"+parentMessage.getContent());
			// Colours the name and its colon black. For a name of length 3 the span runs from 0 to
			// 4, covering the three characters and the colon, and the parent content after it
			// keeps the default colour.
			r.setSpan(new ForegroundColorSpan(Color.BLACK), 0, userPName.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			parentMessageContent.setText(r);
		}
			
		return convertView;
	}

}
