/*
 * Sends profile fields through McityApi.updateProfile and reports to ModifyInformationActivity.
 * Its beforeUpdateProfileTask runs first, then afterUpdateProfileTask with the Response, or
 * handleError on failure.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.ModifyInformationActivity;

public class UpdateProfileTask extends BetterMcityTask<String, Response>{

    private final String TAG = "UpdateProfileTask";

    public UpdateProfileTask(ModifyInformationActivity activity) {
        super(activity);
    }

    public UpdateProfileTask(ModifyInformationActivity  activity, Boolean isShow) {
        super(activity, isShow);
    }

    @Override
    protected Response doCheckedInBackground(Context context, String... params)
            throws Exception {
        // Four Strings are required and passed by position; fewer throws
        // ArrayIndexOutOfBoundsException, and extra ones are dropped.
        return McityApi.getClient().updateProfile(context, params[0],
                params[1], params[2], params[3]);
    }

    @Override
    protected void beforeTask(Context mContext) {
        ((ModifyInformationActivity)mContext).beforeUpdateProfileTask();

    }

    @Override
    protected void afterTask(Context mContext, Response response) {
        ((ModifyInformationActivity)mContext).afterUpdateProfileTask(response);

    }

    @Override
    protected void onError(Context mContext, Exception e) {
        ((ModifyInformationActivity)mContext).handleError();
    }

}
