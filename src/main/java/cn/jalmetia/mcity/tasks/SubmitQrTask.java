/*
 * Submits QR data through McityApi.submitQr with two Integers. The start, result and failure go to
 * CaptureSubmitResultActivity's beforeSubmitQr, afterSubmitQr and handleError.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.CaptureSubmitResultActivity;

public class SubmitQrTask extends BetterMcityTask<Integer, Response>{

	private final String TAG = "SubmitQrTask";

	public SubmitQrTask(CaptureSubmitResultActivity activity) {
		super(activity);
	}

	public SubmitQrTask(CaptureSubmitResultActivity activity, Boolean isShow) {
		super(activity, isShow);
	}

	@Override
	protected Response doCheckedInBackground(Context context, Integer... params) throws Exception {
		// Needs at least two Integers; params[0] and params[1] are passed in that order and any
		// more are ignored.
		return McityApi.getClient().submitQr(context, params[0], params[1]);
	}

	@Override
	protected void beforeTask(Context mContext) {
		((CaptureSubmitResultActivity)mContext).beforeSubmitQr();
	}

	@Override
	protected void afterTask(Context mContext, Response response) {
		((CaptureSubmitResultActivity)mContext).afterSubmitQr(response);
	}

	@Override
	protected void onError(Context mContext, Exception e) {
		((CaptureSubmitResultActivity)mContext).handleError();

	}

}
