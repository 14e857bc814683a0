/*
 * Embeds the coupon orders screen in this group's layout. viewInit starts the activity for the
 * orders-coupon action through the LocalActivityManager under the id "ordersCoupon". It then adds
 * that activity's decor view to fill list_content.
 */
package cn.jalmetia.mcity.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jalmetia.mcity.R;

public class MyOrderActivity extends ActivityGroup {
	private LinearLayout content;
	private Button orderButton;
	private Button ticketButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);

		this.viewInit();
	}

	public void viewInit() {
		this.content = (LinearLayout) findViewById(R.id.list_content);
		Intent orderIntent = new Intent("cn.jalmetia.mcity.view.orders.coupon.action");
		orderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 打开新的窗口时，若之前存在，则移除之前窗口，否则创建新的窗口。
		// Clearing first stops a second viewInit call from stacking two embedded views.
		content.removeAllViews();
		content.addView(getLocalActivityManager().startActivity(
				"ordersCoupon", orderIntent).getDecorView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
	}
}
