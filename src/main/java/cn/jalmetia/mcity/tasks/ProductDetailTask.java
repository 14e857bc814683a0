/*
 * Fetches one product's detail with McityApi.productDetail and reports to ProductDetailActivity.
 * Its beforeDataInited runs before the request, afterProductsDetailInited receives the Response,
 * and handleError runs when it fails. The hooks cast their context, so the task works only when
 * created from that activity.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.ProductDetailActivity;

public class ProductDetailTask extends BetterMcityTask<Integer, Response>{

    private final String TAG = "ProductDetailTask";

    public ProductDetailTask(ProductDetailActivity activity) {
        super(activity);
    }

    public ProductDetailTask(ProductDetailActivity activity, Boolean isShow) {
        super(activity, isShow);
    }

    @Override
    protected Response doCheckedInBackground(Context context, Integer... params)
            throws Exception {
        // Only params[0] is read and further values are ignored; calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        return McityApi.getClient().productDetail(context, params[0]);
    }

    @Override
    protected void beforeTask(Context mContext) {
        ((ProductDetailActivity) mContext).beforeDataInited();
    }

    @Override
    protected void afterTask(Context mContext, Response response) {
        ((ProductDetailActivity) mContext).afterProductsDetailInited(response);
    }

    @Override
    protected void onError(Context mContext, Exception e) {
        ((ProductDetailActivity) mContext).handleError();

    }

}
