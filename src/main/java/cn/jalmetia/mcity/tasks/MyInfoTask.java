/*
 * Loads profile information for a String parameter and routes it by the type of the running
 * screen: TabMeActivity and MyInfoActivity get the user's own info, TaActivity gets getTaInfo. The
 * same instanceof checks pick the request and the before, after and error hooks, so a screen of
 * another type gets no request and no callbacks.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.MyInfoActivity;
import cn.jalmetia.mcity.ui.TaActivity;
import cn.jalmetia.mcity.ui.TabMeActivity;

public class MyInfoTask extends BetterMcityTask<String,Response>{

    private final String TAG = "RegisterTask" ;

    /**
     * Takes any Context with no progress dialog; the other two accept only a TabMeActivity.
     */
    public MyInfoTask(Context context) {
        super(context);
    }

    public MyInfoTask(TabMeActivity activity) {
        super(activity);
    }

    public MyInfoTask(TabMeActivity activity, Boolean needDialog) {
        super(activity,needDialog);
    }

    @Override
    protected Response doCheckedInBackground(Context context, String... params) throws Exception {
        // TabMeActivity and MyInfoActivity load the user's own profile. Any other context returns null without a request.
        return context instanceof TabMeActivity || context instanceof MyInfoActivity ?
                McityApi.getClient().getMyInfo(context, params[0]) :
                        (context instanceof  TaActivity ?
                        McityApi.getClient().getTaInfo(context,params[0]) :
                        null);
    }

    @Override
    protected void beforeTask(Context activity) {
        // TabMeActivity is tested first, so a context matching several types uses its hooks.
        if (activity instanceof TabMeActivity) ((TabMeActivity)activity).beforeMyInfoTask();
        else if (activity instanceof MyInfoActivity) ((MyInfoActivity)activity).beforeMyInfoTask();
        else if (activity instanceof TaActivity) ((TaActivity)activity).beforeTaInfoTask();
    }

    @Override
    protected void afterTask(Context activity, Response response) {
        if (activity instanceof TabMeActivity) ((TabMeActivity)activity).afterMyInfoTask(response);
        else if (activity instanceof MyInfoActivity) ((MyInfoActivity)activity).afterMyInfoTask(response);
        else if (activity instanceof TaActivity) ((TaActivity)activity).afterTaInfoTask(response);
    }

    @Override
    protected void onError(Context activity, Exception e) {
        // With an unmatched context a failure is dropped after the base class clears the
        // running-task flag.
        if (activity instanceof TabMeActivity) ((TabMeActivity)activity).handleError();
        else if (activity instanceof MyInfoActivity) ((MyInfoActivity)activity).handleError();
        else if (activity instanceof TaActivity) ((TaActivity)activity).handleError();
    }
}
