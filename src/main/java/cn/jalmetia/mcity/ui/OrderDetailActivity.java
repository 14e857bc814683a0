/*
 * Shows the details of one order, reached in two ways chosen by the intent action. After a
 * purchase, the Order arrives serialized in the "order" extra and is shown at once. From the order
 * list, only the "orderId" extra arrives, and an OrderDetailTask fetches the order while
 * beforeOrderDetailTask, afterOrderDetailTask and handleError toggle the progress and error views.
 * initData copies the order into the views, and the address and phone rows open a map screen or
 * the dialer. The retry button reruns the same branch that init took.
 */
package cn.jalmetia.mcity.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.Order;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.OrderDetailTask;
import cn.jalmetia.mcity.utils.TimeUtil;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.github.droidfu.widgets.WebImageView;

public class OrderDetailActivity extends BetterMcityDefaultActivity implements View.OnClickListener {
	private FrameLayout progressLayout;
	/**
	 * Taken from the "orderId" extra and set only on the list path; it is 0 when the extra is
	 * absent, and 0 is still sent to the task.
	 */
	int orderId;
	private LinearLayout errorLayout;
	private Button errorRetry;
	private WebImageView productImage;
	private TextView productName;
	private TextView productBuyTime;
	private TextView productBuyNum;
	private TextView productDuration;
	private TextView productOrderId;
	private TextView productTicketId;
	private TextView productTicketPass;
	private TextView orderState;
	private TextView title;
	private TextView companyAddress;
	private TextView companyTell;
	private View companyAddressView;
	private View companyTellView;
	private TitleButtonView leftBtn;
	/**
	 * Intent action; init and the retry handler call equals on it, so the launching intent must
	 * carry one.
	 */
	private String action;

