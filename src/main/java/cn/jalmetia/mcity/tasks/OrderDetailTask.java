/*
 * Fetches an order's detail for an Integer id and reports to whichever of ExchangePrizeActivity or
 * OrderDetailActivity runs it. Each hook tests the context type in the same order, so the request
 * is always made but a screen of another type receives no callbacks.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.ExchangePrizeActivity;
import cn.jalmetia.mcity.ui.OrderDetailActivity;

public class OrderDetailTask extends BetterMcityTask<Integer,Response>{

    private final String TAG = "OrderDetailTask" ;

    /**
     * The Context constructor serves ExchangePrizeActivity and OrderDetailActivity alike.
     */
    public OrderDetailTask(Context context) {
        super(context);
    }

    /**
     * These two forms accept only ExchangePrizeActivity; without needDialog no progress dialog is
     * shown.
     */
    public OrderDetailTask(ExchangePrizeActivity activity) {
        super(activity);
    }

    public OrderDetailTask(ExchangePrizeActivity activity,Boolean needDialog) {
        super(activity,needDialog);
    }

    @Override
    protected Response doCheckedInBackground(Context context, Integer... params) throws Exception {
        return McityApi.getClient().getOrderDetail(context,params[0]);
    }

    @Override
    protected void beforeTask(Context activity) {
        // ExchangePrizeActivity is tested first; a context of neither type skips the hook.
        if (activity instanceof ExchangePrizeActivity) ((ExchangePrizeActivity)activity).beforeOrderDetailTask();
        else if (activity instanceof OrderDetailActivity) ((OrderDetailActivity)activity).beforeOrderDetailTask();
    }

    @Override
    protected void afterTask(Context activity, Response result) {
        if (activity instanceof ExchangePrizeActivity) ((ExchangePrizeActivity)activity).afterOrderDetailTask(result);
        else if (activity instanceof OrderDetailActivity) ((OrderDetailActivity)activity).afterOrderDetailTask(result);
    }

    @Override
    protected void onError(Context activity, Exception e) {
        // A failure for another context type is dropped after the base class clears the flag.
        if (activity instanceof ExchangePrizeActivity) ((ExchangePrizeActivity)activity).handleError();
        else if (activity instanceof OrderDetailActivity) ((OrderDetailActivity)activity).handleError();
    }
}
