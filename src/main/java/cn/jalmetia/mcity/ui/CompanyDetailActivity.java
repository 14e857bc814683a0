/*
 * Shows one merchant's details, loaded in the background by CompanyDetailTask for the id passed in
 * the launching intent, and lets the user follow or unfollow the merchant. The task reports back
 * through beforeCompanyDetailTask, afterCompanyDetailTask or handleError, which switch between the
 * progress, error and content views. A successful load stores the Company, which initData copies
 * into the views; onClick then reads that same object to build the intents for fans, map, dialing,
 * products and discounts. Following runs AttentionTask, and afterAttentionTask updates the stored
 * Company so later taps see the new follow flag and fan count.
 */
package cn.jalmetia.mcity.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.Company;
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.AttentionTask;
import cn.jalmetia.mcity.tasks.CompanyDetailTask;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

/**
 * 
 * 类说明：商家详情
 */
public class CompanyDetailActivity extends BetterMcityDefaultActivity implements View.OnClickListener {

	private TextView title;
	private TitleButtonView leftBtn;
	private View progressLayout;
	private View errorLayout;
	private WebImageView companyPhoto;
	private TextView companyName;
	private TextView companyAddress;
	private TextView companyTell;
	private TextView companyTask;
	private TextView companyDiscount;
	private TextView companyDetail;
	private Button fansNumButton; // 粉丝按钮
	private Button attentionNumButton; // 关注按钮
	private Button attentionBtn; // 关注按钮
	private Button discountBtn; // 优惠按钮

	private View companyAddressView; // 地址区域

	private View companyTellView; // 电话区域

	private ListView actionListView;
	private Button mapBtn; // 查看地图按钮
	private Button phoneBtn; // 拨打电话按钮
	private Button productBtn; // 产品按钮
	private TextView companyInfo; // 登录后可添加关注
	private Button errorRetry;

