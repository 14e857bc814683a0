/*
 * Adds endless paging to a UserListAdapter seeded with an already-loaded UserListVo.
 * cacheInBackground reads the "action" entry of params to choose which user list to request, and
 * gathers the next page's users in pendingData. appendCachedData then moves those users into the
 * wrapped adapter. Paging stops once the page counter reaches the VO's total page count.
 */
package cn.jalmetia.mcity.ui.adapters.pager;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.model.xml.UserListVo;
import cn.jalmetia.mcity.ui.adapters.UserListAdapter;
import cn.jalmetia.mcity.utils.Mcity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserListPager extends EndlessAdapter {
	private Context context;
	/**
	 * Last page shown. Page 1 comes from the VO given to the constructor, so the first fetch
	 * requests page 2.
	 */
	private int page = 1;
	
	private UserListVo userListVo;
	private List<User> pendingData = new ArrayList<User>();
	private ArrayList<Common> pageList;
	private Response response;
	/**
	 * Must hold "action". The other-user lists also need "userId" as a decimal number, and search
	 * needs "nickName". Only the three-argument constructor sets this map.
	 */
	private HashMap<String, String> params;
	
	public UserListPager(Context context, ListAdapter wrapped) {
		super(context, wrapped, R.layout.pending);
		this.context = context;
	}
	
	public UserListPager(Context context, UserListVo aUserListVo){
		super(context, new UserListAdapter(context, aUserListVo.getEntries()), R.layout.pending);
		this.context = context;
		this.userListVo = aUserListVo;
	}
	
	public UserListPager(Context context, UserListVo aUserListVo, HashMap<String, String> params){
		super(context, new UserListAdapter(context, aUserListVo.getEntries()), R.layout.pending);
		this.context = context;
		this.userListVo = aUserListVo;
		this.params = params;
	}

	public UserListPager(ListAdapter wrapped) {
		super(wrapped);
	}

	@Override
	protected boolean onException(View pendingView, Exception e) {
		Mcity.loge("UserListPager", "到最后一条数据啦！");
		return false;
	}

	@Override
	protected boolean cacheInBackground() throws Exception {
		pendingData.clear();
		// Reaching the total page count throws, which ends paging. For example, with 2 pages the
		// second call throws after page 2 has loaded.
		if (page >= userListVo.getPageInfo().getTotalPage()) {
			throw new Exception();
		}
		
		page++;
		String action = params.get("action");
		if(action.equals(Constants.ACTION_MY_FANS_LIST)){
			response = McityApi.getClient().getMyFansList(context, page);
		}else if(action.equals(Constants.ACTION_TA_FANS_LIST)){
			// Integer.parseInt throws NumberFormatException when "userId" is not numeric, and that
			// exception leaves cacheInBackground.
			response = McityApi.getClient().getTaFansList(context, Integer.parseInt(params.get("userId")), page);
		}else if(action.equals(Constants.ACTION_MY_ATTENTION_LIST)){
			response = McityApi.getClient().getMyAttentionList(context, page);
		}else if(action.equals(Constants.ACTION_TA_ATTENTION_LIST)){
			response = McityApi.getClient().getTaAttentionList(context, Integer.parseInt(params.get("userId")), page);
		}else if(action.equals(Constants.ACTION_RECOMMEND_USERS)){
			// This request takes no page number, so each further page repeats the same request.
			response = McityApi.getClient().getRecommendUsers(context);
		}else if(action.equals(Constants.ACTION_SEARCH_USER_LIST_ACTION)){
			response = McityApi.getClient().searchUser(context, params.get("nickName"), page);
		}
		
		// If no branch matched on a first call, response is still null. That case returns false,
		// the same as a failed result.
		if(response != null && response.getResult()){
			pageList = response.getResultList().getEntries();
			for(int i = 0; i < pageList.size(); i++){
				// The cast requires the result entries to be User objects.
				pendingData.add((User)pageList.get(i));
			}
			return (pageList.size() > 0);
		}
		return false;
	}

	@Override
	protected void appendCachedData() {
		if (pendingData.size() > 0) {
			UserListAdapter subad = (UserListAdapter) getWrappedAdapter();

			for (int i = 0; i < pendingData.size(); i++) {
				subad.add(pendingData.get(i));
			}

			pendingData.clear();
		}
	}

}
