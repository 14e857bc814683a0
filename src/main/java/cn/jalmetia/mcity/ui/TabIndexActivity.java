/*
 * Shows a swipeable list of products fetched by YoYoListTask, a rotating ticker of messages taken
 * from the same response, and arrows that hint whether more pages lie to either side. onCreate
 * builds the views and starts the task as soon as a location is known, either already at start, on
 * the first location update() or after a 10 second fallback. afterYoyoDataInited then fills
 * productList, builds one page view per product into listViews and attaches pageAdapter, which
 * serves those views by position. The ticker text is advanced on a Timer thread and applied on the
 * UI thread through a Handler; onDestroy stops that timer and detaches from location updates.
 */
package cn.jalmetia.mcity.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher.ViewFactory;

import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.Product;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.tasks.YoYoListTask;
import cn.jalmetia.mcity.utils.ActivityHelper;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.widget.TitleButtonView;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class TabIndexActivity extends BetterMcityDefaultActivity implements OnClickListener, ViewFactory, Observer {
	private static final CharSequence TAG = "TabIndexActivity";
	private TitleButtonView rightBtn;
	private ActivityHelper helper;
	private TextView title;
	private ViewPager viewPager;
	private ArrayList<Common> productList;
	private DataPageAdapter pageAdapter;
	private WebImageView productPic;
	private TextView productTitle;
	private TextView currentPrice;
	private TextView oldPrice;
	private TextView desc;
	private TextSwitcher marqueeText;
	private ArrayList<View> listViews;
	private Button yoyoBtn;
	private View detailBtn;
	private View locateProgressLayout;
	private ArrayList<String> messageList;
	private int currentIndex;
	private String currentMsg;
	private Timer timer;
	private Observable locationObservable;
	private YoYoListTask yoyoListTask;
	private FrameLayout progressLayout;

	private ImageView backBtn;

	private ImageView forwardBtn;

	/**
	 * Read only in update(), where false lets a finished task be replaced by a fresh run; nothing
	 * in this class sets it to false.
	 */
	private boolean gotCityId = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_index);
		helper = ActivityHelper.createInstance(this);
		initView();
		yoyoListTask = new YoYoListTask(this);
		// The returned Observable is kept so onDestroy can remove this screen from it.
		locationObservable = getMcityApplication().addLocationObserver(this);

		// A location already known at start means the locating overlay is not needed and loading
		// begins at once.
		if (getMcityApplication().getLastKnownLocation() != null) {
			locateProgressLayout.setVisibility(View.GONE);
			yoyoListTask.execute();
		}

		final Handler handler = new Handler();

		Runnable runnable = new Runnable() {

			public void run() {
				// Fallback fired 10 s after creation: it starts loading only if no location update
				// has started the task yet (still PENDING) and the overlay still shows. An
				// AsyncTask instance can be executed only once, so this check keeps a second
				// execute from throwing.
				if (yoyoListTask.getStatus() == Status.PENDING && locateProgressLayout.getVisibility() == View.VISIBLE) {
					locateProgressLayout.setVisibility(View.GONE);
					yoyoListTask.execute();
				}
			}
		};
		handler.postDelayed(runnable, 10000);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isLaunching()) {

			// On a refresh request each page is removed from the pager and the list emptied before
			// reloading. A new task is created because the stored one may already have run and
			// cannot run twice.
			if (getMcityApplication().isYylRefresh()) {
				// destroyItem looks pages up in listViews, so this relies on initData having built
				// one view per product.
				for (int i = 0; i < productList.size(); i++)
				 pageAdapter.destroyItem(viewPager, i, null);
				productList.clear();
				viewPager.removeAllViews();
				pageAdapter.notifyDataSetChanged();
				new YoYoListTask(this).execute();
				getMcityApplication().setYylRefresh(false);
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ticker's timer runs on its own thread, so it is stopped with the screen.
		if (timer != null) {
			timer.cancel();
		}
		// The application outlives this screen, so it stops telling it of locations.
		locationObservable.deleteObserver(this);
	}

	private void initView() {
		locateProgressLayout = findViewById(R.id.locateProgressLayout);
		progressLayout = (FrameLayout) findViewById(R.id.progressLayout);
		viewPager = (ViewPager) findViewById(R.id.pager);
		backBtn = (ImageView) findViewById(R.id.back);
		forwardBtn = (ImageView) findViewById(R.id.forward);

		productList = new ArrayList<Common>();
		// The pager starts with its own adapter over the still empty productList (count 0);
		// pageAdapter is attached only once data arrives.
		viewPager.setAdapter(new DataPageAdapter());

		pageAdapter = new DataPageAdapter();

		rightBtn = (TitleButtonView) findViewById(R.id.rightBtn);
		title = (TextView) findViewById(R.id.base_title_tv);
		rightBtn.setImageResource(R.drawable.icon_scan);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		title.setText("摇摇乐");

		marqueeText = (TextSwitcher) this.findViewById(R.id.marquee_text);
		marqueeText.setFactory(this);
	}

	/**
	 * Inflates one page per product, in productList order, so a page's index in listViews matches
	 * its pager position. Each entry is cast to Product, so the list must hold only Products. The
	 * view fields reassigned in the loop end up pointing at the last page's widgets.
	 */
	private void initData() {
		LayoutInflater mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listViews = new ArrayList<View>();
		for (int i = 0; i < productList.size(); i++) {
			final Product product = (Product) productList.get(i);
			View view = mInflater.inflate(R.layout.flip, null);
			view.setId(product.getId());
			productPic = (WebImageView) view.findViewById(R.id.product_photo);
			productTitle = (TextView) view.findViewById(R.id.procuct_title);
			currentPrice = (TextView) view.findViewById(R.id.current_price_id);
			oldPrice = (TextView) view.findViewById(R.id.old_price_id);
			desc = (TextView) view.findViewById(R.id.product_desc_id);
			yoyoBtn = (Button) view.findViewById(R.id.yoyo_button);
			detailBtn = view.findViewById(R.id.detail_button);
			yoyoBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					// Users who are not logged in are sent to login first; the product screen
					// opens only for a logged-in user with at least one chance left, otherwise a
					// toast explains there is none.
					if (!isLogin()) {
						intent.setClass(TabIndexActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivityForResult(intent, Constants.REQUEST_CODE_FOR_LOGIN);
					} else {
						if (getMcityApplication().getYoyoChance() > 0) {
							intent.setClass(TabIndexActivity.this, YoyoActivity.class);
							Bundle b = new Bundle();
							// The whole product is passed along serialized, while the detail
							// button below passes only its id.
							b.putSerializable("product", product);
							intent.putExtras(b);
							startActivity(intent);
						} else {
							Toast.makeText(TabIndexActivity.this, getString(R.string.tip_yoyo_no_chance), Toast.LENGTH_SHORT).show();
						}
					}

				}
			});
			detailBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TabIndexActivity.this, ProductDetailActivity.class);
					intent.putExtra("productId", product.getId());
					startActivity(intent);
				}
			});

			productPic.setImageUrl(product.getBigPic());
			productPic.loadImage();
			ViewGroup.LayoutParams para;
			para = productPic.getImageView().getLayoutParams();
			para.width = ViewGroup.LayoutParams.FILL_PARENT;
			para.height = ViewGroup.LayoutParams.FILL_PARENT;
			productPic.getImageView().setLayoutParams(para);
			productPic.setDisplayedChild(1);
			productTitle.setText(product.getName());
			currentPrice.setText("市场价:" + product.getCurrentPrice());
			oldPrice.setText("中奖率:" + product.getOldPrice());
			desc.setText(product.getTitle());
			listViews.add(view);

		}
	}

	public void beforeDataInited() {
		progressLayout.setVisibility(View.VISIBLE);
		forwardBtn.setVisibility(View.GONE);
		backBtn.setVisibility(View.GONE);
	}

	/**
	 * Sets the arrows for the page at position. Worked cases: with 3 products, position 0 gives
	 * back hidden and forward shown, 1 shows both, and 2 first matches the middle test, then the
	 * last test hides forward. With 1 product, position 0 matches both the first and last tests
	 * and both arrows stay hidden.
	 */
	private void initNav(int position) {
		if (position == 0) {
			if (productList.size() > 1) {
				forwardBtn.setVisibility(View.VISIBLE);
				backBtn.setVisibility(View.INVISIBLE);
			} else {
				forwardBtn.setVisibility(View.INVISIBLE);
				backBtn.setVisibility(View.INVISIBLE);
			}
		} 
		if (position > 0 && position < productList.size()) {
			forwardBtn.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.VISIBLE);
		} 
		if (position == productList.size() - 1) {
			if (productList.size() > 1) {
				forwardBtn.setVisibility(View.INVISIBLE);
				backBtn.setVisibility(View.VISIBLE);
			} else {
				forwardBtn.setVisibility(View.INVISIBLE);
				backBtn.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * A null or unsuccessful response hides the ticker and stops its timer. Success fills the
	 * ticker, the pages and the arrows. The loading overlay is hidden in both cases.
	 */
	public void afterYoyoDataInited(Response response) {
		if (response != null && response.getResult()) {
			if (!TextUtils.isEmpty(response.getResultMessage())) {
				// 处理下字符串，把它转换为数组
				String[] resultList = response.getResultMessage().split(",");
				// split drops trailing empty strings, so a message such as ",," gives an empty
				// array and the ticker is hidden.
				if (resultList.length == 0) {
					marqueeText.setVisibility(View.GONE);
				} else {
					marqueeText.setVisibility(View.VISIBLE);

					if (resultList.length == 1) {
						marqueeText.setText(resultList[0]);
					} else {
						messageList = new ArrayList<String>(resultList.length);
						for (int i = 0; i < resultList.length; i++) {
							messageList.add(resultList[i]);
						}

						currentIndex = 0;
						currentMsg = messageList.get(currentIndex);
						marqueeText.setText(currentMsg);
						// Created here on the UI thread, so text changes posted by the timer
						// thread run where views may be touched.
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);

								switch (msg.what) {
								case 1:
									Animation outAnim = AnimationUtils.loadAnimation(TabIndexActivity.this, R.anim.flip_left_out);
									Animation inAnimation = AnimationUtils
											.loadAnimation(TabIndexActivity.this, R.anim.flip_left_in);
									marqueeText.setInAnimation(inAnimation);
									marqueeText.setOutAnimation(outAnim);
									marqueeText.setText(currentMsg);
									Mcity.logd(TAG, currentIndex + ": " + currentMsg);
									break;

								default:
									break;
								}
							}
						};
						if (messageList.size() > 1) {
							TimerTask task = new TimerTask() {
								public void run() {
									// Advances the index cyclically: with 3 messages it goes 0, 1,
									// 2, 0, and so on.
									if (currentIndex < messageList.size() - 1) {
										currentMsg = messageList.get(currentIndex + 1);
										currentIndex++;
									} else if (currentIndex == messageList.size() - 1) {
										currentMsg = messageList.get(0);
										currentIndex = 0;
									}
									Message message = handler.obtainMessage();
									message.what = 1;
									handler.sendMessage(message);
								}
							};
							// A daemon timer that first fires after 3000 ms and then every 3000
							// ms. The timer of an earlier list is stopped first.
							if (timer != null) {
								timer.cancel();
							}
							timer = new Timer(true);
							timer.schedule(task, 3000, 3000);
						}
					}
				}

			} else {
				marqueeText.setVisibility(View.GONE);
				if (timer != null) {
					timer.cancel();
				}
			}

			// The loaded entries replace productList before initData runs, and pageAdapter is
			// attached only after listViews is built, so the pager never asks for a page that does
			// not exist.
			productList = response.getResultList().getEntries();
			initData();
			viewPager.setAdapter(pageAdapter);
			initNav(0);
			viewPager.setOnPageChangeListener(new OnPageChangeListener() {

				public void onPageSelected(int position) {
					Mcity.logd(TAG, position+":");
					initNav(position);
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				public void onPageScrollStateChanged(int arg0) {

				}
			});
		} else {
			// 请求错误
			marqueeText.setVisibility(View.GONE);
			if (timer != null) {
				timer.cancel();
			}
			if (response != null) {
				// Of the error codes, only _1009 is reported to the user, using its text from
				// Constants.ERRORS; the others end quietly.
				Constants.ErrorCode code = Constants.errorCode(response.getErrorCode());
				switch (code) {
				case _1009:
					Toast.makeText(this, Constants.ERRORS.get(code), Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}

		}
		progressLayout.setVisibility(View.GONE);
	}

	public void handleError() {

	}

	public void onClick(View view) {
		if (view == rightBtn) {
			helper.goScanOrLogin();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Mcity.logd("MainTabActivity", "4");
		boolean flag = false;
		// A first back press is handed to the parent activity, so this screen must be hosted
		// inside one or getParent() is null. Other keys and repeated back presses get the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Mcity.logd("MainTabActivity", "message按退出了！！！！！！！！！！！！！！！！！");
			flag = this.getParent().onKeyDown(keyCode, event);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a login or signup started from the scan button, and ended with success, goes on to
		// the scanner.
		if (requestCode == Constants.REQUEST_CODE_FOR_LOGIN_FROM_SCAN && (resultCode == Constants.RESPONSE_CODE_FOR_LOGIN_SUCCESS || resultCode == Constants.RESPONSE_CODE_FOR_SIGNUP_SUCCESS)) {
			helper.goScan();
		}
	}

	// 创建ViewSwitcher时会调用
	public View makeView() {
		TextView t = new TextView(this);
		t.setTextSize(14f);
		t.setTextColor(Color.WHITE);
		t.setGravity(Gravity.CENTER_HORIZONTAL);
		t.setSingleLine(true);
		t.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		t.setMarqueeRepeatLimit(1);
		return t;
	}

	// 适配器
	private class DataPageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listViews.get(position));
			return listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * Called on location changes. The first update starts the initial task. A later update starts
	 * a fresh task only if the previous run finished and gotCityId is false.
	 */
	public void update(Observable observable, Object data) {
		if (yoyoListTask.getStatus() == Status.PENDING) {
			locateProgressLayout.setVisibility(View.GONE);
			yoyoListTask.execute();
		}

		if (yoyoListTask.getStatus() == Status.FINISHED && !gotCityId) {
			yoyoListTask = new YoYoListTask(this);
			yoyoListTask.execute();
		}
	}
}