	/**
	 * Null until a load succeeds; onClick relies on this to ignore taps on content buttons before
	 * that.
	 */
	private Company company;
	/**
	 * Kept so the retry button can reload the same merchant without the intent.
	 */
	private String companyId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init needs the inflated layout, and must run before the task starts so the task's
		// callbacks find the progress and error views already bound.
		setContentView(R.layout.company_detail);
		init();
		companyId = getIntent().getStringExtra("companyId");
		new CompanyDetailTask(this).execute(companyId);
	}

	/**
	 * Binds the views, sets up the title bar and bottom-bar icons, and registers this activity as
	 * the click listener.
	 */
	public void init() {
		title = (TextView) findViewById(R.id.base_title_tv);
		title.setText("商家详情");
		leftBtn = (TitleButtonView) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.icon_back);
		leftBtn.setOnClickListener(this);

		progressLayout = findViewById(R.id.progressLayout);
		errorLayout = findViewById(R.id.errorLayout);

		companyPhoto = (WebImageView) findViewById(R.id.company_photo);
		companyName = (TextView) findViewById(R.id.company_name);
		companyAddress = (TextView) findViewById(R.id.company_address);
		companyTell = (TextView) findViewById(R.id.company_tell);
		companyTask = (TextView) findViewById(R.id.task_text_id);
		companyDiscount = (TextView) findViewById(R.id.discount_text_id);
		companyDetail = (TextView) findViewById(R.id.detail_text_id);
		fansNumButton = (Button) findViewById(R.id.fans_button);
		attentionNumButton = (Button) findViewById(R.id.attention_button);
		actionListView = (ListView) findViewById(R.id.company_action_list_id);
		mapBtn = (Button) findViewById(R.id.bottomBtn1);
		phoneBtn = (Button) findViewById(R.id.bottomBtn2);
		productBtn = (Button) findViewById(R.id.bottomBtn3);
		discountBtn = (Button) findViewById(R.id.bottomBtn4);

		productBtn.setText(R.string.product);
		Drawable productIcon = getResources().getDrawable(R.drawable.ic_deal_tab_product);
		// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
		// would have zero size; the minimum width and height give its natural size.
		productIcon.setBounds(0, 0, productIcon.getMinimumWidth(), productIcon.getMinimumHeight());
		productBtn.setCompoundDrawables(productIcon, null, null, null);

		discountBtn.setText(R.string.discount);
		Drawable discountIcon = getResources().getDrawable(R.drawable.ic_deal_tab_discount);
		discountIcon.setBounds(0, 0, discountIcon.getMinimumWidth(), discountIcon.getMinimumHeight());
		discountBtn.setCompoundDrawables(discountIcon, null, null, null);
		attentionBtn = (Button) findViewById(R.id.attentionBtn);
		companyInfo = (TextView) findViewById(R.id.company_info);
		errorRetry = (Button) findViewById(R.id.btn_retry);
		companyAddressView = findViewById(R.id.map_layout);
		companyTellView = findViewById(R.id.tell_layout);
		// The login state is read once here; a user who logs in later sees the follow button only
		// after the screen is recreated. Logged-out users get no listener on the hidden button.
		if (isLogin()) {
			companyInfo.setVisibility(View.GONE);
			attentionBtn.setVisibility(View.VISIBLE);
			attentionBtn.setOnClickListener(this);
		} else {
			attentionBtn.setVisibility(View.GONE);
			companyInfo.setVisibility(View.VISIBLE);
		}

		fansNumButton.setOnClickListener(this);
		attentionNumButton.setOnClickListener(this);
		companyAddressView.setOnClickListener(this);
		companyTellView.setOnClickListener(this);
		mapBtn.setOnClickListener(this);
		phoneBtn.setOnClickListener(this);
		productBtn.setOnClickListener(this);
		discountBtn.setOnClickListener(this);
		errorRetry.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == leftBtn) {
			// finish does not return, but leftBtn matches none of the checks below, so nothing
			// else runs for it.
			this.finish();
		}
		// Until the details have loaded (or after the load failed) only back and retry act.
		if (company == null && v != errorRetry) {
			return;
		}
		// Disabled until afterAttentionTask runs, so a second tap cannot start an overlapping
		// request. The label changes at once; the toast, the follow flag and the fan count follow
		// the server's answer, and a failure puts the label back.
		if (v == attentionBtn) {
			attentionBtn.setClickable(false);
			if (company.isFlag()) {
				// The current flag picks the action: a followed merchant gets action 0 (unfollow),
				// otherwise action 1 (follow). The merchant's user id, not the company id, is what
				// is sent.
				new AttentionTask(this, 0).execute(company.getUserId());
				attentionBtn.setText("关注商家");
			} else {
				new AttentionTask(this, 1).execute(company.getUserId());
				attentionBtn.setText("取消关注");
			}
		}

		if (v == fansNumButton) {
			if (company.getFansCount() > 0) {
				// The fans list is opened by action string with the merchant's user id; with zero
				// fans only a toast is shown.
				Intent myIntent = new Intent("cn.jalmetia.mcity.view.fans.list.ta.action");
				Bundle bundle = new Bundle();
				bundle.putInt("userId", company.getUserId());
				myIntent.putExtras(bundle);
				startActivity(myIntent);
			} else {
				Toast.makeText(this, "该商家暂无粉丝", Toast.LENGTH_SHORT).show();
			}

		}
		if (v == attentionNumButton) {
			if (company.getAttentionCount() > 0) {
				Intent myIntent = new Intent("cn.jalmetia.mcity.view.attention.list.ta.action");
				Bundle bundle = new Bundle();
				bundle.putInt("userId", company.getUserId());
				myIntent.putExtras(bundle);
				startActivity(myIntent);
			} else {
				Toast.makeText(this, "该商家尚未关注其他人", Toast.LENGTH_SHORT).show();
			}
		}

		if (v == companyAddressView || v == mapBtn) {
			Intent myIntent = new Intent();
			Bundle bundle = new Bundle();
			// The map screen takes a list under "companyList", so the single merchant is wrapped
			// in a one-element list.
			ArrayList<Company> companyList = new ArrayList<Company>();
			companyList.add(company);
			bundle.putSerializable("companyList", companyList);
			myIntent.putExtras(bundle);
			myIntent.setClass(this, MapInfoActivity.class);
			startActivity(myIntent);
		}
		if (v == companyTellView || v == phoneBtn) {
			// Only the part before the first "/" is dialed: a tel of "0571-1234/0571-5678" becomes
			// "tel:0571-1234". ACTION_DIAL opens the dialer without placing the call.
			String[] telStr = company.getTel().split("/");
			final Uri uri = Uri.parse("tel:" + telStr[0]);
			final Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		}
		if (v == productBtn) {
			if (company.getProductCount() == 0) {
				Toast.makeText(this, "该商家暂无团购信息", Toast.LENGTH_SHORT).show();
			} else {
				Intent myIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("companyId", company.getId());
				myIntent.putExtras(bundle);
				// Unlike the discount intent, the product list intent also carries
				// FLAG_ACTIVITY_BROUGHT_TO_FRONT.
				myIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				myIntent.setAction("cn.jalmetia.mcity.view.company.product.list.action");
				startActivity(myIntent);
			}
		}
		if (v == discountBtn) {
			if (company.getDiscountCount() == 0) {
				Toast.makeText(this, "该商家暂无优惠信息", Toast.LENGTH_SHORT).show();
			} else {
				Intent myIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("companyId", company.getId());
				myIntent.putExtras(bundle);
				myIntent.setAction("cn.jalmetia.mcity.view.company.discount.list.action");
				startActivity(myIntent);
			}
		}
		if (v == errorRetry) {
			// Reuses the stored companyId; beforeCompanyDetailTask is what hides the error view
			// again.
			new CompanyDetailTask(this).execute(companyId);
		}
	}

	/**
	 * Shows the spinner and clears any earlier error so a retry starts from a clean state.
	 */
	public void beforeCompanyDetailTask() {
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	/**
	 * Both overlays are hidden first, so with a null response the screen is simply left without
	 * content or message.
	 */
	public void afterCompanyDetailTask(Response response) {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		if (null != response && response.getResult()) {
			// The result entry is cast to Company here; initData assumes it is non-null.
			this.company = (Company) response.getResultEntry();
			initData();
		} else if (null != response) {
			// Only _1009 shows a message; other failures, and codes that match no constant, leave
			// the screen blank.
			Constants.ErrorCode errorCode = Constants.errorCode(response.getErrorCode());
			switch (errorCode) {
			case _1009:
				Toast.makeText(this, Constants.ERRORS.get(errorCode), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fills the views from the loaded Company; it is only called after a successful load.
	 */
	private void initData() {
		// With no picture path the image view keeps whatever it shows by default instead of
		// loading an empty URL.
		if (!TextUtils.isEmpty(company.getPicPath())) {
			companyPhoto.setImageUrl(company.getPicPath());
			companyPhoto.loadImage();
		}
		companyName.setText(company.getName());
		companyAddress.setText(company.getAddress());
		companyTell.setText(company.getTel());
		companyDetail.setText(company.getBeWrite());
		// 粉丝数量
		fansNumButton.setText(getString(R.string.fans) + "（" + company.getFansCount() + "）");
		// 关注数量
		attentionNumButton.setText(getString(R.string.attention) + "（" + company.getAttentionCount() + "）");

		// 判断是否是关注
		if (company.isFlag()) {
			attentionBtn.setText("取消关注");
		} else {
			attentionBtn.setText("关注商家");
		}
		// taskView is reused for whichever row must be hidden, the task row and then the discount
		// row.
		View taskView = null;
		if (company.getQrAction() != null) {
			final QrAction qrAction = company.getQrAction();
			companyTask.setText(qrAction.getTitle());
			companyTask.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(CompanyDetailActivity.this, QRActionDetailActivity.class);
					intent.putExtra("tId", qrAction.getId());
					intent.putExtra("qrId", qrAction.getQrid());
					// CLEAR_TOP reuses an existing QRActionDetailActivity in the back stack,
					// removing the screens above it rather than stacking a second copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
		} else {
			taskView = findViewById(R.id.company_task_layout);
			taskView.setVisibility(View.GONE);
		}
		if (company.getDiscounts().size() > 0) {
			// Only the first discount's title is shown; the full list is reached through the
			// discount button.
			companyDiscount.setText(company.getDiscounts().get(0).getTitle());
		} else {
			taskView = findViewById(R.id.company_discount_layout);
			taskView.setVisibility(View.GONE);
		}
	}

	/**
	 * Used for a failed load: the error view with its retry button replaces the spinner, and
	 * company stays as it was.
	 */
	public void handleError() {
		progressLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Re-enables the attention button whether or not the request succeeded (a failed request
	 * comes here with a null response). On success with 5 fans, action 1 gives 6 and action 0
	 * gives 4; on failure the label shows the unchanged follow flag again.
	 */
	public void afterAttentionTask(Response response, int action) {
		if (null != response && response.getResult()) {
			int delta;
			if (action == 1) {
				delta = +1;
			} else {
				delta = -1;
			}
			// The flag is set from the action rather than toggled, so it matches what the server
			// just confirmed.
			company.setFlag(action == 1);
			company.setFansCount(company.getFansCount() + delta);
			fansNumButton.setText(getString(R.string.fans) + "（" + company.getFansCount() + "）");
			Toast.makeText(this, action == 1 ? "关注商家成功！" : "取消关注成功！", Toast.LENGTH_SHORT).show();
		} else {
			attentionBtn.setText(company.isFlag() ? "取消关注" : "关注商家");
			Toast.makeText(this, action == 1 ? "关注商家失败，请重试！" : "取消关注失败，请重试！", Toast.LENGTH_SHORT).show();
		}
		attentionBtn.setClickable(true);
	}

}
