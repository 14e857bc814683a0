/*
 * Sends one string to McityApi.exchangeQr and feeds the outcome to QRActionExchangeActivity
 * through beforeDataInited, afterExchangeInited and handleError.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.QRActionExchangeActivity;

public class QRExchangeTask  extends BetterMcityTask<String, Response>{

	private final String TAG="YoyoResultTask";
	public QRExchangeTask(QRActionExchangeActivity activity) {
		super(activity);
	}

	public QRExchangeTask(QRActionExchangeActivity  activity,Boolean isShow) {
		super(activity, isShow);
	}
	@Override
	protected Response doCheckedInBackground(Context context, String... params) throws Exception{
		// Only the first String is sent; any others passed to execute are dropped.
		return McityApi.getClient().exchangeQr(context,params[0]);
	}

	@Override
	protected void beforeTask(Context mContext) {
		((QRActionExchangeActivity)mContext).beforeDataInited();
	}

	@Override
	protected void afterTask(Context mContext,Response res) {
		((QRActionExchangeActivity)mContext).afterExchangeInited(res);

	}
	
	@Override
	protected void onError(Context mContext, Exception e) {
		 ((QRActionExchangeActivity)mContext).handleError() ;

	}

}
