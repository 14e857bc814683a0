/*
 * Pages Company rows into a SupportCompanyListAdapter through the EndlessAdapter load cycle. The
 * CompanyListVo from the constructor is page 1 and sets the total page count. Each background load
 * fetches the next page for params' "actionId" and buffers it in pendingData. appendCachedData
 * then adds the rows to the wrapped adapter.
 */
package cn.jalmetia.mcity.ui.adapters.pager;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.Company;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.model.xml.CompanyListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.adapters.SupportCompanyListAdapter;
import cn.jalmetia.mcity.utils.Mcity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompanyListPager extends EndlessAdapter {
    /**
     * Last page loaded; starts at 1 because the constructor's Vo already holds that page.
     */
    private int page = 1;
    private List<Company> pendingData = new ArrayList<>();
    private ArrayList<Common> pageList;
    private Context context;
    private CompanyListVo companyListVo;
    private Response response;
    private HashMap<String, String> params;

    public CompanyListPager(ListAdapter wrapped) {
        super(wrapped);
    }

    public CompanyListPager(Context context, ListAdapter wrapped) {
        super(context, wrapped, R.layout.pending);
        this.context = context;
    }

    public CompanyListPager(Context context, CompanyListVo companyListVo) {
        super(context, new SupportCompanyListAdapter(context, companyListVo.getEntries()), R.layout.pending);
        this.context = context;
        this.companyListVo = companyListVo;
    }

    public CompanyListPager(Context context, CompanyListVo companyListVo, HashMap<String, String> params) {
        super(context, new SupportCompanyListAdapter(context, companyListVo.getEntries()), R.layout.pending);
        this.context = context;
        this.companyListVo = companyListVo;
        this.params = params;
    }

    @Override
    protected boolean onException(View pendingView, Exception e) {
        // Returning false removes the loading footer, so the end-of-pages exception and real
        // failures both stop paging.
        Mcity.loge("CompanyListPager", "到最后一条数据啦！");
        return (false);
    }

    @Override
    protected boolean cacheInBackground() throws Exception {
        pendingData.clear();

        // For example, with totalPage 2 the first call fetches page 2 and the second throws.
        if (page >= companyListVo.getPageInfo().getTotalPage())
            throw new Exception();
        page++;

        // Needs params with an "actionId" entry, which only the three-argument constructor sets.
        // Without it, the exception here ends paging through onException.
        response = McityApi.getClient().supportCompanyList(context, params.get("actionId"), page);
        if (response.getResult() == true) {
            pageList = response.getResultList().getEntries();
            for (int i = 0; i < pageList.size(); i++) {
                pendingData.add((Company) pageList.get(i));
            }
            // An empty page ends paging without an exception.
            return (pageList.size() > 0);
        }
        return false;
    }

    @Override
    protected void appendCachedData() {
        if (pendingData.size() > 0) {
            // Valid only when the wrapped adapter is the SupportCompanyListAdapter made by the Vo
            // constructors.
            SupportCompanyListAdapter adapter = (SupportCompanyListAdapter) getWrappedAdapter();
            for (int i = 0; i < pendingData.size(); i++) {
                adapter.add(pendingData.get(i));
            }
            pendingData.clear();
        }
    }
}
