/*
 * Fetches one QR action's detail through McityApi.qrActionDetail for either QRActionDetailActivity
 * or CapturerRecordDetailActivity. Each hook tests the context with instanceof and calls the
 * matching screen's before, after or error method. A context of any other type makes the hooks do
 * nothing instead of throwing.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.CapturerRecordDetailActivity;
import cn.jalmetia.mcity.ui.QRActionDetailActivity;

public class QrActionDetailTask extends BetterMcityTask<Integer, Response>{

    private final String TAG = "QrActionDetailTask";

    public QrActionDetailTask(QRActionDetailActivity activity) {
        super(activity);
    }

    public QrActionDetailTask(QRActionDetailActivity activity, Boolean isShow) {
        super(activity, isShow);
    }

    /**
     * Accepts any Context, so a CapturerRecordDetailActivity can create the task; the hooks act
     * only when the context is one of the two screen types.
     */
    public QrActionDetailTask(Context context) {
        super(context);
    }

    @Override
    protected Response doCheckedInBackground(Context context, Integer... params)
            throws Exception {
        // Both params[0] and params[1] are required and passed in that order; fewer throws
        // ArrayIndexOutOfBoundsException.
        return McityApi.getClient().qrActionDetail(context, params[0], params[1]);
    }

    @Override
    protected void beforeTask(Context mContext) {
        // These are two separate ifs, not else-if; a context runs both calls only if it is an
        // instance of both classes.
        if(mContext instanceof QRActionDetailActivity){
            ((QRActionDetailActivity) mContext).beforeQrActionDetailTask();
        }
        if(mContext instanceof CapturerRecordDetailActivity){
            ((CapturerRecordDetailActivity) mContext).beforeQrActionDetailTask();
        }
    }

    @Override
    protected void afterTask(Context mContext, Response response) {
        // Same two-way dispatch as beforeTask, handing the Response to whichever screen created
        // the task.
        if(mContext instanceof QRActionDetailActivity){
            ((QRActionDetailActivity) mContext).afterQrActionDetailTask(response);
        }
        if(mContext instanceof CapturerRecordDetailActivity){
            ((CapturerRecordDetailActivity) mContext).afterQrActionDetailTask(response);
        }
    }

    @Override
    protected void onError(Context mContext, Exception e) {
        if(mContext instanceof QRActionDetailActivity){
            ((QRActionDetailActivity) mContext).handleError();
        }
        if(mContext instanceof CapturerRecordDetailActivity){
            ((CapturerRecordDetailActivity) mContext).handleError();
        }
    }


}
