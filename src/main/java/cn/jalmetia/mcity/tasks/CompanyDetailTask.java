/*
 * Fetches a company's detail by its String id and passes the response, or the failure, back to
 * CompanyDetailActivity.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.CompanyDetailActivity;

public class CompanyDetailTask extends BetterMcityTask<String,Response>{

    private final String TAG = "CompanyDetailTask" ;

    public CompanyDetailTask(CompanyDetailActivity activity) {
        // Uses the base Context constructor, so no progress dialog; the other constructor lets the
        // caller choose.
        super(activity);
    }

    public CompanyDetailTask(CompanyDetailActivity activity,Boolean needDialog) {
        super(activity,needDialog);
    }

    @Override
    protected Response doCheckedInBackground(Context context, String... params) throws Exception {
        return McityApi.getClient().companyDetail(context,params[0]);
    }

    /**
     * Every hook casts the context, so it must be a CompanyDetailActivity.
     */
    @Override
    protected void beforeTask(Context context) {
        ((CompanyDetailActivity)context).beforeCompanyDetailTask();
    }

    @Override
    protected void afterTask(Context context, Response result) {
        ((CompanyDetailActivity)context).afterCompanyDetailTask(result);
    }

    @Override
    protected void onError(Context context, Exception e) {
        ((CompanyDetailActivity)context).handleError();
    }
}
