/*
 * Robolectric tests that drive the account screens through their views, as a user would, and wait
 * on the main looper for the app's background work to post back. Each test checks both what the
 * screen shows and what reached the test store: its tables, its recorded requests and its reply
 * switches (emptyReplies, offline), or the app's saved preferences. The helpers play the other
 * side of each exchange, such as the host resolving intents, a gallery or camera writing a
 * picture, or a crop app returning a bitmap. The static external-storage path is shared by every
 * test of the run once useOneSdCard has set it.
 */
package cn.jalmetia.mcity.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import cn.jalmetia.mcity.McityTestCase;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.server.McityStore.Row;
import cn.jalmetia.mcity.utils.PrefHelper;

import com.github.droidfu.widgets.WebImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs A1-A8: register, log in, auto-login, log out, 我的, profile, edit profile, feedback. */
public class AccountTest extends McityTestCase {

	/**
	 * Null until useOneSdCard first runs; after that every later test of the same JVM reuses the
	 * same directory.
	 */
	private static Path sdCard;

	// A1
	@Test
	public void registerFromLoginLogsTheNewUserIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.rightBtn);
		Intent next = shadowOf(login).getNextStartedActivity();
		// The register intent must carry FLAG_ACTIVITY_FORWARD_RESULT, so the result register sets
		// goes on to whatever started the login screen.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		// Robolectric only records the started intent; open builds the activity it names.
		final RegisterActivity register = open(next);
		fillRegister(register, "new@mcity.cn", "新人", "654321", "654321");
		click(register, R.id.btnRegister);
		// Registration answers on a background task, so the screen only finishes after waitUntil
		// has idled the main looper enough times.
		waitUntil(register::isFinishing);
		assertEquals(990, shadowOf(register).getResultCode());
		assertTrue(app().isLogin());
		assertEquals("新人", app().getLoginUser().getNickName());
		assertEquals(app().getAuthToken(), PrefHelper.getAuthToken(app()));
		// The store keeps the password exactly as typed, found by the email in the user table.
		assertEquals("654321", store.first("user", "email", "new@mcity.cn").get("pwd"));
		// A freshly built 我的 tab must already show the newly registered user, with a fan count of
		// 0.
		TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		assertEquals("新人", text(me, R.id.my_nickname_id));
		assertEquals("0", text(me, R.id.fans_num_id));
	}

	@Test
	public void registerChecksItsFieldsAndTheEmail() {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fillRegister(register, "new.mcity.cn", "新人", "654321", "654321");
		// fillRegister rewrites all four fields each time, so only one field is wrong per step:
		// bad email format, a nickname that is only a space, an empty password, then a
		// confirmation that differs.
		assertToastOnClick(register, R.id.btnRegister, "邮箱输入有误，请重新输入！");
		fillRegister(register, "new@mcity.cn", " ", "654321", "654321");
		assertToastOnClick(register, R.id.btnRegister, "昵称不能为空，请重新输入！");
		fillRegister(register, "new@mcity.cn", "新人", "", "");
		assertToastOnClick(register, R.id.btnRegister, "密码不能为空，请重新输入！");
		fillRegister(register, "new@mcity.cn", "新人", "654321", "123456");
		assertToastOnClick(register, R.id.btnRegister, "确认密码和密码输入不同，请重新输入！");
		// This email passes every local check and is refused by the server, which shows as the tip
		// text while the screen stays open and nobody is logged in.
		fillRegister(register, "tester@mcity.cn", "新人", "654321", "654321");
		click(register, R.id.btnRegister);
		waitUntil(() -> text(register, R.id.login_tip_id).equals("该邮箱已注册"));
		assertFalse(register.isFinishing());
		assertFalse(app().isLogin());
	}

	@Test
	public void registerWithoutAnAnswerEndsItsDialog() {
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fillRegister(register, "new@mcity.cn", "新人", "654321", "654321");
		// With emptyReplies set, the only check is that the request's dialog closes; the flag is
		// cleared again before the offline case.
		store.emptyReplies = true;
		click(register, R.id.btnRegister);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		store.emptyReplies = false;
		store.offline = true;
		click(register, R.id.btnRegister);
		// Offline, the request must end in the network-error toast with the dialog closed.
		waitUntil(() -> "网络连接错误，请重试。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(register.isFinishing());
		assertFalse(app().isLogin());
	}

	// A2
	@Test
	public void logInKeepsTheTokenAndSuggestsTheEmailLater() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.email_field, "tester@mcity.cn");
		type(login, R.id.password_field, "123456");
		click(login, R.id.btnLogin);
		waitUntil(login::isFinishing);
		// A successful login finishes the screen with result code 1.
		assertEquals(1, shadowOf(login).getResultCode());
		// the password goes in the request's body, not in its address
		assertTrue(store.requests.stream().anyMatch(r -> r.contains("action=login")));
		// The typed password must not appear in any recorded request string.
		assertTrue(store.requests.stream().noneMatch(r -> r.contains("123456")));
		assertEquals("小明", app().getLoginUser().getNickName());
		assertEquals("小明", PrefHelper.getUser(app()).getNickName());
		assertEquals(app().getAuthToken(), PrefHelper.getAuthToken(app()));

		// A second login screen built after success suggests remembered emails: the prefix test
		// must give exactly one suggestion, whose row view shows the full email.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.email_field, "test");
		AutoCompleteTextView email = again.findViewById(R.id.email_field);
		assertEquals(1, email.getAdapter().getCount());
		assertEquals("tester@mcity.cn", ((TextView) email.getAdapter().getView(0, null, (ViewGroup) email.getParent())).getText().toString());
	}

	@Test
	public void logInTellsWhyItFailed() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Both fields start empty, so this toast comes without any request being sent.
		assertToastOnClick(login, R.id.btnLogin, "Email/密码不能为空！");
		type(login, R.id.email_field, "tester@mcity.cn");
		type(login, R.id.password_field, "654321");
		click(login, R.id.btnLogin);
		// The same screen is reused; overwriting the fields turns a wrong password and an unknown
		// email into two different tip texts.
		waitUntil(() -> text(login, R.id.login_tip_id).equals("登录密码有误"));
		type(login, R.id.email_field, "nobody@mcity.cn");
		type(login, R.id.password_field, "123456");
		click(login, R.id.btnLogin);
		waitUntil(() -> text(login, R.id.login_tip_id).equals("该邮箱用户不存在"));
		// The unknown email is still typed when replies go empty; afterwards no token has been
		// saved.
		store.emptyReplies = true;
		click(login, R.id.btnLogin);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
		assertNull(PrefHelper.getAuthToken(app()));
	}

	// A3
	@Test
	public void aStoredTokenLogsInAtStart() throws Exception {
		// The token is saved first so that the rerun start of the app finds it and logs in by key.
		PrefHelper.setAuthToken(app(), "T1tester");
		startApp();
		assertTrue(app().isLogin());
		assertEquals("小明", app().getLoginUser().getNickName());
	}

	@Test
	public void logOutWhileTheStartLoginRunsStaysLoggedOut() throws Exception {
		PrefHelper.setAuthToken(app(), "T1tester");
		// Inside the lock, waitUntil only waits until the loginByKey request has been recorded, so
		// logout() runs before that request is answered; awaitAppThreads runs after the lock is
		// released, and the asserts show the late answer leaves the app logged out.
		synchronized (store) {
			// the server holds the start's login until the user has logged out
			app().onCreate();
			waitUntil(() -> store.requests.stream().anyMatch(r -> r.contains("action=loginByKey")));
			app().logout();
		}
		awaitAppThreads();
		assertFalse(app().isLogin());
		assertNull(app().getLoginUser());
	}

	@Test
	public void anUnknownTokenLeavesTheAppLoggedOut() throws Exception {
		// A saved token the store does not know must leave the app logged out with no login user.
		PrefHelper.setAuthToken(app(), "T9unknown");
		startApp();
		assertFalse(app().isLogin());
		assertNull(app().getLoginUser());
	}

	// A4
	@Test
	public void logOutFromMore() {
		logIn("tester@mcity.cn");
		TabMoreActivity more = Robolectric.buildActivity(TabMoreActivity.class).setup().get();
		assertEquals("用户注销", text(more, R.id.logout));
		click(more, R.id.logout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button of the confirmation dialog logs out; idling the main looper then
		// lets the toast and the new label appear.
		assertTrue(confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app().isLogin());
		assertNull(PrefHelper.getAuthToken(app()));
		assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("登陆注册", text(more, R.id.logout));
		// Logged out, the same button now starts the login screen for a result, with request code
		// 999.
		click(more, R.id.logout);
		IntentForResult login = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(999, login.requestCode);
	}

	// A5
	@Test
	public void meTabShowsTheUserAndRefreshes() {
		logIn("tester@mcity.cn");
		final TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		assertEquals("小明", text(me, R.id.my_nickname_id));
		assertEquals("120", text(me, R.id.my_balance_id));
		assertEquals("爱吃爱玩", text(me, R.id.introduce_id));
		assertEquals("2", text(me, R.id.fans_num_id));
		// a shop follows the user meanwhile
		store.rows("follow").add(new Row().set("from", 101).set("to", 1));
		click(me, R.id.rightBtn);
		waitUntil(() -> text(me, R.id.fans_num_id).equals("3"));
		// The refresh also updates the app's login user, not just the label.
		assertEquals(3, app().getLoginUser().getFans());
	}

	@Test
	public void meTabRowsOpenTheirScreensWhileTheirCountIsNotZero() {
		logIn("tester@mcity.cn");
		TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		// rows and screens are parallel arrays: index k pairs a row with the activity its click
		// must start.
		int[] rows = { R.id.edit_id, R.id.news_layout, R.id.fans_layout, R.id.attention_layout, R.id.twitter_layout,
				R.id.collect_layout, R.id.my_yoyo, R.id.my_scan };
		Class<?>[] screens = { ModifyInformationActivity.class, MyNewsListActivity.class, UserListActivity.class,
				UserListActivity.class, MessageListActivity.class, MyQrActionRecordListActivity.class,
				YoyoRecordListActivity.class, MyQrActionRecordListActivity.class };
		for (int k = 0; k < rows.length; k++) {
			click(me, rows[k]);
			// getNextStartedActivity takes each recorded intent off the queue, so every click is
			// checked against its own intent.
			Intent intent = shadowOf(me).getNextStartedActivity();
			assertEquals(screens[k].getName(), screenOf(intent));
			// Only the fans row is checked for the userId extra, which must be 1.
			if (rows[k] == R.id.fans_layout) {
				assertEquals(1, intent.getIntExtra("userId", 0));
			}
		}

		// Logging in again switches to a user whose counts are zero; those rows answer with a
		// toast, and the final null shows that none of them started a screen.
		logIn("nochance@mcity.cn");
		me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		assertToastOnClick(me, R.id.fans_layout, "还没有用户关注您，快去修改信息，然更多用户关注你吧。");
		assertToastOnClick(me, R.id.twitter_layout, "您还没有发布任何微博信息。");
		assertToastOnClick(me, R.id.collect_layout, "您还没有收藏任何团购或优惠信息，快去看看吧。");
		assertNull(shadowOf(me).getNextStartedActivity());
	}

	// A6
	@Test
	public void profileScreenRefreshesFromTheServer() {
		logIn("tester@mcity.cn");
		// The action string is resolved through the package manager, as the host would, to the
		// profile screen.
		final MyInfoActivity info = open(new Intent("cn.jalmetia.mcity.view.me.action"));
		assertEquals("个人资料", text(info, R.id.base_title_tv));
		assertEquals("小明", text(info, R.id.my_nickname_id));
		assertEquals("2", text(info, R.id.fans_num_id));
		store.rows("follow").add(new Row().set("from", 101).set("to", 1));
		click(info, R.id.rightBtn);
		waitUntil(() -> text(info, R.id.fans_num_id).equals("3"));
		// After the refresh both fans_num_id and news_id read 3, and the user saved in preferences
		// has 3 fans too.
		assertEquals("3", text(info, R.id.news_id));
		assertEquals(3, PrefHelper.getUser(app()).getFans());
	}

	@Test
	public void profileScreensKeepTheirUserWithoutAnAnswer() {
		// Logged out, the count rows start nothing.
		TabMeActivity loggedOut = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		for (int row : new int[] { R.id.fans_layout, R.id.attention_layout, R.id.twitter_layout, R.id.collect_layout }) {
			click(loggedOut, row);
		}
		assertNull(shadowOf(loggedOut).getNextStartedActivity());

		logIn("tester@mcity.cn");
		store.emptyReplies = true;
		// With empty replies, a refresh on either screen must still end with the progress layout
		// gone and the earlier nickname still shown.
		for (Activity screen : new Activity[] { Robolectric.buildActivity(TabMeActivity.class).setup().get(),
				open(new Intent("cn.jalmetia.mcity.view.me.action")) }) {
			click(screen, R.id.rightBtn);
			waitUntil(() -> screen.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
			assertEquals("小明", text(screen, R.id.my_nickname_id));
		}
	}

	// A7
	@Test
	public void editProfileWithAPictureFromTheGallery() throws Exception {
		// Set before any screen is built, so the paths the edit screen keeps and the ones the test
		// reads are the same.
		useOneSdCard();
		logIn("tester@mcity.cn");
		ActivityController<TabMeActivity> meTab = Robolectric.buildActivity(TabMeActivity.class).setup();
		click(meTab.get(), R.id.edit_id);
		final ModifyInformationActivity edit = openNext(meTab.get());
		// The tab is paused and stopped now so that restart().resume() at the end runs its
		// lifecycle again and shows the saved changes.
		meTab.pause().stop();
		assertEquals("小明", text(edit, R.id.nickname_field));
		type(edit, R.id.nickname_field, "");
		// An empty nickname is refused with a toast before anything is sent; a nickname is typed
		// again below.
		assertToastOnClick(edit, R.id.rightBtn, "昵称不能为空!");

		IntentForResult pick = choosePictureSource(edit, 0);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Plays the gallery app: the JPEG is written to the file the pick intent names in
		// EXTRA_OUTPUT, and the empty result intent leaves the app to read that file.
		byte[] picture = writePicture(outputOf(pick.intent), Color.RED);
		shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		assertNotNull(((WebImageView) edit.findViewById(R.id.user_photo_id)).getImageView().getDrawable());

		type(edit, R.id.nickname_field, "小明明");
		type(edit, R.id.introduct_field, "周末 爬山&看书");
		click(edit, R.id.rightBtn);
		waitUntil(edit::isFinishing);
		Row row = store.row("user", 1);
		assertEquals("小明明", row.get("nickName"));
		assertEquals("周末 爬山&看书", row.get("desc"));
		// The uploaded picture, fetched from the user's new head URL, must match the written
		// bytes, and the temporary pick file must be gone after saving.
		assertArrayEquals(picture, download(app().getLoginUser().getHeadUrl()));
		assertFalse(outputOf(pick.intent).exists());
		meTab.restart().resume();
		assertEquals("小明明", text(meTab.get(), R.id.my_nickname_id));
		assertEquals("周末 爬山&看书", text(meTab.get(), R.id.introduce_id));
	}

	@Test
	public void editProfileWithAPictureFromTheCamera() throws Exception {
		useOneSdCard();
		logIn("tester@mcity.cn");
		final ModifyInformationActivity edit = Robolectric.buildActivity(ModifyInformationActivity.class).setup().get();
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		IntentForResult capture = choosePictureSource(edit, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		writePicture(outputOf(capture.intent), Color.BLUE);
		shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null);

		// the crop app hands the cropped picture back as a bitmap
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		// The capture file goes on to the crop action as its data; the crop result returns the
		// bitmap as the data extra.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(outputOf(capture.intent).getPath(), crop.intent.getData().getPath());
		Bitmap cropped = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertNotNull(((WebImageView) edit.findViewById(R.id.user_photo_id)).getImageView().getDrawable());
		// The app writes the cropped picture to endimage.jpg in external storage, and those exact
		// bytes must be what gets uploaded.
		byte[] picture = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "endimage.jpg").toPath());

		click(edit, R.id.rightBtn);
		waitUntil(edit::isFinishing);
		assertArrayEquals(picture, download(app().getLoginUser().getHeadUrl()));
		// Nothing but the picture was changed here, so the stored nickname stays as seeded.
		assertEquals("小明", store.row("user", 1).get("nickName"));
	}

	// A8
	@Test
	public void feedbackFromMore() {
		logIn("tester@mcity.cn");
		TabMoreActivity more = Robolectric.buildActivity(TabMoreActivity.class).setup().get();
		click(more, R.id.feedback);
		IntentForResult started = shadowOf(more).getNextStartedActivityForResult();
		// Feedback is started for a result with request code 997, and the contact field is filled
		// in with the user's email.
		assertEquals(997, started.requestCode);
		final FeedbackActivity feedback = open(started.intent);
		assertEquals("tester@mcity.cn", text(feedback, R.id.feedback_contact));
		assertToastOnClick(feedback, R.id.btnSubmit, "请填写您的宝贵意见！");
		type(feedback, R.id.feedback_content, "希望多些咖啡店的活动");
		type(feedback, R.id.feedback_contact, " ");
		// A contact of one space is refused; rightBtn shows the same checks as btnSubmit.
		assertToastOnClick(feedback, R.id.rightBtn, "请填写您的联系方式！");
		type(feedback, R.id.feedback_contact, "13800000001");
		click(feedback, R.id.btnSubmit);
		waitUntil(feedback::isFinishing);
		assertEquals(1, shadowOf(feedback).getResultCode());
		// The newest row of the feedback table holds the content, the contact (under email, here a
		// phone number) and user id 1.
		Row saved = store.rows("feedback").get(store.rows("feedback").size() - 1);
		assertEquals("希望多些咖啡店的活动", saved.get("content"));
		assertEquals("13800000001", saved.get("email"));
		assertEquals(1, saved.i("userId"));
		// Handing the feedback screen's result back to the More tab makes it show the thank-you
		// toast.
		shadowOf(more).receiveResult(started.intent, 1, shadowOf(feedback).getResultIntent());
		assertEquals("提交成功，感谢您的宝贵意见！", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers

	/**
	 * The host's media scanner, which Android asks about a file:// camera output: it answers the
	 * file's own uri, so the camera writes to the file the app named.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever method is called, the answer holds a file uri built from arg as
			// EXTRA_STREAM; the other methods of this provider return null, 0 or true.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void assertToastOnClick(Activity activity, int id, String toast) {
		// Toasts are reset first so that a toast from an earlier step can't satisfy the check, and
		// the looper is idled so work the click posted runs before reading.
		ShadowToast.reset();
		click(activity, id);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void fillRegister(Activity register, String email, String nickName, String pwd, String confirm) {
		type(register, R.id.register_email, email);
		type(register, R.id.register_nickname, nickName);
		type(register, R.id.register_password, pwd);
		type(register, R.id.register_password_comfirmation, confirm);
	}

	/** The activity the host would start for the intent. */
	private static String screenOf(Intent intent) {
		// An explicit intent names its class; an implicit one is resolved as the host would, and
		// one that matches nothing makes resolveActivity return null and this line throw.
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	/** Runs the app's start again, as the host does at launch, and waits for its auto-login. */
	private void startApp() throws InterruptedException {
		app().onCreate();
		awaitAppThreads();
	}

	private void awaitAppThreads() throws InterruptedException {
		// First runs the queued work of the app's live looper threads with this name, then joins
		// every thread whose class is nested in the app's class, at most 15 s each; a join that
		// times out does not fail the test.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("McityApplication-AsyncThread") && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith(app().getClass().getName() + "$")) {
				thread.join(15000);
			}
		}
	}

	/**
	 * External storage stays in one place for the whole run, as on a device (Robolectric gives each
	 * test its own, while the edit screen keeps the path it first saw).
	 */
	private static void useOneSdCard() throws Exception {
		if (sdCard == null) {
			// Created once per JVM; deleteOnExit removes a directory only if it is empty at exit.
			sdCard = Files.createTempDirectory("mcity-sdcard");
			sdCard.toFile().deleteOnExit();
		}
		ShadowEnvironment.setExternalStorageDirectory(sdCard);
	}

	/** Taps the photo row and picks 存储卡 (0) or 摄像头 (1) in its menu; returns the app asked for. */
	private static IntentForResult choosePictureSource(Activity edit, int item) {
		click(edit, R.id.modify_photo_layout);
		// The main looper is idled after the tap and after the menu pick, so that the menu is
		// shown and the app's start for a result has run before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		// The request code must equal the menu index chosen.
		assertEquals(item, started.requestCode);
		return started;
	}

	private static File outputOf(Intent intent) {
		// The intent must carry EXTRA_OUTPUT as a Uri; without it this throws.
		return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	/** Writes a picture where the other app would (a JPEG of one colour); returns its bytes. */
	private static byte[] writePicture(File file, int colour) throws Exception {
		// Parent folders are created because the storage directory may be empty; the bytes
		// returned are read back from the file, so later comparisons are against the exact JPEG on
		// disk.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Files.readAllBytes(file.toPath());
	}

	private static byte[] download(String url) throws Exception {
		// The URL is fetched with a plain stream and read to the end.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
