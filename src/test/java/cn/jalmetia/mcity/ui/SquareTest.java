/*
 * Robolectric tests that drive the 广场 feed, post threads, comment and retweet composers, news,
 * user lists, search and Ta pages against the test store inherited from McityTestCase. Each test
 * first seeds store rows (posts through post(), follow and comMessage rows), logs in where needed,
 * then builds the screen and polls with waitUntil until the background replies have filled its
 * list. Rows are read and clicked only through shown() and clickRow(), which see just the rows
 * currently laid out, so tests scroll with setSelection and idle the main looper before looking at
 * other rows. Results of screens started for a result are handed back by hand with receiveResult,
 * in the order the screen expects.
 */
package cn.jalmetia.mcity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.mcity.McityTestCase;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.server.McityStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 广场 and the social screens (JOBS.md M1-M8), as tester@mcity.cn (小明, user 1) uses them. */
public class SquareTest extends McityTestCase {

	// M1: the latest posts, newest first; pulled down it reloads; at its end older ones follow by time
	@Test
	public void latestFeedRefreshesAndPagesByTime() {
		// setup() takes the tab through create, start and resume; the square shows its feed in a
		// child activity of its LocalActivityManager, so the list is looked up in the current
		// child, not in the tab itself.
		TabSquareActivity square = Robolectric.buildActivity(TabSquareActivity.class).setup().get();
		final ListView list = (ListView) square.getLocalActivityManager().getCurrentActivity().findViewById(R.id.messageAroundList);
		// The feed fills in after a background reply, and shown() only sees laid-out rows, so the
		// test polls until at least one row text is there.
		waitUntil(() -> !shown(list, R.id.content_text_id).isEmpty());
		assertEquals(Arrays.asList("好活动，一起拍！", "星巴克集点卡上线啦，拍码5次送中杯咖啡！", "薯条到手"), shown(list, R.id.content_text_id).subList(0, 3));

		// A plain post (type 0) by user 1 made one minute ago, then one by user 2 made now, so
		// after the reload the newer one must head the list, ahead of the minute-old one and the
		// seeded posts.
		post(1, 0, 0, "一分钟前的新鲜事", 60000);
		post(2, 0, 0, "刚刚发的新鲜事", 0);
		// The drag starts near the list's top, so the list treats it as a pull to refresh rather
		// than a scroll.
		pullDown(list);
		waitUntil(() -> shown(list, R.id.content_text_id).get(0).equals("刚刚发的新鲜事"));

		// one more arrives meanwhile: paging by time neither shows it nor repeats a row it shifts down
		post(3, 0, 0, "又一条新鲜事", 0);
		// Selecting the last position scrolls to the list's end, which is what makes it ask for
		// the next, older page.
		list.setSelection(list.getCount() - 1);
		// This seeded post is among the last three, so once it is on screen every page has come
		// in.
		waitUntil(() -> shown(list, R.id.content_text_id).contains("优衣库春季活动，拍码送购物袋。"));
		List<String> end = shown(list, R.id.content_text_id);
		// Taken from the end of the laid-out rows, which after scrolling to the bottom are the
		// oldest posts.
		assertEquals(Arrays.asList("城市限定马克杯到店有售。", "纯棉T恤多色可选。", "优衣库春季活动，拍码送购物袋。"), end.subList(end.size() - 3, end.size()));
		// every seeded post and both new ones, none lost at a page boundary (the retweet 转发摇摇乐 among them)
		assertEquals(1 + 18, list.getCount());
	}

