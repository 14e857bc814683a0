/*
 * Follows the paging pattern of the other pagers for Favorite rows. cacheInBackground throws once
 * page reaches favoriteList's total page count. Otherwise it advances page and copies the entries
 * of the response field into pendingData. onException logs and returns false, which ends paging,
 * and appendCachedData empties the buffer.
 */
package cn.jalmetia.mcity.ui.adapters.pager;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.model.Favorite;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.model.xml.FavoriteListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.utils.Mcity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteListPager extends EndlessAdapter {
    /**
     * Last page number loaded; the first call raises it to 2.
     */
    private int page = 1;
    private List<Favorite> pendingData = new ArrayList<>();
    private ArrayList<Common> pageList;
    private Context context;
    private BaseAdapter adapter;
    private FavoriteListVo favoriteList;
    private Response response;
    private HashMap<String, String> params;

    public FavoriteListPager(ListAdapter wrapped) {
        super(wrapped);
    }

    public FavoriteListPager(Context context, ListAdapter wrapped) {
        super(context, wrapped, R.layout.pending);
        this.context = context;
    }

    @Override
    protected boolean onException(View pendingView, Exception e) {
        Mcity.loge("FavoriteListPager", "到最后一条数据啦！");
        // False turns off further loading rows after any exception, including the end-of-pages
        // one.
        return (false);
    }

    @Override
    protected boolean cacheInBackground() throws Exception {
        pendingData.clear();

        // With totalPage 1, the very first call throws and no extra page is ever requested.
        if (page >= favoriteList.getPageInfo().getTotalPage())
            throw new Exception();
        page++;

        if (response.getResult() == true) {
            pageList = response.getResultList().getEntries();
            for (int i = 0; i < pageList.size(); i++) {
                pendingData.add((Favorite) pageList.get(i));
            }
            // An empty page ends paging without going through onException.
            return (pageList.size() > 0);
        }
        return false;
    }

    @Override
    protected void appendCachedData() {
        if (pendingData.size() > 0) {
            pendingData.clear();
        }
    }
}
