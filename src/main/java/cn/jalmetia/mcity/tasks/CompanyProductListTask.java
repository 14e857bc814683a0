/*
 * Chooses between the discount-list and product-list requests from the action given at
 * construction. It hands the result to the owning CompanyProductListActivity, which it also tells
 * before the load starts and when it fails.
 */
package cn.jalmetia.mcity.tasks;

import android.content.Context;

import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.CompanyProductListActivity;

/**
 * Loads a page of a company's products, or of its discounts for the discount list action. Params
 * are the company id and the page.
 */
public class CompanyProductListTask extends BetterMcityTask<Integer, Response> {
	private String action;

	public CompanyProductListTask(CompanyProductListActivity activity, String action) {
		super(activity);
		this.action = action;
	}

	@Override
	protected Response doCheckedInBackground(Context context, Integer... params) throws Exception {
		// Calling equals on the constant means a null action falls through to the product request
		// instead of throwing.
		if (Constants.ACTION_COMPANY_DISCOUNT_LIST.equals(action)) {
			// Both params must be given: with fewer than two, reading params[1] throws, and that
			// exception reaches onError.
			return McityApi.getClient().companyDiscounts(context, params[0], params[1]);
		}
		return McityApi.getClient().companyProducts(context, params[0], params[1]);
	}

	@Override
	protected void beforeTask(Context context) {
		((CompanyProductListActivity) context).beforeDataInited();
	}

	@Override
	protected void afterTask(Context context, Response response) {
		((CompanyProductListActivity) context).afterDataInited(response);
	}

	@Override
	protected void onError(Context context, Exception e) {
		((CompanyProductListActivity) context).handleError();
	}
}
