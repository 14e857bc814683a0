/*
 * Adds endless paging to a YoyoRecordListAdapter seeded with the first page of an OrderListVo.
 * Each call to cacheInBackground fetches the next page of the user's records into pendingData.
 * appendCachedData then moves those orders into the wrapped adapter.
 */
package cn.jalmetia.mcity.ui.adapters.pager;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.Order;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.model.xml.OrderListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.adapters.YoyoRecordListAdapter;
import cn.jalmetia.mcity.utils.Mcity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class YoyoRecordListPager extends EndlessAdapter {
	private Context context;
	/**
	 * Page 1 is the VO passed in, so the first fetch asks for page 2.
	 */
	private int page = 1;

	private OrderListVo orderListVo;
	private List<Order> pendingData = new ArrayList<Order>();
	private ArrayList<Common> pageList;
	private Response response;
	private HashMap<String, String> params;
	
	public YoyoRecordListPager(Context context, ListAdapter wrapped) {
		super(context, wrapped, R.layout.pending);
		this.context = context;
	}
	
	public YoyoRecordListPager(Context context, OrderListVo aOrderListVo){
		super(context, new YoyoRecordListAdapter(context, aOrderListVo.getEntries()), R.layout.pending);
		this.context = context;
		this.orderListVo = aOrderListVo;
		
	}
	
	public YoyoRecordListPager(Context context,OrderListVo aOrderListVo, HashMap<String, String> params){
		super(context, new YoyoRecordListAdapter(context,aOrderListVo.getEntries()), R.layout.pending);
		this.context = context;
		this.orderListVo = aOrderListVo;
		this.params = params;
	}
	
	public YoyoRecordListPager(ListAdapter wrapped) {
		super(wrapped);
	}

	@Override
	protected boolean onException(View pendingView, Exception e) {
		Mcity.loge("YoyoRecordListPager", "到最后一条数据啦！");
		return false;
	}

	@Override
	protected boolean cacheInBackground() throws Exception {
		pendingData.clear();
		// Throws once the last page has been shown. With a total of 1 page, the very first call
		// throws and no request is made.
		if (page >= orderListVo.getPageInfo().getTotalPage()) {
			throw new Exception();
		}
		
		page++;

		// Unlike the other pagers, this one has a single source, so params never affects the
		// request.
		response = McityApi.getClient().myYoyoRecords(context, page);
		if (response.getResult()) {
			pageList = response.getResultList().getEntries();
			for (int i = 0; i < pageList.size(); i++) {
				pendingData.add((Order) pageList.get(i));
			}
			// Returns true only when the request succeeded and returned at least one order.
			return (pageList.size() > 0);
		}

		return false;
	}

	@Override
	protected void appendCachedData() {
		if (pendingData.size() > 0) {
			// The wrapped adapter must be a YoyoRecordListAdapter, as the constructors that take
			// an OrderListVo create.
			YoyoRecordListAdapter subad = (YoyoRecordListAdapter) getWrappedAdapter();

			for (int i = 0; i < pendingData.size(); i++) {
				subad.add(pendingData.get(i));
			}

			pendingData.clear();
		}
	}
	
}
