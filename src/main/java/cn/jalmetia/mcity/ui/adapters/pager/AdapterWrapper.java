package cn.jalmetia.mcity.ui.adapters.pager;

import android.widget.ListAdapter;

import cn.bj.jalmetia.android.client.view.adapter.LoadingListWrapperAdapter;

/**
 * Passes everything through to the wrapped adapter, and its change events on to the list (see
 * LoadingListWrapperAdapter). Rows past the wrapped adapter's end, such as EndlessAdapter's
 * pending row, get id -1, so a tap on them opens nothing.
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

    @Override
    public int getItemViewType(int position) {
        return wrapperedAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapperedAdapter.getViewTypeCount();
    }
}
