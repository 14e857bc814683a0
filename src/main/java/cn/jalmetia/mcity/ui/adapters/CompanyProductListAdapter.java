/*
 * Turns a list of Common entries, each a Product or a Discount, into rows for a list view. A
 * product row shows its thumbnail, name and title. A discount row hides the picture and the
 * description and shows its title in the name slot. getItemId gives each entry's own product or
 * discount id.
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
import cn.jalmetia.mcity.model.Discount;
import cn.jalmetia.mcity.model.Product;
import cn.jalmetia.mcity.model.xml.Common;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

/**
 * A company's products or discounts. Entries are Product or Discount; a discount row shows its
 * title only.
 */
public class CompanyProductListAdapter extends BaseAdapter {
	/**
	 * This is the caller's list itself, not a copy, so add and the caller share one list that
	 * grows as pages arrive.
	 */
	private ArrayList<Common> entries;
	private Context ctx;

	public CompanyProductListAdapter(Context ctx, ArrayList<Common> entries) {
		this.ctx = ctx;
		this.entries = entries;
	}

	public void add(Common entry) {
		entries.add(entry);
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Common getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		Common entry = getItem(position);
		// Any entry that is not a Product is treated as a Discount.
		return entry instanceof Product ? ((Product) entry).getId() : ((Discount) entry).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Common entry = entries.get(position);
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated for every position, and convertView is never reused.
		View view = inflater.inflate(R.layout.company_product_list_item, null);
		WebImageView prodPic = (WebImageView) view.findViewById(R.id.prodPic);
		TextView prodName = (TextView) view.findViewById(R.id.product_name);
		TextView prodDec = (TextView) view.findViewById(R.id.product_dec);
		if (entry instanceof Product) {
			Product product = (Product) entry;
			// A product with no thumbnail leaves the picture unloaded.
			if (!TextUtils.isEmpty(product.getThumbPic())) {
				prodPic.setImageUrl(product.getThumbPic());
				prodPic.loadImage();
			}
			prodName.setText(product.getName());
			prodDec.setText(product.getTitle());
		} else {
			prodPic.setVisibility(View.GONE);
			prodDec.setVisibility(View.GONE);
			prodName.setText(((Discount) entry).getTitle());
		}
		return view;
	}
}
