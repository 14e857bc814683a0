package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.ExchangePrizeActivity;

/**
 * Fetches order details for the id in params[0].
 */
public class OrderDetailTask extends BetterMcityTask<Integer,Response>{

    private final String TAG = "OrderDetailTask" ;

    /**
     * The Context constructor still needs an ExchangePrizeActivity, because every callback casts
     * to it.
     */
    public OrderDetailTask(Context context) {
        super(context);
    }

    public OrderDetailTask(ExchangePrizeActivity activity) {
        // The one-argument constructor resolves to BetterMcityTask(Context), so no dialog is
        // shown.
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
        ((ExchangePrizeActivity)activity).beforeOrderDetailTask();
    }

    @Override
    protected void afterTask(Context activity, Response result) {
        ((ExchangePrizeActivity)activity).afterOrderDetailTask(result);
    }

    @Override
    protected void onError(Context activity, Exception e) {
        ((ExchangePrizeActivity)activity).handleError();
    }
}
