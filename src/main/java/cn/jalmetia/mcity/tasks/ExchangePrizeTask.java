/*
 * Sends one String parameter to the yoyoTicketExchange call and reports start, result and failure
 * to ExchangePrizeActivity.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.ExchangePrizeActivity;

public class ExchangePrizeTask extends BetterMcityTask<String,Response>{

    private final String TAG = "ExchangePrizeTask" ;

    public ExchangePrizeTask(ExchangePrizeActivity activity) {
        // Without needDialog the base class disables the progress dialog.
        super(activity);
    }

    public ExchangePrizeTask(ExchangePrizeActivity activity,Boolean needDialog) {
        super(activity,needDialog);
    }

    @Override
    protected Response doCheckedInBackground(Context context, String... params) throws Exception {
        // An exception here reaches onError through the base class's handleError, which first
        // clears the running-task flag.
        return McityApi.getClient().yoyoTicketExchange(context,params[0]);
    }

    /**
     * All three hooks cast to ExchangePrizeActivity, so another context throws ClassCastException.
     */
    @Override
    protected void beforeTask(Context activity) {
        ((ExchangePrizeActivity)activity).beforeExchangePrizeInited();
    }

    @Override
    protected void afterTask(Context activity, Response result) {
        ((ExchangePrizeActivity)activity).afterExchangePrizeInited(result);
    }

    @Override
    protected void onError(Context activity, Exception e) {
        ((ExchangePrizeActivity)activity).handleError();
    }
}
