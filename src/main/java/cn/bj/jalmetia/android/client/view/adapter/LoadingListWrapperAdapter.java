/*
 * Passes every count, item, id and view request straight to the wrapped adapter and relays its
 * change notifications, so subclasses can add rows around it.
 */
package cn.bj.jalmetia.android.client.view.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class LoadingListWrapperAdapter extends BaseAdapter{

	public ListAdapter wrapperedAdapter;

	public LoadingListWrapperAdapter(ListAdapter wrapperedAdapter) {
		this.wrapperedAdapter = wrapperedAdapter;
		// Without this observer, data changes in the wrapped adapter would not refresh a list
		// bound to the wrapper; the wrapped adapter must be non-null here.
		this.wrapperedAdapter.registerDataSetObserver(new DataSetObserver(){
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}
	

	@Override
	public int getCount() {
		return wrapperedAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapperedAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapperedAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return wrapperedAdapter.getView(position, convertView, parent);
	}
	
	public ListAdapter getWrapperedAdapter(){
		return wrapperedAdapter;
	}
}
