/*
 * Requests the user's favorites of one type for an Integer parameter; every hook here is empty, so
 * the response reaches no screen from this class.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.MessageListActivity;

      public class FavoriteListTask extends BetterMcityTask<Integer,Response> {

    private final String TAG = "MessageAroundTask" ;
    /**
     * Set only by the two-argument constructor; the activity constructors leave it at 0, and 0 is
     * what myFavorites then gets.
     */
    private int type;

    public FavoriteListTask(Context context, int type) {
        super(context);
        this.type = type;
    }

    public FavoriteListTask(MessageListActivity activity) {
        super(activity);
    }

    public FavoriteListTask(MessageListActivity activity,Boolean needDialog) {
        super(activity,needDialog);
    }

    @Override
    protected Response doCheckedInBackground(Context context, Integer... params) throws Exception {
        return McityApi.getClient().myFavorites(context,type, params[0]);
    }

    @Override
    protected void beforeTask(Context activity) {
    }

    @Override
    protected void afterTask(Context activity, Response result) {

    }


    @Override
    protected void onError(Context activity, Exception e) {
    }
}
