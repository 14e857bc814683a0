/*
 * Lets the user search for other users by nickname and opens a detail screen for a chosen result.
 * Typed text is matched against a '#'-separated history of earlier searches, held by the
 * application object, to offer completions. Each non-empty search term is added to that history. A
 * search starts a SearchUserTask with the intent's action and page "1". The public
 * beforeDataInited, afterUserDataInited and handleError methods switch between the progress, error
 * and list views and install the result adapter.
 */
package cn.jalmetia.mcity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.McityApplication;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.model.xml.UserListVo;
import cn.jalmetia.mcity.tasks.SearchUserTask;
import cn.jalmetia.mcity.ui.adapters.pager.UserListPager;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.widget.TitleButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchListUserActivity extends BetterMcityDefaultActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "SearchListUserActivity";

	private TitleButtonView leftBtn;

	private TextView title;

	private ListView userListView;
	private View progressLayout, errorLayout;

	private UserListVo userListVo;

	private Button errorRetry;

	private AutoCompleteTextView searchWordText;

	/**
	 * Last submitted search term, reused by the retry button and passed to the list adapter as
	 * nickName; null until the first search.
	 */
	private String query;

	private String action;

	private HashMap<String, String> params;

	/**
	 * Local copy of the application's '#'-joined search history; it starts empty and is reread
	 * after each new word is saved so suggestions include that word.
	 */
	private String userKey = "";

	private Button searchBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list_user);
		// The launching intent's action is kept and passed both to every search task and to the
		// list adapter's parameters.
		action = getIntent().getAction();
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("寻找好友");

		// The history is loaded before the text watcher is attached, since every edit filters it.
		userKey = ((McityApplication) getApplication()).getSearchUserWord();
		searchWordText = (AutoCompleteTextView) findViewById(R.id.search_text);
		searchWordText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				Mcity.logv(TAG, "arg0=" + arg0 + ";arg1=" + arg1 + ";arg2="
						+ arg2 + ";arg3=" + arg3);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				Mcity.logv(TAG, "afterTextChanged-------arg0=" + arg0);
				// Each edit rebuilds the suggestion adapter from the full history rather than
				// narrowing the previous suggestions.
				getPreferences(arg0.toString());

			}
		});
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);
		progressLayout = findViewById(R.id.progressLayout);
		errorLayout = findViewById(R.id.errorLayout);

		userListView = (ListView) findViewById(R.id.user_list_view);
		userListView.setOnItemClickListener(this);
		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);

		errorRetry = (Button) findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			finish();
		}
		if (v == searchBtn) {// 搜索好友
			query = searchWordText.getText().toString().trim();
			if (!TextUtils.isEmpty(query)) {
				savePreferences(query);
			}
			// The keyboard is dismissed through the search field's window token before the task
			// starts.
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(searchWordText.getWindowToken(), 0);
			// The search runs even when the trimmed query is empty; only the history update is
			// skipped. It always asks for page "1".
			new SearchUserTask(SearchListUserActivity.this, action)
					.execute(query, "1");
		}
		if (v == errorRetry) {// 错误重试
			// Retry repeats the last query from page one; if no search has run yet, query is still
			// null.
			new SearchUserTask(SearchListUserActivity.this, action).execute(
					query, "1");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Rows whose adapter id is zero or less are ignored; otherwise the user is taken from the
		// entries list by position, so the adapter's rows must follow that list's order.
		if (arg3 > 0) {
			User user = (User) userListVo.getEntries().get(arg2);
			// 如果该user 拥有company信息，则查看company详情
			if (user.getCompany() != null) {
				Intent it = new Intent();
				it.setClass(this, CompanyDetailActivity.class);
				Bundle b = new Bundle();
				b.putString("companyId", String.valueOf(user.getCompany()
						.getId()));
				it.putExtras(b);
				startActivity(it);
			} else { // 否则查看他人
				// 如果是自己，查看自己信息
				if (user.getId() == getUserId()) {
					Intent it = new Intent();
					it.setClass(this, MyInfoActivity.class);
					startActivity(it);
				} else {// 查看他人信息
					Intent it = new Intent();
					// Other users' profiles are opened by an implicit intent action rather than a
					// class, carrying the id under userId.
					it.setAction("cn.jalmetia.mcity.view.ta.action");
					Bundle b = new Bundle();
					b.putInt("userId", user.getId());
					it.putExtras(b);
					startActivity(it);
				}
			}
		}

	}

	public void beforeDataInited() {
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	public void afterUserDataInited(Response result) {
		// Both the progress and error views are hidden before the result is examined; on success
		// the new result list replaces the adapter.
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
		if (result != null && result.getResult()) {
			initData((UserListVo) result.getResultList());
			userListView.setVisibility(View.VISIBLE);
		} else if (result != null) {
			// Only _1009 changes the screen; any other code, or no result, leaves the list as it was.
			Constants.ErrorCode code = Constants.errorCode(result.getErrorCode());
			switch (code) {
			case _1009:
				Toast.makeText(this, Constants.ERRORS.get(code),
						Toast.LENGTH_SHORT).show();
				userListView.setVisibility(View.GONE);
				break;
			}
		}
	}

	private void initData(UserListVo resultList) {
		userListVo = resultList;
		// A new parameter map is built for each result, carrying the action and the query held
		// when the result arrives.
		params = new HashMap<String, String>();
		params.put("action", action);
		params.put("nickName", query);
		UserListPager pager = new UserListPager(this, userListVo, params);
		userListView.setAdapter(pager);
	}

	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	private void getPreferences(final String word) {
		try {
			Mcity.logv(TAG, "userKey=" + userKey);
			// Example: with history "tom#tim#ann", typing "t" suggests tom and tim, while typing
			// "an" suggests only ann; an empty word matches every entry because contains("") is
			// true.
			String[] userKeys = userKey.split("#");
			List<String> suggestions = new ArrayList<String>();
			for (int i = 0; i < userKeys.length; i++) {
				if (userKeys[i].contains(word)) {
					suggestions.add(userKeys[i]);
				}
			}
			Mcity.logv(TAG, "suggestions=" + suggestions.size());
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.city_item, suggestions);
			searchWordText.setAdapter(adapter);
		} catch (Exception e) {
		}

	}

	private void savePreferences(final String word) {
		String[] userKeys = userKey.split("#");
		Mcity.logv(TAG, "savePreferences   before----userKey=" + userKey);
		boolean isEqual = false;
		for (int i = 0; i < userKeys.length; i++) {
			// An exact match already stored ends the method early, so the history gains no
			// duplicates; matching is case-sensitive.
			if (userKeys[i].equals(word)) {
				return;
			}
		}
		if (!isEqual) {
			((McityApplication) getApplication()).addSearchUserWord(word);
			userKey = ((McityApplication) getApplication()).getSearchUserWord();
		}
		Mcity.logv(TAG, "savePreferences   after----userKey=" + userKey);
	}

}
