/*
 * Shows exchange records as rows with a reward name and a formatted time, read from a TaskExchange
 * list that needs no casts. There is no add method, so new entries come only through the list the
 * caller passed in.
 */
package cn.jalmetia.mcity.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.model.TaskExchange;
import cn.jalmetia.mcity.utils.TimeUtil;

import java.util.ArrayList;

public class TaskExchangeRecordAdapter extends BaseAdapter {
	private ArrayList<TaskExchange> exchangeList;
	private Context ctx;
	private TextView recordNameText;
	private TextView recordTimeText;

	public TaskExchangeRecordAdapter(Context ctx,
			ArrayList<TaskExchange> exchangeList) {
		this.ctx = ctx;
		this.exchangeList = exchangeList;
	}

	@Override
	public int getCount() {
		return exchangeList.size();
	}

	@Override
	public TaskExchange getItem(int position) {
		return exchangeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TaskExchange aTaskExchange = exchangeList.get(position);

		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.capture_record_list_item, null);
		recordNameText = (TextView) view.findViewById(R.id.record_name);
		recordTimeText = (TextView) view.findViewById(R.id.record_time);

		// Only the first line of the reward text is used: its first and last characters are cut
		// off, then the first 送 is removed. Example: "[x送y]" becomes "x送y", then "xy". The first
		// line needs at least two characters, or subSequence throws
		// StringIndexOutOfBoundsException.
		String[] tips = aTaskExchange.getReward().split("\n");
		String rewardStr = tips[0].subSequence(1, tips[0].length() - 1)
				.toString();
		rewardStr = rewardStr.replaceFirst("送", "");
		recordNameText.setText(rewardStr);
		// The exchange time is formatted by TimeUtil.dateFormat as an absolute date, not a
		// relative one.
		recordTimeText.setText(TimeUtil.dateFormat(aTaskExchange.getTime()));

		return view;
	}
}
