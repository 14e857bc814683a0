/*
 * Submits feedback with two String parameters and reports start, response and failure to
 * FeedbackActivity.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.FeedbackActivity;

public class FeedbackTask extends BetterMcityTask<String,Response>{

    private final String TAG = "FeedbackTask" ;

    public FeedbackTask(FeedbackActivity activity) {
        // No progress dialog with this constructor.
        super(activity);
    }

    public FeedbackTask(FeedbackActivity activity, Boolean needDialog) {
        super(activity,needDialog);
    }

    @Override
    protected Response doCheckedInBackground(Context context, String... params) throws Exception {
        // Both params[0] and params[1] must be given; a shorter array throws
        // ArrayIndexOutOfBoundsException, which ends in handleError.
        return McityApi.getClient().feedback(context, params[0], params[1]);
    }

    /**
     * Every hook casts, so the task must run in a FeedbackActivity.
     */
    @Override
    protected void beforeTask(Context context) {
        ((FeedbackActivity)context).beforeSubmit();
    }

    @Override
    protected void afterTask(Context context, Response response) {
        ((FeedbackActivity)context).afterSubmit(response);
    }

    @Override
    protected void onError(Context activity, Exception e) {
        ((FeedbackActivity)activity).handleError();
    }
}
