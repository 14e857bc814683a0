/*
 * Adds endless paging to a QR action list. The wrapped QRListAdapter starts with the entries of an
 * already-loaded QrActionListVo. cacheInBackground chooses an API call from adapterType, fetches
 * the next page into pendingData and reports whether it held any items. appendCachedData then
 * moves those items into the wrapped adapter. Paging stops once the page counter reaches the VO's
 * total page count, and clearData empties the wrapped adapter.
 */
package cn.jalmetia.mcity.ui.adapters.pager;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.model.xml.QrActionListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.adapters.QRListAdapter;
import cn.jalmetia.mcity.utils.Mcity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QRListPager extends EndlessAdapter {

	private static final CharSequence TAG = "QRListPager";
	private Context context;
	/**
	 * Last page already shown. It starts at 1 because the wrapped adapter is built from the first
	 * page's entries, so the first fetch asks for page 2.
	 */
	private int page = 1;

	private QrActionListVo qrListVo;
	/**
	 * Carries fetched items from cacheInBackground to appendCachedData. Both methods clear it, so
	 * a page is never appended twice.
	 */
	private List<QrAction> pendingData = new ArrayList<QrAction>();
	private ArrayList<Common> pageList;
	private Response response;
	private HashMap<String, String> params;
	/**
	 * Selects the request made in cacheInBackground. Only the constructors that take a type or a
	 * QRListAdapter set it, and paging reads both this and qrListVo.
	 */
	private Constants.Adapter adapterType;

	public QRListPager(Context context, ListAdapter wrapped) {
		super(context, wrapped, R.layout.pending);
		this.context = context;
	}
	
	public QRListPager(Context context, QrActionListVo aQrListVo){
		super(context, new QRListAdapter(context, aQrListVo.getEntries()), R.layout.pending);
		this.context = context;
		this.qrListVo = aQrListVo;
		
	}
	
	public QRListPager(Context context, QrActionListVo aQrListVo, Constants.Adapter type){
		super(context, new QRListAdapter(context, aQrListVo.getEntries(), type), R.layout.pending);
		this.context = context;
		this.qrListVo = aQrListVo;
		this.adapterType = type;
	}
	
	/**
	 * Takes the list type from the given adapter, so later pages are requested with the same type
	 * the adapter was built for.
	 */
	public QRListPager( Context context,QrActionListVo aQrListVo,QRListAdapter ad)  {
        super( context, ad,R.layout.pending);
        this.context=context;
        this.qrListVo=aQrListVo;
        this.adapterType = ad.getType();
	}
	
	public QRListPager(Context context, QrActionListVo aQrListVo, HashMap<String, String> params){
		super(context, new QRListAdapter(context, aQrListVo.getEntries()), R.layout.pending);
		this.context = context;
		this.qrListVo = aQrListVo;
		this.params = params;
	}
	
	public QRListPager(ListAdapter wrapped) {
		super(wrapped);
	}

	@Override
	protected boolean onException(View pendingView, Exception e) {
		Mcity.loge(TAG, e.toString());
		Mcity.loge("QRListPager", "到最后一条数据啦！");
		return false;
	}

	@Override
	protected boolean cacheInBackground() throws Exception {
		pendingData.clear();
		// With a total of 3 pages: the first call loads page 2, the second loads page 3, and the
		// third throws here with page already 3. That exception ends paging, and onException then
		// logs it and returns false.
		if (page >= qrListVo.getPageInfo().getTotalPage()) {
			throw new Exception();
		}

		page++;

		// HOT and AROUND use the same qrList call and differ only in its second argument (1 or 0).
		// The two "my" types use their own endpoints.
		switch (adapterType) {
		case QR_ACTION_LIST_HOT:
			response = McityApi.getClient().qrList(context, 1, page);
			break;
		case QR_ACTION_LIST_AROUND:
			response = McityApi.getClient().qrList(context, 0, page);
			break;
		case QR_ACTION_LIST_MY_RECORD:
			response = McityApi.getClient().myQrActionList(context, page);
			break;
		case QR_ACTION_LIST_MY_COLLECT:
			response = McityApi.getClient().favoriteQrList(context, 0, page);
		default:
			break;
		}

		// Returns true only when the server reports success and the page has at least one entry. A
		// failed result or an empty page returns false.
		if (response.getResult()) {
			pageList = response.getResultList().getEntries();

			for (int i = 0; i < pageList.size(); i++) {
				// The cast requires every entry of the result list to be a QrAction.
				pendingData.add((QrAction) pageList.get(i));
			}

			return (pageList.size() > 0);
		}

		return false;
	}

	@Override
	protected void appendCachedData() {
		if (pendingData.size() > 0) {
			// Requires the wrapped adapter to be a QRListAdapter, which every constructor here
			// that builds its own adapter provides.
			QRListAdapter subad = (QRListAdapter) getWrappedAdapter();

			for (int i = 0; i < pendingData.size(); i++) {
				subad.add(pendingData.get(i));
			}

			pendingData.clear();
		}
	}

	public void clearData() {
		QRListAdapter subad = (QRListAdapter) getWrappedAdapter();
		subad.clearData();
	}
}
