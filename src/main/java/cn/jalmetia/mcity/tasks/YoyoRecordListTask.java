/*
 * Fetches yoyo records through the shared McityApi client for a YoyoRecordListActivity, using the
 * first Integer parameter as the request argument. The before, after and error hooks each cast the
 * context to YoyoRecordListActivity and forward to its matching method, so the task is only usable
 * with that screen as its context.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.YoyoRecordListActivity;

public class YoyoRecordListTask extends BetterMcityTask<Integer, Response> {
    private final String TAG = "YoyoRecordListTask";
    private int state;

    private String action;

    public YoyoRecordListTask(Context context, String action) {
        super(context);
        this.action = action;
    }

    public YoyoRecordListTask(YoyoRecordListActivity activity) {
        super(activity);
    }

    public YoyoRecordListTask(YoyoRecordListActivity activity, Boolean needDialog) {
        super(activity, needDialog);
    }

    @Override
    protected Response doCheckedInBackground(Context context, Integer... params) throws Exception {
        // Needs at least one Integer parameter; only params[0] is sent, and any further values are
        // ignored.
        return McityApi.getClient().myYoyoRecords(context,params[0]);
    }

    @Override
    protected void beforeTask(Context activity) {
        ((YoyoRecordListActivity) activity).beforeYoyoListTask();
    }

    @Override
    protected void afterTask(Context activity, Response result) {
        ((YoyoRecordListActivity) activity).afterYoyoListTask(result);
    }

    @Override
    protected void onError(Context activity, Exception error) {
        ((YoyoRecordListActivity) activity).handleError();
    }
}
