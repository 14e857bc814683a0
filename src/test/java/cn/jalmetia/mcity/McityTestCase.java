package cn.jalmetia.mcity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.jalmetia.mcity.server.McityServer;
import cn.jalmetia.mcity.ui.LoginActivity;
import cn.jalmetia.mcity.server.McityStore;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	protected McityApplication app() {
		return (McityApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (background tasks post back to it). */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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
}
