/*
 * Drives the shake-to-win prize flow end to end under Robolectric: the prize tab with its pager
 * and winners ticker, the product detail screen, the shake screen that draws, the result screen,
 * the list of won records and the coupon ticket. Each test first changes rows of the store
 * inherited from McityTestCase (winEvery, state, endTime, or the offline flag) to choose which
 * branch the screens take. The private helpers at the bottom chain screens together: openTab waits
 * for pages after a location is given, and draw goes from detail to shake screen to result.
 * Assertions read both the views and the store rows afterwards, so each test checks what is shown
 * and what was written.
 */
package cn.jalmetia.mcity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.jalmetia.mcity.McityTestCase;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.model.Company;
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.Product;
import cn.jalmetia.mcity.server.McityStore;
import cn.jalmetia.mcity.ui.adapters.pager.AdapterWrapper;
import cn.jalmetia.mcity.utils.TimeUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class YoyoTest extends McityTestCase {

	@Test
	public void prizePagesWithTheirTickerSwipeAndButtons() {
		TabIndexActivity tab = openTab();
		// Prize pages are found by view id counted from 1; the last page, pager item 3, is found
		// under id 4, so a page's id is its position plus one.
		View page = tab.findViewById(1);
		assertEquals("星巴克中杯券", text(page, R.id.procuct_title));
		// The views named for prices carry the market price and the win rate.
		assertEquals("市场价:30", text(page, R.id.current_price_id));
		assertEquals("中奖率:10%", text(page, R.id.old_price_id));
		assertEquals("摇中即得中杯饮品一杯", text(page, R.id.product_desc_id));

		// the winners, newest first, each in turn (the last one too), then from the top again; under
		// Robolectric the switcher writes each message into getNextView() and flips the displayed index
		TextSwitcher ticker = (TextSwitcher) tab.findViewById(R.id.marquee_text);
		List<String> shown = new ArrayList<String>();
		// A one-element array lets the lambda update the last seen index, since a captured local
		// can't be assigned; starting at -1 makes the first displayed child count as a change.
		int[] at = { -1 };
		waitUntil(() -> {
			if (ticker.getDisplayedChild() != at[0]) {
				at[0] = ticker.getDisplayedChild();
				shown.add(((TextView) ticker.getNextView()).getText().toString());
			}
			// One message is recorded per flip, so four entries over two winners prove the ticker
			// wraps back to the top.
			return shown.size() == 4;
		});
		assertEquals(Arrays.asList("小明摇中了全聚德烤鸭套餐", "小明摇中了星巴克中杯券", "小明摇中了星巴克中杯券", "小明摇中了全聚德烤鸭套餐"), shown);

		click(page, R.id.detail_button);
		// The detail is launched by the tab, so it is taken from the tab's started activities and
		// its name is awaited because it loads asynchronously.
		ProductDetailActivity detail = openNext(tab);
		waitUntil(() -> "星巴克中杯券".equals(text(detail, R.id.product_name_id)));
		// Not yet logged in, the draw button starts the login screen for a result with request
		// code 999 instead of the shake screen.
		click(page, R.id.yoyo_button);
		IntentForResult login = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(999, login.requestCode);
		logIn("tester@mcity.cn");
		// After logIn the same button starts YoyoActivity directly, carrying the page's product
		// (id 1) as the "product" extra.
		click(page, R.id.yoyo_button);
		Intent yoyo = shadowOf(tab).getNextStartedActivity();
		assertEquals(YoyoActivity.class.getName(), yoyo.getComponent().getClassName());
		assertEquals(1, ((Product) yoyo.getSerializableExtra("product")).getId());

		ViewPager pager = (ViewPager) tab.findViewById(R.id.pager);
		View back = tab.findViewById(R.id.back), forward = tab.findViewById(R.id.forward);
		// The back arrow is hidden on the first page and the forward arrow on the last; any middle
		// page shows both.
		assertEquals(View.INVISIBLE, back.getVisibility());
		assertEquals(View.VISIBLE, forward.getVisibility());
		swipeLeft(pager);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.VISIBLE, forward.getVisibility());
		// Three swipes from item 0 reach item 3, the fourth and last page.
		swipeLeft(pager);
		swipeLeft(pager);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.INVISIBLE, forward.getVisibility());
		assertEquals("麦当劳早餐券", text(tab.findViewById(4), R.id.procuct_title));
	}

	@Test
	public void productDetailShowsTheProductAndOpensMapCallCommentsAndShare() {
		ProductDetailActivity detail = openDetail(1);
		assertEquals("星巴克中杯券", text(detail, R.id.product_name_id));
		assertEquals("摇中即得中杯饮品一杯", text(detail, R.id.product_introduce_id));
		assertEquals("¥30", text(detail, R.id.current_price_id));
		Spanned oldPrice = (Spanned) ((TextView) detail.findViewById(R.id.original_price_id)).getText();
		// The original-price view shows the win rate, struck through from its first character.
		assertEquals("10%", oldPrice.toString());
		StrikethroughSpan strike = oldPrice.getSpans(0, oldPrice.length(), StrikethroughSpan.class)[0];
		assertEquals(0, oldPrice.getSpanStart(strike));
		assertEquals("12人中奖", text(detail, R.id.purchase_num_id));
		assertEquals("凭券到星巴克(国贸店)兑换任意中杯饮品一杯。", text(detail, R.id.detail_text_id));
		assertEquals("*每人限用一张\n*不与其他优惠同享", text(detail, R.id.tip_text_id));
		assertEquals("*全场饮品通用\n*无需预约", text(detail, R.id.lightspot_text_id));
		assertEquals("星巴克(国贸店)", text(detail, R.id.company_name));
		assertEquals("010-65050001/010-65050002", text(detail, R.id.company_tell));

		click(detail, R.id.bottomBtn1);
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapInfoActivity.class.getName(), map.getComponent().getClassName());
		// The map button passes a list holding the one company of product 1.
		assertEquals(1, ((List<?>) map.getSerializableExtra("companyList")).size());
		click(detail, R.id.bottomBtn2);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// The dial URI takes the company phone text exactly as shown, slash and both numbers
		// included.
		assertEquals("tel:010-65050001/010-65050002", call.getDataString());
		click(detail, R.id.bottomBtn3);
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(MessageCommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(8, ((Message) comments.getSerializableExtra("message")).getId());
		assertEquals(1, ((Company) comments.getSerializableExtra("company")).getId());

		// 转发 asks for a login first, then opens the retweet screen, whose success is told
		shareMenu(detail, 0);
		IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(999, login.requestCode);
		logIn("tester@mcity.cn");
		// Result code 1 from the login screen makes the detail go on to the retweet screen
		// (request code 994) for message 8.
		shadowOf(detail).receiveResult(login.intent, 1, null);
		IntentForResult retweet = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Constants.ACTION_RETWEET, retweet.intent.getAction());
		assertEquals(994, retweet.requestCode);
		assertEquals(8, ((Message) retweet.intent.getSerializableExtra("parentMessage")).getId());
		// Result code 1 from the retweet screen is what produces the success toast.
		shadowOf(detail).receiveResult(retweet.intent, 1, null);
		assertEquals("转发成功！", ShadowToast.getTextOfLatestToast());
		shareMenu(detail, 1);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a plain-text send intent whose text contains the app's apk name.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("app.apk"));

		// a brand's prize: the brand is told and there is no map
		ProductDetailActivity brand = openDetail(3);
		// Product 3 shows the brand line and "prize provided" label instead of an address, and its
		// map row is gone.
		assertEquals("苹果\n品牌官方提供", text(brand, R.id.company_text_id));
		assertEquals("奖品提供", text(brand, R.id.address_and_tel));
		assertEquals(View.GONE, brand.findViewById(R.id.map_layout).getVisibility());
	}

	@Test
	public void aShakeDrawsAndUsesAChance() {
		logIn("tester@mcity.cn");
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// The orientation sensor is added before the shake screen opens so that screen has a
		// sensor to register with.
		shadowOf(sensors).addSensor(orientation);
		ProductDetailActivity detail = openDetail(1);
		click(detail, R.id.buy_id);
		// The buy button's started intent is replayed into a controller so the shake screen's
		// lifecycle can be driven by hand.
		ActivityController<YoyoActivity> screen = Robolectric.buildActivity(YoyoActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
		// covered and shown again, the screen still hears the shake
		screen.pause().stop().restart().start().resume();
		YoyoActivity yoyo = screen.get();
		// A reading of 10 on the first axis is below what triggers a draw, so the screen keeps
		// listening.
		shake(sensors, orientation, 10, 0, 0);
		assertTrue(shadowOf(sensors).hasListener(yoyo));
		// A reading of 300 triggers the draw: the listener is removed so one shake yields one
		// draw.
		shake(sensors, orientation, 300, 0, 0);
		assertFalse(shadowOf(sensors).hasListener(yoyo));
		YoyoResultActivity result = afterAnimations(yoyo);
		assertEquals("恭喜您，中奖了!", text(result, R.id.result_id));
		assertTrue(text(result, R.id.product_dec).endsWith("您今天还有2次摇奖机会！"));
		// The chance count after the win is 2 both in the app and in the user's store row.
		assertEquals(2, app().getYoyoChance());
		assertEquals(2, store.row("user", 1).i("yylNum"));
	}

	@Test
	public void aWonCouponIsSeenInTheRecordsAndAPrizeTakesThePhone() {
		logIn("tester@mcity.cn");
		YoyoResultActivity coupon = draw(1);
		assertEquals("查看奖品", text(coupon, R.id.see_button));
		click(coupon, R.id.see_button);
		YoyoRecordListActivity records = openNext(coupon);
		// The first row is read only after more than one row is present.
		waitUntil(() -> listOf(records).getCount() > 1);
		assertEquals("星巴克中杯券", text(listOf(records).getChildAt(0), R.id.company_name_id));

		// the store's rule (every winEvery-th draw of a prize wins) set so that this first one does
		store.row("product", 2).set("winEvery", 1);
		YoyoResultActivity prize = draw(2);
		assertEquals("完成", text(prize, R.id.see_button));
		// The phone field is filled in advance with 13800000001; the test replaces it before
		// submitting.
		assertEquals("13800000001", text(prize, R.id.user_phone_edit));
		type(prize, R.id.user_phone_edit, "13912345678");
		click(prize, R.id.see_button);
		waitUntil(() -> prize.isFinishing());
		assertEquals(Constants.ACTION_YOYO_RECORD_LIST, shadowOf(prize).getNextStartedActivity().getAction());
		// The newest order row holds the typed phone and state 2, and the screen finishes into the
		// record list action.
		McityStore.Row order = store.rows("order").get(store.rows("order").size() - 1);
		assertEquals("13912345678", order.get("tel"));
		assertEquals(2, order.i("state"));
	}

	@Test
	public void recordsPageOnAndACouponOpensItsTicket() {
		for (int k = 0; k < 3; k++) {
			// Three more orders of product 2 for user 1, with ids 10 to 12, dated 20, 21 and 22
			// days back (86400000 ms a day), bring the records to six so they span two pages.
			store.rows("order").add(new McityStore.Row().set("id", 10 + k).set("userId", 1).set("productId", 2).set("type", "yyl")
					.set("state", 2).set("pcount", 1).set("stranstime", System.currentTimeMillis() - 86400000L * (20 + k)));
		}
		logIn("tester@mcity.cn");
		YoyoRecordListActivity records = open(new Intent(Constants.ACTION_YOYO_RECORD_LIST));
		ListView list = listOf(records);
		waitUntil(() -> list.getAdapter() != null);
		ListAdapter wins = ((AdapterWrapper) list.getAdapter()).getWrappedAdapter();
		// The first page holds five records.
		assertEquals(5, wins.getCount());
		assertEquals("状态:未发货", text(list.getChildAt(0), R.id.state));
		assertEquals("状态:未使用", text(list.getChildAt(1), R.id.state));
		// scrolled to the end of the first page, the second one comes, and no more after it
		list.setSelection(5);
		waitUntil(() -> wins.getCount() == 6 && list.getCount() == 6);

		// Row 0 is a not-shipped prize and opens nothing; row 1 is an unused coupon and opens its
		// ticket for order 2.
		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(records).getNextStartedActivity());
		shadowOf(list).performItemClick(1);
		Intent ticket = shadowOf(records).getNextStartedActivity();
		assertEquals(ExchangePrizeActivity.class.getName(), ticket.getComponent().getClassName());
		assertEquals(2, ticket.getIntExtra("orderId", 0));
	}

	@Test
	public void aCouponIsUsedOnceConfirmed() {
		logIn("tester@mcity.cn");
		ExchangePrizeActivity ticket = openTicket(2);
		assertEquals("星巴克中杯券", text(ticket, R.id.ticket_content));
		assertEquals("摇中即得中杯饮品一杯", text(ticket, R.id.use_company));
		// The expected date goes through the same TimeUtil formatter on the store's end time, so
		// the check holds whatever that time is.
		assertEquals("有限期至:" + TimeUtil.dateFormat(store.row("product", 1).l("endTime")), text(ticket, R.id.effective_time));
		assertEquals(View.GONE, ticket.findViewById(R.id.order_state).getVisibility());
		click(ticket, R.id.use_btn);
		// Using the coupon asks for confirmation; only the positive button moves order 2 to state
		// 4, shows the used mark and hides the use button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ticket.findViewById(R.id.order_state).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, ticket.findViewById(R.id.use_btn).getVisibility());
		assertEquals("该优惠券已经使用完成", ShadowToast.getTextOfLatestToast());
		assertEquals(4, store.row("order", 2).i("state"));

		// A fresh ticket for the same order shows the used state, so that state comes from the
		// store rather than the first screen.
		ExchangePrizeActivity again = openTicket(2);
		assertEquals(View.VISIBLE, again.findViewById(R.id.order_state).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.use_btn).getVisibility());
	}

	@Test
	public void withoutChancesThereIsNoDraw() {
		// This account has no chances: the tab's draw button starts nothing and shows the
		// no-chance tip, and the detail's draw button is greyed and does the same.
		logIn("nochance@mcity.cn");
		String noChance = app().getString(R.string.tip_yoyo_no_chance);
		TabIndexActivity tab = openTab();
		click(tab.findViewById(1), R.id.yoyo_button);
		assertNull(shadowOf(tab).getNextStartedActivity());
		assertEquals(noChance, ShadowToast.getTextOfLatestToast());
		ProductDetailActivity detail = openDetail(1);
		assertGreyed(detail);
		click(detail, R.id.buy_id);
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(noChance, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOfflineOrExpiredProductIsNotDrawn() {
		logIn("tester@mcity.cn");
		// Product 1 with state 5 gives the offline toast; product 2 with an end time a minute past
		// gives the expired toast.
		store.row("product", 1).set("state", 5);
		store.row("product", 2).set("endTime", System.currentTimeMillis() - 60000);
		ProductDetailActivity offline = openDetail(1);
		assertGreyed(offline);
		click(offline, R.id.buy_id);
		assertEquals("该产品以下线，看看其他产品吧！", ShadowToast.getTextOfLatestToast());
		ProductDetailActivity expired = openDetail(2);
		assertGreyed(expired);
		click(expired, R.id.buy_id);
		assertEquals("该产品已过期，看看其他产品吧！", ShadowToast.getTextOfLatestToast());
		// Neither greyed product starts any screen when pressed.
		assertNull(shadowOf(offline).getNextStartedActivity());
		assertNull(shadowOf(expired).getNextStartedActivity());
	}

	@Test
	public void aLostDrawTellsTheChancesLeft() {
		logIn("tester@mcity.cn");
		// A lost draw of product 3 adds no order but still uses a chance, leaving 2.
		int orders = store.rows("order").size();
		YoyoResultActivity lost = draw(3);
		assertEquals("很遗憾！", text(lost, R.id.result_id));
		assertTrue(text(lost, R.id.product_dec).endsWith("2次摇奖机会，再来摇一次吧！"));
		click(lost, R.id.see_button);
		assertTrue(lost.isFinishing());
		assertEquals(orders, store.rows("order").size());
		assertEquals(2, store.row("user", 1).i("yylNum"));
	}

	@Test
	public void aFailedPhoneSubmissionIsSentAgainOnRetry() {
		logIn("tester@mcity.cn");
		store.row("product", 2).set("winEvery", 1);
		YoyoResultActivity prize = draw(2);
		// With the store offline the phone submission fails and shows the error layout; retry
		// after going back online sends it again.
		store.offline = true;
		click(prize, R.id.see_button);
		waitUntil(() -> prize.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
		store.offline = false;
		click(prize, R.id.btn_retry);
		// The wait also ends if the chance count drops below 2, and the next assertion then
		// requires that the screen finished.
		waitUntil(() -> prize.isFinishing() || store.row("user", 1).i("yylNum") < 2);
		assertTrue(prize.isFinishing());
		// No number was typed, so the order keeps the phone filled in advance.
		assertEquals("13800000001", store.rows("order").get(store.rows("order").size() - 1).get("tel"));
	}

	@Test
	public void aFailedDetailOffersARetry() {
		// A non-numeric end time makes the detail load fail; the three bottom buttons then start
		// nothing.
		store.row("product", 1).set("endTime", "soon");
		ProductDetailActivity detail = open(new Intent(app(), ProductDetailActivity.class).putExtra("productId", 1));
		waitUntil(() -> detail.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
		click(detail, R.id.bottomBtn1);
		click(detail, R.id.bottomBtn2);
		click(detail, R.id.bottomBtn3);
		assertNull(shadowOf(detail).getNextStartedActivity());
		// An end time a day ahead lets the retry load the product.
		store.row("product", 1).set("endTime", System.currentTimeMillis() + 86400000L);
		click(detail, R.id.btn_retry);
		waitUntil(() -> "星巴克中杯券".equals(text(detail, R.id.product_name_id)));
	}

	@Test
	public void anOfflineProductIsNotDrawnAfterLogin() {
		store.row("product", 1).set("state", 5);
		ProductDetailActivity detail = openDetail(1);
		click(detail, R.id.buy_id);
		IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		// Before login the buy button asks for login with request code 989; the same intent is
		// also the next started activity.
		assertEquals(989, login.requestCode);
		assertEquals(login.intent, shadowOf(detail).getNextStartedActivity());
		logIn("tester@mcity.cn");
		// After login returns result 1 the offline check still applies: nothing is started and the
		// offline toast shows.
		shadowOf(detail).receiveResult(login.intent, 1, null);
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("该产品以下线，看看其他产品吧！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCouponIsUsedOrLoadedAfterAFailedLoad() {
		logIn("tester@mcity.cn");
		store.offline = true;
		ExchangePrizeActivity ticket = open(new Intent(app(), ExchangePrizeActivity.class).putExtra("orderId", 2));
		waitUntil(() -> ticket.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
		ExchangePrizeActivity other = open(new Intent(app(), ExchangePrizeActivity.class).putExtra("orderId", 2));
		waitUntil(() -> other.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
		store.offline = false;
		// The ticket that failed to load can still use the coupon once the store is back online.
		click(ticket, R.id.use_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ticket.findViewById(R.id.order_state).getVisibility() == View.VISIBLE);
		assertEquals(4, store.row("order", 2).i("state"));
		// The other failed ticket loads on retry.
		click(other, R.id.btn_retry);
		waitUntil(() -> "星巴克中杯券".equals(text(other, R.id.ticket_content)));
	}

	// The prize tab closed before a location came no longer hears one.
	@Test
	public void aClosedPrizeTabNoLongerHearsLocations() {
		ActivityController<TabIndexActivity> tab = Robolectric.buildActivity(TabIndexActivity.class).setup();
		// The tab is destroyed before any location arrives.
		tab.pause().stop().destroy();
		locate(39.9087, 116.4599);
		shadowOf(Looper.getMainLooper()).idle();
		// The locating progress stays visible, showing the destroyed tab did not act on the later
		// location.
		assertEquals(View.VISIBLE, tab.get().findViewById(R.id.locateProgressLayout).getVisibility());
	}

	/** The 摇摇乐 tab, its pages loaded once the host tells where the phone is. */
	private TabIndexActivity openTab() {
		TabIndexActivity tab = Robolectric.buildActivity(TabIndexActivity.class).setup().get();
		// Loading is awaited until page id 1 exists, meaning the pages were built after the
		// location.
		locate(39.9087, 116.4599);
		waitUntil(() -> tab.findViewById(1) != null);
		return tab;
	}

	private ProductDetailActivity openDetail(int productId) {
		ProductDetailActivity detail = open(new Intent(app(), ProductDetailActivity.class).putExtra("productId", productId));
		// A non-empty product name marks the detail as loaded.
		waitUntil(() -> text(detail, R.id.product_name_id).length() > 0);
		return detail;
	}

	private ExchangePrizeActivity openTicket(int orderId) {
		ExchangePrizeActivity ticket = open(new Intent(app(), ExchangePrizeActivity.class).putExtra("orderId", orderId));
		// A non-empty ticket content marks the ticket as loaded.
		waitUntil(() -> text(ticket, R.id.ticket_content).length() > 0);
		return ticket;
	}

	/** From the product's detail, 摇 奖 pressed, to the drawn result. */
	private YoyoResultActivity draw(int productId) {
		ProductDetailActivity detail = openDetail(productId);
		click(detail, R.id.buy_id);
		YoyoActivity yoyo = openNext(detail);
		// The rightBtn press starts the draw in place of a sensor shake.
		click(yoyo, R.id.rightBtn);
		return afterAnimations(yoyo);
	}

	private YoyoResultActivity afterAnimations(YoyoActivity yoyo) {
		// The main looper is stepped 100 ms at a time, at most 100 times (10 s of looper time),
		// stopping as soon as the shake screen finishes.
		for (int k = 0; k < 100 && !yoyo.isFinishing(); k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The result screen is taken from the shake screen's started intent and awaited until its
		// result text is set.
		YoyoResultActivity result = openNext(yoyo);
		waitUntil(() -> text(result, R.id.result_id).length() > 0);
		return result;
	}

	private static void shake(SensorManager sensors, Sensor orientation, float x, float y, float z) {
		// Each event carries the given x, y and z values and the current elapsed-realtime
		// timestamp.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
				.setValues(new float[] { x, y, z }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/** A finger drawn from right to left across the view. */
	private static void swipeLeft(View view) {
		long t = SystemClock.uptimeMillis();
		// With a width of 480, the finger goes down at 384, moves six times 10 ms apart through
		// 336, 288, 240, 192, 144 and 96, and lifts at 96 after 70 ms.
		float y = view.getHeight() / 2f, w = view.getWidth();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
		for (int k = 1; k <= 6; k++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, w * (0.8f - 0.1f * k), y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
		// One second of looper time lets the pager settle on the next page before the caller reads
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void assertGreyed(ProductDetailActivity detail) {
		Button draw = (Button) detail.findViewById(R.id.buy_id);
		// A greyed draw button is one whose background was created from btn_fans_bg.
		assertEquals(R.drawable.btn_fans_bg, shadowOf(draw.getBackground()).getCreatedFromResId());
	}

	private static ListView listOf(Activity activity) {
		return (ListView) activity.findViewById(R.id.common_list_view);
	}

	private static void click(View root, int id) {
		// performClick returns false when the view has no click listener, so the assertion fails
		// naming the id.
		assertTrue("not clickable: " + id, root.findViewById(id).performClick());
	}
}
