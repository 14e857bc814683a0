/*
 * Lists users, and a User linked to a Company is shown as that company: its picture, name and
 * address replace the avatar, nickname and description. Users without a company show their own
 * avatar and nickname, with fixed text when the description is empty. Both picture paths fall back
 * to the company_photo drawable when no image address is present.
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
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.xml.Common;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {
	/**
	 * Must hold only User instances, because getItem and getView cast each element.
	 */
	private ArrayList<Common> userList;
	private Context ctx;
	private WebImageView userHead;
	private TextView userName;
	private TextView userDesc;

	public UserListAdapter(Context ctx, ArrayList<Common> userList) {
		this.ctx = ctx;
		this.userList = userList;
	}

	public void add(User user) {
		userList.add(user);
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public User getItem(int position) {
		return (User) userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		User user = (User) userList.get(position);
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.user_list_item, null);
		userHead = (WebImageView) view.findViewById(R.id.user_pic);
		userName = (TextView) view.findViewById(R.id.user_name);
		userDesc = (TextView) view.findViewById(R.id.user_sign);

		// The company check is made twice, once for the picture and once for the text, and both
		// use the same rule: a non-null company takes precedence.
		if (user.getCompany() != null) {
			if (!TextUtils.isEmpty(user.getCompany().getPicPath())) {
				userHead.setImageUrl(user.getCompany().getPicPath());
				userHead.loadImage();
			} else {
				userHead.setNoImageDrawable(R.drawable.company_photo);
			}
		} else {
			// Emptiness is tested on getHeadUrl, but the image is loaded from getHead().
			if (!TextUtils.isEmpty(user.getHeadUrl())) {
				userHead.setImageUrl(user.getHead());
				userHead.loadImage();
			} else {
				userHead.setNoImageDrawable(R.drawable.company_photo);
			}
		}
		if (user.getCompany() != null) {
			userName.setText(user.getCompany().getName());
			userDesc.setText(user.getCompany().getAddress());
		} else {
			userName.setText(user.getNickName());
			// A null or empty description is replaced by the fixed placeholder sentence.
			if (TextUtils.isEmpty(user.getDesc())) {
				userDesc.setText("这家伙很帅，已不是人类语言所能描述.");
			} else {
				userDesc.setText(user.getDesc());
			}
		}
		return view;
	}
}
