/*
 * Lists prize orders, one row per Order, showing its Product's thumbnail, name, win time and
 * state. The product's atype decides which state name is shown and whether the type icon appears.
 * add appends without notifying, so the caller must call notifyDataSetChanged afterwards.
 */
package cn.jalmetia.mcity.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.model.Order;
import cn.jalmetia.mcity.model.Product;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.utils.TimeUtil;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class YoyoRecordListAdapter extends BaseAdapter {
	/**
	 * Holds Order instances under the Common type; getItem and getView cast each element to Order.
	 */
	private ArrayList<Common> orderList;
	private Context ctx;
	private TextView prodName;
	private TextView winTime;
	private ImageView yoyoTypeImg;
	private TextView state;
	private WebImageView prodPic;

	public YoyoRecordListAdapter(Context ctx, ArrayList<Common> orderList) {
		this.ctx = ctx;
		this.orderList = orderList;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Order getItem(int position) {
		return (Order) orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Order order = (Order) orderList.get(position);
		// The order must carry a product, which supplies the picture, name and atype used below.
		Product product = order.getProduct();
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.yoyo_record_list_item, null);
		prodPic = (WebImageView) view.findViewById(R.id.product_pic);
		yoyoTypeImg = (ImageView) view.findViewById(R.id.yoyo_type);
		prodName = (TextView) view.findViewById(R.id.company_name_id);
		winTime = (TextView) view.findViewById(R.id.desc);
		state = (TextView) view.findViewById(R.id.state);

		// With no thumbnail path no image is loaded and no fallback drawable is set.
		if (!TextUtils.isEmpty(product.getThumbPic())) {
			prodPic.setImageUrl(product.getThumbPic());
			prodPic.loadImage();
		}
		// atype 1 shows the ticket state and the type icon. Any other value shows the article
		// state and takes the icon out of the layout with GONE. A null atype throws
		// NullPointerException on intValue.
		if (order.getProduct().getAtype().intValue() == 1) {
			state.setText("状态:" + order.getTicketStateName());
			yoyoTypeImg.setVisibility(View.VISIBLE);
		} else {
			state.setText("状态:" + order.getArticleStateName());
			yoyoTypeImg.setVisibility(View.GONE);
		}
		prodName.setText(product.getName());
		// The win time comes from getStranstime, is formatted by TimeUtil.dateFormat and is
		// prefixed with a fixed label.
		winTime.setText("中奖时间:" + TimeUtil.dateFormat(order.getStranstime()));

		return view;
	}

	public void add(Order order) {
		orderList.add(order);
		
	}
}
