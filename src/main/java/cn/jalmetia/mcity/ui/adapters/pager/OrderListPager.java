/*
 * Pages Order rows into an OrderListAdapter through the EndlessAdapter load cycle. The
 * constructor's OrderListVo is page 1 and supplies the total page count. Each background load asks
 * McityApi for the user's orders in params' "state" at the next page, and buffers them in
 * pendingData. appendCachedData adds them to the wrapped adapter on the UI thread.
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
import cn.jalmetia.mcity.ui.adapters.OrderListAdapter;
import cn.jalmetia.mcity.utils.Mcity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderListPager extends EndlessAdapter {
    /**
     * Last page loaded; the first fetch requests page 2.
     */
    private int page = 1;
    private List<Order> pendingData = new ArrayList<>();
    private ArrayList<Common> pageList;
    private Context context;
    private OrderListVo orderListVo;
    private Response response;
    private HashMap<String, String> params;

    public OrderListPager(ListAdapter wrapped) {
        super(wrapped);
    }

    public OrderListPager(Context context, ListAdapter wrapped) {
        super(context, wrapped, R.layout.pending);
        this.context = context;
    }

    public OrderListPager(Context context, OrderListVo orderListVo) {
        super(context, new OrderListAdapter(context, orderListVo.getEntries()), R.layout.pending);
        this.context = context;
        this.orderListVo = orderListVo;
    }

    public OrderListPager(Context context, OrderListVo orderListVo, HashMap<String, String> params) {
        super(context, new OrderListAdapter(context, orderListVo.getEntries()), R.layout.pending);
        this.context = context;
        this.orderListVo = orderListVo;
        this.params = params;
    }

    @Override
    protected boolean onException(View pendingView, Exception e) {
        Mcity.loge("OrderListPager", "到最后一条数据啦！");
        // Returning false stops further loading rows, whether the cause was the end of pages or a
        // failed request.
        return (false);
    }

    @Override
    protected boolean cacheInBackground() throws Exception {
        pendingData.clear();

        // With totalPage 4, pages 2, 3 and 4 are fetched, and the fourth call throws.
        if (page >= orderListVo.getPageInfo().getTotalPage())
            throw new Exception();
        page++;

        // Needs params with a numeric "state" entry, which only the three-argument constructor
        // sets. A missing or non-numeric value throws and ends paging through onException.
        response = McityApi.getClient().myOrders(context, Integer.parseInt(params.get("state")), page);
        if (response.getResult() == true) {
            pageList = response.getResultList().getEntries();
            for (int i = 0; i < pageList.size(); i++) {
                pendingData.add((Order) pageList.get(i));
            }
            // An empty page ends paging without an exception.
            return (pageList.size() > 0);
        }
        return false;
    }

    @Override
    protected void appendCachedData() {
        if (pendingData.size() > 0) {
            // Valid only when the wrapped adapter is the OrderListAdapter built by the Vo
            // constructors.
            OrderListAdapter adapter = (OrderListAdapter) getWrappedAdapter();
            for (int i = 0; i < pendingData.size(); i++) {
                adapter.add(pendingData.get(i));
            }
            pendingData.clear();
        }
    }
}
