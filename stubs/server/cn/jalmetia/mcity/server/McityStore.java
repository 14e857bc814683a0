package cn.jalmetia.mcity.server;

import cn.jalmetia.mcity.model.Brand;
import cn.jalmetia.mcity.model.ComMessage;
import cn.jalmetia.mcity.model.Company;
import cn.jalmetia.mcity.model.Discount;
import cn.jalmetia.mcity.model.Favorite;
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.Order;
import cn.jalmetia.mcity.model.Product;
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.model.QrRecord;
import cn.jalmetia.mcity.model.TaskExchange;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.Version;
import cn.jalmetia.mcity.model.xml.ComMessageListVo;
import cn.jalmetia.mcity.model.xml.Common;
import cn.jalmetia.mcity.model.xml.CommonListVo;
import cn.jalmetia.mcity.model.xml.CompanyListVo;
import cn.jalmetia.mcity.model.xml.DiscountListVo;
import cn.jalmetia.mcity.model.xml.FavoriteListVo;
import cn.jalmetia.mcity.model.xml.MessageListVo;
import cn.jalmetia.mcity.model.xml.OrderListVo;
import cn.jalmetia.mcity.model.xml.PageInfo;
import cn.jalmetia.mcity.model.xml.ProductListVo;
import cn.jalmetia.mcity.model.xml.QrActionListVo;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.model.xml.UserListVo;

import java.io.InputStream;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeBuilder;
import org.simpleframework.xml.stream.NodeMap;

/**
 * Stand-in for the backend's database and business rules: an in-memory store seeded from seed.xml
 * (a class-path resource beside this class). Each public method answers one request of io/McityApi
 * (parameters as the server receives them, "key" naming the user) with a Response built from the
 * app's own model classes. A failure carries a Constants.ErrorCode number; an empty list is 1009.
 */
public class McityStore {
	static final int PAGE_SIZE = 5;
	static final int NEW_USER_CHANCES = 3;
	private static final Pattern RELATIVE_TIME = Pattern.compile("([+-]\\d+)([dhm])");
	private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/** One row of a table, its fields as text; an empty field is absent (Simple XML reads "" back as null). */
	public static class Row extends HashMap<String, String> {
		public int i(String k) {
			return num(get(k));
		}

		public long l(String k) {
			String v = get(k);
			return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
		}

		public double d(String k) {
			String v = get(k);
			return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
		}

		public Row set(String k, Object v) {
			if (v == null || String.valueOf(v).isEmpty()) {
				remove(k);
			} else {
				put(k, String.valueOf(v));
			}
			return this;
		}
	}

	/** The server's own address, put before picture paths that start with "/". */
	final String base;
	private final Map<String, List<Row>> tables = new HashMap<String, List<Row>>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	/** Set by tests, cleared by reset: the server drops each request unanswered (a network failure). */
	public volatile boolean offline;
	/** Set by tests, cleared by reset: the server answers each request with an empty body (no response). */
	public volatile boolean emptyReplies;
	/** Kept for tests, cleared by reset: the path and query of each request, as it came. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public McityStore(String base) {
		this.base = base;
		reset();
	}

	/** Drops every change and loads seed.xml again. */
	public synchronized void reset() {
		tables.clear();
		uploads.clear();
		offline = false;
		emptyReplies = false;
		requests.clear();
		long start = System.currentTimeMillis();
		try (InputStream in = McityStore.class.getResourceAsStream("seed.xml")) {
			InputNode seed = NodeBuilder.read(in);
			for (InputNode node = seed.getNext(); node != null; node = seed.getNext()) {
				Row row = new Row();
				NodeMap<InputNode> attributes = node.getAttributes();
				for (String name : attributes) {
					String value = attributes.get(name).getValue();
					Matcher m = RELATIVE_TIME.matcher(value);
					if (m.matches()) {
						long unit = m.group(2).equals("d") ? 86400000L : m.group(2).equals("h") ? 3600000L : 60000L;
						value = String.valueOf(start + Long.parseLong(m.group(1)) * unit);
					}
					row.set(name, value);
				}
				rows(node.getName()).add(row);
			}
		} catch (Exception e) {
			throw new IllegalStateException("seed.xml", e);
		}
		for (Row u : rows("user")) {
			if (u.containsKey("token")) {
				add("token", "token", u.get("token"), "userId", u.i("id"));
			}
		}
	}

	// ---- tables

	public synchronized List<Row> rows(String table) {
		List<Row> rows = tables.get(table);
		if (rows == null) {
			tables.put(table, rows = new ArrayList<Row>());
		}
		return rows;
	}

	public synchronized Row row(String table, int id) {
		return first(table, "id", id);
	}

