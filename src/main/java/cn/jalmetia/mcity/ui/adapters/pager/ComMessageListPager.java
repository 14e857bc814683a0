/*
 * Loads further pages of ComMessage rows into a ComMessageAdapter as the user scrolls, through the
 * EndlessAdapter load cycle. The ComMessageListVo given to the constructor supplies page 1. Each
 * background load asks McityApi for the next page and buffers the rows in pendingData.
 * appendCachedData then moves them into the wrapped adapter on the UI thread.
 */
package cn.jalmetia.mcity.ui.adapters.pager;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.ComMessage;
import cn.jalmetia.mcity.model.xml.ComMessageListVo;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.adapters.ComMessageAdapter;
import cn.jalmetia.mcity.utils.Mcity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComMessageListPager extends EndlessAdapter {
    /**
     * Number of the last page already loaded; the constructor's Vo counts as page 1.
     */
    private int page = 1;
    /**
     * Filled by cacheInBackground on the background thread and drained by appendCachedData on the
     * UI thread, in that order for each load.
     */
    private List<ComMessage> pendingData = new ArrayList<>();
    private ArrayList<Common> pageList;
    private Context context;
    private ComMessageListVo messageList;
    private Response response;
    private HashMap<String, String> params;

    public ComMessageListPager(ListAdapter wrapped) {
        super(wrapped);
    }

    public ComMessageListPager(Context context, ListAdapter wrapped) {
        super(context, wrapped, R.layout.pending);
        this.context = context;
    }

    public ComMessageListPager(Context context, ComMessageListVo messageList) {
        super(context, new ComMessageAdapter(context, messageList.getEntries()), R.layout.pending);
        this.context = context;
        this.messageList = messageList;
    }

    public ComMessageListPager(Context context, ComMessageListVo messageList, HashMap<String, String> params) {
        super(context, new ComMessageAdapter(context, messageList.getEntries()), R.layout.pending);
        this.context = context;
        this.messageList = messageList;
        this.params = params;
    }

    @Override
    protected boolean onException(View pendingView, Exception e) {
        Mcity.loge("ComMessageListPager", "到最后一条数据啦！");
        // Returning false hides the loading footer for good, so any failure, including the
        // end-of-pages exception, stops paging.
        return (false);
    }

    @Override
    protected boolean cacheInBackground() throws Exception {
        pendingData.clear();

        // With totalPage 3, the calls at page 1 and page 2 fetch pages 2 and 3. The next call sees
        // 3 >= 3 and throws, which ends paging through onException.
        if (page >= messageList.getPageInfo().getTotalPage())
            throw new Exception();
        page++;

        response = McityApi.getClient().comMessageList(context, page);
        if (response.getResult() == true) {
            pageList = response.getResultList().getEntries();
            for (int i = 0; i < pageList.size(); i++) {
                // A server entry that is not a ComMessage throws ClassCastException here, which
                // also ends paging.
                pendingData.add((ComMessage) pageList.get(i));
            }
            // An empty page returns false, so no further loading row is shown.
            return (pageList.size() > 0);
        }
        return false;
    }

    @Override
    protected void appendCachedData() {
        if (pendingData.size() > 0) {
            // The cast holds when the wrapped adapter is the ComMessageAdapter built by the Vo
            // constructors.
            ComMessageAdapter adapter = (ComMessageAdapter) getWrappedAdapter();
            for (int i = 0; i < pendingData.size(); i++) {
                adapter.add(pendingData.get(i));
            }
            pendingData.clear();
        }
    }

    public void insert(ComMessage message) {
        // Needs the same wrapped ComMessageAdapter as appendCachedData, or the cast fails.
        ComMessageAdapter adapter = (ComMessageAdapter) getWrappedAdapter();
        adapter.insert(message);
    }
}
