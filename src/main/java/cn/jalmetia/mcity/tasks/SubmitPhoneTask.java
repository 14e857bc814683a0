/*
 * Submits a phone value through McityApi.submitPhone and reports to YoyoResultActivity via
 * beforeSendTask, afterSendTask and handleSendError. The error path also logs the exception.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.YoyoResultActivity;
import cn.jalmetia.mcity.utils.Mcity;

public class SubmitPhoneTask extends BetterMcityTask<String, Response>{

    private final String TAG = "SubmitPhoneTask";

    public SubmitPhoneTask(YoyoResultActivity activity) {
        super(activity);
    }

    public SubmitPhoneTask(YoyoResultActivity activity, Boolean isShow) {
        super(activity, isShow);
    }

    @Override
    protected Response doCheckedInBackground(Context context, String... params)
            throws Exception {
        // params[0] is parsed as an int, so "15" becomes 15, and params[1] is passed as text. A
        // non-numeric params[0] throws NumberFormatException before the request.
        return McityApi.getClient().submitPhone(context, Integer.parseInt(params[0]), params[1]);
    }

    @Override
    protected void beforeTask(Context mContext) {
        ((YoyoResultActivity) mContext).beforeSendTask();
    }

    @Override
    protected void afterTask(Context mContext, Response response) {
        ((YoyoResultActivity) mContext).afterSendTask(response);
    }

    @Override
    protected void onError(Context mContext, Exception e) {
        // Logs only e.toString(), so no stack trace is recorded, before the activity is told of
        // the failure.
        Mcity.loge(TAG, e.toString());

        ((YoyoResultActivity) mContext).handleSendError();
    }

}
