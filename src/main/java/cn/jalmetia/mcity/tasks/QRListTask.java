/*
 * Loads QR action lists for two screens, with the Constants.Task value in task selecting both the
 * API call and which screen's callbacks run. Hot and around lists go through qrList with a middle
 * argument of 1 or 0 and report to TabQrAction. The user's record and collected lists go through
 * myQrActionList or favoriteQrList and report to MyQrActionRecordListActivity.
 * doCheckedInBackground, beforeTask, afterTask and onError all switch on the same task, so the
 * context must be the screen that owns the chosen case.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.MyQrActionRecordListActivity;
import cn.jalmetia.mcity.ui.TabQrAction;
import cn.jalmetia.mcity.utils.Mcity;

public class QRListTask extends BetterMcityTask<Integer, Response>{

    private final String TAG = "QRListTask";
    private String action;

    public QRListTask(Context mContext) {
        super(mContext);
    }

    /**
     * The switches in every hook depend on the task set here. The context must be a TabQrAction
     * for the hot and around cases, or a MyQrActionRecordListActivity for the other two.
     */
    public QRListTask(Context activity,Constants.Task task) {
        super(activity);
        this.task = task ;
    }

    public QRListTask(Context mContext,String action) {
        super(mContext);
        this.action = action;
    }

    @Override
    protected Response doCheckedInBackground(Context context, Integer... params)
            throws Exception {
        // Stays null for a task no case covers, so such a task yields a null Response without a
        // request.
        Response res = null;
        Mcity.logd(TAG, this.getStatus().toString());
        switch(task){
            case QR_ACTION_LIST_HOT:
                // Hot and around differ only in the middle argument: HOT calls qrList(context, 1,
                // params[0]) and AROUND calls qrList(context, 0, params[0]), each reading a single
                // Integer.
                res = McityApi.getClient().qrList(context, 1, params[0]);
                break;
            case QR_ACTION_LIST_AROUND:
                res = McityApi.getClient().qrList(context, 0, params[0]);
                break;
            case QR_ACTION_LIST_MY_RECORD:
                res = McityApi.getClient().myQrActionList(context, params[0]);
                break;
            case QR_ACTION_LIST_MY_COLLECT:
                // The collected list is the one case that reads two Integers, params[0] and
                // params[1].
                res = McityApi.getClient().favoriteQrList(context,params[0], params[1]);
                break;
            default:
                break;
        }
        return res;
    }


    @Override
    protected void beforeTask(Context mContext) {
        Mcity.logd(TAG, this.getStatus().toString());
        switch (task) {
            case QR_ACTION_LIST_HOT:
                ((TabQrAction)mContext).beforeHotListTask();
                break;
            case QR_ACTION_LIST_AROUND:
                ((TabQrAction)mContext).beforeAroundListTask();
                break;
            case QR_ACTION_LIST_MY_RECORD:
                ((MyQrActionRecordListActivity)mContext).beforeDataInited();
                break;
            // Shares the record list's preparation; with no break it runs into default, which does
            // nothing further.
            case QR_ACTION_LIST_MY_COLLECT:
                ((MyQrActionRecordListActivity)mContext).beforeDataInited();
            default:
                break;
        }
    }

    @Override
    protected void afterTask(Context mContext, Response response) {
        Mcity.logd(TAG, this.getStatus().toString());
        switch (task) {
            case QR_ACTION_LIST_HOT:
                ((TabQrAction)mContext).afterHotListTask(response);
                break;
            case QR_ACTION_LIST_AROUND:
                ((TabQrAction)mContext).afterAroundListTask(response);
                break;
            case QR_ACTION_LIST_MY_RECORD:
                ((MyQrActionRecordListActivity)mContext).afterQRDataInited(task, response);
                break;
            case QR_ACTION_LIST_MY_COLLECT:
                ((MyQrActionRecordListActivity)mContext).afterQRDataInited(task, response);
            default:
                break;
        }
    }

    @Override
    protected void onError(Context mContext, Exception e) {
        switch (task) {
            // Hot and around failures go to separate TabQrAction handlers, while both
            // MyQrActionRecordListActivity cases share handleError.
            case QR_ACTION_LIST_HOT:
                ((TabQrAction)mContext).handleHotListError();
                break;
            case QR_ACTION_LIST_AROUND:
                ((TabQrAction)mContext).handleAroundListError();
                break;
            case QR_ACTION_LIST_MY_RECORD:
                ((MyQrActionRecordListActivity)mContext).handleError();
                break;
            case QR_ACTION_LIST_MY_COLLECT:
                ((MyQrActionRecordListActivity)mContext).handleError();
            default:
                break;
        }
    }

}
