/*
 * Pages Message rows into a MessageListAdapter for several message feeds, using the EndlessAdapter
 * load cycle. Each background load checks page against the total page count of the constructor's
 * MessageListVo. It then advances page and makes one McityApi call, chosen by params. Rows are
 * buffered in pendingData and added to the wrapped adapter in appendCachedData.
 */
package cn.jalmetia.mcity.ui.adapters.pager;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.model.xml.MessageListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.adapters.MessageListAdapter;
import cn.jalmetia.mcity.utils.Mcity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pager for message lists. The "action" entry in params picks the endpoint, and type picks page
 * numbers or a time cursor. type is PAGE unless the four-argument constructor sets it.
 */
public class MessageListPager extends EndlessAdapter {
    /**
     * Last page loaded; the constructor's Vo is page 1.
     */
    private int page = 1;
    private List<Message> pendingData = new ArrayList<>();
    private ArrayList<Common> pageList;
    private Context context;
    private MessageListVo messageList;
    private Response response;
    /**
     * Stays PAGE for every constructor except the four-argument one.
     */
    private OrderType type = OrderType.PAGE;
    private HashMap<String, String> params;

    public MessageListPager(ListAdapter wrapped) {
        super(wrapped);
    }

    public MessageListPager(Context context, ListAdapter wrapped) {
        super(context, wrapped, R.layout.pending);
        this.context = context;
    }

    public MessageListPager(Context context, MessageListVo messageList) {
        super(context, new MessageListAdapter(context, messageList.getEntries()), R.layout.pending);
        this.context = context;
        this.messageList = messageList;
        this.type = OrderType.PAGE;
    }

    public MessageListPager(Context context, MessageListVo messageList, HashMap<String, String> params) {
        super(context, new MessageListAdapter(context, messageList.getEntries()), R.layout.pending);
        this.context = context;
        this.messageList = messageList;
        this.params = params;
    }

    public MessageListPager(Context context, MessageListVo messageList, HashMap<String, String> params, OrderType type) {
        // Reuses the three-argument setup, then replaces the PAGE default with the given type.
        this(context, messageList, params);
        this.type = type;
    }

    @Override
    protected boolean onException(View pendingView, Exception e) {
        Mcity.loge("MessageListPager", "到最后一条数据啦！");
        return (false);
    }

    @Override
    protected boolean cacheInBackground() throws Exception {
        pendingData.clear();

        // The total comes from the initial Vo, and page is counted in TIME mode too. TIME loads
        // therefore also stop after that many pages.
        if (page >= messageList.getPageInfo().getTotalPage())
            throw new Exception();
        page++;

        // Needs params with an "action" entry. Constructors without params leave it null, and the
        // resulting exception ends paging through onException.
        if (params.get("action").equals(Constants.ACTION_MESSAGE_RECENT)) {
            switch (type) {
                case TIME:
                    ArrayList<Common> messages = messageList.getEntries();
                    // Reads the last entry of the Vo's list, so that list must not be empty. Its
                    // getCreated() value is sent as the cursor in place of a page number.
                    long lastCreatedAt = ((Message) messages.get(messages.size() - 1)).getCreated();
                    response = McityApi.getClient().recentMessages(context, lastCreatedAt);
                    break;
                default:
                    response = McityApi.getClient().recentMessages(context, page);
            }
        }

        if (params.get("action").equals(Constants.ACTION_MESSAGE_ATTENTION)) {
            switch (type) {
                case TIME:
                    ArrayList<Common> messages = messageList.getEntries();
                    // Same cursor rule as the recent feed: the creation time of the Vo's last
                    // entry.
                    long lastCreatedAt = ((Message) messages.get(messages.size() - 1)).getCreated();
                    response = McityApi.getClient().attentionMessages(context, lastCreatedAt);
                    break;
                default:
                    response = McityApi.getClient().attentionMessages(context, page);
            }
        }

        if (params.get("action").equals(Constants.MESSAGE_MINE_ACTION))
            response = McityApi.getClient().myMessage(context, page);

        if (params.get("action").equals(Constants.ACTION_PRODUCT_COMMENT_LIST)) {
            // A missing or non-numeric "tid" throws NumberFormatException, which ends paging
            // through onException.
            response = McityApi.getClient().productComments(context, Integer.parseInt(params.get("tid")), page);
        }

        if (params.get("action").equals(Constants.ACTION_TA)) {
            // Same parsing rule as above, for "userId".
            response = McityApi.getClient().taMessage(context, Integer.parseInt(params.get("userId")), page);
        }
        // Shared handling for whichever call ran above.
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
            // Valid only when the wrapped adapter is the MessageListAdapter created by the Vo
            // constructors.
            MessageListAdapter adapter = (MessageListAdapter) getWrappedAdapter();
            for (int i = 0; i < pendingData.size(); i++) {
                adapter.add(pendingData.get(i));
            }
            pendingData.clear();
        }
    }

    public void clearData() {
        // Only clears the wrapped adapter's rows; page and the paging state are left as they are.
        MessageListAdapter adapter = (MessageListAdapter) getWrappedAdapter();
        adapter.clearData();
    }

    /**
     * PAGE sends the page counter and TIME sends the last entry's creation time. Only the recent
     * and attention feeds read this choice.
     */
    public enum OrderType {
        PAGE,
        TIME
    }
}
