/*
 * Fetches a list through McityApi.getYoYoList, which takes only the context, and reports to
 * TabIndexActivity through beforeDataInited, afterYoyoDataInited and handleError.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.TabIndexActivity;

public class YoYoListTask extends BetterMcityTask<String, Response>{

	private final String TAG="YoYoListTask";
	/**
	 * Accepts any Context, but each of the three hooks casts it to TabIndexActivity, so another
	 * type throws ClassCastException.
	 */
	public YoYoListTask(Context activity) {
		super(activity);
	}
	@Override
	protected Response doCheckedInBackground(Context context, String... params) throws Exception{
		// Any String params passed to execute are ignored.
		return McityApi.getClient().getYoYoList(context);
	}

	@Override
	protected void beforeTask(Context mContext) {
		((TabIndexActivity)mContext).beforeDataInited();
	}

	@Override
	protected void afterTask(Context mContext,Response res) {
		((TabIndexActivity)mContext).afterYoyoDataInited(res);
	}
	
	@Override
	protected void onError(Context mContext, Exception e) {
		 ((TabIndexActivity)mContext).handleError() ;
	}
}