	public synchronized Row first(String table, String key, Object value) {
		List<Row> found = where(table, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	List<Row> where(String table, String key, Object value) {
		String v = String.valueOf(value);
		return filter(rows(table), r -> v.equals(r.get(key)));
	}

	public synchronized Row add(String table, Object... keysAndValues) {
		int id = 0;
		for (Row r : rows(table)) {
			id = Math.max(id, r.i("id"));
		}
		Row row = new Row().set("id", id + 1);
		for (int k = 0; k < keysAndValues.length; k += 2) {
			row.set((String) keysAndValues[k], keysAndValues[k + 1]);
		}
		rows(table).add(row);
		return row;
	}

	synchronized byte[] upload(String path) {
		return uploads.get(path);
	}

	// ---- replies

	static Response ok(Common entry) {
		Response r = new Response();
		r.setResult(true);
		r.setResultEntry(entry);
		return r;
	}

	static Response fail(int code) {
		Response r = new Response();
		r.setResult(false);
		r.setResultMessage(String.valueOf(code));
		return r;
	}

	/** A request the store refuses: the server answers fail(code). */
	static class Refused extends RuntimeException {
		final int code;

		Refused(int code) {
			this.code = code;
		}
	}

	/** Page pn (from 1) of all; past the last page, or nothing at all, is 1009. */
	static Response page(CommonListVo vo, List<? extends Common> all, int pn, int size) {
		int total = (all.size() + size - 1) / size;
		pn = Math.max(pn, 1);
		if (pn > total) {
			return fail(1009);
		}
		vo.setEntries(new ArrayList<Common>(all.subList((pn - 1) * size, Math.min(all.size(), pn * size))));
		PageInfo info = new PageInfo();
		info.setTotalPage(total);
		vo.setPageInfo(info);
		Response r = ok(null);
		r.setResultList(vo);
		return r;
	}

	static Response page(CommonListVo vo, List<? extends Common> all, Map<String, String> q) {
		return page(vo, all, num(q.get("_pn")), PAGE_SIZE);
	}

	// ---- helpers

	static int num(String v) {
		try {
			return v == null ? 0 : Integer.parseInt(v.replace(",", "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static <T> List<T> filter(List<T> list, Predicate<T> p) {
		return list.stream().filter(p).collect(Collectors.toList());
	}

	static <T, R> List<R> map(List<T> list, Function<T, R> f) {
		return list.stream().map(f).collect(Collectors.toList());
	}

	static <T> List<T> newestFirst(List<T> list, Function<T, Long> time) {
		List<T> sorted = new ArrayList<T>(list);
		sorted.sort(Comparator.comparing(time).reversed());
		return sorted;
	}

	static List<Integer> ids(String list) {
		return list == null || list.isEmpty() ? new ArrayList<Integer>() : map(Arrays.asList(list.split(",")), McityStore::num);
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty() || s.equals("null");
	}

	static String decode(String s) {
		try {
			return s == null ? null : URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	long now() {
		return System.currentTimeMillis();
	}

	/** The caller's position {lon, lat}, or null when the request carries none. */
	static double[] location(Map<String, String> q) {
		try {
			return new double[] { Double.parseDouble(q.get("lon")), Double.parseDouble(q.get("lat")) };
		} catch (Exception e) {
			return null;
		}
	}

	/** Metres between the caller and a row's longitude/latitude (haversine); 0 when unknown. */
	static int distance(double[] from, Row to) {
		if (from == null || !to.containsKey("latitude")) {
			return 0;
		}
		double dLat = Math.toRadians(to.d("latitude") - from[1]);
		double dLon = Math.toRadians(to.d("longitude") - from[0]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(from[1])) * Math.cos(Math.toRadians(to.d("latitude"))) * Math.pow(Math.sin(dLon / 2), 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** The user the request's key names, or null. */
	Row me(Map<String, String> q) {
		Row token = empty(q.get("key")) ? null : first("token", "token", q.get("key"));
		return token == null ? null : row("user", token.i("userId"));
	}

	/** The user the request's key names; 1007 when it names none. */
	Row caller(Map<String, String> q) {
		Row me = me(q);
		if (me == null) {
			throw new Refused(1007);
		}
		return me;
	}

	/** The user userId names (1008 unknown), else the key's (1007 without one). */
	Row subject(Map<String, String> q) {
		return q.containsKey("userId") ? found("user", num(q.get("userId")), 1008) : caller(q);
	}

	/** Row id of the table; code when there is none. */
	Row found(String table, int id, int code) {
		Row row = row(table, id);
		if (row == null) {
			throw new Refused(code);
		}
		return row;
	}

	String issueToken(Row user) {
		StringBuilder token = new StringBuilder();
		for (int k = 0; k < 24; k++) {
			token.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
		}
		add("token", "token", token, "userId", user.i("id"));
		return token.toString();
	}

	String picture(String path) {
		return empty(path) ? null : path.startsWith("/") ? base + path : path;
	}

	Row follow(int from, int to) {
		for (Row f : rows("follow")) {
			if (f.i("from") == from && f.i("to") == to) {
				return f;
			}
		}
		return null;
	}

	Row favorite(Row user, int type, int itemId) {
		for (Row f : where("favorite", "userId", user.i("id"))) {
			if (f.i("type") == type && f.i("itemId") == itemId) {
				return f;
			}
		}
		return null;
	}

	/** Posts and retweets (no comments), newest first. */
	List<Row> posts() {
		return newestFirst(filter(rows("message"), m -> m.i("type") != 2), m -> m.l("created"));
	}

	/** The post a product (productType 3) or QR task (2) is discussed under. */
	Row thread(int productType, int productId) {
		for (Row m : rows("message")) {
			if (m.i("type") == 0 && m.i("productType") == productType && m.i("productId") == productId) {
				return m;
			}
		}
		return null;
	}

	boolean inCity(Row company, Map<String, String> q) {
		return empty(q.get("cityId")) || q.get("cityId").equals(company.get("cityId"));
	}

	/** The user's rows of a task in a table: its scans (qrRecord) or exchanges (exchange). */
	List<Row> ofTask(String table, Row user, Row task) {
		return filter(where(table, "userId", user.i("id")), r -> r.i("taskId") == task.i("id"));
	}

	/** Rewards earned by full rounds of standardCount scans and not exchanged yet. */
	int rewards(Row user, Row task) {
		int standard = task.i("standardCount");
		return standard > 0 ? ofTask("qrRecord", user, task).size() / standard - ofTask("exchange", user, task).size() : 0;
	}

	// ---- model objects

	User user(Row u, Row viewer) {
		User m = new User();
		int id = u.i("id");
		m.setId(id);
		m.setNickName(u.get("nickName"));
		m.setHeadUrl(picture(u.get("headUrl")));
		m.setDesc(u.get("desc"));
		m.setFans(where("follow", "to", id).size());
		m.setAttention(where("follow", "from", id).size());
		m.setMessageCount(filter(posts(), p -> p.i("userId") == id).size());
		m.setFavoriteCount(where("favorite", "userId", id).size());
		m.setPoint(u.i("point"));
		if (viewer != null) {
			m.setAnFlag(follow(viewer.i("id"), id) != null);
		}
		if (viewer == u) {
			m.setEmail(u.get("email"));
			m.setTel(u.get("tel"));
			m.setBalance(u.get("balance"));
			m.setYylNum(u.i("yylNum"));
			m.setInBoxNum(where("comMessage", "toUserId", id).size());
		}
		Row company = row("company", u.i("companyId"));
		if (company != null) {
			m.setCompany(company(company, null, null));
		}
		return m;
	}

	Company company(Row c, double[] from, Row viewer) {
		Company m = new Company();
		int id = c.i("id");
		int userId = c.i("userId");
		m.setId(id);
		m.setUserId(userId);
		m.setName(c.get("name"));
		m.setAddress(c.get("address"));
		m.setTel(c.get("tel"));
		m.setPicPath(picture(c.get("picPath")));
		m.setBeWrite(c.get("beWrite"));
		m.setLatitude(c.d("latitude"));
		m.setLongitude(c.d("longitude"));
		m.setDistance(distance(from, c));
		m.setFansCount(where("follow", "to", userId).size());
		m.setAttentionCount(where("follow", "from", userId).size());
		m.setProductCount(filter(rows("product"), p -> ids(p.get("companyIds")).contains(id)).size());
		m.setDiscountCount(where("discount", "companyId", id).size());
		if (viewer != null) {
			m.setFlag(follow(viewer.i("id"), userId) != null);
		}
		return m;
	}

	Discount discount(Row d) {
		Discount m = new Discount();
		m.setId(d.i("id"));
		m.setTitle(d.get("title"));
		return m;
	}

	Product product(Row p, Row viewer) {
		Product m = new Product();
		m.setId(p.i("id"));
		m.setName(p.get("name"));
		m.setTitle(p.get("title"));
		m.setInfo(p.get("info"));
		m.setBigPic(picture(p.get("bigPic")));
		m.setThumbPic(picture(p.get("thumbPic")));
		m.setCurrentPrice(p.get("currentPrice"));
		m.setOldPrice(p.get("oldPrice"));
		m.setBoughtNum(p.i("boughtNum"));
		m.setConsumerPrompt(p.get("consumerPrompt"));
		m.setLightInfo(p.get("lightInfo"));
		m.setReleaseCompany(p.i("releaseCompany"));
		m.setState(p.i("state"));
		m.setEndTime(p.l("endTime"));
		if (p.containsKey("atype")) {
			m.setAtype(p.i("atype"));
		}
		if (p.containsKey("brandName")) {
			Brand brand = new Brand();
			brand.setName(p.get("brandName"));
			brand.setDesc(p.get("brandDesc"));
			m.setBrand(brand);
		}
		m.setCompanies(new ArrayList<Company>(map(ids(p.get("companyIds")), id -> company(row("company", id), null, viewer))));
		Row thread = thread(3, p.i("id"));
		if (thread != null) {
			m.setMessage(message(thread, false));
		}
		return m;
	}

	Message message(Row r, boolean withParent) {
		Message m = new Message();
		m.setId(r.i("id"));
		m.setType(r.i("type"));
		m.setContent(r.get("content"));
		m.setCreated(r.l("created"));
		m.setProductType(r.i("productType"));
		m.setProductId(r.i("productId"));
		m.setQrid(r.i("qrid"));
		m.setUser(user(row("user", r.i("userId")), null));
		if (withParent && r.i("type") == 1) {
			Row parent = row("message", r.i("parentId"));
			if (parent != null) {
				m.setParentMessage(message(parent, false));
			}
		}
		return m;
	}

	ComMessage comMessage(Row r) {
		Row company = row("company", r.i("companyId"));
		ComMessage m = new ComMessage();
		m.setId(r.i("id"));
		m.setCompanyName(company.get("name"));
		m.setCompanyPic(picture(company.get("picPath")));
		m.setMessage(r.get("message"));
		m.setSendTime(r.l("sendTime"));
		m.setContent(r.get("message"));
		m.setCreated(r.l("sendTime"));
		m.setUser(user(row("user", company.i("userId")), null));
		return m;
	}

	/** A QR task as the user sees it: with the user's scans and rewards when the key names one. */
	QrAction task(Row t, Row me, double[] from, boolean detail) {
		QrAction m = new QrAction();
		int standard = t.i("standardCount");
		m.setId(t.i("id"));
		m.setQrid(t.i("qrid"));
		m.setType(t.i("type"));
		m.setSpecType(t.i("specType"));
		m.setName(t.get("name"));
		m.setTitle(t.get("title"));
		m.setPoint(t.i("point"));
		m.setStandardCount(standard);
		m.setDiscount(t.get("discount"));
		m.setReward(t.get("reward"));
		m.setNotes(t.get("notes"));
		m.setTaskInfo(t.get("taskInfo"));
		m.setStartTime(t.l("startTime"));
		m.setEndTime(t.l("endTime"));
		m.setCompanySize(ids(t.get("companyIds")).size());
		m.setCompany(company(row("company", t.i("companyId")), from, me));
		int count = me == null ? 0 : ofTask("qrRecord", me, t).size();
		m.setCount(count);
		m.setCurrentCount(standard > 0 ? count % standard : count);
		if (me != null) {
			m.setRewardCount(rewards(me, t));
			m.setExchangeCount(ofTask("exchange", me, t).size());
			Row saved = favorite(me, 2, t.i("id"));
			m.setSaveId(saved == null ? 0 : saved.i("id"));
		}
		if (detail) {
			Row thread = thread(2, t.i("id"));
			if (thread != null) {
				m.setMessage(message(thread, false));
				m.setCommentNum(String.valueOf(filter(where("message", "parentId", thread.i("id")), c -> c.i("type") == 2).size()));
			}
			m.setQrRecords(new ArrayList<QrRecord>());
			m.setExchanges(new ArrayList<TaskExchange>());
			if (me != null) {
				for (Row r : newestFirst(ofTask("qrRecord", me, t), r -> r.l("time"))) {
					QrRecord record = new QrRecord();
					record.setId(r.i("id"));
					record.setCompany(company(row("company", r.i("companyId")), null, null));
					record.setTime(r.l("time"));
					m.getQrRecords().add(record);
				}
				for (Row r : newestFirst(ofTask("exchange", me, t), r -> r.l("time"))) {
					TaskExchange exchange = new TaskExchange();
					exchange.setId(r.i("id"));
					exchange.setReward(r.get("reward"));
					exchange.setTime(r.l("time"));
					m.getExchanges().add(exchange);
				}
			}
		}
		return m;
	}

	Order order(Row o) {
		Order m = new Order();
		m.setId(o.i("id"));
		m.setUserId(o.i("userId"));
		m.setType(o.get("type"));
		m.setState(o.i("state"));
		m.setPcount(o.i("pcount"));
		m.setTicketnum(o.get("ticketnum"));
		m.setTicketpassword(o.get("ticketpassword"));
		m.setTransprice(o.get("transprice"));
		m.setStranstime(o.l("stranstime"));
		m.setUtime(o.l("utime"));
		m.setProduct(product(row("product", o.i("productId")), null));
		return m;
	}

	// ---- version and account

	/** versionCheck: the newest installer when vid is an older versionName, else false and "". */
	public synchronized Response versionCheck(Map<String, String> q) {
		Row v = rows("version").get(0);
		if (compareVersions(q.get("vid"), v.get("name")) >= 0) {
			Response r = new Response();
			r.setResultMessage("");
			return r;
		}
		Version m = new Version();
		m.setId(v.i("id"));
		m.setName(v.get("name"));
		m.setChangeLog(v.get("changeLog"));
		return ok(m);
	}

	static int compareVersions(String a, String b) {
		String[] x = String.valueOf(a).split("\\D+");
		String[] y = String.valueOf(b).split("\\D+");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int diff = num(k < x.length ? x[k] : "0") - num(k < y.length ? y[k] : "0");
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	/** uploadapp.jspa: the installer's bytes when fileName and id name the current version, else null. */
	public synchronized byte[] installer(Map<String, String> q) {
		Row v = rows("version").get(0);
		if (num(q.get("id")) != v.i("id") || !v.get("name").equals(q.get("fileName"))) {
			return null;
		}
		StringBuilder bytes = new StringBuilder();
		while (bytes.length() < 4096) {
			bytes.append("MCITY INSTALLER ").append(v.get("name")).append('\n');
		}
		return bytes.toString().getBytes();
	}

	private Response signedIn(Row user, String token) {
		Response r = ok(user(user, user));
		r.setAuthToken(token);
		return r;
	}

	/** login: 1003 unknown email, 1004 wrong password; else a new token and the user. */
	public synchronized Response login(Map<String, String> q) {
		Row user = first("user", "email", q.get("email"));
		if (user == null) {
			return fail(1003);
		}
		if (!user.get("pwd").equals(q.get("pwd"))) {
			return fail(1004);
		}
		return signedIn(user, issueToken(user));
	}

	/** reg: 1001 when the email is taken; else the new user, signed in. */
	public synchronized Response register(Map<String, String> q) {
		if (first("user", "email", q.get("email")) != null) {
			return fail(1001);
		}
		Row user = add("user", "email", q.get("email"), "pwd", q.get("pwd"), "nickName", q.get("nickName"), "tel", q.get("tel"),
				"point", 0, "balance", 0, "yylNum", NEW_USER_CHANCES);
		return signedIn(user, issueToken(user));
	}

	/** loginByKey: the key's user with the same key, or 1007. */
	public synchronized Response loginByKey(Map<String, String> q) {
		return signedIn(caller(q), q.get("key"));
	}

	/** getUser: userId's profile (1008 unknown), else the key's own (1007 without one). */
	public synchronized Response getUser(Map<String, String> q) {
		return ok(user(subject(q), me(q)));
	}

	/** modifyUser (multipart): nickName and autograph arrive URL-encoded; the photo part is "uploaded". */
	public synchronized Response modifyUser(Map<String, String> q, Map<String, byte[]> files) {
		Row me = caller(q);
		byte[] photo = files.get("uploaded");
		if (photo != null && photo.length == 0) {
			return fail(1011);
		}
		if (!empty(decode(q.get("nickName")))) {
			me.set("nickName", decode(q.get("nickName")));
		}
		me.set("desc", decode(q.get("autograph")));
		if (!empty(q.get("tel"))) {
			me.set("tel", q.get("tel"));
		}
		if (photo != null) {
			String path = "/upload/head" + me.i("id") + "_" + (uploads.size() + 1) + ".jpg";
			uploads.put(path, photo);
			me.set("headUrl", path);
		}
		return ok(user(me, me));
	}

	/** feedback.jspa: keeps the content and contact, with the user when the key names one. */
	public synchronized Response feedback(Map<String, String> q) {
		Row me = me(q);
		add("feedback", "userId", me == null ? 0 : me.i("id"), "content", q.get("content"), "email", q.get("email"), "time", now());
		Response r = ok(null);
		r.setResultMessage("提交成功，感谢您的宝贵意见！");
		return r;
	}

	// ---- users and follows

	/** myFans / myAttentions: userId's (1008 unknown) or the key's (1007) fans or follows, newest first. */
	public synchronized Response follows(Map<String, String> q, boolean fans) {
		Row me = me(q);
		Row user = subject(q);
		List<User> users = new ArrayList<User>();
		for (Row f : where("follow", fans ? "to" : "from", user.i("id"))) {
			users.add(0, user(row("user", f.i(fans ? "from" : "to")), me));
		}
		return page(new UserListVo(), users, q);
	}

	/** findUser: users whose nickname contains nickName (all for an empty one). */
	public synchronized Response findUser(Map<String, String> q) {
		Row me = me(q);
		String word = empty(q.get("nickName")) ? "" : q.get("nickName").toLowerCase();
		List<Row> found = filter(rows("user"), u -> u.get("nickName") != null && u.get("nickName").toLowerCase().contains(word));
		return page(new UserListVo(), map(found, u -> user(u, me)), q);
	}

	/** attention / cancelAttention: 1013 already followed, 1009 not followed, 1008 unknown user. */
	public synchronized Response attention(Map<String, String> q, boolean add) {
		Row me = caller(q);
		Row user = found("user", num(q.get("userId")), 1008);
		Row follow = follow(me.i("id"), user.i("id"));
		if (add && follow != null) {
			return fail(1013);
		}
		if (!add && follow == null) {
			return fail(1009);
		}
		if (add) {
			add("follow", "from", me.i("id"), "to", user.i("id"));
		} else {
			rows("follow").remove(follow);
		}
		return ok(user(user, me));
	}

	// ---- posts

	/**
	 * A page of messages: by _pn, or with loadTime the first page of those created before it (the
	 * square's time paging).
	 */
	private Response messages(List<Row> rows, Map<String, String> q) {
		int pn = num(q.get("_pn"));
		if (q.containsKey("loadTime")) {
			long before = Long.parseLong(q.get("loadTime"));
			rows = filter(rows, m -> m.l("created") < before);
			pn = 1;
		}
		return page(new MessageListVo(), map(rows, m -> message(m, true)), pn, PAGE_SIZE);
	}

	/** getTwitterOrderByTime: every post and retweet, newest first. */
	public synchronized Response recentMessages(Map<String, String> q) {
		return messages(posts(), q);
	}

	/** getMyRoundByUserId: posts of the users the key's user follows. */
	public synchronized Response attentionMessages(Map<String, String> q) {
		Row me = caller(q);
		return messages(filter(posts(), m -> follow(me.i("id"), m.i("userId")) != null), q);
	}

	/** getMyRound: posts made within 5 km of the caller (where posted, else at the author's company). */
	public synchronized Response aroundMessages(Map<String, String> q) {
		double[] from = location(q);
		return messages(filter(posts(), m -> {
			Row place = m.containsKey("latitude") ? m : row("company", row("user", m.i("userId")).i("companyId"));
			return from == null || place != null && distance(from, place) <= 5000;
		}), q);
	}

	/** myTwitter: userId's posts (1008 unknown), else the key's own (1007). */
	public synchronized Response userMessages(Map<String, String> q) {
		Row user = subject(q);
		return messages(filter(posts(), m -> m.i("userId") == user.i("id")), q);
	}

	/** getComTwitterComment: the comments under post tid, newest first. */
	public synchronized Response comments(Map<String, String> q) {
		int tid = num(q.get("tid"));
		return messages(newestFirst(filter(rows("message"), m -> m.i("type") == 2 && m.i("parentId") == tid), m -> m.l("created")), q);
	}

	/**
	 * saveTwitter: type 0 posts, 1 retweets (the retweet of a retweet quotes its original), 2
	 * comments on post tid (1009 when it does not exist). Answers the new message.
	 */
	public synchronized Response saveTwitter(Map<String, String> q) {
		Row me = caller(q);
		int type = num(q.get("type"));
		Row parent = null;
		if (type != 0) {
			parent = row("message", num(q.get("tid")));
			if (parent != null && type == 1 && parent.i("type") == 1) {
				parent = row("message", parent.i("parentId"));
			}
			if (parent == null) {
				return fail(1009);
			}
		}
		Row m = add("message", "userId", me.i("id"), "type", type, "content", q.get("content"), "created", now());
		if (parent != null) {
			m.set("parentId", parent.i("id")).set("productType", parent.get("productType")).set("productId", parent.get("productId"))
					.set("qrid", parent.get("qrid"));
		}
		double[] at = location(q);
		if (at != null) {
			m.set("longitude", at[0]).set("latitude", at[1]);
		}
		return ok(message(m, true));
	}

	/** myMessage: the companies' messages to the key's user, newest first. */
	public synchronized Response comMessages(Map<String, String> q) {
		Row me = caller(q);
		return page(new ComMessageListVo(), map(newestFirst(where("comMessage", "toUserId", me.i("id")), r -> r.l("sendTime")), this::comMessage), q);
	}

	// ---- companies, products, discounts

	/** companyget: the company with its task, discounts and whether the key's user follows it. */
	public synchronized Response companyDetail(Map<String, String> q) {
		Row c = found("company", num(q.get("id")), 1009);
		Company m = company(c, location(q), me(q));
		for (Row t : where("qrAction", "companyId", c.i("id"))) {
			if (t.l("endTime") >= now() && m.getQrAction() == null) {
				QrAction task = new QrAction();
				task.setId(t.i("id"));
				task.setQrid(t.i("qrid"));
				task.setName(t.get("name"));
				task.setTitle(t.get("title"));
				m.setQrAction(task);
			}
		}
		m.setDiscounts(new ArrayList<Discount>(map(where("discount", "companyId", c.i("id")), this::discount)));
		return ok(m);
	}

	/** companyselect: the city's companies whose name or address holds q, nearest first. */
	public synchronized Response companies(Map<String, String> q) {
		double[] from = location(q);
		String word = empty(q.get("q")) ? "" : q.get("q");
		List<Row> found = filter(rows("company"), c -> inCity(c, q) && (c.get("name").contains(word) || c.get("address").contains(word)));
		found.sort(Comparator.comparing(c -> distance(from, c)));
		return page(new CompanyListVo(), map(found, c -> company(c, from, null)), q);
	}

	/** selectForTask: the stores supporting task id, nearest first. */
	public synchronized Response supportCompanies(Map<String, String> q) {
		Row task = found("qrAction", num(q.get("id")), 1009);
		double[] from = location(q);
		List<Row> found = map(ids(task.get("companyIds")), id -> row("company", id));
		found.sort(Comparator.comparing(c -> distance(from, c)));
		return page(new CompanyListVo(), map(found, c -> company(c, from, null)), q);
	}

	/** listYYL: the city's yoyo prizes, all at once; resultMessage is the winners' ticker, comma separated. */
	public synchronized Response yoyoList(Map<String, String> q) {
		List<Row> prizes = filter(rows("product"), p -> "true".equals(p.get("yoyo")) && inCity(row("company", ids(p.get("companyIds")).get(0)), q));
		Response r = page(new ProductListVo(), map(prizes, p -> product(p, null)), 1, Math.max(prizes.size(), 1));
		if (r.getResult()) {
			List<String> ticker = new ArrayList<String>();
			for (Row o : newestFirst(where("order", "type", "yyl"), o -> o.l("stranstime"))) {
				ticker.add((row("user", o.i("userId")).get("nickName") + "摇中了" + row("product", o.i("productId")).get("name")).replace(',', '，'));
			}
			r.setResultMessage(String.join(",", ticker));
		}
		return r;
	}

	/** yylDetail: the product, with the server's time in time. */
	public synchronized Response productDetail(Map<String, String> q) {
		Response r = ok(product(found("product", num(q.get("id")), 1009), me(q)));
		r.setTime(now());
		return r;
	}

	/** producespecselectbyfid: the products company cid sells. */
	public synchronized Response companyProducts(Map<String, String> q) {
		int cid = num(q.get("cid"));
		return page(new ProductListVo(), map(filter(rows("product"), p -> ids(p.get("companyIds")).contains(cid)), p -> product(p, null)), q);
	}

	/** produceinstantselectbycid: company cid's discounts. */
	public synchronized Response companyDiscounts(Map<String, String> q) {
		return page(new DiscountListVo(), map(where("discount", "companyId", num(q.get("cid"))), this::discount), q);
	}

	/** produceinstantget: one discount. */
	public synchronized Response discountDetail(Map<String, String> q) {
		return ok(discount(found("discount", num(q.get("id")), 1009)));
	}

	/** listProduct: the city's products whose first store lies within distance metres (when located), nearest first. */
	public synchronized Response nearbyProducts(Map<String, String> q) {
		double[] from = location(q);
		int within = num(q.get("distance"));
		Function<Row, Row> store = p -> row("company", ids(p.get("companyIds")).get(0));
		List<Row> found = filter(rows("product"), p -> inCity(store.apply(p), q) && (from == null || within <= 0 || distance(from, store.apply(p)) <= within));
		found.sort(Comparator.comparing(p -> distance(from, store.apply(p))));
		return page(new ProductListVo(), map(found, p -> product(p, null)), q);
	}

	/** listDiscount: the discounts of the city's companies within distance metres (when located), nearest first. */
	public synchronized Response nearbyDiscounts(Map<String, String> q) {
		double[] from = location(q);
		int within = num(q.get("distance"));
		Function<Row, Row> store = d -> row("company", d.i("companyId"));
		List<Row> found = filter(rows("discount"), d -> inCity(store.apply(d), q) && (from == null || within <= 0 || distance(from, store.apply(d)) <= within));
		found.sort(Comparator.comparing(d -> distance(from, store.apply(d))));
		return page(new DiscountListVo(), map(found, this::discount), q);
	}

	// ---- favourites

	/** setComSave: type 2 favours QR task id (1024 unknown), other types a product (1009); 1012 when already saved. */
	public synchronized Response addFavorite(Map<String, String> q) {
		Row me = caller(q);
		int type = num(q.get("type"));
		int id = num(q.get("id"));
		found(type == 2 ? "qrAction" : "product", id, type == 2 ? 1024 : 1009);
		if (favorite(me, type, id) != null) {
			return fail(1012);
		}
		add("favorite", "userId", me.i("id"), "type", type, "itemId", id, "time", now());
		return ok(new Favorite());
	}

	/** cancelComSave: drops the key's favourites of item id; 1014 when there is none. */
	public synchronized Response cancelFavorite(Map<String, String> q) {
		Row me = caller(q);
		int id = num(q.get("id"));
		return rows("favorite").removeIf(f -> f.i("userId") == me.i("id") && f.i("itemId") == id) ? ok(null) : fail(1014);
	}

	/** getComSaves: the key's favourites of a type (Favorite carries no fields). */
	public synchronized Response favorites(Map<String, String> q) {
		Row me = caller(q);
		List<Row> found = filter(where("favorite", "userId", me.i("id")), f -> f.i("type") == num(q.get("type")));
		return page(new FavoriteListVo(), map(found, f -> new Favorite()), q);
	}

	/** qrSaveActionList: the QR tasks the key's user saved, newest first. */
	public synchronized Response favoriteTasks(Map<String, String> q) {
		Row me = caller(q);
		List<Row> saved = newestFirst(filter(where("favorite", "userId", me.i("id")), f -> f.i("type") == 2), f -> f.l("time"));
		return page(new QrActionListVo(), map(saved, f -> task(row("qrAction", f.i("itemId")), me, location(q), false)), q);
	}

	// ---- QR tasks

	/** qrActionList: the city's running tasks; type 0 nearest first, type 1 most scanned first. */
	public synchronized Response tasks(Map<String, String> q) {
		Row me = me(q);
		double[] from = location(q);
		List<Row> found = filter(rows("qrAction"), t -> t.l("endTime") >= now() && inCity(row("company", t.i("companyId")), q));
		if (num(q.get("type")) == 1) {
			found.sort(Comparator.comparing((Row t) -> -where("qrRecord", "taskId", t.i("id")).size()));
		} else {
			found.sort(Comparator.comparing(t -> distance(from, row("company", t.i("companyId")))));
		}
		return page(new QrActionListVo(), map(found, t -> task(t, me, from, false)), q);
	}

	/** Task tid scanned with code qrid: 1024 unknown task, 1028 when qrid is not the task's code. */
	Row scanned(Map<String, String> q) {
		Row task = found("qrAction", num(q.get("tid")), 1024);
		if (task.i("qrid") != num(q.get("qrid"))) {
			throw new Refused(1028);
		}
		return task;
	}

	/** qrDetail: the task scanned (see scanned). */
	public synchronized Response taskDetail(Map<String, String> q) {
		return ok(task(scanned(q), me(q), null, true));
	}

	/**
	 * saveQRRecord: records a scan at the nearest supporting store and adds the task's points.
	 * 1024 unknown task, 1028 foreign code, 1027 task not running, 1026 the day's dailyLimit used.
	 */
	public synchronized Response submitQr(Map<String, String> q) {
		Row me = caller(q);
		Row task = scanned(q);
		if (task.l("startTime") > now() || task.l("endTime") < now()) {
			return fail(1027);
		}
		long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		int limit = task.i("dailyLimit");
		if (limit > 0 && filter(ofTask("qrRecord", me, task), r -> r.l("time") >= today).size() >= limit) {
			return fail(1026);
		}
		double[] from = location(q);
		List<Row> stores = map(ids(task.get("companyIds")), id -> row("company", id));
		stores.sort(Comparator.comparing(c -> distance(from, c)));
		add("qrRecord", "userId", me.i("id"), "taskId", task.i("id"), "companyId", stores.get(0).i("id"), "time", now());
		me.set("point", me.i("point") + task.i("point"));
		return ok(task(task, me, from, false));
	}

	/** myTask: the tasks the key's user scanned, latest scan first. */
	public synchronized Response myTasks(Map<String, String> q) {
		Row me = caller(q);
		List<QrAction> found = new ArrayList<QrAction>();
		List<Integer> seen = new ArrayList<Integer>();
		for (Row r : newestFirst(where("qrRecord", "userId", me.i("id")), r -> r.l("time"))) {
			if (!seen.contains(r.i("taskId"))) {
				seen.add(r.i("taskId"));
				found.add(task(row("qrAction", r.i("taskId")), me, location(q), false));
			}
		}
		return page(new QrActionListVo(), found, q);
	}

	/** exchangeQR: exchanges one earned reward; 1024 unknown task, 1025 nothing earned to exchange. */
	public synchronized Response exchangeQr(Map<String, String> q) {
		Row me = caller(q);
		Row task = found("qrAction", num(q.get("tid")), 1024);
		if (rewards(me, task) <= 0) {
			return fail(1025);
		}
		add("exchange", "userId", me.i("id"), "taskId", task.i("id"), "reward", task.get("reward"), "time", now());
		return ok(task(task, me, location(q), true));
	}

	// ---- yoyo and orders

	/**
	 * yyl: one draw of product id. 1019 offline or expired, 1022 no chance left; otherwise a chance
	 * is used, then 1023 when the stock is gone, 1020 for a lost draw; a win (the user's n-th draw
	 * of it with n % winEvery == 0) takes one from stock and answers the new order.
	 */
	public synchronized Response draw(Map<String, String> q) {
		Row me = caller(q);
		Row p = found("product", num(q.get("id")), 1009);
		if (p.i("state") == 5 || p.l("endTime") < now()) {
			return fail(1019);
		}
		if (me.i("yylNum") <= 0) {
			return fail(1022);
		}
		me.set("yylNum", me.i("yylNum") - 1);
		if (p.i("stock") <= 0) {
			return fail(1023);
		}
		add("draw", "userId", me.i("id"), "productId", p.i("id"), "time", now());
		int n = filter(where("draw", "userId", me.i("id")), d -> d.i("productId") == p.i("id")).size();
		int every = p.i("winEvery");
		if (every <= 0 || n % every != 0) {
			return fail(1020);
		}
		p.set("stock", p.i("stock") - 1).set("boughtNum", p.i("boughtNum") + 1);
		boolean ticket = p.i("atype") == 1;
		Row o = add("order", "userId", me.i("id"), "productId", p.i("id"), "type", "yyl", "state", ticket ? 2 : 7, "pcount", 1, "stranstime", now());
		if (ticket) {
			o.set("ticketnum", String.format("88%06d", o.i("id"))).set("ticketpassword", String.format("%04d", o.i("id") * 7919 % 10000));
		}
		return ok(order(o));
	}

	/** The key's own yoyo win orderId, of a ticket (atype 1) or of another prize as asked; else 1009. */
	private Row win(Map<String, String> q, boolean ticket) {
		Row me = caller(q);
		Row o = row("order", num(q.get("orderId")));
		if (o == null || o.i("userId") != me.i("id") || !"yyl".equals(o.get("type")) || (row("product", o.i("productId")).i("atype") == 1) != ticket) {
			throw new Refused(1009);
		}
		return o;
	}

	/** yylTel: where a won prize (not a ticket) goes; it is then waiting to ship (state 2). */
	public synchronized Response submitPhone(Map<String, String> q) {
		Row o = win(q, false);
		if (empty(q.get("tel"))) {
			return fail(1009);
		}
		o.set("tel", q.get("tel")).set("state", 2);
		return ok(order(o));
	}

	/** yylState: uses a won ticket (state 4); 1019 when used already or expired. */
	public synchronized Response useTicket(Map<String, String> q) {
		Row o = win(q, true);
		if (o.i("state") == 4 || row("product", o.i("productId")).l("endTime") < now()) {
			return fail(1019);
		}
		o.set("state", 4).set("utime", now());
		return ok(order(o));
	}

	/** A page of the key's orders that pass, newest first. */
	private Response orders(Map<String, String> q, Predicate<Row> which) {
		Row me = caller(q);
		return page(new OrderListVo(), map(newestFirst(filter(where("order", "userId", me.i("id")), which), o -> o.l("stranstime")), this::order), q);
	}

	/** myYYL: the key's yoyo wins. */
	public synchronized Response yoyoRecords(Map<String, String> q) {
		return orders(q, o -> "yyl".equals(o.get("type")));
	}

	/** myOrder: state 0 all the key's orders, 1 its tickets (atype 1). */
	public synchronized Response orders(Map<String, String> q) {
		boolean tickets = num(q.get("state")) == 1;
		return orders(q, o -> !tickets || row("product", o.i("productId")).i("atype") == 1);
	}

	/** orderDetail: one of the key's orders, else 1009. */
	public synchronized Response orderDetail(Map<String, String> q) {
		Row me = caller(q);
		Row o = row("order", num(q.get("orderId")));
		return o == null || o.i("userId") != me.i("id") ? fail(1009) : ok(order(o));
	}

	/** orderinsert: buys count of product pid; 1016 more than the stock, 1017 this phone bought it already. */
	public synchronized Response pay(Map<String, String> q) {
		Row me = caller(q);
		Row p = found("product", num(q.get("pid")), 1009);
		int count = num(q.get("count"));
		if (count < 1 || count > p.i("stock")) {
			return fail(1016);
		}
		if (!filter(where("order", "productId", p.i("id")), o -> q.get("tel") != null && q.get("tel").equals(o.get("tel"))).isEmpty()) {
			return fail(1017);
		}
		p.set("stock", p.i("stock") - count).set("boughtNum", p.i("boughtNum") + count);
		Row o = add("order", "userId", me.i("id"), "productId", p.i("id"), "type", "buy", "state", 1, "pcount", count, "tel", q.get("tel"),
				"transprice", Double.parseDouble(p.get("currentPrice")) * count, "stranstime", now());
		return ok(order(o));
	}
}
