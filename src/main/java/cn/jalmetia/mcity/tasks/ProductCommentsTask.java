/*
 * Fetches product comments through McityApi.productComments and reports to
 * MessageCommentListActivity. The activity's beforeCommentsInited runs at the start,
 * afterCommentsInited receives the Response, and handleError runs on failure.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.MessageCommentListActivity;

public class ProductCommentsTask extends BetterMcityTask<Integer, Response>{

    private final String TAG = "ProductCommentsTask";

    public ProductCommentsTask(MessageCommentListActivity activity) {
        super(activity);
    }

    public ProductCommentsTask(MessageCommentListActivity activity, Boolean isShow) {
        super(activity, isShow);
    }

    @Override
    protected Response doCheckedInBackground(Context context, Integer... params)
            throws Exception {
        // Expects two Integers, forwarded in order after the context; fewer than two throws
        // ArrayIndexOutOfBoundsException.
        return McityApi.getClient().productComments(context, params[0], params[1]);
    }

    @Override
    protected void beforeTask(Context mContext) {
        ((MessageCommentListActivity) mContext).beforeCommentsInited();
    }

    @Override
    protected void afterTask(Context mContext, Response response) {
        ((MessageCommentListActivity) mContext).afterCommentsInited(response);
    }

    @Override
    protected void onError(Context mContext, Exception e) {
        ((MessageCommentListActivity) mContext).handleError();

    }

}
