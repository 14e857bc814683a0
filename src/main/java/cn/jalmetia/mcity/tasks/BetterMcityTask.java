/*
 * Base for the app's screen-bound background tasks: it wraps each task's hooks so the owning
 * activity's running-task flag is set before work and cleared after success or failure.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.ui.BetterMcityActivity;

import com.github.droidfu.concurrent.BetterAsyncTask;

public abstract class BetterMcityTask<ParameterT,ReturnT> extends BetterAsyncTask<ParameterT, Void, ReturnT> {
    protected Constants.Task task;
    private int progressMessage;

    public BetterMcityTask(Context context) {
        super(context);
        // Tasks built from a plain Context never show the progress dialog.
        super.disableDialog();
    }

    public BetterMcityTask(BetterMcityActivity activity,Boolean needDialog) {
        super(activity.getContext());
        if (!needDialog) super.disableDialog();
    }

    public BetterMcityTask(BetterMcityActivity activity,int progressMessage) {
        super(activity.getContext());
        this.progressMessage = progressMessage;
    }

    /**
     * The context given to every hook must be a BetterMcityActivity, or this cast throws
     * ClassCastException.
     */
    protected BetterMcityActivity getActivity(Context activity) {
        return (BetterMcityActivity) activity;
    }

    @Override
    protected final void before(Context context) {
        getActivity(context).hasRunningTask(true);
        beforeTask(context);
    }

    @Override
    protected void handleError(Context context, Exception e) {
        getActivity(context).hasRunningTask(false);
        onError(context,e);
    }

    @Override
        protected final void after(Context context, ReturnT result) {
        getActivity(context).hasRunningTask(false);
        afterTask(context,result);
    }

    protected abstract void beforeTask(Context context);

    protected abstract void afterTask(Context context, ReturnT result);

    protected abstract void onError(Context context, Exception e);
}
