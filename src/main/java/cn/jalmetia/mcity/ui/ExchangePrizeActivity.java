/*
 * Shows one order's coupon and lets the user redeem it. The order id comes from the launching
 * intent and is sent to OrderDetailTask. A successful detail response stores the Order in the
 * shared order field, and initData then fills the photo, text and used-state views from it. The
 * use button asks for confirmation before it starts ExchangePrizeTask. The public before/after
 * methods and handleError take each outcome and toggle the progress layout, error layout, state
 * image and use button.
 */
package cn.jalmetia.mcity.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.Order;
import cn.jalmetia.mcity.model.Product;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.ExchangePrizeTask;
import cn.jalmetia.mcity.tasks.OrderDetailTask;
import cn.jalmetia.mcity.utils.TimeUtil;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.github.droidfu.widgets.WebImageView;

public class ExchangePrizeActivity extends BetterMcityDefaultActivity implements
		View.OnClickListener, View.OnCreateContextMenuListener {

	private static final String TAG = "ExchangePrizeActivity";

	/**
	 * Created in beforeExchangePrizeInited and dismissed in afterExchangePrizeInited, so the
	 * dismissing call needs the creating one to have run first.
	 */
	private ProgressDialog exchangeDialog;

	private TitleButtonView leftBtn;
	private TextView title;
	private View progressLayout;
	private View errorLayout;

	private Button errorRetry;

	/**
	 * Stays null until a successful detail response; the retry branch in onClick uses null to
	 * choose which request to repeat.
	 */
	private Order order;

	private WebImageView productPhoto;

	private TextView ticketContent;
	private TextView useCompany;
	private TextView effectiveTime;
	private ImageView orderStateImg;
	private Button useNowBtn;

	private int orderId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_prize);
		init();
		// Falls back to 0 when the extra is absent; this same id is sent by both the detail load
		// and the use-button exchange.
		orderId = getIntent().getIntExtra("orderId", 0);
		new OrderDetailTask(this).execute(orderId);
	}

	public void init() {
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("摇摇乐电子券");
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);
		progressLayout = findViewById(R.id.progressLayout);
		errorLayout = findViewById(R.id.errorLayout);
		errorRetry = (Button) findViewById(R.id.btn_retry);
		errorRetry.setOnClickListener(this);

		productPhoto = (WebImageView) findViewById(R.id.product_photo);

		ticketContent = (TextView) findViewById(R.id.ticket_content);
		useCompany = (TextView) findViewById(R.id.use_company);
		effectiveTime = (TextView) findViewById(R.id.effective_time);
		orderStateImg = (ImageView) findViewById(R.id.order_state);
		useNowBtn = (Button) findViewById(R.id.use_btn);
		useNowBtn.setOnClickListener(this);

	}

	public void beforeOrderDetailTask() {
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * On success the result entry is cast to Order and shown. On failure only error code _1009
	 * raises a toast. Other codes, and a null response, leave the detail views unfilled.
	 */
	public void afterOrderDetailTask(Response response) {
		if (response != null && response.getResult()) {
			order = (Order) response.getResultEntry();
			initData();
		} else if (response != null) {
			Constants.ErrorCode code = Constants.errorCode(response
					.getErrorCode());
			switch (code) {
			case _1009:
				Toast.makeText(this, Constants.ERRORS.get(code),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
		// Both layouts are hidden whatever the outcome, so a failed load shows neither spinner nor
		// error view unless handleError is called.
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * Needs order and its product to be non-null; the photo is fetched only when the big-picture
	 * URL is non-empty.
	 */
	private void initData() {
		Product coupon = order.getProduct();
		if (!TextUtils.isEmpty(coupon.getBigPic())) {
			productPhoto.setImageUrl(coupon.getBigPic());
			productPhoto.loadImage();
		}
		// state 4: the coupon has already been used
		if (order.getState() == 4) {
			orderStateImg.setImageResource(R.drawable.ticket_used);
			orderStateImg.setVisibility(View.VISIBLE);
			useNowBtn.setVisibility(View.GONE);
		} else {
			orderStateImg.setVisibility(View.GONE);
		}

		ticketContent.setText(coupon.getName());
		useCompany.setText(coupon.getTitle());
		// The product end time goes through TimeUtil.dateFormat and is shown after the expiry
		// label.
		effectiveTime.setText("有限期至:" + TimeUtil.dateFormat(coupon.getEndTime()));
	}

	public void beforeExchangePrizeInited() {
		exchangeDialog = new ProgressDialog(this);
		exchangeDialog.setTitle(null);
		exchangeDialog.setMessage("兑换中...");
		exchangeDialog.show();
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * A null response switches to the error layout through handleError. Success hides the use
	 * button and shows the used image, the same views initData sets for state 4. Other failures
	 * toast only for code _1009.
	 */
	public void afterExchangePrizeInited(Response response) {
		exchangeDialog.dismiss();
		errorLayout.setVisibility(View.GONE);
		if (response == null) {
			handleError();
		} else if (response.getResult()) {
			orderStateImg.setImageResource(R.drawable.ticket_used);
			orderStateImg.setVisibility(View.VISIBLE);
			useNowBtn.setVisibility(View.GONE);
			Toast.makeText(this, "该优惠券已经使用完成", Toast.LENGTH_SHORT).show();
		} else {
			Constants.ErrorCode code = Constants.errorCode(response
					.getErrorCode());
			switch (code) {
			case _1009:
				Toast.makeText(this, Constants.ERRORS.get(code),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * The error layout's retry button is handled in onClick, which repeats whichever request
	 * applies.
	 */
	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			finish();
		}
		// The exchange runs only after the user confirms; the negative button just cancels the
		// dialog.
		if (v == useNowBtn) {
			new AlertDialog.Builder(ExchangePrizeActivity.this).setIcon(R.drawable.icon)
			.setTitle("友情提示").setMessage("您确认现在立即使用代金券吗?")
			.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
			// Sends the intent's orderId, so this path does not read the order field and works
			// even while it is null.
			new ExchangePrizeTask(ExchangePrizeActivity.this).execute(String
					.valueOf(orderId));
			
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			

		}

		// Retry repeats the detail load while no order has loaded, else the exchange.
		if (v == errorRetry && order == null) {
			new OrderDetailTask(this).execute(orderId);
		} else if (v == errorRetry) {
			// Here the id comes from the loaded order, which the order == null check above
			// guarantees is set.
			new ExchangePrizeTask(this)
					.execute(String.valueOf(order.getId()));
		}
	}

}
