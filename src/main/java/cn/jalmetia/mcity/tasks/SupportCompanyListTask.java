/*
 * Loads a company list page through McityApi.supportCompanyList and reports to
 * SupportCompanyListActivity through beforeDataInited, afterCompanyDataInited and handleError.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.SupportCompanyListActivity;

public class SupportCompanyListTask extends BetterMcityTask<String, Response>{

	private final String TAG = "TabCompanyTask";
	
	public SupportCompanyListTask(SupportCompanyListActivity activity) {
		super(activity);
	}

	public SupportCompanyListTask(SupportCompanyListActivity  activity,Boolean isShow) {
		super(activity, isShow);
	}
	@Override
	protected Response doCheckedInBackground(Context context, String... params) throws Exception{
		// params[0] goes through as text and params[1] is parsed to an int, so execute(x, "1")
		// passes 1. A non-numeric second value throws NumberFormatException.
		return McityApi.getClient().supportCompanyList(context,params[0],Integer.parseInt(params[1])) ;
	}

	@Override
	protected void beforeTask(Context mContext) {
		((SupportCompanyListActivity)mContext).beforeDataInited();
	}

	@Override
	protected void afterTask(Context mContext,Response res) {
		((SupportCompanyListActivity)mContext).afterCompanyDataInited(res);
	}
	
	@Override
	protected void onError(Context mContext, Exception e) {
		 ((SupportCompanyListActivity)mContext).handleError() ;
	}
}
