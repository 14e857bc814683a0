/*
 * Lists orders, each row showing the product thumbnail, name, quantity bought, order id, purchase
 * time, product end time and order state name. Each text line is a label from string resources
 * followed by its value. Entries are stored as Common and cast to Order, so only Order objects
 * belong in the list.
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
import cn.jalmetia.mcity.model.Order;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.utils.TimeUtil;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {

	private Context ctx;
	private ArrayList<Common> orderList;
	
	public OrderListAdapter(Context ctx, ArrayList<Common> orderList){
		this.ctx = ctx;
		this.orderList = orderList;
	}
	
	public void add(Order order) {
		orderList.add(order);
	}
	
	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Order getItem(int position) {
		return (Order)orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Order order = (Order)orderList.get(position);
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call, and convertView is ignored.
		convertView = inflater.inflate(R.layout.order_list_item, null);
		TextView productName = (TextView) convertView.findViewById(R.id.product_name);
		TextView buyCount = (TextView) convertView.findViewById(R.id.product_buy_num);
		WebImageView prodPic = (WebImageView) convertView.findViewById(R.id.prodPic);
		TextView orderCode = (TextView) convertView.findViewById(R.id.product_order_id);
		TextView buyTime = (TextView) convertView.findViewById(R.id.product_buy_time);
		TextView endTime = (TextView) convertView.findViewById(R.id.product_duration);
		TextView state = (TextView) convertView.findViewById(R.id.product_payment_state);
		
		// With no thumbnail URL the image view is left as the inflated layout gives it, with no
		// placeholder set.
		if(!TextUtils.isEmpty(order.getProduct().getThumbPic())){
			prodPic.setImageUrl(order.getProduct().getThumbPic());			
			prodPic.loadImage();
		}
		
		productName.setText(order.getProduct().getName());
		// Labels and values are joined with no separator, so any spacing must be in the string
		// resource.
		buyCount.setText(ctx.getString(R.string.input_buy_num) + order.getPcount());
		orderCode.setText(ctx.getString(R.string.input_order_id) + order.getId());
		
		buyTime.setText(ctx.getString(R.string.input_buy_time) + TimeUtil.dateFormat(order.getStranstime()));
		
		// The end time comes from the product, not the order, so every order of the same product
		// shows the same date.
		endTime.setText(ctx.getString(R.string.input_duration) + TimeUtil.dateFormat(order.getProduct().getEndTime()));
		state.setText(ctx.getString(R.string.input_order_state) + order.getArticleStateName());
		
		return convertView;
	}

}