	/**
	 * Null until the purchase extra is read or a fetch succeeds; the address and phone handlers
	 * check it before use.
	 */
	private Order order;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		action = this.getIntent().getAction();
		init();

	}

	public void init() {
		progressLayout =  (FrameLayout) this.findViewById(R.id.progressLayout);
		errorLayout =  (LinearLayout) this.findViewById(R.id.errorLayout);
		productImage = (WebImageView) this.findViewById(R.id.prodPic);
		productName = (TextView) this.findViewById(R.id.product_name);
		productBuyTime = (TextView) this.findViewById(R.id.product_buy_time);
		productBuyNum = (TextView) this.findViewById(R.id.product_buy_num);
		productDuration = (TextView) this.findViewById(R.id.product_duration);
		productOrderId = (TextView) this.findViewById(R.id.product_order_id);
		productTicketId = (TextView) this.findViewById(R.id.mcity_ticket_id);
		productTicketPass = (TextView) this.findViewById(R.id.mcity_ticket_pass);
		orderState = (TextView) this.findViewById(R.id.product_payment_state);
		companyTell = (TextView) this.findViewById(R.id.company_tell);
		companyAddress = (TextView) this.findViewById(R.id.company_address);
		companyTellView = findViewById(R.id.tell_layout);
		companyAddressView = findViewById(R.id.map_layout);
		companyTellView.setOnClickListener(this);
		companyAddressView.setOnClickListener(this);
		title = (TextView) findViewById(R.id.base_title_tv);
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		
		
		errorRetry = (Button) this.findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);
		
		// The purchase path makes no network call, so the error and progress views are hidden as
		// soon as the fields are filled.
		if(action.equals(Constants.ACTION_ORDER_DETAIL_FROM_BUY)){
			title.setText("购买成功");
			order = (Order) getIntent().getSerializableExtra("order");
			initData();
			errorLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
		}
		if(action.equals(Constants.ACTION_ORDER_DETAIL_FROM_LIST)){
			title.setText("订单详情");
			orderId = getIntent().getIntExtra("orderId", 0);
			new OrderDetailTask(this).execute(orderId);
		}
	}

	/**
	 * A null response shows the error layout with its retry button. Otherwise both layouts are
	 * hidden whatever the outcome. Only error code _1009 shows a toast. On failure the views are
	 * left unfilled.
	 */
	public void afterOrderDetailTask(Response response) {
		if(response ==null) {
			handleError();
			return;
		}
		if(!response.getResult()) {
			 Constants.ErrorCode code=Constants.errorCode(response.getErrorCode());  
			switch(code){
			case _1009:
				Toast.makeText(OrderDetailActivity.this,Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
			break;
			}
		} else {
			// The response's single entry is stored in the field first, because initData reads the
			// order from there.
			order = (Order) response.getResultEntry();
			initData();
		}
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * Requires a non-null order whose product has at least one company, because the address and
	 * phone both come from get(0). The image is loaded only for a non-empty thumbnail URL. Each
	 * text is a string-resource label followed by its value, and the two times are formatted by
	 * TimeUtil.dateFormat.
	 */
	public void initData() {
		if (!TextUtils.isEmpty(order.getProduct().getThumbPic())) {
			productImage.setImageUrl(order.getProduct().getThumbPic());
			productImage.loadImage();
		}
		productName.setText(order.getProduct().getName());
		productOrderId.setText(getString(R.string.input_order_id) + order.getId());
		productBuyTime.setText(getString(R.string.input_buy_time) + TimeUtil.dateFormat(order.getStranstime()));
		productBuyNum.setText(getString(R.string.input_buy_num) + order.getPcount());
		productDuration.setText(getString(R.string.input_duration) + TimeUtil.dateFormat(order.getProduct().getEndTime()));
		orderState.setText(getString(R.string.input_order_state) + order.getArticleStateName());
		// Ticket number and password are shown only for order states 2 to 5
		View ticketView = findViewById(R.id.tick_view);
		// For example, state 3 fills in the ticket number and password, while state 1 or 6 hides
		// the whole ticket view instead.
		if (order.getState() > 1 && order.getState() < 6) {
			productTicketId.setText(getString(R.string.input_ticket_id) + order.getTicketnum());
			productTicketPass.setText(getString(R.string.input_ticket_pass) + order.getTicketpassword());
		} else {
			ticketView.setVisibility(View.GONE);
		}
		companyAddress.setText(order.getProduct().getCompanies().get(0).getAddress());
		companyTell.setText(order.getProduct().getCompanies().get(0).getTel());
	}

	@Override
	public void onClick(View v) {
		// Taps on the address or phone rows do nothing until an order is loaded. The map screen
		// receives the full company list under "companyList".
		if (v == companyAddressView && order != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("companyList", order.getProduct()
					.getCompanies());
			intent.putExtras(bundle);
			intent.setClass(OrderDetailActivity.this, MapInfoActivity.class);
			startActivity(intent);
		}
		if (v == companyTellView && order != null) {
			// ACTION_DIAL opens the dialer with the first company's number filled in but does not
			// place the call.
			Uri uri = Uri.parse("tel:" + order.getProduct().getCompanies().get(0).getTel());
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		}
		if (v == leftBtn) {
			finish();
		}
		// The purchase path re-reads the intent extra, while the list path starts a new fetch with
		// the same id.
		if (v == errorRetry) {
			if(action.equals(Constants.ACTION_ORDER_DETAIL_FROM_BUY)){
				title.setText("购买成功");
				order = (Order) getIntent().getSerializableExtra("order");
				initData();
				errorLayout.setVisibility(View.GONE);
				progressLayout.setVisibility(View.GONE);
			}
			if(action.equals(Constants.ACTION_ORDER_DETAIL_FROM_LIST)){
				title.setText("订单详情");
				orderId = getIntent().getIntExtra("orderId", 0);
				new OrderDetailTask(this).execute(orderId);
			}
		}
	}

	/**
	 * Shows the retry view and hides progress; views already filled by initData keep their
	 * contents.
	 */
	public void handleError() {
		errorLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
	}

	public void beforeOrderDetailTask() {
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}
}
