/*
 * Logs in over the app's own client with a right and a wrong password and reads the first feed
 * page, then calls a dozen store handlers directly with one shared parameter map. Each direct
 * reply must report success and come out as the same text after a Simple XML write, read and
 * second write.
 */
package cn.jalmetia.mcity.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.xml.Response;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

/**
 * The backend replacement's replies are what the app reads: over the app's own client, and for
 * every entry and list kind the server writes, Response reads them back unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class McityServerTest {

	@Test
	public void appReadsTheRepliesTheServerWrites() throws Exception {
		// This class does not extend McityTestCase, so store.reset() is not called before these
		// checks.
		McityServer.startForTests();
		Context context = RuntimeEnvironment.getApplication();
		Response login = McityApi.getClient().login(context, "tester@mcity.cn", "123456", "");
		// The token must be non-empty and made only of ASCII letters and digits.
		assertTrue(login.getAuthToken().matches("[A-Za-z0-9]+"));
		assertEquals("小明", ((User) login.getResultEntry()).getNickName());
		// valueOf turns the reply's error code string into the enum constant of that name and
		// throws if there is none, so an unknown code fails the test as well as a wrong one.
		assertEquals(Constants.ErrorCode._1004, Constants.ErrorCode.valueOf(McityApi.getClient().login(context, "tester@mcity.cn", "x", "").getErrorCode()));
		Response feed = McityApi.getClient().recentMessages(context, 1);
		assertEquals(4, feed.getResultList().getPageInfo().getTotalPage());
		// The first entry is cast to Message, and the chain parent message, user, company, name
		// must all survive reading for the name to match.
		Message retweet = (Message) feed.getResultList().getEntries().get(0);
		assertEquals("星巴克(国贸店)", retweet.getParentMessage().getUser().getCompany().getName());

		McityStore store = McityServer.testStore();
		Map<String, String> q = new HashMap<String, String>();
		// Keys and values alternate, read two at a time below; the same map is passed to every
		// handler in the loop.
		String[] params = { "key", "T1tester", "vid", "0.9", "id", "1", "tid", "1", "qrid", "1001", "orderId", "2", "cid", "1", "userId", "1", "type", "1", "state", "0" };
		for (int k = 0; k < params.length; k += 2) {
			q.put(params[k], params[k + 1]);
		}
		Persister persister = new Persister();
		for (Response reply : new Response[] { store.versionCheck(q), store.companyDetail(q), store.productDetail(q),
				store.taskDetail(q), store.orderDetail(q), store.follows(q, true), store.supportCompanies(q), store.yoyoList(q),
				store.companyDiscounts(q), store.tasks(q), store.orders(q), store.comMessages(q) }) {
			assertTrue(reply.getResult());
			StringWriter sent = new StringWriter();
			persister.write(reply, sent);
			StringWriter again = new StringWriter();
			// Writing, reading back into Response and writing again gives equal text only if
			// reading keeps everything the first write emitted.
			persister.write(persister.read(Response.class, sent.toString()), again);
			assertEquals(sent.toString(), again.toString());
		}
	}
}