	// M1: 我的关注 asks for a login first, then shows the posts of those I follow
	@Test
	public void attentionFeedBehindLogin() {
		// The controller is kept so the square can be paused and resumed around the logout done on
		// another screen.
		ActivityController<TabSquareActivity> controller = Robolectric.buildActivity(TabSquareActivity.class).setup();
		TabSquareActivity square = controller.get();
		// While logged out the top-right button starts LoginActivity for a result, with request
		// code 999, instead of switching feeds.
		click(square, R.id.topRightBtn);
		IntentForResult login = shadowOf(square).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(999, login.requestCode);

		logIn("tester@mcity.cn");
		// logIn runs before the result arrives, so the login is in place when the square handles
		// result code 1 and switches its child to attentionMessage.
		shadowOf(square).receiveResult(login.intent, 1, new Intent());
		assertEquals("attentionMessage", square.getLocalActivityManager().getCurrentId());
		final ListView list = (ListView) square.getLocalActivityManager().getCurrentActivity().findViewById(R.id.messageAroundList);
		waitUntil(() -> !shown(list, R.id.content_text_id).isEmpty());
		// Only posts of accounts user 1 follows, newest first.
		assertEquals(Arrays.asList("星巴克集点卡上线啦，拍码5次送中杯咖啡！", "星巴克新品尝鲜，拍码享八折。", "转发摇摇乐"),
				shown(list, R.id.content_text_id).subList(0, 3));

		// logged out (更多 → 用户注销), back on 广场 the latest posts show again
		shadowOf(square.getLocalActivityManager().getCurrentActivity()).setParent(square);
		// The square is paused while 更多 logs out, so its resume afterwards is what brings it back
		// to the latest feed.
		controller.pause();
		TabMoreActivity more = Robolectric.buildActivity(TabMoreActivity.class).setup().get();
		click(more, R.id.logout);
		// Logging out asks first; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog hands its click on through the main looper, so the looper must idle before
		// the logout has happened.
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		assertEquals("recentMessage", square.getLocalActivityManager().getCurrentId());
	}

	// M2: 我的 → my posts, a page at a time
	@Test
	public void myPostsFromMyTab() {
		// Five retweets (type 1) by user 1 of post 2, made 2, 4, 6, 8 and 10 hours ago (k * 2 *
		// 3600000 ms), so 第1次转发 is the newest of them and 第5次转发 the oldest.
		logIn("tester@mcity.cn");
		for (int k = 1; k <= 5; k++) {
			post(1, 1, 2, "第" + k + "次转发", k * 2 * 3600000L);
		}
		TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		// The 微博 row of 我的 starts the message list in the mode for the logged-in user's own posts.
		click(me, R.id.twitter_layout);
		MessageListActivity mine = openNext(me);
		assertEquals("微博", ((TextView) mine.findViewById(R.id.base_title_tv)).getText().toString());
		final ListView list = (ListView) mine.findViewById(R.id.messageAroundList);
		waitUntil(() -> !shown(list, R.id.content_text_id).isEmpty());
		// Two of user 1's seeded posts are newer than the first retweet, made two hours ago.
		assertEquals(Arrays.asList("好活动，一起拍！", "薯条到手", "第1次转发"), shown(list, R.id.content_text_id).subList(0, 3));

		list.setSelection(list.getCount() - 1);
		waitUntil(() -> shown(list, R.id.content_text_id).contains("第5次转发"));
		// 7 rows: the five retweets plus the two seeded posts of user 1 seen above, all loaded
		// once paging reached 第5次转发.
		assertEquals(7, list.getCount());
	}

	// M3: a post from the feed with its comments; the header opens the task; a comment opens its author
	@Test
	public void postWithCommentsFromTheFeed() {
		logIn("tester@mcity.cn");
		for (int k = 1; k <= 5; k++) {
			// Five comments (type 2) by user 3 on post 1, each an hour and k minutes old, so they
			// sort behind the seeded comments and 早先的评论5 is the oldest.
			post(3, 2, 1, "早先的评论" + k, 3600000L + k * 60000L);
		}
		MessageListActivity recent = (MessageListActivity) Robolectric.buildActivity(TabSquareActivity.class).setup().get()
				.getLocalActivityManager().getCurrentActivity();
		ListView feed = (ListView) recent.findViewById(R.id.messageAroundList);
		waitUntil(() -> !shown(feed, R.id.content_text_id).isEmpty());
		// The row clicked is a retweet; its thread shows the post it quotes, not the retweet
		// itself.
		clickRow(feed, R.id.content_text_id, "好活动，一起拍！");
		MessageCommentListActivity thread = openNext(recent);
		// a retweet opens the post it quotes
		assertEquals("星巴克(国贸店)", ((TextView) thread.findViewById(R.id.nickname_id)).getText().toString());
		assertEquals("星巴克集点卡上线啦，拍码5次送中杯咖啡！", ((TextView) thread.findViewById(R.id.twitter_id)).getText().toString());
		final ListView list = (ListView) thread.findViewById(R.id.product_comment_list);
		waitUntil(() -> !shown(list, R.id.comment_content).isEmpty());
		// Comments are listed newest first.
		assertEquals(Arrays.asList("还差两次", "我已经拍了一次"), shown(list, R.id.comment_content).subList(0, 2));
		assertEquals("莉莉", shown(list, R.id.comment_username).get(1));
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> shown(list, R.id.comment_content).contains("早先的评论5"));
		// 7 rows: the two seeded comments plus the five added ones, once the last page is in.
		assertEquals(7, list.getCount());

