package cn.jalmetia.mcity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalmetia.mcity.server.McityServer;
import cn.jalmetia.mcity.ui.LoginActivity;
import cn.jalmetia.mcity.server.McityStore;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the app's tests: the backend replacement runs once per JVM (per Robolectric sandbox) and
 * starts every test from its seed; the helpers do the host's part (open the activity the app asked
 * for) and wait as a user would for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class McityTestCase {

	protected McityStore store;

	@Before
	public void startServer() throws Exception {
		McityServer.startForTests();
		store = McityServer.testStore();
		store.reset();
	}

	/**
	 * Lets the app's background work (a screen's load, its images) end within the test, so that
	 * what it posts is queued before the next test's setup clears the queue, and none of it lands
	 * there, before Robolectric has an application again.
	 */
	@After
	public void finishBackgroundWork() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitUntil(() -> {
		}, () -> pool.getActiveCount() == 0);
	}

	protected McityApplication app() {
		return (McityApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (background tasks post back to it). */
	protected static void waitUntil(BooleanSupplier condition) {
		waitUntil(() -> shadowOf(Looper.getMainLooper()).idle(), condition);
	}

	/** Takes the step, then checks the condition, until it holds; fails after 15 s. */
	private static void waitUntil(Runnable step, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			step.run();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the activity the intent resolves to, as the host does. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) {
		Class<? extends Activity> type;
		try {
			if (intent.getComponent() != null) {
				type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} else {
				ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
				type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
			}
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		return (T) Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity that the given one started last. */
	protected static <T extends Activity> T openNext(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		return open(intent);
	}

	/** Logs in through the login screen as a user does (记住密码 stays ticked). */
	protected void logIn(String email) {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.email_field, email);
		type(login, R.id.password_field, "123456");
		click(login, R.id.btnLogin);
		waitUntil(() -> login.isFinishing());
		assertTrue(app().isLogin());
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("not clickable: " + id, view.performClick());
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The device's part: a GPS fix at the place, handed to the app's location listeners. */
	protected void locate(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAccuracy(50);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Picks an item of a detail screen's share menu (opened by its button): 0 转发, 1 分享. */
	protected static void shareMenu(Activity detail, int item) {
		click(detail, R.id.bottomBtn4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}
}
