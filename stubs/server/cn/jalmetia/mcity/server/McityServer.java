package cn.jalmetia.mcity.server;

import cn.jalmetia.mcity.model.xml.Response;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.simpleframework.xml.core.Persister;

/**
 * Stand-in for the app's backend (the host behind McityApi.http): an HTTP server on 127.0.0.1 that
 * answers every URL io/McityApi builds from a McityStore. Replies are HTTP 200, text/xml in UTF-8,
 * a Response written by Simple XML; pictures under /img/ are plain generated PNGs, /upload/ holds
 * the photos sent to modifyUser and uploadapp.jspa serves the installer's bytes.
 */
public class McityServer implements HttpHandler {
	private static final Pattern JSPA = Pattern.compile("/mobile/(\\w+)\\.jspa");
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static McityServer forTests;
	static boolean verbose;

	private final HttpServer http;
	private final McityStore store;
	private final Persister persister = new Persister();

	public McityServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		store = new McityStore("http://127.0.0.1:" + http.getAddress().getPort());
		http.start();
	}

	/**
	 * Starts one server (per class loader, i.e. per Robolectric sandbox) on a free port and sets
	 * the system property mcity.server to its URL, which it returns. Call it before McityApi is
	 * first loaded, as McityApi reads the property once.
	 */
	public static synchronized String startForTests() throws IOException {
		if (forTests == null) {
			forTests = new McityServer(0);
			System.setProperty("mcity.server", forTests.getUrl());
		}
		return forTests.getUrl();
	}

	/** The store of the server startForTests started. */
	public static McityStore testStore() {
		return forTests.store;
	}

	public String getUrl() {
		return store.base;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		store.requests.add(exchange.getRequestURI().toString());
		if (store.offline) {
			exchange.close();
			return;
		}
		Map<String, String> q = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		byte[] reply;
		String type = "text/xml; charset=utf-8";
		try {
			params(exchange.getRequestURI().getRawQuery(), q);
			byte[] body = readAll(exchange.getRequestBody());
			String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (contentType.startsWith("application/x-www-form-urlencoded")) {
				params(new String(body, StandardCharsets.UTF_8), q);
			} else if (contentType.startsWith("multipart/form-data")) {
				parts(body, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), q, files);
			}
			if (verbose) {
				System.out.println(exchange.getRequestMethod() + " " + path + (q.containsKey("action") ? " action=" + q.get("action") : ""));
			}
			byte[] file = path.equals("/mobile/uploadapp.jspa") ? store.installer(q) : path.startsWith("/img/") ? picture(path) : store.upload(path);
			if (file != null) {
				reply = file;
				type = path.startsWith("/mobile/") ? "application/vnd.android.package-archive" : path.startsWith("/img/") ? "image/png" : "image/jpeg";
			} else {
				reply = write(route(path, q, files));
			}
		} catch (McityStore.Refused e) {
			reply = write(McityStore.fail(e.code));
		} catch (Exception e) {
			e.printStackTrace();
			reply = write(McityStore.fail(1002));
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		if (store.emptyReplies) {
			reply = new byte[0];
		}
		exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	/** Dispatches /mobile/NAME.jspa (with its action) to the store; anything else is 1002. */
	private Response route(String path, Map<String, String> q, Map<String, byte[]> files) {
		Matcher m = JSPA.matcher(path);
		if (!m.matches()) {
			return McityStore.fail(1002);
		}
		String name = m.group(1) + (q.containsKey("action") ? "." + q.get("action") : "");
		switch (name) {
		case "versionCheck": return store.versionCheck(q);
		case "muser.login": return store.login(q);
		case "muser.reg": return store.register(q);
		case "muser.loginByKey": return store.loginByKey(q);
		case "muser.getUser": return store.getUser(q);
		case "muser.modifyUser": return store.modifyUser(q, files);
		case "feedback.save": return store.feedback(q);
		case "muser.myFans": return store.follows(q, true);
		case "muser.myAttentions": return store.follows(q, false);
		case "muser.findUser": return store.findUser(q);
		case "muser.attention": return store.attention(q, true);
		case "muser.cancelAttention": return store.attention(q, false);
		case "muser.getTwitterOrderByTime": return store.recentMessages(q);
		case "muser.getMyRoundByUserId": return store.attentionMessages(q);
		case "muser.getMyRound": return store.aroundMessages(q);
		case "muser.myTwitter": return store.userMessages(q);
		case "muser.getComTwitterComment": return store.comments(q);
		case "muser.saveTwitter": return store.saveTwitter(q);
		case "muser.myMessage": return store.comMessages(q);
		case "companyget": return store.companyDetail(q);
		case "companyselect": return store.companies(q);
		case "selectForTask": return store.supportCompanies(q);
		case "muser.listYYL": return store.yoyoList(q);
		case "muser.yylDetail": return store.productDetail(q);
		case "producespecselectbyfid": return store.companyProducts(q);
		case "produceinstantselectbycid": return store.companyDiscounts(q);
		case "produceinstantget": return store.discountDetail(q);
		case "muser.listProduct": return store.nearbyProducts(q);
		case "muser.listDiscount": return store.nearbyDiscounts(q);
		case "muser.setComSave": return store.addFavorite(q);
		case "muser.cancelComSave": return store.cancelFavorite(q);
		case "muser.getComSaves": return store.favorites(q);
		case "qr.qrSaveActionList": return store.favoriteTasks(q);
		case "qr.qrActionList": return store.tasks(q);
		case "qr.qrDetail": return store.taskDetail(q);
		case "qr.saveQRRecord": return store.submitQr(q);
		case "qr.myTask": return store.myTasks(q);
		case "qr.exchangeQR": return store.exchangeQr(q);
		case "muser.yyl": return store.draw(q);
		case "muser.yylTel": return store.submitPhone(q);
		case "muser.yylState": return store.useTicket(q);
		case "muser.myYYL": return store.yoyoRecords(q);
		case "muser.myOrder": return store.orders(q);
		case "muser.orderDetail": return store.orderDetail(q);
		case "orderinsert": return store.pay(q);
		case "uploadapp": return McityStore.fail(1009);
		default: return McityStore.fail(1002);
		}
	}

	private byte[] write(Response response) throws IOException {
		StringWriter out = new StringWriter();
		try {
			persister.write(response, out);
		} catch (Exception e) {
			throw new IOException(e);
		}
		return out.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** A plain square whose colour follows the picture's name. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | path.hashCode() & 0x9F9F9F;
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void params(String text, Map<String, String> q) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** multipart/form-data: text parts into q (as sent), file parts into files. */
	private static void parts(byte[] body, String boundary, Map<String, String> q, Map<String, byte[]> files) {
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
			if (!name.find()) {
				continue;
			}
			byte[] data = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, split).contains("filename=")) {
				files.put(name.group(1), data);
			} else {
				q.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
