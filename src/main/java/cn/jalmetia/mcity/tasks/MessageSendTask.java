/*
 * Sends a message built from three String parameters and reports start, response and failure to
 * CommentSendActivity.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.CommentSendActivity;

public class MessageSendTask extends BetterMcityTask<String,Response>{

    private final String TAG = "MessageSendTask" ;

    public MessageSendTask(CommentSendActivity activity) {
        // No progress dialog with this constructor.
        super(activity);
    }

    public MessageSendTask(CommentSendActivity activity, Boolean needDialog) {
        super(activity,needDialog);
    }

    @Override
    protected Response doCheckedInBackground(Context context, String... params) throws Exception {
        // The first two parameters are parsed to int, so "12" becomes 12; a non-numeric string
        // throws NumberFormatException before the request and the task ends in onError.
        return McityApi.getClient().sendMessage(context, Integer.parseInt(params[0]), Integer.parseInt(params[1]),params[2]);
    }

    /**
     * Each hook casts to CommentSendActivity.
     */
    @Override
    protected void beforeTask(Context context) {
        ((CommentSendActivity)context).beforeSubmit();
    }

    @Override
    protected void afterTask(Context context, Response response) {
        ((CommentSendActivity)context).afterSubmit(response);
    }

    @Override
    protected void onError(Context activity, Exception e) {
        ((CommentSendActivity)activity).handleError();
    }
}
