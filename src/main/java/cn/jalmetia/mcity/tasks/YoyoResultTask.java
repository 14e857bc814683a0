/*
 * Requests a yoyo result from the shared McityApi client and hands the Response back to a
 * YoyoResultActivity. Each hook casts its context to YoyoResultActivity and calls the matching
 * method there, so that activity must be the context.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.YoyoResultActivity;

public class YoyoResultTask extends BetterMcityTask<String, Response> {
    private final String TAG = "YoyoResultTask";

    public YoyoResultTask(YoyoResultActivity activity) {
        super(activity);
    }

    public YoyoResultTask(YoyoResultActivity activity, Boolean needDialog) {
        super(activity, needDialog);
    }

    @Override
    protected Response doCheckedInBackground(Context context, String... params) throws Exception {
        // Expects at least two String parameters, passed in order to yoyoResult; fewer raises
        // ArrayIndexOutOfBoundsException in the background step.
        return McityApi.getClient().yoyoResult(context, params[0], params[1]);
    }

    @Override
    protected void beforeTask(Context activity) {
        ((YoyoResultActivity) activity).beforeDataInited();
    }

    @Override
    protected void afterTask(Context activity, Response response) {
        ((YoyoResultActivity) activity).afterYoyoResultInited(response);
    }

    @Override
    protected void onError(Context activity, Exception error) {
        ((YoyoResultActivity) activity).handleError();
    }
}
