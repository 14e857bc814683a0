package cn.jalmetia.mcity.ui.adapters.pager;

import android.widget.ListAdapter;

import cn.bj.jalmetia.android.client.view.adapter.LoadingListWrapperAdapter;

/**
 * LoadingListWrapperAdapter under the name the pagers call, getWrappedAdapter. Rows past the
 * wrapped adapter's end, such as EndlessAdapter's pending row, get id -1, so a tap on them opens
 * nothing.
 */
public class AdapterWrapper extends LoadingListWrapperAdapter {

    public AdapterWrapper(ListAdapter wrapped) {
        super(wrapped);
    }

    public ListAdapter getWrappedAdapter() {
        return getWrapperedAdapter();
    }

    @Override
    public long getItemId(int position) {
        return position < wrapperedAdapter.getCount() ? wrapperedAdapter.getItemId(position) : -1;
    }
}
