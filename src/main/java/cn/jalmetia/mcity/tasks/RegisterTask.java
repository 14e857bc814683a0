/*
 * Submits a registration through McityApi.register and reports to RegisterActivity. Its
 * beforeRegisterTask runs first, afterRegisterTask receives the Response, and handleError runs on
 * failure.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.RegisterActivity;

public class RegisterTask extends BetterMcityTask<String, Response> {

    private final String TAG = "RegisterTask";

    public RegisterTask(RegisterActivity activity) {
        super(activity);
    }

    public RegisterTask( RegisterActivity activity, Boolean isShow) {
        super(activity, isShow);
    }

    @Override
    protected Response doCheckedInBackground(Context context, String... params)
                    throws Exception {
        // Needs at least five Strings, forwarded by position in the order register takes them;
        // fewer than five throws ArrayIndexOutOfBoundsException.
        return McityApi.getClient().register(context, params[0], params[1],
                params[2], params[3], params[4]);
    }

    @Override
    protected void beforeTask(Context mContext) {
        ((RegisterActivity)mContext).beforeRegisterTask();
    }

    @Override
    protected void afterTask(Context mContext, Response response) {
        ((RegisterActivity)mContext).afterRegisterTask(response);
    }

    @Override
    protected void onError(Context mContext, Exception e) {
        ((RegisterActivity) mContext).handleError();
    }

}
