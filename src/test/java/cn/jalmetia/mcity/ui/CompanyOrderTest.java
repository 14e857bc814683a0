package cn.jalmetia.mcity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bj.jalmetia.android.client.model.logicservice.LocationInformationLogicService;
import cn.jalmetia.mcity.McityTestCase;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.Company;
import cn.jalmetia.mcity.model.Order;
import cn.jalmetia.mcity.ui.adapters.pager.AdapterWrapper;

import com.sydedex.mapapi.GeoPoint;
import com.sydedex.mapapi.ItemizedOverlay;
import com.sydedex.mapapi.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CompanyOrderTest extends McityTestCase {

	/** C1: a fan of 星巴克 unfollows it, dials it, opens its task, then pages its products and opens one, and its discounts. */
	@Test
	public void companyDetailFollowsAndListsProductsAndDiscounts() {
		logIn("tester@mcity.cn");
		int added = 0;
		for (int k = 0; k < 3; k++) {
			added = store.add("product", "companyIds", "1", "name", "新品" + k, "title", "新品", "state", "1", "endTime", String.valueOf(System.currentTimeMillis() + 86400000L)).i("id");
		}
		CompanyDetailActivity detail = open(new Intent(app(), CompanyDetailActivity.class).putExtra("companyId", "1"));
		waitUntil(() -> "星巴克(国贸店)".equals(text(detail, R.id.company_name)));
		assertEquals("粉丝（2）", text(detail, R.id.fans_button));
		assertEquals("第二杯半价", text(detail, R.id.discount_text_id));
		click(detail, R.id.attentionBtn);
		assertEquals("关注商家", text(detail, R.id.attentionBtn));
		waitUntil(() -> "粉丝（1）".equals(text(detail, R.id.fans_button)));
		assertTrue(store.rows("follow").stream().noneMatch(f -> f.i("from") == 1 && f.i("to") == 101));

		click(detail, R.id.fans_button);
		Intent fans = shadowOf(detail).getNextStartedActivity();
		assertEquals("cn.jalmetia.mcity.view.fans.list.ta.action", fans.getAction());
		assertEquals(101, fans.getIntExtra("userId", 0));
		click(detail, R.id.bottomBtn1);
		assertEquals(1, ((ArrayList<?>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("companyList")).size());
		click(detail, R.id.bottomBtn2);
		assertEquals("tel:010-65050001", shadowOf(detail).getNextStartedActivity().getDataString());
		click(detail, R.id.task_text_id);
		Intent task = shadowOf(detail).getNextStartedActivity();
		assertEquals(QRActionDetailActivity.class.getName(), task.getComponent().getClassName());
		assertEquals(1001, task.getIntExtra("qrId", 0));

		click(detail, R.id.bottomBtn3);
		CompanyProductListActivity products = openNext(detail);
		ListView list = (ListView) products.findViewById(R.id.common_list_view);
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		scrollToEnd(list);
		waitUntil(() -> rows(list) == 6);
		shadowOf(list).performItemClick(5);
		assertEquals(added, shadowOf(products).getNextStartedActivity().getIntExtra("productId", 0));

		click(detail, R.id.bottomBtn4);
		CompanyProductListActivity discounts = openNext(detail);
		ListView discountList = (ListView) discounts.findViewById(R.id.common_list_view);
		waitUntil(() -> discountList.getVisibility() == View.VISIBLE);
		assertEquals("商家优惠", text(discounts, R.id.base_title_tv));
		assertEquals("第二杯半价", ((TextView) discountList.getChildAt(0).findViewById(R.id.product_name)).getText().toString());
	}

	/** C1: before the details have loaded, or when the load failed, the buttons do nothing; retry loads them. */
	@Test
	public void companyDetailButtonsWaitForTheDetails() {
		logIn("tester@mcity.cn");
		store.offline = true;
		CompanyDetailActivity detail = open(new Intent(app(), CompanyDetailActivity.class).putExtra("companyId", "1"));
		waitUntil(() -> detail.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
		for (int id : new int[] { R.id.attentionBtn, R.id.fans_button, R.id.attention_button, R.id.bottomBtn1, R.id.bottomBtn2, R.id.bottomBtn3, R.id.bottomBtn4 }) {
			click(detail, id);
		}
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		store.offline = false;
		click(detail, R.id.btn_retry);
		waitUntil(() -> "星巴克(国贸店)".equals(text(detail, R.id.company_name)));
		assertEquals("取消关注", text(detail, R.id.attentionBtn));
	}

	/** C2: the map of an order's two stores shows a marker per store and one for me, centred between the stores. */
	@Test
	public void mapShowsTheStoresAndMe() {
		logIn("tester@mcity.cn");
		Location me = new Location("test");
		me.setLatitude(39.95);
		me.setLongitude(116.35);
		app().setFixedLocation(me);
		OrderDetailActivity detail = open(new Intent(Constants.ACTION_ORDER_DETAIL_FROM_LIST).putExtra("orderId", orderOfTwoStores()));
		waitUntil(() -> text(detail, R.id.product_name).equals("双店套餐"));
		click(detail, R.id.map_layout);
		MapInfoActivity map = openNext(detail);
		MapView view = (MapView) map.findViewById(R.id.map_view);
		assertTrue(view.getWidth() > 0);
		assertEquals(2, view.getOverlays().size());
		ItemizedOverlay<?> stores = view.getOverlays().get(0);
		assertEquals(39899000, stores.getItem(0).getPoint().getLatitudeE6());
		assertEquals(116410800, stores.getItem(1).getPoint().getLongitudeE6());
		assertEquals(39950000, view.getOverlays().get(1).getItem(0).getPoint().getLatitudeE6());
		Point centre = view.getProjection().toPixels(new GeoPoint((39899000 + 39913900) / 2, (116397500 + 116410800) / 2), null);
		assertEquals(new Point(view.getWidth() / 2, view.getHeight() / 2), centre);
	}

	/** C2's location as the client library reads it: an enabled source that has no fix yet gives no text. */
	@Test
	public void locationTextWithoutAFixIsEmpty() {
		assertEquals("", new LocationInformationLogicService(app()).fixPostion());
	}

	/** The text of a fix ends with its address, here one line long. */
	@Test
	@Config(shadows = OneLineGeocoder.class)
	public void locationTextShowsAOneLineAddress() {
		locate(39.95, 116.35);
		assertTrue(new LocationInformationLogicService(app()).fixPostion().contains("北京市海淀区"));
	}

	/** With every location source off, the background fix asks on screen for one. */
	@Test
	public void locationTaskWithoutASourceAsksForOne() {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		TabMoreActivity more = open(new Intent(app(), TabMoreActivity.class));
		new LocationInformationLogicService(more).new GetPostionTask().execute();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("无法获得位置信息，请设置位置来源", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** A geocoder that finds one address of one line. */
	@Implements(Geocoder.class)
	public static class OneLineGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, "北京市海淀区");
			return Collections.singletonList(address);
		}
	}

	/** C2: with my place known, the stores' overlay still holds both stores. */
	@Test
	public void mapKeepsTheStoresWithMe() {
		Location me = new Location("test");
		me.setLatitude(39.95);
		me.setLongitude(116.35);
		app().setFixedLocation(me);
		ArrayList<Company> stores = new ArrayList<Company>();
		for (String name : new String[] { "全聚德(前门店)", "麦当劳(王府井店)" }) {
			Company shop = new Company();
			shop.setName(name);
			shop.setLatitude(39.9);
			shop.setLongitude(116.4);
			stores.add(shop);
		}
		MapInfoActivity map = open(new Intent(app(), MapInfoActivity.class).putExtra("companyList", stores));
		MapView view = (MapView) map.findViewById(R.id.map_view);
		assertEquals(2, view.getOverlays().get(0).size());
		assertEquals(1, view.getOverlays().get(1).size());
	}

	/** O1: while the city list is not loaded, 切换城市 offers no city and does not crash. */
	@Test
	public void switchCityWithoutTheCityList() {
		app().setCityList(null);
		TabMoreActivity more = open(new Intent(app(), TabMoreActivity.class));
		click(more, R.id.switchCity);
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
	}

	/** O1: whichever city is chosen, the first is switched to (only it is served) and the lists are marked for refresh. */
	@Test
	public void switchCityChoosesTheFirst() {
		TabMoreActivity more = open(new Intent(app(), TabMoreActivity.class));
		click(more, R.id.switchCity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		assertEquals("上海", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog.getListView()).performItemClick(1);
		assertEquals("北京", app().getCurrentCity().getName());
		assertTrue(app().isYylRefresh() && app().isHotQrRefresh());
		assertEquals("当前仅支持北京市，其它城市支持将陆续推出。敬请关注！", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}

	/** O2: 分享 offers the recommendation text through a chooser. */
	@Test
	public void shareOffersTheRecommendation() {
		TabMoreActivity more = open(new Intent(app(), TabMoreActivity.class));
		click(more, R.id.share);
		Intent chooser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("告诉朋友", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals(more.getString(R.string.jalmetia_recommend), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** O3: 关于我们 shows the app's name and version; back closes it. */
	@Test
	public void aboutShowsNameAndVersion() {
		TabMoreActivity more = open(new Intent(app(), TabMoreActivity.class));
		click(more, R.id.about_us);
		AboutActivity about = openNext(more);
		assertEquals(about.getString(R.string.app_name) + "\n版本：1.0", text(about, R.id.about_info_content));
		click(about, R.id.leftBtn);
		assertTrue(about.isFinishing());
	}

	/** R1: my orders hold my coupon orders, newest first, a second page as I scroll; a row opens its detail. */
	@Test
	public void myOrdersPageAndOpenTheDetail() {
		logIn("tester@mcity.cn");
		int newest = 0;
		for (int k = 5; k > 0; k--) {
			newest = store.add("order", "userId", "1", "productId", "1", "type", "yyl", "state", "2", "pcount", "1", "stranstime", String.valueOf(System.currentTimeMillis() - k * 60000L)).i("id");
		}
		MyOrderActivity group = open(new Intent("cn.jalmetia.mcity.view.my.order.action"));
		OrderListActivity orders = (OrderListActivity) group.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) orders.findViewById(R.id.common_list_view);
		waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		assertEquals("订单号：" + newest, ((TextView) list.getChildAt(0).findViewById(R.id.product_order_id)).getText().toString());
		scrollToEnd(list);
		waitUntil(() -> rows(list) == 7);
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(orders).getNextStartedActivity();
		assertEquals(Constants.ACTION_ORDER_DETAIL_FROM_LIST, next.getAction());
		assertEquals(newest, next.getIntExtra("orderId", 0));
	}

	/** R1: a new user has no orders yet: 暂无数据 and no list. */
	@Test
	public void myOrdersOfANewUserAreEmpty() {
		logIn("nochance@mcity.cn");
		MyOrderActivity group = open(new Intent("cn.jalmetia.mcity.view.my.order.action"));
		OrderListActivity orders = (OrderListActivity) group.getLocalActivityManager().getCurrentActivity();
		waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, orders.findViewById(R.id.common_list_view).getVisibility());
	}

	/** R2: an order from the list is loaded with its ticket, dials and maps its store; a bought order shows as passed in. */
	@Test
	public void orderDetailShowsTheOrder() throws Exception {
		logIn("tester@mcity.cn");
		OrderDetailActivity detail = open(new Intent(Constants.ACTION_ORDER_DETAIL_FROM_LIST).putExtra("orderId", 2));
		waitUntil(() -> "星巴克中杯券".equals(text(detail, R.id.product_name)));
		assertEquals("订单详情", text(detail, R.id.base_title_tv));
		assertEquals("券号：88000002", text(detail, R.id.mcity_ticket_id));
		assertEquals("订单状态：未发货", text(detail, R.id.product_payment_state));
		click(detail, R.id.tell_layout);
		assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().startsWith("tel:010-65050001"));
		click(detail, R.id.map_layout);
		ArrayList<?> stores = (ArrayList<?>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("companyList");
		assertEquals("星巴克(国贸店)", ((Company) stores.get(0)).getName());

		// nothing in the app buys: an order of 2 bought mugs, as the server answers it
		int id = store.add("order", "userId", 1, "productId", 5, "type", "buy", "state", 1, "pcount", 2, "stranstime", System.currentTimeMillis()).i("id");
		Order bought = (Order) McityApi.getClient().getOrderDetail(detail, id).getResultEntry();
		OrderDetailActivity shown = open(new Intent(Constants.ACTION_ORDER_DETAIL_FROM_BUY).putExtra("order", bought));
		assertEquals("购买成功", text(shown, R.id.base_title_tv));
		assertEquals("星巴克马克杯", text(shown, R.id.product_name));
		assertEquals("数量：2", text(shown, R.id.product_buy_num));
		assertEquals(View.GONE, shown.findViewById(R.id.tick_view).getVisibility());
		click(shown, R.id.tell_layout);
		assertTrue(shadowOf(shown).getNextStartedActivity().getDataString().startsWith("tel:010-65050001"));
		click(shown, R.id.map_layout);
		assertEquals(MapInfoActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
	}

	/** R2: an order detail answered with an empty reply offers its retry; its store rows do nothing until it loads. */
	@Test
	public void orderDetailWithoutAReplyOffersARetry() {
		logIn("tester@mcity.cn");
		store.emptyReplies = true;
		OrderDetailActivity detail = open(new Intent(Constants.ACTION_ORDER_DETAIL_FROM_LIST).putExtra("orderId", 2));
		waitUntil(() -> detail.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
		click(detail, R.id.tell_layout);
		click(detail, R.id.map_layout);
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		store.emptyReplies = false;
		click(detail, R.id.btn_retry);
		waitUntil(() -> "星巴克中杯券".equals(text(detail, R.id.product_name)));
	}

	/** Adds an order of tester's for a product two stores sell; returns its id. */
	private int orderOfTwoStores() {
		int product = store.add("product", "companyIds", "2,3", "name", "双店套餐", "title", "两店通用", "state", "1", "releaseCompany", "0",
				"endTime", String.valueOf(System.currentTimeMillis() + 86400000L)).i("id");
		return store.add("order", "userId", "1", "productId", String.valueOf(product), "type", "buy", "state", "1", "pcount", "1",
				"stranstime", String.valueOf(System.currentTimeMillis())).i("id");
	}

	/** Scrolls to the list's last row as a user does, which shows the pager's pending row. */
	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
	}

	/** The rows a list holds, not counting the pager's pending row. */
	private static int rows(ListView list) {
		return ((AdapterWrapper) list.getAdapter()).getWrappedAdapter().getCount();
	}}
