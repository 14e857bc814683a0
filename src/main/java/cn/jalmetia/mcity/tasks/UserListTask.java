/*
 * Loads one of several user lists for UserListActivity, choosing the McityApi call from an action
 * string. The action comes from the caller or from the screen's launching intent. The four fan and
 * attention actions pass one or two Integers, and the recommend action passes none. The hooks
 * forward the start, the Response and the failure to the activity's beforeTask, afterTask and
 * handleError.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.UserListActivity;

public class UserListTask extends BetterMcityTask<Integer, Response>{
    private final String TAG = "UserListTask";
    private String action;
    /**
     * The other constructors take action from the screen's intent.
     */
    public UserListTask(Context mContext,String action) {
        super(mContext);
        this.action = action;
    }
    public UserListTask(UserListActivity mContext) {
        super(mContext);
        // Takes the action from the launching intent, so that intent must carry one for the
        // comparisons in doCheckedInBackground.
        this.action = mContext.getIntent().getAction();
    }

    public UserListTask(UserListActivity  mContext,Boolean tag) {
        super(mContext, tag);
        this.action = mContext.getIntent().getAction();
    }

    @Override
    protected Response doCheckedInBackground(Context context, Integer... params)
            throws Exception {
        // The "My" lists read only params[0], while the "Ta" lists read params[0] and params[1],
        // so they need two Integers.
        if(action.equals(Constants.ACTION_MY_FANS_LIST)){//我的粉丝
            return McityApi.getClient().getMyFansList(context,params[0]);
        }else if(action.equals(Constants.ACTION_TA_FANS_LIST)){//他的粉丝
            return McityApi.getClient().getTaFansList(context,params[0],params[1]);
        }else if(action.equals(Constants.ACTION_MY_ATTENTION_LIST)){//我关注的人
            return McityApi.getClient().getMyAttentionList(context,params[0]);
        }else if(action.equals(Constants.ACTION_TA_ATTENTION_LIST)){//他关注的人
            return McityApi.getClient().getTaAttentionList(context,params[0],params[1]);
        }else if(action.equals(Constants.ACTION_RECOMMEND_USERS)){
            // Reads no params, so execute may be called with no arguments for this action.
            return McityApi.getClient().getRecommendUsers(context);
        }else{
            // An action matching none of the five constants returns null without a request.
            return null;
        }
    }

    /**
     * Casts whatever the constructor received, so even the Context-plus-action constructor needs a
     * UserListActivity.
     */
    @Override
    protected void beforeTask(Context context) {
        ((UserListActivity) context).beforeTask();
    }

    @Override
    protected void afterTask(Context context, Response response) {
        ((UserListActivity) context).afterTask(response);
    }

    @Override
    protected void onError(Context context, Exception e) {
        ((UserListActivity) context).handleError();
    }

}
