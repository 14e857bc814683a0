/*
 * Lists messages sent by companies, each row showing the company picture, name, message text and
 * how long ago it was sent. The list is typed as Common, but getItem and getView cast every entry
 * to ComMessage, so only ComMessage objects may be stored. add appends to the end, while insert
 * puts a new message first.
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
import cn.jalmetia.mcity.model.ComMessage;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.utils.TimeUtil;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class ComMessageAdapter extends BaseAdapter {

	private Context ctx;
	private ArrayList<Common> messageList;
	
	public ComMessageAdapter(Context ctx, ArrayList<Common> messageList){
		this.ctx = ctx;
		this.messageList = messageList;
	}
	
	private WebImageView userHead;
	private TextView userName;
	private TextView content;
	private TextView createdOn;
	
	public void add(ComMessage message){
		messageList.add(message);
	}
	
	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public ComMessage getItem(int position) {
		// Throws ClassCastException if the entry at that position is not a ComMessage.
		return (ComMessage) messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}
	
	public void insert(ComMessage message){
		// insert is the only method that creates the list when none was given; add and getCount
		// need a non-null list.
		if(messageList == null) messageList = new ArrayList<Common>();
		messageList.add(0,message);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ComMessage message = (ComMessage)messageList.get(position);
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.my_message_list_item, null);
		userHead = (WebImageView) convertView.findViewById(R.id.company_webIV);
		userName = (TextView) convertView.findViewById(R.id.company_name);
		createdOn = (TextView) convertView.findViewById(R.id.company_sent_mes_time);
		content = (TextView) convertView.findViewById(R.id.company_sent_mes_info);
		
		// An empty or null picture URL falls back to the company_photo drawable instead of a
		// network load.
		if(!TextUtils.isEmpty(message.getCompanyPic())){
			userHead.setImageUrl(message.getCompanyPic());			
			userHead.loadImage();
		}else{
			userHead.setNoImageDrawable(R.drawable.company_photo);
		}
		userName.setText(message.getCompanyName());
		// The time is shown relative to the current clock, so the same row reads differently on
		// each redraw.
		createdOn.setText(TimeUtil.timeDistanceInWord(System.currentTimeMillis(), message.getSendTime()));
		content.setText(message.getMessage());
		
		return convertView;
	}

}
