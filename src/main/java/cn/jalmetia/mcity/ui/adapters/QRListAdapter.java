/*
 * Backs a list of QR actions, rendering each QrAction and its Company into a row whose contents
 * depend on the mode held in type. With QR_ACTION_LIST_MY_RECORD the row shows scan count and
 * reward count and hides distance. Any other type, including null from the two-argument
 * constructor, shows progress, distance and points. Only removeAt notifies observers, so after
 * clearData or add the caller must call notifyDataSetChanged. Each getView call inflates a new row
 * and reassigns the view fields to it.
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
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.Company;
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.utils.Mcity;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class QRListAdapter extends BaseAdapter {
	private ArrayList<Common> qrlist;
	private Context ctx;
	/**
	 * Null when built with the two-argument constructor, which sends every row down the non-record
	 * branch of getView.
	 */
	private Constants.Adapter type;
	private WebImageView photo;
	private TextView nameText;
	private TextView introduceText;
	private TextView pointText ;
	private TextView distanceText;
	private TextView joinNumText;

	public QRListAdapter(Context ctx, ArrayList<Common> qrlist) {
		this.ctx = ctx;
		this.qrlist = qrlist;
	}
	public QRListAdapter(Context ctx, ArrayList<Common> qrlist, Constants.Adapter type) {
		this.ctx = ctx;
		this.qrlist = qrlist;
		this.type=type;
		
	}
	
	public Constants.Adapter getType() {
		return type;
	}
	public void clearData() {
		qrlist.clear();
	}

	public void add(QrAction action) {
		qrlist.add(action);
	}
	
	public void removeAt(int index){
		// Calls the int overload, so this removes by position, then refreshes the list at once.
		qrlist.remove(index);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return qrlist.size();
	}
	@Override
	public int getViewTypeCount() {
		// BaseAdapter returns 1 here, so all rows share one view type.
		return super.getViewTypeCount();
	}
	@Override
	public QrAction getItem(int position) {
		return (QrAction) qrlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		QrAction action = (QrAction) qrlist.get(position);
		// The company must be non-null, because its distance, picture and name are all read below.
		Company company = action.getCompany();
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.qraction_list_item, null);
		photo = (WebImageView) view.findViewById(R.id.qraction_pic);
		nameText = (TextView) view.findViewById(R.id.company_name_id);
		introduceText = (TextView) view.findViewById(R.id.qraction_introduce_id);
		pointText = (TextView) view.findViewById(R.id.points_id);
		distanceText = (TextView) view.findViewById(R.id.company_distance_id);
		joinNumText=(TextView) view.findViewById(R.id.join_num_id);
		if (type==Constants.Adapter.QR_ACTION_LIST_MY_RECORD){
			// specType 1 hides the join field; any other value shows rewardCount in parentheses,
			// so a rewardCount of 2 gives a label ending in (2).
			if (action.getSpecType() == 1) {
				joinNumText.setVisibility(View.INVISIBLE);
			} else {
				joinNumText.setText("兑换(" + action.getRewardCount() +")");
			}
			
			
			pointText.setText("拍码次数:"+action.getCount());
			distanceText.setVisibility(View.GONE);
		}else{
			
			// Example: specType 1 with count 5 shows "5"; specType 0 with count 5, currentCount 3
			// and standardCount 10 shows "3/10". A count of zero or less, or any other specType,
			// hides the field.
			if (action.getSpecType() == 1 && action.getCount() > 0) {
				joinNumText.setText(""+action.getCount());
			} else if (action.getSpecType() == 0 && action.getCount() > 0) {
				joinNumText.setText(action.getCurrentCount() + "/"
						+ action.getStandardCount());
			} else {
				joinNumText.setVisibility(View.INVISIBLE);
			}
			//距离信息
			if (action.getCompany().getDistance() != null) {
			// A null distance and a distance of zero or less both hide the field; only positive
			// values go through Mcity.distanceInWord.
			if (action.getCompany().getDistance().intValue() <= 0) {
				distanceText.setVisibility(View.INVISIBLE);
			} else {
				distanceText.setText(Mcity.distanceInWord(company.getDistance().intValue()));
			}
			} else {
				distanceText.setVisibility(View.INVISIBLE);
			}
			pointText.setText(new StringBuilder().append(action.getPoint()).append("积分").toString());
		}
		// With an empty picture path no image is loaded and no fallback drawable is set.
		if (!TextUtils.isEmpty(company.getPicPath())) {
			photo.setImageUrl(company.getPicPath());
			photo.loadImage();
		}

		nameText.setText(company.getName());
		introduceText.setText(action.getTitle());
		
		return view;
	}
}
