/*
 * Shows two lists of QR deals in a ViewSwitcher: an "around" list at child 0 that needs a known
 * location, and a "hot" list at child 1, each filled by its own QRListTask. The around task starts
 * in onCreate if a location is already known; otherwise it starts from update, once the
 * application's location observable reports one. The hot task starts on the first tap of its tab.
 * Tab taps, onResume and location updates check each task's status and the refresh flags, kept
 * here and on the application, to choose between progress, error view or list, or to rerun a task
 * with a fresh instance.
 */
package cn.jalmetia.mcity.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.model.xml.QrActionListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.QRListTask;
import cn.jalmetia.mcity.ui.adapters.pager.QRListPager;
import cn.jalmetia.mcity.utils.ActivityHelper;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.widget.TitleButtonView;

import java.util.Observable;
import java.util.Observer;

public class TabQrAction extends BetterMcityDefaultActivity implements
        OnItemClickListener, OnClickListener, Observer {

    private static final CharSequence TAG = TabQrAction.class.getSimpleName();

    private TitleButtonView rightBtn;
    private TextView title;
    /**
     * Each task instance is executed at most once, as AsyncTask allows. Reloads replace these
     * fields with new instances, and the tab and observer methods read their status to decide what
     * to show.
     */
    private QRListTask aroundListTask, hotListTask;
    private ListView aroundListView, hotListView;
    private Button aroundBtn, hotBtn;
    private ViewSwitcher switcher;
    private View progressLayout, errorLayout, locateProgressLayout;
    private QRListPager aroundListPager, hotListPager;
    /**
     * The last successful results. onItemClick indexes their entries by row position, so they must
     * match what the list adapters currently show.
     */
    private QrActionListVo aroundQrListVo, hotQrListVo;
    /**
     * Set by update when a location arrives after the around query has finished. The around list
     * is then reloaded on the next onResume or around-tab tap while child 0 is shown, and the flag
     * is cleared.
     */
    private boolean aroundRefresh;
    private ActivityHelper helper;
    /**
     * Kept from onCreate so that onDestroy unregisters from the same observable it subscribed to.
     */
    private Observable locationObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tab_qr);
        helper = ActivityHelper.createInstance(this);
        //启动之后开启查询，订阅
        locationObservable = getMcityApplication().addLocationObserver(this);
        viewInit();
        aroundListTask = new QRListTask(this, Constants.Task.QR_ACTION_LIST_AROUND);
        hotListTask = new QRListTask(this, Constants.Task.QR_ACTION_LIST_HOT);
        // The around list is shown first, with locateProgressLayout covering it until a location
        // is known.
        switcher.setDisplayedChild(0);
        // Without a location the around task stays PENDING here, and update starts it when the
        // first location arrives.
        if (getMcityApplication().getLastKnownLocation() != null) {
            locateProgressLayout.setVisibility(View.GONE);
            aroundListTask.execute(1);
        }
    }

    public void viewInit() {
        switcher = (ViewSwitcher) this.findViewById(R.id.switcher);
        locateProgressLayout = findViewById(R.id.locateProgressLayout);
        progressLayout = findViewById(R.id.progressLayout);
        errorLayout = findViewById(R.id.errorLayout);
        // Progress and error views start hidden. locateProgressLayout is left as the layout
        // declares it, to cover the wait for a location.
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        
        rightBtn = (TitleButtonView)findViewById(R.id.scanBtn);
        title = (TextView)findViewById(R.id.base_title_tv);
        rightBtn.setImageResource(R.drawable.icon_scan);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        title.setText("拍拍惠");
        
        aroundBtn = (Button) this.findViewById(R.id.topLeftBtn);
        aroundBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAround(v);
            }
        });

        hotBtn = (Button) this.findViewById(R.id.topRightBtn);
        hotBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHot(v);
            }
        });

        aroundListView = (ListView) findViewById(R.id.aroundQrList);
        hotListView = (ListView) findViewById(R.id.hotQrList);
        aroundListView.setOnItemClickListener(this);
        hotListView.setOnItemClickListener(this);
    }

    public void clickAround(View view) {
        // Nothing happens when the around tab is already showing.
        if (switcher.getDisplayedChild() != 0) {
            // While no location is known, the locating indicator is shown again over the around
            // tab.
            if (getMcityApplication().getLastKnownLocation() == null) {
                locateProgressLayout.setVisibility(View.VISIBLE);
            }
            hotBtn.setBackgroundResource(R.drawable.bg_top_right_unclick);
            aroundBtn.setBackgroundResource(R.drawable.bg_top_left_clicked);

            hotBtn.setTextColor(Color.WHITE);
            aroundBtn.setTextColor(Color.WHITE);
            
            Mcity.logd(TAG, aroundListTask.getStatus().toString());
            // PENDING means no location has arrived yet, so update will start the task. RUNNING
            // shows the progress view. FINISHED shows either the error view or the list.
            switch (aroundListTask.getStatus()) {
                case PENDING:
                    break;
                case RUNNING:
                    beforeAroundListTask();
                    break;
                case FINISHED:
                    if (aroundListTask.failed()) {
                        handleAroundListError();
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        this.aroundListView.setVisibility(View.VISIBLE);
                    }
                    switcher.setDisplayedChild(0);

                    // Either the local flag set by update or the application-wide flag forces a
                    // fresh query. Both are cleared afterwards so the reload happens once.
                    if (aroundRefresh
                            || getMcityApplication()
                                    .isAroundQrRefresh()) {
                        reloadAroundList();
                        aroundRefresh = false;
                        getMcityApplication().setAroundQrRefresh(false);
                    }

                    break;
            }
        }
    }

    public void clickHot(View view) {
        if (switcher.getDisplayedChild() != 1) {
            // The hot list needs no location, so the locating indicator is hidden.
            locateProgressLayout.setVisibility(View.GONE);

            aroundBtn.setBackgroundResource(R.drawable.bg_top_left_unclick);
            hotBtn.setBackgroundResource(R.drawable.bg_top_right_clicked);

            aroundBtn.setTextColor(Color.WHITE);
            hotBtn.setTextColor(Color.WHITE);
            
            Mcity.logd(TAG, hotListTask.getStatus().toString());
            // Unlike the around tab, a PENDING hot task is started here, so the hot list loads on
            // its first visit.
            switch (hotListTask.getStatus()) {
                case PENDING:
                    hotListTask.execute(1);
                    break;
                case RUNNING:
                    beforeHotListTask();
                    break;
                case FINISHED:
                    if (hotListTask.failed()) {
                        handleHotListError();
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.GONE);
                        hotListView.setVisibility(View.VISIBLE);
                    }
                    switcher.setDisplayedChild(1);

                    // The application's hot-refresh flag asks for a new query; it is cleared once
                    // the reload starts.
                    if (getMcityApplication().isHotQrRefresh()) {
                        reloadHotList();
                        getMcityApplication().setHotQrRefresh(false);
                    }
                    break;
            }
        }
    }

    /**
     * One progress view and one error view serve both tabs, so both lists are hidden while either
     * loads.
     */
    public void beforeAroundListTask() {
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        aroundListView.setVisibility(View.GONE);
        hotListView.setVisibility(View.GONE);
    }

    public void beforeHotListTask() {
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        hotListView.setVisibility(View.GONE);
        aroundListView.setVisibility(View.GONE);
    }

    public void afterAroundListTask(Response result) {
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        // On success the list gets a new QRListPager over the returned list, and child 0 is shown.
        // A failed response acts only on error code _1009, toasting its text from Constants.ERRORS
        // and hiding the list. A null result just leaves progress and error hidden.
        if (result != null && result.getResult()) {
            aroundQrListVo = (QrActionListVo) result.getResultList();
            aroundListPager = new QRListPager(this, aroundQrListVo,
                    Constants.Adapter.QR_ACTION_LIST_AROUND);
            aroundListView.setAdapter(aroundListPager);
            aroundListView.setVisibility(View.VISIBLE);
            switcher.setDisplayedChild(0);
        } else if (result != null) {
            Constants.ErrorCode errorCode = Constants.errorCode(result.getErrorCode());
            switch (errorCode) {
                case _1009:
                    Toast.makeText(this, Constants.ERRORS.get(errorCode),
                            Toast.LENGTH_SHORT).show();
                    aroundListView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public void afterHotListTask(Response result) {
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        if (result != null && result.getResult()) {
            // Same handling as afterAroundListTask, for the hot list and child 1.
            hotQrListVo = (QrActionListVo) result.getResultList();
            hotListPager = new QRListPager(this, hotQrListVo,
                    Constants.Adapter.QR_ACTION_LIST_HOT);
            hotListView.setAdapter(hotListPager);
            hotListView.setVisibility(View.VISIBLE);
            switcher.setDisplayedChild(1);
        } else if (result != null) {
            Constants.ErrorCode errorCode = Constants.errorCode(result.getErrorCode());
            switch (errorCode) {
                case _1009:
                    Toast.makeText(this, Constants.ERRORS.get(errorCode),
                            Toast.LENGTH_SHORT).show();
                    hotListView.setVisibility(View.GONE);
                    break;
            }
        }
    }
    
    /**
     * Shows the error view in place of progress; neither list's visibility changes here.
     */
    public void handleAroundListError(){
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }
    
    public void handleHotListError(){
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSuccess = true;
        Mcity.logd("MainTabActivity", "4");
        // A first back press (repeat count 0) goes to the parent activity hosting this tab, which
        // decides what back does. Other keys and repeats use the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            Mcity.logd("MainTabActivity", "message按退出了！！！！！！！！！！！！！！！！！");
            isSuccess = this.getParent().onKeyDown(keyCode, event);
        } else {
            isSuccess = super.onKeyDown(keyCode, event);
        }
        return isSuccess;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        // Rows with id 0 or less are ignored. The row id is cast to int and sent as tId. qrId and
        // distance are read from the entry at the same position in the stored result: tapping
        // position 2 reads getEntries().get(2).
        if (parent == aroundListView) {
            if (id > 0) {
                intent.setClass(TabQrAction.this,
                        QRActionDetailActivity.class);
                bundle.putInt("tId", (int) id);
                bundle.putInt("qrId", ((QrAction) aroundQrListVo.getEntries()
                        .get(position)).getQrid());
                bundle.putInt("distance", ((QrAction) aroundQrListVo.getEntries()
                        .get(position)).getCompany().getDistance());
              
                intent.putExtras(bundle);
                startActivity(intent);
              
            }
        }
        if (parent == hotListView) {
            if (id > 0) {
                intent.setClass(TabQrAction.this,
                        QRActionDetailActivity.class);
                bundle.putInt("tId", (int) id);
                bundle.putInt("qrId", ((QrAction) hotQrListVo.getEntries()
                        .get(position)).getQrid());
                bundle.putInt("distance", ((QrAction) hotQrListVo.getEntries()
                        .get(position)).getCompany().getDistance());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

	@Override
	public void onClick(View v) {
		// The scan icon in the title bar goes through helper.goScanOrLogin.
		if(v == rightBtn){
			helper.goScanOrLogin();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// When a login or sign-up started from the scan button succeeds, scanning opens straight
		// away; other results are ignored.
		if ((requestCode == Constants.REQUEST_CODE_FOR_LOGIN_FROM_SCAN) && (resultCode == Constants.RESPONSE_CODE_FOR_LOGIN_SUCCESS || resultCode == Constants.RESPONSE_CODE_FOR_SIGNUP_SUCCESS)) {
			helper.goScan();
		}
	}

    @Override
    public void update(Observable observable, Object data) {
        // A location update after the around query finished only marks the list stale, and the
        // reload waits for onResume or a tab tap. A task that never started is started now. A
        // running task is left alone.
        if (aroundListTask.getStatus() == AsyncTask.Status.FINISHED) {
            aroundRefresh = true;
        }
        if (aroundListTask.getStatus() == AsyncTask.Status.PENDING) {
            locateProgressLayout.setVisibility(View.GONE);
            aroundListTask.execute(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the list currently shown is reloaded, and only when its flag is set. Flags for the
        // hidden tab stay set until that tab is tapped.
        if (switcher.getDisplayedChild() == 0
                && (aroundRefresh || getMcityApplication()
                        .isAroundQrRefresh())) {
            reloadAroundList();
            aroundRefresh = false;
            getMcityApplication().setAroundQrRefresh(false);
        }
        if (switcher.getDisplayedChild() == 1 && (getMcityApplication().isHotQrRefresh())) {
            reloadHotList();
            getMcityApplication().setHotQrRefresh(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The application outlives this screen, so it stops telling it of locations.
        locationObservable.deleteObserver(this);
    }

    /**
     * An AsyncTask can't be executed twice, so a reload clears the old adapter's data and runs a
     * new task. The new task replaces the field whose status the other methods check.
     */
    private void reloadAroundList() {
        if (aroundListPager != null)
            aroundListPager.clearData();
        aroundListTask = new QRListTask(TabQrAction.this,
                Constants.Task.QR_ACTION_LIST_AROUND);
        aroundListTask.execute(1);
    }

    private void reloadHotList() {
        if (hotListPager != null)
            hotListPager.clearData();
        hotListTask = new QRListTask(TabQrAction.this, Constants.Task.QR_ACTION_LIST_HOT);
        hotListTask.execute(1);
    }

}
