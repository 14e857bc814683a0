/*
 * Shows a list of orders whose filter is picked by the launching intent's action: the coupon
 * action asks for state "1" and the all-orders action for state "0". onCreate builds the params
 * map and starts an OrderListTask. beforeOrderListTask, afterOrderListTask and handleError switch
 * between the progress, error and list views. The loaded data and the same params map go to an
 * OrderListPager adapter. Tapping a row with a positive id opens the order detail screen.
 */
package cn.jalmetia.mcity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.xml.OrderListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.OrderListTask;
import cn.jalmetia.mcity.ui.adapters.pager.OrderListPager;

import java.util.HashMap;

public class OrderListActivity extends BetterMcityDefaultActivity implements AdapterView.OnItemClickListener {


    private TextView title;
    private ListView orderListView;
    private View progressLayout, errorLayout,baseTitleBar;
    private OrderListVo orderListVo;
    private String action;
    private HashMap<String, String> params;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        viewInit();
        // Built before any task starts so the action and state are in place when initData hands
        // the map to the pager.
        params = new HashMap<String, String>();
        action = getIntent().getAction();
        params.put("action", action);
        // If the action matches neither constant, no task is started and the views keep their
        // layout defaults.
        if (action.equals(Constants.ACTION_ORDERS_COUPON)) {
            params.put("state", "1");
            // The first execute argument matches the state just put into params.
            new OrderListTask(this, action).execute(1, 1);

        }

        if (action.equals(Constants.ACTION_ORDERS_ALL)) {
            params.put("state", "0");
            new OrderListTask(this, action).execute(0, 1);
        }


    }

    public void viewInit() {
        baseTitleBar=findViewById(R.id.baseTitleBar);
        title = (TextView) findViewById(R.id.base_title_tv);
        title.setText("我的任务");
        orderListView = (ListView) findViewById(R.id.common_list_view);
        orderListView.setDividerHeight(0);
        progressLayout = findViewById(R.id.progressLayout);
        errorLayout = findViewById(R.id.errorLayout);


    }


    public void handleError() {
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public void beforeOrderListTask() {
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    public void afterOrderListTask(Response result) {
        // A null result skips both branches and still falls through to hide the progress and error
        // views.
        if (result != null && result.getResult()) {
            initData((OrderListVo) result.getResultList());
            orderListView.setVisibility(View.VISIBLE);
        } else if (result != null) {

            Constants.ErrorCode errorCode = Constants.errorCode(result.getErrorCode());

            // Only error code 1009 gets a toast and hides the list. Any other code leaves the list
            // as it was.
            switch (errorCode) {

                case _1009:
                    Toast.makeText(this, Constants.ERRORS.get(errorCode), Toast.LENGTH_SHORT).show();
                    orderListView.setVisibility(View.GONE);
                    break;
                default:
                    break;

            }


        }
        // Runs for every result, so after a reply the error layout stays hidden even when the call
        // failed.
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void initData(OrderListVo resultList) {
        this.orderListVo = resultList;
        OrderListPager pager = new OrderListPager(OrderListActivity.this, orderListVo, params);
        orderListView.setAdapter(pager);
        // The click listener is attached only once data has arrived, so rows cannot open details
        // before then.
        orderListView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is the order's id; the loading row has none.
        if (id > 0) {
            Intent intent = new Intent(Constants.ACTION_ORDER_DETAIL_FROM_LIST);
            intent.putExtra("orderId", (int) id);
            startActivity(intent);
        }
    }
}
