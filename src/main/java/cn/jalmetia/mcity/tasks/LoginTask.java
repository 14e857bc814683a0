/*
 * Logs in with three String parameters and tells LoginActivity before the request, with its
 * response, or on failure.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.LoginActivity;

public class LoginTask extends BetterMcityTask<String,Response> {

    private final String TAG = "LoginTask" ;

    public LoginTask(LoginActivity activity) {
        super(activity);
    }

    public LoginTask(LoginActivity activity,Boolean needDialog) {
        super(activity,needDialog);
    }

    @Override
    protected Response doCheckedInBackground(Context context, String... params) throws Exception {
        // All three parameters are passed in order; fewer than three throws before any request and
        // is routed to onError.
        return McityApi.getClient().login(context, params[0], params[1],params[2]);
    }

    /**
     * The hooks cast to LoginActivity, so no other context can run this task.
     */
    @Override
    protected void beforeTask(Context activity) {
        ((LoginActivity)activity).beforeLogin();
    }

    @Override
    protected void afterTask(Context activity, Response result) {
        ((LoginActivity)activity).afterLogin(result);
    }

    @Override
    protected void onError(Context activity, Exception e) {
        ((LoginActivity)activity).handleError();
    }
}
