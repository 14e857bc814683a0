/*
 * Adds or cancels an attention on the server for one Integer id and hands the response to
 * whichever of two screens started it.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.CompanyDetailActivity;
import cn.jalmetia.mcity.ui.TaActivity;

public class AttentionTask extends BetterMcityTask<Integer, Response> {
    private final String TAG = "AttentionTask";
    /**
     * 1 adds, 0 cancels, and any other value returns null without a request; the one-argument
     * constructor leaves it at 0, so that task cancels.
     */
    private int type;

    public AttentionTask(Context activity) {
        super(activity);
    }

    public AttentionTask(Context activity, int type) {
        super(activity);
        this.type = type;
    }

    @Override
    protected Response doCheckedInBackground(Context context, Integer... params) throws Exception {
        return type == 1 ? McityApi.getClient().addAttention(context, params[0])
                : (type == 0 ? McityApi.getClient().cancelAttention(context, params[0]) : null);
    }


    @Override
    protected void beforeTask(Context activity) {

    }

    @Override
    protected void afterTask(Context activity, Response result) {
        // Both checks run, so each matching screen gets the result and type; any other context
        // gets nothing.
        if (activity instanceof CompanyDetailActivity) {
            ((CompanyDetailActivity) activity).afterAttentionTask(result, type);
        }
        if (activity instanceof TaActivity) {
            ((TaActivity) activity).afterAttentionTask(result, type);
        }
    }

    @Override
    protected void onError(Context activity, Exception e) {
        // A failed request reaches the screen as no response, so it can put its state back.
        afterTask(activity, null);
    }
}
