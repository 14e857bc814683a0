/*
 * Runs one favorite action chosen by the Constants.Task set at construction: adding a favorite
 * from the QR detail screen or removing one from the favorites list. Only the add case reports its
 * result or failure back, to QRActionDetailActivity.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.QRActionDetailActivity;

public class FavoriteTask extends BetterMcityTask<Integer,Response> {
    private final String TAG = "FavoriteTask" ;

    public FavoriteTask(Context activity) {
        // Leaves task null; switching on a null enum throws NullPointerException, so callers need
        // the two-argument constructor.
        super(activity);
    }

    public FavoriteTask(Context context, Constants.Task taskType){
        super(context);
        this.task = taskType;
    }

    @Override
    protected Response doCheckedInBackground(Context context, Integer... params) throws Exception {
        Response response = null;
        switch (task) {
            case ADD_QR_FAVORITE_IN_QR_DETAIL:
                response = McityApi.getClient().addFavorite(context,2,params[0]);
                break;
            case REMOVE_QR_FAVORITE_FROM_MY_FAVORITE_LIST:
                response = McityApi.getClient().cancelFavorite(context,params[0]);
                break;
            // Other task values return null without a request.
            default:
                break;
        }

        return response;
    }

    @Override
    protected void beforeTask(Context activity) {

    }

    @Override
    protected void afterTask(Context activity, Response result) {
        // The remove case has no screen to notify, so its response is dropped after the base class
        // clears the running-task flag.
        switch (task) {
            case ADD_QR_FAVORITE_IN_QR_DETAIL:
                ((QRActionDetailActivity)activity).afterFavoriteTask(result);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onError(Context activity, Exception e) {
        switch (task) {
            case ADD_QR_FAVORITE_IN_QR_DETAIL:
                ((QRActionDetailActivity)activity).handleError();
                break;
            default:
                break;
        }

    }
}