		click(thread, R.id.parent_message_layout);
		Intent task = shadowOf(thread).getNextStartedActivity();
		assertEquals(QRActionDetailActivity.class.getName(), task.getComponent().getClassName());
		assertEquals(1, task.getIntExtra("tId", 0));
		// The quoted post belongs to task 1, so its header opens that task's detail with qrId
		// 1001.
		assertEquals(1001, task.getIntExtra("qrId", 0));

		// Back at the top, the first comments are laid out again; idling lets the list rebuild its
		// rows before clickRow looks for them.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		clickRow(list, R.id.comment_content, "还差两次");
		// Item 0 of the comment's action dialog opens its author; user 1's own comment opens
		// MyInfoActivity rather than a Ta page.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(openNext(thread) instanceof MyInfoActivity);
		clickRow(list, R.id.comment_content, "我已经拍了一次");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TaActivity ta = openNext(thread);
		// The Ta page loads the profile in the background, so the nickname is polled for.
		waitUntil(() -> ((TextView) ta.findViewById(R.id.ta_nickname_id)).getText().toString().equals("莉莉"));
	}

	// M4: 评 论 asks for a login, then the composer sends the comment, which heads the list
	@Test
	public void commentAfterLogin() {
		// Opened while logged out, so the comment button below goes through the login first.
		MessageCommentListActivity thread = openThread();
		final ListView list = (ListView) thread.findViewById(R.id.product_comment_list);
		waitUntil(() -> !shown(list, R.id.comment_content).isEmpty());
		click(thread, R.id.rightBtn);
		IntentForResult login = shadowOf(thread).getNextStartedActivityForResult();
		assertEquals(999, login.requestCode);
		logIn("tester@mcity.cn");
		// After the login result the thread starts the composer itself, for request code 995.
		shadowOf(thread).receiveResult(login.intent, 1, new Intent());

		IntentForResult compose = shadowOf(thread).getNextStartedActivityForResult();
		assertEquals(995, compose.requestCode);
		// A copy of the composer intent is opened; the recorded one is still the intent handed
		// back to receiveResult below.
		CommentSendActivity send = open(new Intent(compose.intent));
		assertEquals("评论", ((TextView) send.findViewById(R.id.base_title_tv)).getText().toString());
		click(send, R.id.rightBtn);
		// An empty comment is refused with a toast and nothing is sent.
		assertEquals("请填写评论内容！", ShadowToast.getTextOfLatestToast());
		type(send, R.id.comment_content, "我也来拍");
		click(send, R.id.rightBtn);
		// Sending goes to the server first; the composer finishes, with result code 1, only after
		// the reply.
		waitUntil(() -> send.isFinishing());
		assertEquals(1, shadowOf(send).getResultCode());

		shadowOf(thread).receiveResult(compose.intent, 1, shadowOf(send).getResultIntent());
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> shown(list, R.id.comment_content).get(0).equals("我也来拍"));
		assertEquals("小明", shown(list, R.id.comment_username).get(0));
		McityStore.Row sent = last("message");
		// Store rows read back as strings: type 2 is a comment, parentId 1 is the thread's post
		// and userId 1 is the tester.
		assertEquals(Arrays.asList("2", "1", "1"), Arrays.asList(sent.get("type"), sent.get("parentId"), sent.get("userId")));
	}

	// M4: 转发 from a prize's detail sends a retweet
	@Test
	public void retweetFromProductDetail() {
		logIn("tester@mcity.cn");
		Intent intent = new Intent();
		intent.setClass(app(), ProductDetailActivity.class);
		intent.putExtra("productId", 1);
		ProductDetailActivity detail = open(intent);
		// Both the bottom bar and the product name must be in before the share menu can act on the
		// loaded prize.
		waitUntil(() -> detail.findViewById(R.id.bottomBtn4).isShown() && ((TextView) detail.findViewById(R.id.product_name_id)).length() > 0);
		// The first share choice starts the composer for a retweet, with request code 994.
		shareMenu(detail, 0);
		IntentForResult compose = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(994, compose.requestCode);
		CommentSendActivity send = open(new Intent(compose.intent));
		assertEquals("转发", ((TextView) send.findViewById(R.id.base_title_tv)).getText().toString());
		// Unlike a comment, a retweet may be sent with no text.
		click(send, R.id.rightBtn);
		waitUntil(() -> send.isFinishing());
		shadowOf(detail).receiveResult(compose.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		assertEquals("转发成功！", ShadowToast.getTextOfLatestToast());
		McityStore.Row sent = last("message");
		// type 1 marks a retweet, as post() uses it.
		assertEquals(Arrays.asList("1", "8", "1"), Arrays.asList(sent.get("type"), sent.get("parentId"), sent.get("userId")));
	}

	// M5: 我的 → my news from the companies, a page at a time; a row opens its sender
	@Test
	public void myNewsOpenTheirSender() {
		logIn("tester@mcity.cn");
		for (int k = 1; k <= 3; k++) {
			// Three messages from company 5 to user 1, ten days old less k ms, with ids 11 to 13;
			// 旧消息3 is the oldest and shows only on a later page.
			store.rows("comMessage").add(new McityStore.Row().set("id", 10 + k).set("companyId", 5).set("toUserId", 1)
					.set("message", "旧消息" + k).set("sendTime", System.currentTimeMillis() - 10 * 86400000L - k));
		}
		TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		click(me, R.id.news_layout);
		MyNewsListActivity news = openNext(me);
		final ListView list = (ListView) news.findViewById(R.id.common_list_view);
		waitUntil(() -> !shown(list, R.id.company_sent_mes_info).isEmpty());
		// Rows show the sending company's name, newest message first.
		assertEquals(Arrays.asList("星巴克(国贸店)", "麦当劳(王府井店)"), shown(list, R.id.company_name).subList(0, 2));
		assertEquals("您的集点卡还差2次即可兑换中杯咖啡。", shown(list, R.id.company_sent_mes_info).get(0));
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> shown(list, R.id.company_sent_mes_info).contains("旧消息3"));

		// Back at the top and idled, so the 星巴克(国贸店) row is laid out for clickRow.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		clickRow(list, R.id.company_name, "星巴克(国贸店)");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent sender = shadowOf(news).getNextStartedActivity();
		// The message's sender opens as user 101.
		assertEquals(101, sender.getIntExtra("userId", 0));
		assertTrue(open(sender) instanceof TaActivity);
	}

	// M6: my fans and my follows (from 我的), Ta's fans and follows (from a Ta page); rows open the user
	@Test
	public void userListsOpenTheirUsers() {
		logIn("tester@mcity.cn");
		for (int to = 102; to <= 105; to++) {
			// User 1 now also follows users 102 to 105, besides the seeded follows.
			store.rows("follow").add(new McityStore.Row().set("from", 1).set("to", to));
		}
		TabMeActivity me = Robolectric.buildActivity(TabMeActivity.class).setup().get();
		click(me, R.id.fans_layout);
		UserListActivity fans = openNext(me);
		ListView list = (ListView) fans.findViewById(R.id.user_list_view);
		waitUntil(() -> !shown(list, R.id.user_name).isEmpty());
		assertEquals("粉丝", ((TextView) fans.findViewById(R.id.base_title_tv)).getText().toString());
		// User 1's two seeded fans, each shown with its signature below.
		assertEquals(Arrays.asList("阿强", "莉莉"), shown(list, R.id.user_name));
		assertEquals(Arrays.asList("周末逛街", "这家伙很帅，已不是人类语言所能描述."), shown(list, R.id.user_sign));
		clickRow(list, R.id.user_name, "莉莉");
		// A fan's row starts the user page with that user's id, 2 for 莉莉.
		assertEquals(2, shadowOf(fans).getNextStartedActivity().getIntExtra("userId", 0));

		// 我的 stays usable after starting the fans list, so the follows list is opened from the
		// same screen.
		click(me, R.id.attention_layout);
		UserListActivity follows = openNext(me);
		ListView followList = (ListView) follows.findViewById(R.id.user_list_view);
		waitUntil(() -> !shown(followList, R.id.user_name).isEmpty());
		assertEquals("关注", ((TextView) follows.findViewById(R.id.base_title_tv)).getText().toString());
		followList.setSelection(followList.getCount() - 1);
		waitUntil(() -> shown(followList, R.id.user_name).contains("星巴克(国贸店)"));
		// 6 rows: the four follows added above plus the seeded ones, the company 星巴克(国贸店) among
		// them.
		assertEquals(6, followList.getCount());
		clickRow(followList, R.id.user_name, "星巴克(国贸店)");
		// A company row passes its id as the string extra companyId, not the int userId.
		assertEquals("1", shadowOf(follows).getNextStartedActivity().getStringExtra("companyId"));

		Intent taIntent = new Intent(Constants.ACTION_TA);
		taIntent.putExtra("userId", 2);
		TaActivity ta = open(taIntent);
		// The fan count label is filled by the background load, so it is polled before its button
		// is pressed.
		waitUntil(() -> ((TextView) ta.findViewById(R.id.fans_button)).getText().toString().equals("粉丝(1)"));
		click(ta, R.id.fans_button);
		UserListActivity taFans = openNext(ta);
		ListView taFansList = (ListView) taFans.findViewById(R.id.user_list_view);
		waitUntil(() -> !shown(taFansList, R.id.user_name).isEmpty());
		// User 2's only fan is user 1.
		assertEquals(Arrays.asList("小明"), shown(taFansList, R.id.user_name));
		clickRow(taFansList, R.id.user_name, "小明");
		// User 1's own row opens MyInfoActivity instead of a Ta page.
		assertTrue(openNext(taFans) instanceof MyInfoActivity);

		click(ta, R.id.attention_button);
		UserListActivity taFollows = openNext(ta);
		ListView taFollowList = (ListView) taFollows.findViewById(R.id.user_list_view);
		waitUntil(() -> !shown(taFollowList, R.id.user_name).isEmpty());
		// User 2 follows a company and a user; both kinds appear in one list.
		assertEquals(Arrays.asList("星巴克(国贸店)", "小明"), shown(taFollowList, R.id.user_name));
	}

	// M7: 更多 → 寻找好友: users by nickname, a page at a time; earlier words are suggested
	@Test
	public void searchUsersByNickname() {
		logIn("tester@mcity.cn");
		TabMoreActivity more = Robolectric.buildActivity(TabMoreActivity.class).setup().get();
		click(more, R.id.search_user);
		SearchListUserActivity search = openNext(more);
		final ListView list = (ListView) search.findViewById(R.id.user_list_view);
		// Searching with an empty box lists all users, a page at a time.
		click(search, R.id.search_btn);
		waitUntil(() -> !shown(list, R.id.user_name).isEmpty());
		list.setSelection(list.getCount() - 1);
		// 8 users once the second page has come in.
		waitUntil(() -> list.getCount() == 8);

		type(search, R.id.search_text, "莉莉");
		click(search, R.id.search_btn);
		waitUntil(() -> shown(list, R.id.user_name).equals(Arrays.asList("莉莉")));
		clickRow(list, R.id.user_name, "莉莉");
		assertEquals(2, shadowOf(search).getNextStartedActivity().getIntExtra("userId", 0));

		// Earlier search words feed the box's suggestions; only 莉莉 was searched as a word, so the
		// prefix 莉 matches exactly one.
		type(search, R.id.search_text, "莉");
		ListAdapter words = ((AutoCompleteTextView) search.findViewById(R.id.search_text)).getAdapter();
		assertEquals(1, words.getCount());
		assertEquals("莉莉", words.getItem(0));
	}

	// M8: a Ta page: profile and posts; unfollow and follow again change the server's counts
	@Test
	public void taPageFollowAndUnfollow() {
		logIn("tester@mcity.cn");
		Intent intent = new Intent(Constants.ACTION_TA);
		intent.putExtra("userId", 2);
		TaActivity ta = open(intent);
		final TextView fans = (TextView) ta.findViewById(R.id.fans_button);
		// The loaded label writes the count in ASCII parentheses.
		waitUntil(() -> fans.getText().toString().equals("粉丝(1)"));
		assertEquals("莉莉", ((TextView) ta.findViewById(R.id.ta_nickname_id)).getText().toString());
		assertEquals("关注(2)", ((TextView) ta.findViewById(R.id.attention_button)).getText().toString());
		TextView follow = (TextView) ta.findViewById(R.id.attention_id);
		// User 1 already follows user 2, so the button offers to unfollow.
		assertEquals("取消关注", follow.getText().toString());
		final ListView list = (ListView) ta.findViewById(R.id.ta_action_list_id);
		waitUntil(() -> !shown(list, R.id.content_text_id).isEmpty());
		assertEquals(Arrays.asList("转发摇摇乐"), shown(list, R.id.content_text_id));

		click(ta, R.id.attention_id);
		// The button's text flips at once, before the server answers.
		assertEquals("关注", follow.getText().toString());
		// After an unfollow the label is rewritten with full-width parentheses, so the exact
		// string differs from the loaded one.
		waitUntil(() -> fans.getText().toString().equals("粉丝（0）"));
		assertEquals("取消关注成功！", ShadowToast.getTextOfLatestToast());
		// fansOf counts the store's follow rows pointing at user 2, showing the server really
		// dropped the row.
		assertEquals(0, fansOf(2));
		click(ta, R.id.fans_button);
		// With no fans, the fans button shows this toast instead of opening a list.
		assertEquals("该用户还没有粉丝，快关注Ta，成为Ta的粉丝吧！", ShadowToast.getTextOfLatestToast());

		click(ta, R.id.attention_id);
		assertEquals("取消关注", follow.getText().toString());
		waitUntil(() -> fans.getText().toString().equals("粉丝（1）"));
		// Following again adds the store row back, so the count returns to 1.
		assertEquals(1, fansOf(2));

		// a post opens its thread; a retweet opens the prize's post, whose header opens the prize
		clickRow(list, R.id.content_text_id, "转发摇摇乐");
		// The post clicked is a retweet of a prize's post, so its thread shows that prize's post.
		MessageCommentListActivity thread = openNext(ta);
		assertEquals("摇一摇，中杯饮品免费喝！", ((TextView) thread.findViewById(R.id.twitter_id)).getText().toString());
		click(thread, R.id.parent_message_layout);
		Intent product = shadowOf(thread).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		// The prize post's header opens product 1's detail.
		assertEquals(1, product.getIntExtra("productId", 0));
	}

	// M8 and M7: a Ta page, and a search, left without an answer stay as they were
	@Test
	public void taPageAndSearchWithoutAnAnswer() {
		logIn("tester@mcity.cn");
		// The store now answers every request with an empty reply.
		store.emptyReplies = true;
		TaActivity ta = open(new Intent(Constants.ACTION_TA).putExtra("userId", 2));
		// The progress layout is hidden again once the request has ended, even with nothing to
		// show.
		waitUntil(() -> ta.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
		TabMoreActivity more = Robolectric.buildActivity(TabMoreActivity.class).setup().get();
		click(more, R.id.search_user);
		SearchListUserActivity search = openNext(more);
		click(search, R.id.search_btn);
		waitUntil(() -> search.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
		// With no answer the search sets no adapter at all on its list.
		assertEquals(null, ((ListView) search.findViewById(R.id.user_list_view)).getAdapter());
	}

	// M1: a retweet of a post by a user without a company quotes it under the user's nickname
	@Test
	public void retweetOfAUsersPostQuotesTheNickname() {
		post(1, 0, 0, "周末去爬山", 60000);
		// parentId is computed after the first post was added: with n rows before, that post got
		// id 100 + n and the size is now n + 1, so 100 + size - 1 is its id.
		post(2, 1, 100 + store.rows("message").size() - 1, "一起去", 0);
		TabSquareActivity square = Robolectric.buildActivity(TabSquareActivity.class).setup().get();
		ListView list = (ListView) square.getLocalActivityManager().getCurrentActivity().findViewById(R.id.messageAroundList);
		waitUntil(() -> !shown(list, R.id.content_text_id).isEmpty());
		assertEquals("一起去", shown(list, R.id.content_text_id).get(0));
		// The retweet quotes the post as nickname, a colon, then the post's text.
		assertEquals("小明:周末去爬山", shown(list, R.id.action_words_text_id).get(0));
	}

	// an empty list is the server's 1009: 暂无数据, and the list is hidden
	@Test
	public void emptyListSaysNoData() {
		// This user has no fans, so the server answers the fans list with code 1009.
		logIn("nochance@mcity.cn");
		Intent intent = new Intent(Constants.ACTION_MY_FANS_LIST);
		UserListActivity fans = open(intent);
		waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		// On 1009 the list is hidden as well as the toast shown.
		assertEquals(View.GONE, fans.findViewById(R.id.user_list_view).getVisibility());
	}

	/** The thread of the first post (星巴克集点卡), opened from the latest feed. */
	private MessageCommentListActivity openThread() {
		MessageListActivity recent = (MessageListActivity) Robolectric.buildActivity(TabSquareActivity.class).setup().get()
				.getLocalActivityManager().getCurrentActivity();
		ListView feed = (ListView) recent.findViewById(R.id.messageAroundList);
		waitUntil(() -> !shown(feed, R.id.content_text_id).isEmpty());
		// The row clicked is a plain post, so its own thread opens.
		clickRow(feed, R.id.content_text_id, "星巴克集点卡上线啦，拍码5次送中杯咖啡！");
		return openNext(recent);
	}

	/** Someone's post (type 0), retweet (1) or comment (2), made the given time ago. */
	private void post(int userId, int type, int parentId, String content, long ago) {
		// Ids are 100 plus the row count, distinct as long as rows are only appended; created is
		// now minus ago ms.
		store.rows("message").add(new McityStore.Row().set("id", 100 + store.rows("message").size()).set("userId", userId).set("type", type)
				.set("parentId", parentId).set("content", content).set("created", System.currentTimeMillis() - ago));
	}

	private McityStore.Row last(String table) {
		List<McityStore.Row> rows = store.rows(table);
		// The most recently appended row; an empty table throws an IndexOutOfBoundsException.
		return rows.get(rows.size() - 1);
	}

	private int fansOf(int userId) {
		int n = 0;
		for (McityStore.Row f : store.rows("follow")) {
			// Adds one for every follow row whose to column is the user.
			n += f.i("to") == userId ? 1 : 0;
		}
		return n;
	}

	/** The texts the list's shown rows have in the given view. */
	private static List<String> shown(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Only the children laid out on screen are read, so rows scrolled away are absent.
		for (int i = 0; i < list.getChildCount(); i++) {
			View text = list.getChildAt(i).findViewById(textId);
			// Rows without the view, such as a header or footer, are skipped.
			if (text != null) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	private static void clickRow(ListView list, int textId, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			View view = row.findViewById(textId);
			if (view != null && ((TextView) view).getText().toString().equals(text)) {
				// The position comes from the row view, so it matches the adapter position the
				// listener gets even with a header in front.
				int position = list.getPositionForView(row);
				// performItemClick returns false when no item listener is set, which fails the
				// test.
				assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
				return;
			}
		}
		// The text is not on any laid-out row, possibly because it is scrolled away.
		throw new AssertionError("no row " + text);
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at x 100, y 10; moves follow every 50 px from 60 to 410, each timed y ms after the
		// down, and the finger lifts at 410 after 500 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 410; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
	}
}
