/*
 * Fetches the pages after the first for a company's products or discounts and adds them to the
 * wrapped CompanyProductListAdapter. cacheInBackground fetches the next page into pendingData, and
 * appendCachedData moves that batch into the adapter and then empties it, so each batch is added
 * once.
 */
package cn.jalmetia.mcity.ui.adapters.pager;

import android.content.Context;
import android.view.View;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.model.xml.CommonListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.adapters.CompanyProductListAdapter;
import cn.jalmetia.mcity.utils.Mcity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pager for a company's products or discounts. params holds "action" (which list) and
 * "companyId".
 */
public class CompanyProductListPager extends EndlessAdapter {
	/**
	 * Starts at 1 because the activity has already loaded and shown page 1.
	 */
	private int page = 1;
	private List<Common> pendingData = new ArrayList<Common>();
	private Context context;
	/**
	 * The first page's result; its page count is the limit for every later fetch.
	 */
	private CommonListVo listVo;
	private HashMap<String, String> params;

	public CompanyProductListPager(Context context, CommonListVo listVo, HashMap<String, String> params) {
		super(context, new CompanyProductListAdapter(context, listVo.getEntries()), R.layout.pending);
		this.context = context;
		this.listVo = listVo;
		this.params = params;
	}

	@Override
	protected boolean onException(View pendingView, Exception e) {
		Mcity.loge("CompanyProductListPager", "到最后一条数据啦！");
		return (false);
	}

	@Override
	protected boolean cacheInBackground() throws Exception {
		// Emptied first, so a batch from an earlier call is never added twice; for example, with
		// totalPage 3 the calls fetch pages 2 and 3, and the third call throws.
		pendingData.clear();
		// page is the last page shown; reaching totalPage ends paging through onException.
		if (page >= listVo.getPageInfo().getTotalPage())
			throw new Exception();
		page++;

		// The company id is parsed back from the string the activity put into params.
		int companyId = Integer.parseInt(params.get("companyId"));
		Response response;
		if (Constants.ACTION_COMPANY_DISCOUNT_LIST.equals(params.get("action"))) {
			response = McityApi.getClient().companyDiscounts(context, companyId, page);
		} else {
			response = McityApi.getClient().companyProducts(context, companyId, page);
		}
		// Returns true only when the page brought entries; a failed response or an empty page
		// gives false.
		if (response.getResult()) {
			pendingData.addAll(response.getResultList().getEntries());
			return (pendingData.size() > 0);
		}
		return false;
	}

	@Override
	protected void appendCachedData() {
		if (pendingData.size() > 0) {
			CompanyProductListAdapter adapter = (CompanyProductListAdapter) getWrappedAdapter();
			for (int i = 0; i < pendingData.size(); i++) {
				adapter.add(pendingData.get(i));
			}
			pendingData.clear();
		}
	}
}
