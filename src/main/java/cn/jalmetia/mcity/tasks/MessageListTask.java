/*
 * Loads one of several message lists, picked by an action string, for an Integer parameter and
 * hands the result to the screen that asked. The action selects both the server call and which
 * screen's hooks are called: ACTION_TA goes to TaActivity, every other action to
 * MessageListActivity.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.MessageListActivity;
import cn.jalmetia.mcity.ui.TaActivity;

public class MessageListTask extends BetterMcityTask<Integer,Response> {

    private final String TAG = "MessageAroundTask" ;
    /**
     * Must not be null, since each method calls action.equals and a null action throws
     * NullPointerException.
     */
    private String action;

    /**
     * The other two constructors take action from the screen's intent.
     */
    public MessageListTask(Context activity,String action) {
        super(activity);
        this.action = action;
    }

    public MessageListTask(MessageListActivity activity) {
        super(activity);
        this.action = activity.getIntent().getAction();
    }

    public MessageListTask(MessageListActivity activity,Boolean needDialog) {
        super(activity,needDialog);
        this.action = activity.getIntent().getAction();
    }

    @Override
    protected Response doCheckedInBackground(Context context, Integer... params) throws Exception {
        // ACTION_TA needs two parameters, as taMessage takes params[0] and params[1]; an action
        // matching none of the four constants returns null without a request. For example
        // ACTION_MESSAGE_ATTENTION with {3} calls attentionMessages(context, 3).
        return action.equals(Constants.ACTION_MESSAGE_RECENT) ?
                McityApi.getClient().recentMessages(context, params[0])
                : (action.equals(Constants.ACTION_MESSAGE_ATTENTION) ? McityApi.getClient().attentionMessages(context, params[0])
                : (action.equals(Constants.MESSAGE_MINE_ACTION) ?McityApi.getClient().myMessage(context, params[0]) :
                (action.equals(Constants.ACTION_TA) ?
                        McityApi.getClient().taMessage(context, params[0], params[1]) : null)));
    }

    @Override
    protected void beforeTask(Context activity) {
        // Any action other than ACTION_TA still casts to MessageListActivity, so the context must
        // match the action.
        if (action.equals(Constants.ACTION_TA)) ((TaActivity)activity).beforeTaMessageTask();
        else ((MessageListActivity)activity).beforeMessageAroundTask();
    }

    @Override
    protected void afterTask(Context activity, Response result) {
        if (action.equals(Constants.ACTION_TA)) ((TaActivity)activity).afterTaMessageTask(result);
        else    ((MessageListActivity)activity).afterMessageAroundTask(result);
    }

    @Override
    protected void onError(Context activity, Exception e) {
        if (action.equals(Constants.ACTION_TA)) ((TaActivity)activity).handleTaMessageError();
        else    ((MessageListActivity)activity).handleError();
    }
}
