/*
 * Runs a user search through McityApi.searchUser and delivers results to SearchListUserActivity
 * through beforeDataInited, afterUserDataInited and handleError.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.SearchListUserActivity;

public class SearchUserTask extends  BetterMcityTask<String, Response> {
    private final String TAG = "SearchUserTask";
    private String action;
    /**
     * Whichever constructor is used, the hooks cast the context to SearchListUserActivity, so the
     * context passed here must be one.
     */
    public SearchUserTask(Context mContext,String action) {
        super(mContext);
        this.action = action;
    }
    public SearchUserTask(SearchListUserActivity mContext) {
        super(mContext);
    }

    public SearchUserTask(SearchListUserActivity  mContext, Boolean tag) {
        super(mContext, tag);
    }

    @Override
    protected Response doCheckedInBackground(Context context, String... params)
            throws Exception {
        // Both arguments arrive as Strings: params[0] goes through as is, and params[1] is parsed
        // to an int, so "2" becomes 2. A non-numeric params[1] throws NumberFormatException before
        // any request.
        return McityApi.getClient().searchUser(context, params[0], Integer.parseInt(params[1]));// params[1]:page
    }

    @Override
    protected void beforeTask(Context context) {
        ((SearchListUserActivity) context).beforeDataInited();
    }

    @Override
    protected void afterTask(Context context, Response response) {
        ((SearchListUserActivity) context).afterUserDataInited(response);
    }

    @Override
    protected void onError(Context context, Exception e) {
        ((SearchListUserActivity) context).handleError();
    }

}
