/*
 * Renders Company rows with name, distance, address and phone number from a list shared with the
 * caller. add only appends, so the caller must call notifyDataSetChanged to redraw. Each getView
 * call inflates a fresh row and reassigns the view fields to it.
 */
package cn.jalmetia.mcity.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.model.Company;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.utils.Mcity;

import java.util.ArrayList;

public class SupportCompanyListAdapter extends BaseAdapter {
	/**
	 * Typed as Common but read through casts to Company, so it must hold only Company instances or
	 * ClassCastException follows.
	 */
	private ArrayList<Common> companyList;
	private Context ctx;
	private TextView companyName;
	private TextView companyDistance;
	private TextView companyAddress;
	private TextView companyTell;

	public SupportCompanyListAdapter(Context ctx, ArrayList<Common> companyList) {
		this.ctx = ctx;
		this.companyList = companyList;
	}

	public void add(Company company) {
		companyList.add(company);
	}

	@Override
	public int getCount() {
		return companyList.size();
	}

	@Override
	public Company getItem(int position) {
		return (Company) companyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Company company = (Company) companyList.get(position);
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.support_company_list_item, null);
		companyName = (TextView) view.findViewById(R.id.storesName);
		companyDistance=(TextView) view.findViewById(R.id.storesInstace);
		companyAddress=(TextView) view.findViewById(R.id.storesAddressInfo);
		companyTell=(TextView) view.findViewById(R.id.storesTelInfo);
		
		companyAddress.setText(company.getAddress());
		companyTell.setText(company.getTel());
		// getDistance must be non-null because intValue is called on it directly; a zero or
		// negative distance is still passed to distanceInWord rather than hidden.
		companyDistance.setText(Mcity.distanceInWord(company.getDistance().intValue()));
		companyName.setText(company.getName());
		return view;
	}
}
