/*
 * Pages a product's comments, held as Message rows, into a ProductCommentsAdapter through the
 * EndlessAdapter load cycle. The constructor's MessageListVo is page 1 and supplies the total page
 * count. Each background load fetches the next comment page for params' "tid" and buffers it in
 * pendingData. appendCachedData then adds the rows to the wrapped adapter.
 */
package cn.jalmetia.mcity.ui.adapters.pager;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.model.xml.MessageListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.adapters.ProductCommentsAdapter;
import cn.jalmetia.mcity.utils.Mcity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductCommentListPager extends EndlessAdapter {
    /**
     * Last comment page loaded; the Vo given to the constructor is page 1.
     */
    private int page = 1;
    private List<Message> pendingData = new ArrayList<>();
    private ArrayList<Common> pageList;
    private Context context;
    private MessageListVo messageList;
    private Response response;
    private HashMap<String, String> params;

    public ProductCommentListPager(ListAdapter wrapped) {
        super(wrapped);
    }

    public ProductCommentListPager(Context context, ListAdapter wrapped) {
        super(context, wrapped, R.layout.pending);
        this.context = context;
    }

    public ProductCommentListPager(Context context, MessageListVo messageList) {
        super(context, new ProductCommentsAdapter(context, messageList.getEntries()), R.layout.pending);
        this.context = context;
        this.messageList = messageList;
    }

    public ProductCommentListPager(Context context, MessageListVo messageList, HashMap<String, String> params) {
        super(context, new ProductCommentsAdapter(context, messageList.getEntries()), R.layout.pending);
        this.context = context;
        this.messageList = messageList;
        this.params = params;
    }

    @Override
    protected boolean onException(View pendingView, Exception e) {
        Mcity.loge("ProductCommentListPager", "到最后一条数据啦！");
        // Returning false hides the loading footer, so both the end-of-pages exception and failed
        // requests stop paging.
        return (false);
    }

    @Override
    protected boolean cacheInBackground() throws Exception {
        pendingData.clear();

        // With totalPage 2, the first call fetches page 2 and the second throws.
        if (page >= messageList.getPageInfo().getTotalPage())
            throw new Exception();
        page++;

        // Needs params with a numeric "tid", which only the three-argument constructor sets.
        // NumberFormatException or a null lookup here ends paging through onException.
        response = McityApi.getClient().productComments(context, Integer.parseInt(params.get("tid")), page);
        if (response.getResult() == true) {
            pageList = response.getResultList().getEntries();
            for (int i = 0; i < pageList.size(); i++) {
                pendingData.add((Message) pageList.get(i));
            }
            // An empty page ends paging without an exception.
            return (pageList.size() > 0);
        }
        return false;
    }

    @Override
    protected void appendCachedData() {
        if (pendingData.size() > 0) {
            // Valid only when the wrapped adapter is the ProductCommentsAdapter built by the Vo
            // constructors.
            ProductCommentsAdapter adapter = (ProductCommentsAdapter) getWrappedAdapter();
            for (int i = 0; i < pendingData.size(); i++) {
                adapter.add(pendingData.get(i));
            }
            pendingData.clear();
        }
    }

    public void insert(Message message) {
        // Uses the same cast as appendCachedData, so the wrapped adapter must be a
        // ProductCommentsAdapter.
        ProductCommentsAdapter adapter = (ProductCommentsAdapter) getWrappedAdapter();
        adapter.insert(message);
    }
}
