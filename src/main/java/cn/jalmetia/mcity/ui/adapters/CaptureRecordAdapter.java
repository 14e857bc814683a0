/*
 * Feeds a list of QR scan records to a list view, one row per record, showing the record's company
 * name and its time formatted by TimeUtil.dateFormat. The adapter keeps the caller's list by
 * reference, so changes to that list show on the next refresh.
 */
package cn.jalmetia.mcity.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.model.QrRecord;
import cn.jalmetia.mcity.utils.TimeUtil;

import java.util.ArrayList;

public class CaptureRecordAdapter extends BaseAdapter {

	private Context ctx;
	private ArrayList<QrRecord> recordList;
	private TextView recordNameText;
	private TextView recordTimeText;

	public CaptureRecordAdapter(Context ctx, ArrayList<QrRecord> recordList){
		this.ctx = ctx;
		this.recordList = recordList;
	}

	@Override
	public int getCount() {
		return recordList.size();
	}

	@Override
	public QrRecord getItem(int position) {
		return recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the records' own ids, not their positions.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QrRecord qrRecord = recordList.get(position);
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused; the two TextView
		// fields only ever hold the most recent row's views.
		convertView = inflater.inflate(R.layout.capture_record_list_item, null);
		recordNameText = (TextView) convertView.findViewById(R.id.record_name);
		recordTimeText = (TextView) convertView.findViewById(R.id.record_time);
		
		recordNameText.setText(qrRecord.getCompany().getName());
		recordTimeText.setText(TimeUtil.dateFormat(qrRecord.getTime()));
		
		return convertView;
	}

}
