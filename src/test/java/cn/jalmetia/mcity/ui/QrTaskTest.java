/*
 * Drives the QR-task screens through Robolectric against the in-memory store: each test logs in
 * when needed, opens an activity by intent, waits for its asynchronous load to reach the views,
 * then checks the views, the intents the screen starts, toasts, dialogs and store rows. Shared
 * helpers carry the steps that recur. pageToEnd scrolls a paged list until its pager stops
 * appending. code builds an encrypted payload, scan feeds it through the scanner screen, and
 * exchange runs the exchange round trip and returns its result. favourite and scans read store
 * rows. Tests that switch on store.emptyReplies switch it off before expecting a load to succeed.
 */
package cn.jalmetia.mcity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import cn.jalmetia.mcity.McityTestCase;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.server.McityStore;
import cn.jalmetia.mcity.ui.adapters.pager.EndlessAdapter;

import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class QrTaskTest extends McityTestCase {

	// Q1: 附近 loads once a location is known, 热门 on its button; both page to the end; a row opens the detail.
	@Test
	public void tabListsTasksAroundAndHot() {
		// The main tab host is built only to read the content intent of its "qraction" tab, which
		// is then opened alone so the test holds the TabQrAction instance.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost host = main.getTabHost();
		final TabQrAction tab = open(shadowOf(shadowOf(host).getSpecByTag("qraction")).getContentAsIntent());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.locateProgressLayout).getVisibility());

		// Supplying a fix is what starts the 附近 load; the adapter wait follows because that load
		// finishes asynchronously.
		locate(39.9087, 116.4599);
		ListView around = (ListView) tab.findViewById(R.id.aroundQrList);
		waitUntil(() -> around.getAdapter() != null);
		assertEquals(View.GONE, tab.findViewById(R.id.locateProgressLayout).getVisibility());
		// pageToEnd returns the row count once no pending row remains, so 6 is the total across
		// all pages, not the first page.
		assertEquals(6, pageToEnd(around));
		assertEquals("拍码5次送中杯咖啡", text(around, 0, R.id.qraction_introduce_id));

		// 热门 loads only on this click, so its adapter is awaited separately.
		click(tab, R.id.topRightBtn);
		ListView hot = (ListView) tab.findViewById(R.id.hotQrList);
		waitUntil(() -> hot.getAdapter() != null);
		assertEquals(6, pageToEnd(hot));
		assertEquals("拍码5次送中杯咖啡", text(hot, 0, R.id.qraction_introduce_id));

		// Back on 附近 the around list must be visible again, so the click below reaches its rows
		// rather than the hot list's.
		click(tab, R.id.topLeftBtn);
		assertEquals(View.VISIBLE, around.getVisibility());
		shadowOf(around).performItemClick(1);
		Intent detail = shadowOf(tab).getNextStartedActivity();
		// The expected extras are read from the adapter's own item, so the check holds whatever
		// order the rows arrive in; the distance is passed truncated to int.
		QrAction second = (QrAction) around.getAdapter().getItem(1);
		assertEquals(second.getId(), detail.getIntExtra("tId", 0));
		assertEquals(second.getQrid(), detail.getIntExtra("qrId", 0));
		assertEquals((int) second.getCompany().getDistance(), detail.getIntExtra("distance", -1));
	}

	/** Scrolls to the last row until the pager stops appending; returns the rows. */
	private static int pageToEnd(ListView list) {
		// An EndlessAdapter counts one more row than its wrapped adapter while a further page is
		// pending; that surplus is the loop condition.
		EndlessAdapter pager = (EndlessAdapter) list.getAdapter();
		while (pager.getCount() > pager.getWrappedAdapter().getCount()) {
			// rows is captured before scrolling so the wait can tell whether a page arrived.
			final int rows = pager.getWrappedAdapter().getCount();
			list.setSelection(pager.getCount() - 1);
			// Either the wrapped adapter grew, meaning a page was appended, or the pager's count
			// fell to rows, meaning the pending row was dropped at the end; waiting on only the
			// first would hang at the last page. Example: 5 rows plus a pending row count 6; if no
			// further rows come the count falls to 5, equal to rows, and the loop ends.
			waitUntil(() -> pager.getWrappedAdapter().getCount() > rows || pager.getCount() == rows);
		}
		return pager.getCount();
	}

	private static String text(ListView list, int position, int id) {
		// Builds a fresh row view from the adapter instead of reading a list child, so rows that
		// are not laid out can still be read.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	// Q2: the task, its scan records and 收藏 (already favourited → 1012).
	@Test
	public void detailShowsTheTaskAndFavouritesIt() {
		logIn("tester@mcity.cn");
		// The distance extra of 1200 shows as 1.2公里 below.
		final QRActionDetailActivity detail = open(detailIntent(3, 1003).putExtra("distance", 1200));
		waitUntil(() -> "拍码3次送薯条".equals(text(detail, R.id.qr_title)));
		assertEquals("麦当劳(王府井店)", text(detail, R.id.company_name));
		assertEquals("8积分", text(detail, R.id.task_point));
		assertEquals("1.2公里", text(detail, R.id.task_distance));
		assertEquals("拍码3次即可兑换中薯条一份。", text(detail, R.id.task_des_text_id));
		assertEquals("(送中薯条一份)", text(detail, R.id.task_reward));
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.qr_record_list_id)).getChildCount());

		// The first 收藏 creates the favourite row for user 1 and task 3; the second click meets the
		// duplicate rule, whose message appears as the toast while the button keeps its 已收藏 label.
		click(detail, R.id.rightBtn);
		waitUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(favourite(1, 3));
		click(detail, R.id.rightBtn);
		waitUntil(() -> "我的收藏 已经收藏过，不能重复收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已收藏", text(detail.findViewById(R.id.rightBtn), R.id.tv));
	}

	// Q2: comments, 转发 and share, map, call and supporting stores of the task's company.
	@Test
	public void detailLeadsOnFromTheTask() {
		logIn("tester@mcity.cn");
		final QRActionDetailActivity detail = open(detailIntent(1, 1001));
		waitUntil(() -> "拍码5次送中杯咖啡".equals(text(detail, R.id.qr_title)));
		// No distance extra is passed here, so the distance view is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.task_distance).getVisibility());

		click(detail, R.id.bottomBtn3);
		MessageCommentListActivity comments = openNext(detail);
		assertEquals(1, ((Message) comments.getIntent().getSerializableExtra("message")).getId());

		// Menu item 0 starts the retweet screen for result with code 994; handing back result code
		// 1 makes the detail show 转发成功.
		shareMenu(detail, 0);
		ShadowActivity.IntentForResult retweet = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals("cn.jalmetia.mcity.view.retweet.action", retweet.intent.getAction());
		assertEquals(994, retweet.requestCode);
		shadowOf(detail).receiveResult(retweet.intent, 1, new Intent());
		assertEquals("转发成功！", ShadowToast.getTextOfLatestToast());
		// Item 1 goes through a chooser, so the share text is read from the intent wrapped in
		// EXTRA_INTENT.
		shareMenu(detail, 1);
		Intent share = (Intent) shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("拍码5次送中杯咖啡"));

		click(detail, R.id.bottomBtn1);
		assertEquals(MapInfoActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		click(detail, R.id.bottomBtn2);
		assertEquals("tel:010-65050001", shadowOf(detail).getNextStartedActivity().getDataString());
		click(detail, R.id.support_company_id);
		Intent stores = shadowOf(detail).getNextStartedActivity();
		assertEquals(1, ((QrAction) stores.getSerializableExtra("qrAction")).getId());
	}

	// Q3: the scan button opens the scanner; a code of the app's key shows its task.
	@Test
	public void scanShowsTheTaskOfTheCode() {
		logIn("tester@mcity.cn");
		TabQrAction tab = open(new Intent(app(), TabQrAction.class));
		click(tab, R.id.scanBtn);
		// The payload is encrypted under the key name given to code, so the result screen
		// recognises it, shows its title and offers the submit button.
		CaptureResultActivity result = scan(openNext(tab), code("5::1005::1::拍码2次送可乐::x", "QR_DECRYPT_KEY"));
		assertEquals("拍码2次送可乐", text(result, R.id.scan_detail));
		assertEquals(View.VISIBLE, result.findViewById(R.id.submitBtn).getVisibility());
	}

	// Q3 rules: a code of another key or plain text is not recognised; a URI is shown to visit.
	@Test
	public void scanRejectsForeignCodesAndShowsUris() {
		logIn("tester@mcity.cn");
		// A payload under a different key and plain text that is not a URI both give the
		// unrecognised message and no submit button.
		for (String bad : new String[] { code("5::1005::1::拍码2次送可乐::x", "OTHERKEY"), "hello" }) {
			CaptureResultActivity result = scan(open(new Intent("cn.jalmetia.mcity.qr.SCAN")), bad);
			assertEquals("无法识别的二维码！", text(result, R.id.scan_detail));
			assertEquals(View.GONE, result.findViewById(R.id.submitBtn).getVisibility());
		}
		// A URI is shown as it is and the submit button becomes 访问, which starts ACTION_VIEW on
		// it.
		CaptureResultActivity uri = scan(open(new Intent("cn.jalmetia.mcity.qr.SCAN")), "http://www.example.com/a");
		assertEquals("http://www.example.com/a", text(uri, R.id.scan_detail));
		assertEquals("访问", text(uri, R.id.submitBtn));
		click(uri, R.id.submitBtn);
		Intent visit = shadowOf(uri).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals("http://www.example.com/a", visit.getDataString());
	}

	// Q4: submitting records the scan on the server and shows points, progress and the ticket.
	@Test
	public void submitRecordsTheScan() {
		logIn("tester@mcity.cn");
		CaptureResultActivity result = scan(open(new Intent("cn.jalmetia.mcity.qr.SCAN")), code("5::1005::1::拍码2次送可乐::x", "QR_DECRYPT_KEY"));
		click(result, R.id.submitBtn);
		assertTrue(result.isFinishing());
		final CaptureSubmitResultActivity submit = openNext(result);
		// The points text is the sign that the submit call returned; only then are the store's
		// rows checked.
		waitUntil(() -> "获得积分：6".equals(text(submit, R.id.points_num)));
		assertEquals(1, scans(1, 5));
		assertEquals(126, store.row("user", 1).i("point"));
		assertEquals("剩余次数：1", text(submit, R.id.task_state));
		assertEquals("参与次数：1", text(submit, R.id.join_num_id));
		assertEquals(View.VISIBLE, submit.findViewById(R.id.ticket_layout_up).getVisibility());

		click(submit, R.id.shareBtn);
		Intent share = (Intent) shadowOf(submit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("小明"));
		click(submit, R.id.support_company_id);
		assertEquals(5, ((QrAction) shadowOf(submit).getNextStartedActivity().getSerializableExtra("qrAction")).getId());
		click(submit, R.id.submitBtn);
		Intent record = shadowOf(submit).getNextStartedActivity();
		assertEquals(CapturerRecordDetailActivity.class.getName(), record.getComponent().getClassName());
		assertEquals(5, record.getIntExtra("tId", 0));
	}

	// Q5: the stores supporting a task, page by page; a row opens the company.
	@Test
	public void supportingStoresPageAndOpenTheCompany() {
		// Three more companies are added so that task 1, given six company ids, has six supporting
		// stores for pageToEnd to collect.
		for (int id = 6; id <= 8; id++) {
			store.rows("company").add(new McityStore.Row().set("id", id).set("userId", 101).set("cityId", 19).set("name", "分店" + id));
		}
		store.row("qrAction", 1).set("companyIds", "1,3,5,6,7,8");
		final QRActionDetailActivity detail = open(detailIntent(1, 1001));
		waitUntil(() -> "拍码5次送中杯咖啡".equals(text(detail, R.id.qr_title)));
		click(detail, R.id.support_company_id);
		SupportCompanyListActivity stores = openNext(detail);
		assertEquals("星巴克集点卡", text(stores, R.id.support_stores_title));
		ListView list = (ListView) stores.findViewById(R.id.support_stores_LV);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(6, pageToEnd(list));
		assertEquals("星巴克(国贸店)", text(list, 0, R.id.storesName));
		shadowOf(list).performItemClick(1);
		Intent company = shadowOf(stores).getNextStartedActivity();
		assertEquals(CompanyDetailActivity.class.getName(), company.getComponent().getClassName());
		// The company id travels as a String extra equal to the adapter's item id of the clicked
		// row.
		assertEquals(String.valueOf(list.getAdapter().getItemId(1)), company.getStringExtra("companyId"));
	}

	// Q5: the stores of a task left without an answer: no list, and no crash.
	@Test
	public void supportingStoresWithoutAnAnswer() {
		final QRActionDetailActivity detail = open(detailIntent(1, 1001));
		waitUntil(() -> "拍码5次送中杯咖啡".equals(text(detail, R.id.qr_title)));
		// Empty replies start only after the detail has loaded, so only the store-list request
		// gets an empty answer.
		store.emptyReplies = true;
		click(detail, R.id.support_company_id);
		SupportCompanyListActivity stores = openNext(detail);
		waitUntil(() -> stores.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
		// After an empty answer the progress hides and no adapter is set, and the screen does not
		// crash.
		assertEquals(null, ((ListView) stores.findViewById(R.id.support_stores_LV)).getAdapter());
	}

	// Q6: my scanned tasks; the record detail; 兑换 runs on the server and the detail shows it;
	// a second 兑换 has nothing left to exchange.
	@Test
	public void recordsAndExchange() {
		logIn("tester@mcity.cn");
		MyQrActionRecordListActivity records = open(new Intent("cn.jalmetia.mcity.view.qr.record.list.action"));
		ListView list = (ListView) records.findViewById(R.id.common_list_view);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, pageToEnd(list));
		// The two record rows may arrive in either order, so the 薯条 row is found by its title.
		int row = "拍码3次送薯条".equals(text(list, 0, R.id.qraction_introduce_id)) ? 0 : 1;
		assertEquals("兑换(1)", text(list, row, R.id.join_num_id));
		shadowOf(list).performItemClick(row);
		final CapturerRecordDetailActivity detail = openNext(records);
		waitUntil(() -> "拍码3次送薯条".equals(text(detail, R.id.qr_title)));
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.capture_record_list_view)).getChildCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.no_exchang_text).getVisibility());
		assertEquals("可兑换次数：1", text(detail, R.id.remain_text_id));

		// The exchange screen's result intent carries rewardCount "0"; once it is handed back, the
		// detail shows no exchanges left.
		Intent back = exchange(detail);
		assertEquals(1, store.rows("exchange").size());
		assertEquals("0", back.getStringExtra("rewardCount"));
		waitUntil(() -> "可兑换次数：0".equals(text(detail, R.id.remain_text_id)));
		assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("中薯条一份", text(((ViewGroup) detail.findViewById(R.id.exchange_record_list_view)).getChildAt(0), R.id.record_name));

		// A second exchange adds no exchange row and the server's refusal appears as the toast.
		exchange(detail);
		assertEquals(1, store.rows("exchange").size());
		assertEquals("您还没有拍过，不能兑换任务", ShadowToast.getTextOfLatestToast());
	}

	// Q7: my favourite tasks; a row opens the task; a long press cancels the favourite.
	@Test
	public void favouritesOpenAndCancel() {
		logIn("tester@mcity.cn");
		MyQrActionRecordListActivity favourites = open(new Intent("cn.jalmetia.mcity.view.collect.qr.list.action"));
		ListView list = (ListView) favourites.findViewById(R.id.common_list_view);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(2, pageToEnd(list));
		assertEquals("拍码享烤鸭九折", text(list, 0, R.id.qraction_introduce_id));
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(favourites).getNextStartedActivity();
		assertEquals(QRActionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1002, detail.getIntExtra("qrId", 0));

		// The long-press menu's first item cancels the favourite; the adapter drops the row at
		// once, while the store row goes asynchronously, hence the wait on favourite(1, 2) alone.
		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("拍码5次送中杯咖啡", text(list, 0, R.id.qraction_introduce_id));
		waitUntil(() -> favourite(1, 2) == null);
		assertNotNull(favourite(1, 1));
	}

	// A list or an exchange answered with an empty reply offers its retry, which then loads.
	@Test
	public void emptyRepliesOfferARetry() {
		logIn("tester@mcity.cn");
		store.emptyReplies = true;
		MyQrActionRecordListActivity records = open(new Intent("cn.jalmetia.mcity.view.qr.record.list.action"));
		waitUntil(() -> records.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
		store.emptyReplies = false;
		click(records, R.id.btn_retry);
		waitUntil(() -> ((ListView) records.findViewById(R.id.common_list_view)).getAdapter() != null);

		CapturerRecordDetailActivity detail = open(new Intent(app(), CapturerRecordDetailActivity.class).putExtra("tId", 3).putExtra("qrId", 1003));
		waitUntil(() -> "拍码3次送薯条".equals(text(detail, R.id.qr_title)));
		click(detail, R.id.exchange_btn);
		// The exchange screen is opened from the intent the detail started for result, so it runs
		// here on its own.
		QRActionExchangeActivity exchange = open(shadowOf(detail).getNextStartedActivityForResult().intent);
		// Switched on after opening, so only the exchange request gets an empty reply; the retry
		// then completes it and the screen finishes.
		store.emptyReplies = true;
		click(exchange, R.id.exchange_btn);
		waitUntil(() -> exchange.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
		store.emptyReplies = false;
		click(exchange, R.id.btn_retry);
		waitUntil(() -> exchange.isFinishing());
		assertEquals(1, store.rows("exchange").size());
	}

	// A long press on a favourite opens its menu only, not the task as well.
	@Test
	public void longPressOnAFavouriteOpensNoTask() {
		logIn("tester@mcity.cn");
		MyQrActionRecordListActivity favourites = open(new Intent("cn.jalmetia.mcity.view.collect.qr.list.action"));
		ListView list = (ListView) favourites.findViewById(R.id.common_list_view);
		waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
		View row = list.getChildAt(0);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// A real down, a one-second idle and an up make the list see a long press then a release;
		// the release must not also fire an item click.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(favourites).getNextStartedActivity());
	}

	// A tab closed before a location came no longer hears one.
	@Test
	public void aClosedTabNoLongerHearsLocations() {
		// setup brings the tab to resumed, where it waits for a location; it is then destroyed
		// before any fix exists.
		ActivityController<TabQrAction> tab = Robolectric.buildActivity(TabQrAction.class).setup();
		tab.pause().stop().destroy();
		locate(39.9087, 116.4599);
		shadowOf(Looper.getMainLooper()).idle();
		// The progress layout stays visible after the fix, so the destroyed tab did not take it.
		assertEquals(View.VISIBLE, tab.get().findViewById(R.id.locateProgressLayout).getVisibility());
	}

	// Not logged in: the scan button asks to log in; 收藏 asks to log in and then favourites.
	@Test
	public void scanAndFavouriteNeedLogin() {
		TabQrAction tab = open(new Intent(app(), TabQrAction.class));
		click(tab, R.id.scanBtn);
		// Without a login the scan button starts LoginActivity for result with code 993; result
		// code 1 after logging in sends the tab on to the scanner.
		ShadowActivity.IntentForResult login = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(993, login.requestCode);
		logIn("lily@mcity.cn");
		shadowOf(tab).receiveResult(login.intent, 1, new Intent());
		assertEquals("cn.jalmetia.mcity.qr.SCAN", shadowOf(tab).getNextStartedActivity().getAction());
		app().logout();

		final QRActionDetailActivity detail = open(detailIntent(3, 1003));
		waitUntil(() -> "拍码3次送薯条".equals(text(detail, R.id.qr_title)));
		// The record view stays hidden while no user is logged in.
		assertEquals(View.GONE, detail.findViewById(R.id.record_view).getVisibility());
		click(detail, R.id.rightBtn);
		login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// 收藏 uses its own request code 990, and the favourite is made only after the login result,
		// stored for user 2.
		assertEquals(990, login.requestCode);
		logIn("lily@mcity.cn");
		shadowOf(detail).receiveResult(login.intent, 1, new Intent());
		waitUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(favourite(2, 3));
	}

	private Intent detailIntent(int tId, int qrId) {
		return new Intent(app(), QRActionDetailActivity.class).putExtra("tId", tId).putExtra("qrId", qrId);
	}

	/** The scanner stand-in reads the code; returns the result screen it opened. */
	private static CaptureResultActivity scan(Activity scanner, String code) {
		// The scanner screen takes the code in its edit field and reads it on button1; openNext
		// returns the result screen this starts.
		type(scanner, android.R.id.edit, code);
		click(scanner, android.R.id.button1);
		return openNext(scanner);
	}

	/** A QR code's text as the task's printer makes it: DES/ECB/PKCS5 under the key, in Base64. */
	private static String code(String plain, String key) {
		try {
			// DES in ECB mode with PKCS5 padding encrypts each 8-byte block on its own and pads
			// the last block to 8 bytes.
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			// Base64 turns the ciphertext into printable text that the scanner's field can take.
			return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes("UTF-8")));
		} catch (Exception e) {
			// Any checked crypto or encoding exception fails the test as an AssertionError.
			throw new AssertionError(e);
		}
	}

	/** 兑换 on the record detail, on the exchange screen, and its result back to the detail. */
	private static Intent exchange(CapturerRecordDetailActivity detail) {
		click(detail, R.id.exchange_btn);
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(992, started.requestCode);
		final QRActionExchangeActivity exchange = open(started.intent);
		click(exchange, R.id.exchange_btn);
		// The exchange screen finishes only after the server answers, so its result code and
		// intent are read after this wait.
		waitUntil(() -> exchange.isFinishing());
		Intent back = shadowOf(exchange).getResultIntent();
		// The result is handed to the detail by hand because the two screens were opened
		// separately; idling afterwards runs whatever the detail posts in response.
		shadowOf(detail).receiveResult(started.intent, shadowOf(exchange).getResultCode(), back);
		shadowOf(Looper.getMainLooper()).idle();
		return back;
	}

	private McityStore.Row favourite(int userId, int taskId) {
		for (McityStore.Row f : store.rows("favorite")) {
			// Only rows of type 2 with the given user and item match; the first match is returned,
			// or null when none.
			if (f.i("userId") == userId && f.i("type") == 2 && f.i("itemId") == taskId) {
				return f;
			}
		}
		return null;
	}

	private int scans(int userId, int taskId) {
		int n = 0;
		for (McityStore.Row r : store.rows("qrRecord")) {
			// Every matching row counts, so a duplicate record would raise the result above 1.
			n += r.i("userId") == userId && r.i("taskId") == taskId ? 1 : 0;
		}
		return n;
	}}
