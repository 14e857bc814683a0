/*
 * Fetches comMessageList from the server for the single Integer parameter and reports back to
 * MyNewsListActivity before, after and on failure of the request.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.MyNewsListActivity;

public class ComMessageListTask extends BetterMcityTask<Integer,Response>{

    private final String TAG = "ComMessageListTask" ;
    private String action;

    public ComMessageListTask(Context activity,String action) {
        super(activity);
        this.action = action;
    }

    public ComMessageListTask(MyNewsListActivity activity) {
        // Goes through the Context constructor of the base class, so no progress dialog is shown.
        super(activity);
    }

    public ComMessageListTask(MyNewsListActivity activity,Boolean needDialog) {
        super(activity,needDialog);
    }

    @Override
    protected Response doCheckedInBackground(Context context, Integer... params) throws Exception {
        // Only the first parameter is sent; extra ones are ignored and an empty array throws
        // ArrayIndexOutOfBoundsException.
        return McityApi.getClient().comMessageList(context,params[0]);
    }

    /**
     * Each hook casts, so the task must run in a MyNewsListActivity.
     */
    @Override
    protected void beforeTask(Context activity) {
        ((MyNewsListActivity)activity).beforeComMessageTask();
    }

    @Override
    protected void afterTask(Context activity, Response result) {
        ((MyNewsListActivity)activity).afterComMessageTask(result);
    }

    @Override
    protected void onError(Context activity, Exception e) {
        ((MyNewsListActivity)activity).handleError();
    }
}
