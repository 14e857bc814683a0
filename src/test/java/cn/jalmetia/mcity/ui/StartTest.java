package cn.jalmetia.mcity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jalmetia.mcity.McityTestCase;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.services.DownloadInstallerPackageService;
import cn.jalmetia.mcity.services.VersionInformationService;
import cn.jalmetia.mcity.utils.PrefHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (S1..S4). launcherToMainTabs is also the README's start command: given
 * -Dmcity.server it runs against that server instead of starting one, and it prints what each
 * screen shows and saves screenshots/main_tabs.png in the build directory.
 */
public class StartTest extends McityTestCase {

	/** -Dmcity.server as given to this JVM ("" if none), kept before a test server overwrites it. */
	private static final String GIVEN = given();

	private static final String[] TABS = { "index", "qraction", "square", "me", "more" };

	@Rule
	public TestName test = new TestName();

	private WelcomeActivity welcome;

	private static String given() {
		String given = System.getProperty("mcity.server.given");
		if (given == null) {
			// A server started by a test of this JVM (its dispatcher thread runs) set the property itself.
			boolean started = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("HTTP-Dispatcher"));
			given = started ? "" : System.getProperty("mcity.server", "");
			System.setProperty("mcity.server.given", given);
		}
		return given;
	}

	/** Runs before the app first reaches McityApi, which reads mcity.server once. */
	@Override
	public void startServer() throws Exception {
		if (test.getMethodName().equals("launcherToMainTabs") && !GIVEN.isEmpty()) {
			System.setProperty("mcity.server", GIVEN);
		} else {
			super.startServer();
		}
	}

	/** S1: a stored token logs in at start; the launcher checks the version and opens the five tabs. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launcherToMainTabs() throws Exception {
		System.out.println("server: " + System.getProperty("mcity.server"));
		// The host created the app before a token was stored: it starts it again, as at the next launch.
		PrefHelper.setAuthToken(app(), "T1tester");
		app().onCreate();
		System.out.println("raw/cities: " + app().getCityList().getProperties().size() + " cities, the first " + app().getCityList().getProperties().get(0).getName());
		waitUntil(() -> app().isLogin());
		assertEquals("小明", app().getLoginUser().getNickName());
		System.out.println("logged in with the stored token: " + app().getLoginUser().getNickName());
		// The device's part: a GPS fix near the first company; the app's listener keeps it.
		locate(39.9087, 116.4599);
		waitUntil(() -> app().getLastKnownLocation() != null);

		welcome = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		print(welcome);
		runNextService();
		waitUntil(() -> welcome.isFinishing());
		MainTabActivity main = openNext(welcome);
		assertEquals("摇摇乐 拍拍惠 广场 我的 更多", shows(main.findViewById(R.id.main_radio)));
		print(main);
		String[] titles = { "摇摇乐", "拍拍惠", "广场", "我的主页", "更多" };
		for (int i = 0; i < TABS.length; i++) {
			Activity tab = open(content(main, TABS[i]));
			settle(tab);
			print(tab);
			assertTrue(shows(tab.getWindow().getDecorView()).startsWith(titles[i]));
		}

		// The host lays the first tab's window into the tab content, as TabHost does with an intent.
		Activity index = Robolectric.buildActivity(TabIndexActivity.class, content(main, "index")).create().start().postCreate(null).resume().get();
		shadowOf(index).setParent(main);
		((FrameLayout) main.findViewById(android.R.id.tabcontent)).addView(index.getWindow().getDecorView());
		settle(index);
		View root = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// test-classes' parent is the build directory
		File dir = new File(new File(StartTest.class.getResource("/robolectric.properties").toURI()).getParentFile().getParentFile(), "screenshots");
		dir.mkdirs();
		File png = new File(dir, "main_tabs.png");
		try (OutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
	}

	/** S2: an older app is offered the new version; 确定 downloads it to external storage and opens the installer. */
	@Test
	public void updateDownloadsTheInstaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog offer = offerUpdate();
		press(offer, AlertDialog.BUTTON_POSITIVE);
		runNextService();
		// WelcomeActivity answers downloadover with System.exit: the looper runs one task at a time
		// until the service has sent it, and its delivery stays queued.
		long end = System.currentTimeMillis() + 15000;
		while (!sent(Constants.DOWNLOAD_OVER_BROADCAST_RECEIVER_ACTION)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(10);
		}
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "jalmetia.apk"), apk);
		assertTrue(new String(Files.readAllBytes(apk.toPath())).startsWith("MCITY INSTALLER 1.0"));
	}

	/** S2: 取消 leaves the old version running: the main tabs open. */
	@Test
	public void updateCanBePutOff() throws Exception {
		AlertDialog offer = offerUpdate();
		press(offer, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(welcome.isFinishing());
		assertTrue(openNext(welcome) instanceof MainTabActivity);
	}

	/** S2: without a card the download asks for one (tip 3) instead of the progress, and can go on. */
	@Test
	public void downloadNeedsExternalStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		press(offerUpdate(), AlertDialog.BUTTON_POSITIVE);
		Intent download = shadowOf(app()).peekNextStartedService();
		runNextService();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.sdcard1), shadowOf(tip).getMessage().toString());
		press(tip, AlertDialog.BUTTON_POSITIVE);
		assertEquals(download, shadowOf(app()).getNextStartedService());
	}

	/** S2: a download that can't reach the server reports a network error and opens no installer. */
	@Test
	public void downloadReportsANetworkError() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		Intent intent = new Intent("cn.jalmetia.mcity.model.service.downloadinstallerpackagenservice.action").setPackage(app().getPackageName())
				.putExtra("newVersionUrl", "http://127.0.0.1:" + port + "/mobile/uploadapp.jspa?fileName=1.0&imie=android&id=2");
		Robolectric.buildService(DownloadInstallerPackageService.class, intent).create().startCommand(0, 1);
		waitUntil(() -> sent(Constants.VERSION_EXCEPTION_BROADCAST_RECEIVER_ACTION));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/** S2: the system restarts the check with no intent; it still reports. */
	@Test
	public void versionCheckRestartedWithNoIntent() {
		Robolectric.buildService(VersionInformationService.class).create().get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
		waitUntil(() -> sent("cn.jalmetia.mcity.versioncodebroadcastreceiver.action"));
	}

	/** S3: no network at start → dialog; 设置 opens the wireless settings and checks again on return; 取消 closes the app. */
	@Test
	public void noNetworkAtStart() {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertNull(shadowOf(app()).getNextStartedService());
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent settings = shadowOf(welcome).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		shadowOf(welcome).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals("cn.jalmetia.mcity.model.service.versioninformationservice.action", shadowOf(app()).getNextStartedService().getAction());

		shadowOf(connectivity).setActiveNetworkInfo(null);
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(again.isFinishing());
	}

	/** S4: each button shows its tab; 我的 is behind the login gate and goes back when login is abandoned; Back asks first. */
	@Test
	public void tabBar() {
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, new Intent("cn.jalmetia.mcity.view.tabhost.action")).setup();
		MainTabActivity main = controller.get();
		TabHost host = main.getTabHost();
		Class<?>[] screens = { TabIndexActivity.class, TabQrAction.class, TabSquareActivity.class, TabMeActivity.class, TabMoreActivity.class };
		for (int i : new int[] { 1, 2, 0, 4 }) {
			radio(main, i).performClick();
			assertEquals(TABS[i], host.getCurrentTabTag());
			assertEquals(screens[i], open(content(main, TABS[i])).getClass());
		}

		radio(main, 3).performClick();
		Intent gate = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
		controller.pause();
		shadowOf(main).receiveResult(gate, Activity.RESULT_CANCELED, null);
		controller.resume();
		assertTrue(radio(main, 4).isChecked());
		assertEquals("more", host.getCurrentTabTag());

		radio(main, 3).performClick();
		gate = shadowOf(main).getNextStartedActivityForResult().intent;
		LoginActivity login = open(gate);
		type(login, R.id.email_field, "tester@mcity.cn");
		type(login, R.id.password_field, "123456");
		click(login, R.id.btnLogin);
		waitUntil(() -> login.isFinishing());
		shadowOf(main).receiveResult(gate, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("me", host.getCurrentTabTag());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要退出惠拍吗?", shadowOf(exit).getMessage().toString());
		press(exit, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
	}

	/** Starts an installed 0.9 from the launcher; the server's 1.0 is offered with its change log. */
	private AlertDialog offerUpdate() throws Exception {
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		runNextService();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("0.9"));
		assertTrue(((TextView) offer.findViewById(R.id.changeLog)).getText().toString().contains("修复若干问题"));
		return offer;
	}

	/** Clicks the dialog's button; the dialog hands the click on through the main looper. */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean sent(String action) {
		return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	private static Intent content(MainTabActivity main, String tag) {
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	private static RadioButton radio(MainTabActivity main, int i) {
		return (RadioButton) main.findViewById(R.id.main_radio).findViewWithTag("radio_button" + i);
	}

	/** Lets the screen's background work finish: until what it shows stays the same for half a second. */
	private static void settle(Activity activity) throws InterruptedException {
		String shown = null;
		for (int same = 0; same < 5;) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			String now = shows(activity.getWindow().getDecorView());
			same = now.equals(shown) ? same + 1 : 0;
			shown = now;
		}
	}

	/** Runs the service the app asked the host for last. */
	private void runNextService() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedService();
		assertNotNull("no service started", intent);
		ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
		System.out.println("-- the host runs " + type.getSimpleName());
		Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + shows(activity.getWindow().getDecorView()));
	}

	/** The texts a user sees in the view, in layout order. */
	private static String shows(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return String.join(" ", texts);
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
