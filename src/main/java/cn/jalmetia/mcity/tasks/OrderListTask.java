/*
 * Loads a page of the user's orders for OrderListActivity through McityApi.myOrders. An action
 * string decides whether the call is made at all. The action comes either from the caller or from
 * the activity's launching intent, and doCheckedInBackground reads it. The three hooks cast the
 * context back to OrderListActivity and hand it the start, the Response or the failure.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.OrderListActivity;

public class OrderListTask extends BetterMcityTask<Integer, Response> {
    private final String TAG = "OrderListTask";
    private String action;
    private int state;

    /**
     * Takes the action directly, but the hooks still cast the context to OrderListActivity, so the
     * context must be one.
     */
    public OrderListTask(Context mContext, String action){
        super(mContext);
        this.action = action;
    }

    public OrderListTask(OrderListActivity mContext) {
        super(mContext);
        // Reads the action from the intent that launched the activity, so that intent must carry
        // one for the equals checks below.
        this.action = mContext.getIntent().getAction();
    }

    public OrderListTask(OrderListActivity mContext, Boolean boo) {
        super(mContext, boo);
        this.action = mContext.getIntent().getAction();
    }

    @Override
    protected Response doCheckedInBackground(Context context, Integer... params) throws Exception {
        // Both order actions need at least two Integers, passed in order as params[0] and
        // params[1]; fewer throws ArrayIndexOutOfBoundsException.
        if(action.equals(Constants.ACTION_ORDERS_COUPON)){//已下载的优惠券订单
            return McityApi.getClient().myOrders(context,params[0],params[1]);
        }else if(action.equals(Constants.ACTION_ORDERS_ALL)){//已购买的商品、优惠券订单
            return McityApi.getClient().myOrders(context,params[0],params[1]);
        }else{
            // Any other action returns a null Response without a request.
            return null;
        }
    }

    @Override
    protected void beforeTask(Context mContext) {
        ((OrderListActivity) mContext).beforeOrderListTask();
    }

    @Override
    protected void afterTask(Context mContext, Response response) {
        ((OrderListActivity) mContext).afterOrderListTask(response);
    }

    @Override
    protected void onError(Context mContext, Exception e) {
        ((OrderListActivity) mContext).handleError();
    }

}
