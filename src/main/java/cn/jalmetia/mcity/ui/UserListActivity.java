/*
 * Shows a list of users for one of five list kinds, chosen by the launching intent's action, and
 * opens a detail screen for a tapped entry. onCreate reads the action and a user id, and
 * switchView then sets the title and starts a UserListTask with arguments that depend on the list
 * kind. The public beforeTask, afterTask and handleError methods switch between the progress
 * layout, the error layout and the list. A successful response is kept in userListvo and wrapped
 * in a UserListPager, and onItemClick later indexes into it. The retry button runs switchView
 * again.
 */
package cn.jalmetia.mcity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.model.xml.UserListVo;
import cn.jalmetia.mcity.tasks.UserListTask;
import cn.jalmetia.mcity.ui.adapters.pager.UserListPager;
import cn.jalmetia.mcity.widget.TitleButtonView;

import java.util.HashMap;

public class UserListActivity extends BetterMcityDefaultActivity implements AdapterView.OnItemClickListener{
    private TitleButtonView leftBtn;
    private TextView title;
    private int userId;
    private String action;
    private View progressLayout;
    private View errorLayout;
    private Button errorRetry;
    private ListView userListView;
    /**
     * Holds the last successful result. onItemClick reads its entries by list position, so it must
     * stay in step with the adapter built from it.
     */
    private UserListVo userListvo;
    HashMap<String, String> params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);        
        viewInit();
        // Defaults to 0 when the extra is absent. Only the other-user lists pass it to the task.
        userId = getIntent().getIntExtra("userId", 0);
        action = getIntent().getAction();
        
        // Must run after viewInit, because it writes to the title view. The intent must also carry
        // an action, since switchView calls equals on it.
        switchView();
    }

    public void viewInit() {
        title = (TextView) findViewById(R.id.base_title_tv);
        
        leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setImageResource(R.drawable.icon_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        userListView = (ListView) findViewById(R.id.user_list_view);
        userListView.setOnItemClickListener(this);
        
        progressLayout = findViewById(R.id.progressLayout);
        errorLayout = findViewById(R.id.errorLayout);
        
        errorRetry = (Button) findViewById(R.id.btn_retry);
        errorRetry.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView();
            }
        });
    }
    
    /**
     * The "my" lists start the task with page 1 only, the other-user lists with the user id and
     * page 1, and the recommended list with no arguments. An action that matches none of these
     * leaves the title unchanged and starts no task.
     */
    private void switchView() {
        if (action.equals(Constants.ACTION_MY_FANS_LIST)) {
            title.setText("粉丝");
            new UserListTask(this, action).execute(1);
        } else if (action.equals(Constants.ACTION_TA_FANS_LIST)) {
            title.setText("粉丝");
            new UserListTask(this, action).execute(userId, 1);
        } else if (action.equals(Constants.ACTION_MY_ATTENTION_LIST)) {
            title.setText("关注");
            new UserListTask(this, action).execute(1);
        } else if (action.equals(Constants.ACTION_TA_ATTENTION_LIST)) {
            title.setText("关注");
            new UserListTask(this, action).execute(userId, 1);
        } else if (action.equals(Constants.ACTION_RECOMMEND_USERS)) {
            title.setText("推荐");
            new UserListTask(this, action).execute();
        }
    }

    /**
     * Hides the error layout so that a retry from the error screen shows only the progress
     * indicator.
     */
    public void beforeTask() {
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }
    
    /**
     * On success the result list is cast to UserListVo and shown. For a failed response only error
     * code _1009 is handled: it shows a toast and hides the list, and other codes are ignored.
     * Both layouts end up hidden in every case, including a null response.
     */
    public void afterTask(Response response) {
        if (response != null && response.getResult()) {
            userListvo = (UserListVo) response.getResultList();
            
            initData();
        } else if (response != null) {
            Constants.ErrorCode code = Constants.errorCode(response.getErrorCode());
            switch (code) {
                case _1009:
                    Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
                    userListView.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
            
        }
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }
    
    private void initData() {
        // Builds a new map on each call, which carries the list kind and user id to the pager
        // along with the data.
        params = new HashMap<String, String>();
        params.put("action", action);
        params.put("userId", String.valueOf(userId));
        
        UserListPager pager = new UserListPager(this, userListvo, params);
        userListView.setAdapter(pager);
    }
    
    public void handleError() {
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with an id of 0 or less are ignored.
        if (id > 0) {
            User user = (User) userListvo.getEntries().get(position);
            // A company user opens the company page. Otherwise the entry is compared with the id
            // from getUserId: a match opens the own-profile screen, and any other user opens the
            // other-user screen by implicit action with the user id.
            if (user.getCompany() != null) {
                Intent intent = new Intent();
                intent.setClass(UserListActivity.this, CompanyDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("companyId", String.valueOf(user.getCompany().getId()));
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                if (user.getId() == getUserId()) {
                    Intent intent = new Intent();
                    intent.setClass(UserListActivity.this, MyInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("cn.jalmetia.mcity.view.ta.action");
                    Bundle bundle = new Bundle();
                    bundle.putInt("userId", user.getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    }
    
}
