/*
 * Wraps each HTTP call the client makes to the mcity server and parses every reply into a
 * Response. Each operation builds its URL from a constant template and may append query fragments:
 * the auth key, the last known location, or a city id read from the calling activity. Most GET
 * calls and bodyless POST calls leave the {n} placeholders for RestTemplate to fill from
 * positional URI variables, while a few fill them first with MessageFormat. Form-based POSTs fill
 * the static formData, call buildEntity to wrap it with headers into requestEntity, and then post
 * that entity, all inside one synchronized method. Request failures, including a context of the
 * wrong type, are rethrown as NetworkException with the same retry message.
 */
package cn.jalmetia.mcity.io;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.exceptions.NetworkException;
import cn.jalmetia.mcity.model.property.City;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.ui.BetterMcityDefaultActivity;
import cn.jalmetia.mcity.utils.Mcity;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Only one instance exists per process, because the constructor is private and getClient is the
 * only way in. Every caller therefore shares the same RestTemplate and the same static form state.
 */
public class McityApi {

	private static McityApi client = null;

	/**
	 * Creates the client lazily on the first call. The method is synchronized so that two threads
	 * racing on that first call cannot each build their own instance.
	 */
	public static synchronized McityApi getClient() {
		if (client == null) {
			client = new McityApi();
		}
		return client;
	}

	public RestTemplate getRestTemplate() {
		return restTemplate;
	}

	/**
	 * Replaces the template for every user of the singleton, since each request method reads this
	 * field at the moment it runs. Calls already in flight keep the template they started with.
	 */
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	private McityApi() {
	}

	/**
	 * Every request goes through this one template, so a change made through setRestTemplate
	 * applies to all endpoints at once.
	 */
	private RestTemplate restTemplate = new RestTemplate(true);

	/**
	 * Chooses the base host once, when the class loads. A non-null mcity.server system property
	 * wins; otherwise Constants.DEBUG picks one of the two fixed hosts. Setting the property after
	 * the class has loaded has no effect.
	 */
	public static final String ht = System.getProperty("mcity.server", Constants.DEBUG ? "http://203.0.113.10" : "http://203.0.113.20");
	/**
	 * Each endpoint constant below is this prefix plus a path. Because they are static finals
	 * built at class initialisation, they all point at the same host for the life of the process.
	 */
	public static final String http = ht + "/mobile";

	/**
	 * The fragment starts with & because it is always appended after a template that already has a
	 * query string. Its placeholder is filled by MessageFormat inside getAuthKey before the
	 * fragment is concatenated.
	 */
	private static final String AUTH_STRING = "&key={0}";

	/**
	 * Longitude fills {0} and latitude fills {1}, matching the argument order in getLocationStr.
	 */
	private static final String LOCATION_STRING = "&lon={0}&lat={1}";

	/**
	 * Shared by getCityStr and getLocationCityStr; which city id ends up here depends on which
	 * helper built it.
	 */
	private static final String CITY_STRING = "&cityId={0}";
	/**
	 * {0}=code
	 */
	public static final String CHECK_VERSION_URL = http + "/versionCheck.jspa?from=android&vid={0}&install={1}&imei={2}";

	/**
	 * 下载新版本地址
	 */
	public static final String NEW_VERSION_URL = http + "/uploadapp.jspa?";

	/**
	 * {0}:email,{1}:imei; the password goes in the form body
	 */
	public static final String LOGIN_URL = http + "/muser.jspa?action=login&email={0}&imei={1}";

	/**
	 * 注册
	 */
	public static final String REGISTER_URL = http + "/muser.jspa?action=reg";

	public static final String ACTIVITY_LIST_URL = http;

	/**
	 * {0}=距离
	 */
	public static final String NEARBY_PRODUCTS_URL = http + "/muser.jspa?action=listProduct&distance={0}&_pn={1}";
	/**
	 * Takes the same two placeholders as the products template, distance then page, and gets the
	 * same location and city suffixes.
	 */
	public static final String NEARBY_DISCOUNT_URL = http + "/muser.jspa?action=listDiscount&distance={0}&_pn={1}";

	/**
	 * 附近公司列表
	 */
	private static final String COMPANY_URL = http + "/companyselect.jspa?areaId={0}&circleId={1}&categoryId={2}&q={3}&_pn={4}";

	/**
	 * POST提交接口
	 */
	private static final String FEEDBACK_URL = http + "/feedback.jspa?action=save";

	/**
	 * 产品详情
	 */
	private static final String PRODUCT_DETAIL_URL = http + "/muser.jspa?action=yylDetail&id={0}";

	/**
	 * 优惠详情
	 */
	private static final String DISCOUNT_DETAIL_URL = http + "/produceinstantget.jspa?id={0}";

	/**
	 * 获得微博评论
	 */
	private static final String PRODUCT_COMMENTS_URL = http + "/muser.jspa?action=getComTwitterComment&tid={0}&_pn={1}";

	/**
	 * 获得公司详细信息
	 */
	private static final String COMPANY_DETAIL_URL = http + "/companyget.jspa?id={0}";

	/**
	 * 获取自己个人信息
	 */
	private static final String MY_INFO_URL = http + "/muser.jspa?action=getUser&imei={0}";

	/**
	 * 获取他人个人信息
	 */
	private static final String TA_INFO_URL = http + "/muser.jspa?action=getUser&userId={0}";

	/**
	 * 自己的粉丝列表
	 */
	private static final String MY_FANS_URL = http + "/muser.jspa?action=myFans&_pn={0}";

	/**
	 * 他人的粉丝列表
	 */
	private static final String TA_FANS_URL = http + "/muser.jspa?action=myFans&userId={0}&_pn={1}";

	/**
	 * 自己关注的列表
	 */
	private static final String MY_ATTENTION_URL = http + "/muser.jspa?action=myAttentions&_pn={0}";

	/**
	 * 他人关注的列表
	 */
	private static final String TA_ATTENTION_URL = http + "/muser.jspa?action=myAttentions&userId={0}&_pn={1}";

	/**
	 * 热门用户列表
	 */
	private static final String RECOMMEND_USERS_URL = null;

	/**
	 * 附近用户发布的微博列表
	 */
	private static final String MESSAGE_AROUND_URL = http + "/muser.jspa?action=getMyRound&_pn={0}";
	private static final String MESSAGE_AROUND_URL_BY_TIME = http + "/muser.jspa?action=getMyRound&loadTime={0}";

	/**
	 * 关注的用户发布的微博列表
	 */
	private static final String MESSAGE_ATTENTION_URL = http + "/muser.jspa?action=getMyRoundByUserId&_pn={0}";
	/**
	 * Paged by a load time instead of a page number. Used by the long overload of
	 * attentionMessages, which also appends the auth key.
	 */
	private static final String MESSAGE_ATTENTION_URL_BY_TIME = http + "/muser.jspa?action=getMyRoundByUserId&loadTime={0}";

	/**
	 * 微博列表
	 */
	private static final String MESSAGE_MINE_URL = http + "/muser.jspa?action=myTwitter&_pn={0}";

	/**
	 * 他人微博
	 */
	private static final String MESSAGE_TA_URL = http + "/muser.jspa?action=myTwitter&userId={0}&_pn={1}";

	/**
	 * 公司产品列表
	 */
	private static final String COMPANY_PRODUCTS_URL = http + "/producespecselectbyfid.jspa?cid={0}&_pn={1}";

	/**
	 * 公司优惠列表
	 */
	private static final String COMPANY_DISCOUNTS_URL = http + "/produceinstantselectbycid.jspa?cid={0}&_pn={1}";

	/**
	 * 收藏接口
	 */
	private static final String ADD_FAVORITE_URL = http + "/muser.jspa?action=setComSave&type={0}&id={1}";
	/**
	 * 取消收藏接口
	 */
	private static final String CANCEL_FAVORITE_URL = http + "/muser.jspa?action=cancelComSave&id={0}";
	/**
	 * 我的收藏列表
	 */
	private static final String MY_FAVORITE_URL = http + "/muser.jspa?action=getComSaves&type={0}&_pn={1}";

	/**
	 * 发微博
	 */
	private static final String SEND_MESSAGE_URL = http + "/muser.jspa?action=saveTwitter";

	/**
	 * 关注
	 */
	private static final String ATTENTION_URL = http + "/muser.jspa?action=attention&userId={0}";

	/**
	 * 取消关注
	 */
	private static final String CANCEL_ATTENTION_URL = http + "/muser.jspa?action=cancelAttention&userId={0}";

	/**
	 * 支付接口
	 */
	private static final String PAY_URL = http + "/orderinsert.jspa?pid={0}&count={1}&tel={2}";

	/**
	 * The order state fills {0} and the page fills {1}. Both go in as URI variables from myOrders.
	 */
	private static final String MY_ORDERS_URL = http + "/muser.jspa?action=myOrder&state={0}&_pn={1}";

	private static final String ORDER_DETAIL_URL = http + "/muser.jspa?action=orderDetail&orderId={0}";

	/**
	 * Has no placeholders, so getYoYoList passes no URI variables and only adds the location-city
	 * suffix.
	 */
	private static final String YOYO_LIST_URL = http + "/muser.jspa?action=listYYL";
	private static final String UPDATE_PROFILE_URL = http + "/muser.jspa?action=modifyUser";
	/**
	 * yoyoResult fills both placeholders with MessageFormat before the request is sent, not
	 * through RestTemplate variables.
	 */
	private static final String YOYO_RESULT_URL = http + "/muser.jspa?action=yyl&id={0}&imei={1}";
	private static final String SUBMIT_PHONE_URL = http + "/muser.jspa?action=yylTel&orderId={0}&tel={1}";
	/**
	 * The key travels as a URI variable, so RestTemplate encodes it. No auth suffix is appended to
	 * this template.
	 */
	private static final String KEY_LOGIN_URL = http + "/muser.jspa?action=loginByKey&key={0}&imei={1}";
	/**
	 * The type placeholder also decides, inside qrList, which city suffix is appended to the URL.
	 */
	private static final String QR_LIST_URL = http + "/qr.jspa?action=qrActionList&type={0}&_pn={1}";
	private static final String SUBMIT_QR_URL = http + "/qr.jspa?action=saveQRRecord&tid={0}&qrid={1}";
	private static final String QRACTION_DETAIL_URL = http + "/qr.jspa?action=qrDetail&tid={0}&qrid={1}";
	private static final String MY_QRACTION_URL = http + "/qr.jspa?action=myTask&_pn={0}";
	private static final String QR_EXCHANGE_URL = http + "/qr.jspa?action=exchangeQR&tid={0}";
	private static final String YOYO_RECORDS_URL = http + "/muser.jspa?action=myYYL&_pn={0}";
	private static final String SEARCH_USER_URL = http + "/muser.jspa?action=findUser&nickName={0}&_pn={1}";

	/**
	 * The page-based form of the recent feed. The load-time form below is used by the long
	 * overload of recentMessages.
	 */
	private static final String SQURE_RECENT_URL = http + "/muser.jspa?action=getTwitterOrderByTime&_pn={0}";
	private static final String SQURE_RECENT_URL_BY_TIME = http + "/muser.jspa?action=getTwitterOrderByTime&loadTime={0}";

	/**
	 * The actionId from supportCompanyList fills id, and only the location suffix is appended.
	 */
	private static final String SUPPORT_COMPANY_URL = http + "/selectForTask.jspa?id={0}&_pn={1}";
	private static final String COM_MESSAGE_URL = http + "/muser.jspa?action=myMessage&_pn={0}";
	private static final String FAVORITE_QR_URL = http + "/qr.jspa?action=qrSaveActionList&type={0}&_pn={1}";
	private static final String YOYO_TICKET_EXCHANGE_URL = http + "/muser.jspa?action=yylState&orderId={0}";

	/**
	 * Form body shared by the POST methods. Each caller replaces it with a fresh map, fills it and
	 * then calls buildEntity. Because the field is static and mutable, every method that writes it
	 * is a synchronized instance method on the singleton, which keeps one fill-build-post sequence
	 * from interleaving with another.
	 */
	private static MultiValueMap<String, Object> formData;
	private static final String LOGTAG = "McityApi";
	/**
	 * Set by buildEntity and read right after by the post in the same synchronized method. It is
	 * only meaningful for the form that was just built.
	 */
	private static HttpEntity<MultiValueMap<String, Object>> requestEntity;

	/**
	 * The context must be a BetterMcityDefaultActivity; any other context throws
	 * ClassCastException, which every caller catches and rethrows as NetworkException. A null or
	 * empty token gives "", so the request simply has no key parameter. Example: token abc gives
	 * "&key=abc".
	 */
	private static String getAuthKey(Context context) {
		String authToken = ((BetterMcityDefaultActivity) context).getAuthToken();
		if (!TextUtils.isEmpty(authToken)) {
			return MessageFormat.format(AUTH_STRING, authToken);
		}
		return "";
	}

	/**
	 * Example: longitude 116.397 and latitude 39.908 give "&lon=116.397&lat=39.908".
	 * String.valueOf keeps every digit of each double, whereas handing the doubles to
	 * MessageFormat would cut them to three fraction digits and apply locale grouping. Returns ""
	 * when no fix is known.
	 */
	private static String getLocationStr(Context context) {
		Location lastKnownLocation = ((BetterMcityDefaultActivity) context).getMcityApplication().getLastKnownLocation();

		if (lastKnownLocation != null) {
			return MessageFormat.format(LOCATION_STRING, String.valueOf(lastKnownLocation.getLongitude()), String.valueOf(lastKnownLocation.getLatitude()));
		}
		return "";
	}

	/**
	 * Uses the city currently chosen in the application and returns "" when none is set. Example:
	 * id 21 gives "&cityId=21".
	 */
	private static String getCityStr(Context context) {
		City currentCity = ((BetterMcityDefaultActivity) context).getMcityApplication().getCurrentCity();
		if (currentCity != null) {
			return MessageFormat.format(CITY_STRING, String.valueOf(currentCity.getId()));
		}
		return "";
	}

	/**
	 * Builds the same fragment as getCityStr, but from the city the application resolved from the
	 * device location.
	 */
	private static String getLocationCityStr(Context context) {
		City locationCity = ((BetterMcityDefaultActivity) context).getMcityApplication().getLocationCity();
		if (locationCity != null) {
			return MessageFormat.format(CITY_STRING, String.valueOf(locationCity.getId()));
		}
		return "";
	}

	/**
	 * Multipart form data is used when the form may carry a file part; every other form is sent
	 * URL-encoded. The method reads the static formData at call time, so it must run after
	 * formData is filled and before requestEntity is posted.
	 */
	private static void buildEntity(Boolean isUpload) {
		// set up HTTP header
		HttpHeaders requestHeaders = new HttpHeaders();

		if (isUpload) {
			requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
		} else {
			requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		}

		// Both charsets go into the Accept-Charset header in list order, UTF-8 first, so GBK
		// replies can still be decoded.
		ArrayList<Charset> acceptCharset = new ArrayList<Charset>();
		acceptCharset.add(Charset.forName("utf-8"));
		acceptCharset.add(Charset.forName("GBK"));
		requestHeaders.setAcceptCharset(acceptCharset);

		// The entity keeps a reference to the map currently in formData; the next caller replaces
		// the field with a new map rather than clearing this one.
		requestEntity = new HttpEntity<MultiValueMap<String, Object>>(formData, requestHeaders);

	}

	public Response checkVersion(Context context, String code, int vid, String tags) throws NetworkException {
		// All three placeholders are filled by MessageFormat before the call. code fills vid, vid
		// fills install, and tags fills imei.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(CHECK_VERSION_URL, code, vid, tags));
			Response forObject = restTemplate.getForObject(MessageFormat.format(CHECK_VERSION_URL, code, vid, tags), Response.class);
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * Only builds a URL by plain concatenation, with no encoding and no request. Example: url
	 * a.apk and ver 3 give the base plus "fileName=a.apk&imie=android&id=3".
	 */
	public String downloadPackage(String url, String ver) {
		return NEW_VERSION_URL + "fileName=" + url + "&imie=" + "android" + "&id=" + ver;
	}

	public synchronized Response login(Context context, String email, String password, String imei) throws NetworkException {
		// The email and imei are expanded into the query as URI variables and encoded by
		// RestTemplate. The password is sent only in the URL-encoded body under pwd, and the log
		// line is formatted without it.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(LOGIN_URL, email, imei));

			formData = new LinkedMultiValueMap<String, Object>();
			formData.add("pwd", password);
			buildEntity(false);
			// RestTemplate fills the placeholders from the varargs in order, so email becomes {0}
			// and imei becomes {1}.
			Response response = restTemplate.postForObject(LOGIN_URL, requestEntity, Response.class, email, imei);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public synchronized Response register(Context context, String email, String pwd, String username, String tel, String imei) throws NetworkException {
		// Every registration field goes in the form body. The template has no placeholders, so the
		// post passes no URI variables.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(REGISTER_URL, username, email, pwd, tel));

			formData = new LinkedMultiValueMap<String, Object>();
			formData.add("nickName", username);
			formData.add("email", email);
			formData.add("pwd", pwd);
			formData.add("tel", tel);
			formData.add("imei", imei);

			buildEntity(false);
			Response response = restTemplate.postForObject(REGISTER_URL, requestEntity, Response.class);

			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * 获取附近产品
	 */
	public Response nearbyProducts(Context context, int distance, int page) throws NetworkException {
		// The location suffix and then the city suffix follow the template; a missing location or
		// city just drops that fragment. The page is passed as an int and expanded as plain
		// digits, so page 12 becomes "12".
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(NEARBY_PRODUCTS_URL + getLocationStr(context) + getCityStr(context), String.valueOf(distance),
					page));
			Response forObject = restTemplate.getForObject(NEARBY_PRODUCTS_URL + getLocationStr(context) + getCityStr(context), Response.class,
					String.valueOf(distance), page);
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * Follows the same flow as nearbyProducts, with the same suffixes, but against the discount
	 * listing.
	 */
	public Response nearbyDiscount(Context context, int distance, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(NEARBY_DISCOUNT_URL + getLocationStr(context) + getCityStr(context), String.valueOf(distance), page));
			Response forObject = restTemplate.getForObject(NEARBY_DISCOUNT_URL + getLocationStr(context) + getCityStr(context), Response.class,
					String.valueOf(distance), page);
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response nearbyCompanyList(Context context, Integer districtId, Integer townId, Integer categoryId, String sortWhat, int page)
			throws NetworkException {
		// The five variables fill areaId, circleId, categoryId, q and _pn in that order, with
		// sortWhat going into q. String.valueOf on a null Integer yields the text "null", and that
		// text is what gets sent for an unset filter.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(COMPANY_URL + getLocationStr(context) + getCityStr(context), districtId, townId, categoryId, sortWhat,
					page));
			Response forObject = restTemplate.getForObject(COMPANY_URL + getLocationStr(context) + getCityStr(context), Response.class,
					String.valueOf(districtId), String.valueOf(townId), String.valueOf(categoryId), sortWhat, page);
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * 意见反馈
	 */
	public synchronized Response feedback(Context context, String feedback, String email) throws NetworkException {
		// The auth key rides in the POST URL, while the content and email travel in the
		// URL-encoded form body. The method is synchronized because it rebuilds the shared
		// formData and requestEntity.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(FEEDBACK_URL + getAuthKey(context), feedback, email));

			formData = new LinkedMultiValueMap<String, Object>();
			formData.add("content", feedback);
			formData.add("email", email);
			buildEntity(false);
			Response response = restTemplate.postForObject(FEEDBACK_URL + getAuthKey(context), requestEntity, Response.class);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * The id is filled client-side through String.valueOf, so 12345 stays "12345" instead of the
	 * grouped "12,345" that MessageFormat gives a number. The auth suffix is joined to the
	 * template before formatting.
	 */
	public Response productDetail(Context context, Integer productId) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(PRODUCT_DETAIL_URL + getAuthKey(context), productId));
			Response forObject = restTemplate
					.getForObject(MessageFormat.format(PRODUCT_DETAIL_URL + getAuthKey(context), String.valueOf(productId)), Response.class);
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * Unlike productDetail, the discount id is filled by RestTemplate as a URI variable.
	 */
	public Response discountDetail(Context context, Integer discountId) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(DISCOUNT_DETAIL_URL + getAuthKey(context), discountId));
			Response forObject = restTemplate.getForObject(DISCOUNT_DETAIL_URL + getAuthKey(context), Response.class, String.valueOf(discountId));
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * No auth key or location is appended here; the product id fills tid and the page fills _pn.
	 */
	public Response productComments(Context context, Integer productId, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(PRODUCT_COMMENTS_URL, String.valueOf(productId), page));
			Response forObject = restTemplate.getForObject(PRODUCT_COMMENTS_URL, Response.class, String.valueOf(productId), page);
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * The companyId is already a String, so String.valueOf returns it unchanged, except that null
	 * becomes "null".
	 */
	public Response companyDetail(Context context, String companyId) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(COMPANY_DETAIL_URL + getAuthKey(context), companyId));
			Response forObject = restTemplate.getForObject(COMPANY_DETAIL_URL + getAuthKey(context), Response.class, String.valueOf(companyId));
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * The imei fills the template as a URI variable, and the auth key is concatenated after the
	 * template's own query.
	 */
	public Response getMyInfo(Context context, String imei) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(MY_INFO_URL, imei) + getAuthKey(context));
			Response response = restTemplate.getForObject(MY_INFO_URL + getAuthKey(context), Response.class, imei);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response getTaInfo(Context context, String userId) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(TA_INFO_URL, userId) + getAuthKey(context));
			Response response = restTemplate.getForObject(TA_INFO_URL + getAuthKey(context), Response.class, userId);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * The page is the only placeholder; the auth suffix identifies whose fan list is returned.
	 */
	public Response getMyFansList(Context context, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(MY_FANS_URL + getAuthKey(context), page));
			Response response = restTemplate.getForObject(MY_FANS_URL + getAuthKey(context), Response.class, page);
			return response;

		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * The userId is passed as a String and the page as an int; both are expanded in template
	 * order.
	 */
	public Response getTaFansList(Context context, int userId, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(TA_FANS_URL, userId, page) + getAuthKey(context));
			Response response = restTemplate.getForObject(TA_FANS_URL + getAuthKey(context), Response.class, String.valueOf(userId), page);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response getMyAttentionList(Context context, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(MY_ATTENTION_URL + getAuthKey(context), page));
			Response response = restTemplate.getForObject(MY_ATTENTION_URL + getAuthKey(context), Response.class, page);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response getTaAttentionList(Context context, int userId, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(TA_ATTENTION_URL, userId, page) + getAuthKey(context));
			Response response = restTemplate.getForObject(TA_ATTENTION_URL, Response.class, String.valueOf(userId), page);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response getRecommendUsers(Context context) throws NetworkException {
		try {
			Response response = restTemplate.getForObject(RECOMMEND_USERS_URL, Response.class);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}

	}

	/**
	 * Only the location suffix is added. Without a known location the request carries just the
	 * page number.
	 */
	public Response aroundMessage(Context context, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(MESSAGE_AROUND_URL + getLocationStr(context), page));
			Response response = restTemplate.getForObject(MESSAGE_AROUND_URL + getLocationStr(context), Response.class, page);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}

	}

	/**
	 * The page-based variant; the long overload further down loads by time instead.
	 */
	public Response attentionMessages(Context context, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(MESSAGE_ATTENTION_URL + getAuthKey(context), page));
			Response response = restTemplate.getForObject(MESSAGE_ATTENTION_URL + getAuthKey(context), Response.class, page);

			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response myMessage(Context context, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(MESSAGE_MINE_URL + getAuthKey(context), page));
			Response response = restTemplate.getForObject(MESSAGE_MINE_URL + getAuthKey(context), Response.class, page);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response taMessage(Context context, int userId, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(MESSAGE_TA_URL, userId, page) + getAuthKey(context));
			Response response = restTemplate.getForObject(MESSAGE_TA_URL, Response.class, String.valueOf(userId), page);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * The company id fills cid and the page fills _pn; the auth key is appended after them.
	 */
	public Response companyProducts(Context context, int companyId, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(COMPANY_PRODUCTS_URL + getAuthKey(context), companyId, page));
			Response response = restTemplate.getForObject(COMPANY_PRODUCTS_URL + getAuthKey(context), Response.class, String.valueOf(companyId), page);

			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * Builds the URL the same way as companyProducts, but against the discount listing for the
	 * company.
	 */
	public Response companyDiscounts(Context context, int companyId, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(COMPANY_DISCOUNTS_URL + getAuthKey(context), companyId, page));
			Response response = restTemplate.getForObject(COMPANY_DISCOUNTS_URL + getAuthKey(context), Response.class, String.valueOf(companyId), page);

			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * The type fills {0} as an int and the id fills {1} as a String. Both end up as plain digits.
	 */
	public Response addFavorite(Context context, int type, int id) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(ADD_FAVORITE_URL + getAuthKey(context), type, id));
			Response response = restTemplate.getForObject(ADD_FAVORITE_URL + getAuthKey(context), Response.class, type, String.valueOf(id));

			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * A single id placeholder with the auth key appended. The id is converted with String.valueOf
	 * before expansion.
	 */
	public Response cancelFavorite(Context context, int id) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(CANCEL_FAVORITE_URL + getAuthKey(context), id));
			Response response = restTemplate.getForObject(CANCEL_FAVORITE_URL + getAuthKey(context), Response.class, String.valueOf(id));
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * The type and page fill the two placeholders in that order, followed by the auth suffix.
	 */
	public Response myFavorites(Context context, int type, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(MY_FAVORITE_URL + getAuthKey(context), type, page));
			Response response = restTemplate.getForObject(MY_FAVORITE_URL + getAuthKey(context), Response.class, type, page);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public synchronized Response sendMessage(Context context, int type, int parentId, String content) throws NetworkException {
		// Posts a URL-encoded form containing type, tid taken from parentId, and content. The
		// location and auth suffixes go on the URL. The method is synchronized because it replaces
		// the shared form state.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(SEND_MESSAGE_URL + getLocationStr(context) + getAuthKey(context), type, parentId, content));

			formData = new LinkedMultiValueMap<String, Object>();
			formData.add("type", String.valueOf(type));
			formData.add("tid", String.valueOf(parentId));
			formData.add("content", content);

			buildEntity(false);
			Response response = restTemplate.postForObject(SEND_MESSAGE_URL + getLocationStr(context) + getAuthKey(context), requestEntity, Response.class);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * POSTs with a null body, so the only data sent is the userId in the query plus the auth key.
	 */
	public Response addAttention(Context context, int userId) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(ATTENTION_URL + getAuthKey(context), userId));

			Response response = restTemplate.postForObject(ATTENTION_URL + getAuthKey(context), null, Response.class, String.valueOf(userId));
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * Uses the same bodyless POST as addAttention, against the cancel endpoint.
	 */
	public Response cancelAttention(Context context, int userId) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(CANCEL_ATTENTION_URL + getAuthKey(context), userId));

			Response response = restTemplate.postForObject(CANCEL_ATTENTION_URL + getAuthKey(context), null, Response.class, String.valueOf(userId));
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * A bodyless POST. The product id, count and phone number fill pid, count and tel in that
	 * order, and the auth key follows.
	 */
	public Response pay(Context context, int productId, int count, String phoneNo) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(PAY_URL + getAuthKey(context), productId, count, phoneNo));

			Response response = restTemplate.postForObject(PAY_URL + getAuthKey(context), null, Response.class, String.valueOf(productId), count, phoneNo);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * The state may be an Integer and is passed straight through as a URI variable, ahead of the
	 * page.
	 */
	public Response myOrders(Context context, Integer state, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(MY_ORDERS_URL + getAuthKey(context), state, page));

			Response response = restTemplate.getForObject(MY_ORDERS_URL + getAuthKey(context), Response.class, state, page);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response getOrderDetail(Context context, int orderId) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(ORDER_DETAIL_URL + getAuthKey(context), orderId));

			Response response = restTemplate.getForObject(ORDER_DETAIL_URL + getAuthKey(context), Response.class, String.valueOf(orderId));
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public synchronized Response updateProfile(Context context, String nickName, String desc, String tel, String photoUrl) throws NetworkException {
		// The image is attached as the uploaded part only when photoUrl is non-empty and names an
		// existing file; otherwise the profile is sent without one. The nickname and description
		// are encoded with the one-argument URLEncoder.encode, which uses the platform default
		// charset, and a null value there throws and is rethrown as NetworkException. The tel
		// field is added only when non-empty.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(UPDATE_PROFILE_URL + getAuthKey(context), nickName, desc, tel));

			formData = new LinkedMultiValueMap<String, Object>();
			if (!TextUtils.isEmpty(photoUrl)) {
				File f = new File(photoUrl);
				if (f.exists()) {
					Resource uploaded = new FileSystemResource(photoUrl);
					formData.add("uploaded", uploaded);
				}
			}

			formData.add("nickName", URLEncoder.encode(nickName));
			formData.add("autograph", URLEncoder.encode(desc));
			if (!TextUtils.isEmpty(tel)) {
				formData.add("tel", tel);
			}
			// The form is sent as multipart because it may contain a file resource next to the
			// text fields.
			buildEntity(true);
			Response response = restTemplate.postForObject(UPDATE_PROFILE_URL + getAuthKey(context), requestEntity, Response.class);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response getYoYoList(Context context) throws NetworkException {
		// No placeholders and no auth key are used. When the location city is unknown, the request
		// is the bare listing URL.
		try {
			Mcity.logi(LOGTAG, YOYO_LIST_URL + getLocationCityStr(context));
			Response forObject = restTemplate.getForObject(YOYO_LIST_URL + getLocationCityStr(context), Response.class);
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response yoyoResult(Context context, String productId, String imei) throws NetworkException {
		// Both placeholders are filled by MessageFormat after the auth and location suffixes are
		// joined to the template. The request is then sent with no URI variables.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(YOYO_RESULT_URL + getAuthKey(context) + getLocationStr(context), productId, imei));
			Response forObject = restTemplate.getForObject(MessageFormat.format(YOYO_RESULT_URL + getAuthKey(context) + getLocationStr(context), productId, imei),
					Response.class);
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response submitPhone(Context context, Integer orderId, String phone) throws NetworkException {
		// The orderId goes through String.valueOf so that MessageFormat does not group it; 12345
		// is sent as "12345".
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(SUBMIT_PHONE_URL + getAuthKey(context), String.valueOf(orderId), phone));
			Response forObject = restTemplate
					.getForObject(MessageFormat.format(SUBMIT_PHONE_URL + getAuthKey(context), String.valueOf(orderId), phone), Response.class);
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response loginByKey(Context context, String authKey, String imei) throws NetworkException {
		try {
			// the auth key is masked in the log
			Mcity.logi(LOGTAG, MessageFormat.format(KEY_LOGIN_URL, "******", imei));
			// The raw key is expanded only in the real request, as {0}, with the imei as {1}.
			Response forObject = restTemplate.getForObject(KEY_LOGIN_URL, Response.class, authKey, imei);
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response qrList(Context context, int type, int page) throws NetworkException {
		try {
			// Type 0 appends the location-derived city and type 1 appends the chosen city, both
			// after the auth and location suffixes. Any other type skips the request and returns
			// null, so callers must handle a null result.
			if (type == 0) {
				Mcity.logi(LOGTAG, MessageFormat.format(QR_LIST_URL + getAuthKey(context) + getLocationStr(context) + getLocationCityStr(context), type, page));
				Response forObject = restTemplate.getForObject(QR_LIST_URL + getAuthKey(context) + getLocationStr(context) + getLocationCityStr(context),
						Response.class, type, page);
				return forObject;
			} else if (type == 1) {
				Mcity.logi(LOGTAG, MessageFormat.format(QR_LIST_URL + getAuthKey(context) + getLocationStr(context) + getCityStr(context), type, page));
				Response forObject = restTemplate.getForObject(QR_LIST_URL + getAuthKey(context) + getLocationStr(context) + getCityStr(context), Response.class,
						type, page);
				return forObject;
			}
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
		return null;

	}

	public Response submitQr(Context context, int tid, int qrid) throws NetworkException {
		// A bodyless POST. tid and qrid are converted with String.valueOf and fill the two
		// placeholders in order.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(SUBMIT_QR_URL + getAuthKey(context) + getLocationStr(context), tid, qrid));
			Response forObject = restTemplate.postForObject(SUBMIT_QR_URL + getAuthKey(context) + getLocationStr(context), null, Response.class,
					String.valueOf(tid), String.valueOf(qrid));
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response qrActionDetail(Context context, int tId, int qrId) throws NetworkException {
		// The task and QR ids fill tid and qrid as String URI variables, followed by the auth
		// suffix.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(QRACTION_DETAIL_URL + getAuthKey(context), tId, qrId));
			Response forObject = restTemplate.getForObject(QRACTION_DETAIL_URL + getAuthKey(context), Response.class, String.valueOf(tId), String.valueOf(qrId));
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response myQrActionList(Context context, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(MY_QRACTION_URL + getAuthKey(context), page));
			Response response = restTemplate.getForObject(MY_QRACTION_URL + getAuthKey(context), Response.class, page);

			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response exchangeQr(Context context, String tid) throws NetworkException {
		// Also a bodyless POST. The string tid is passed through String.valueOf, which leaves it
		// unchanged unless it is null.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(QR_EXCHANGE_URL + getAuthKey(context) + getLocationStr(context), tid));
			Response forObject = restTemplate.postForObject(QR_EXCHANGE_URL + getAuthKey(context) + getLocationStr(context), null, Response.class,
					String.valueOf(tid));
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response myYoyoRecords(Context context, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(YOYO_RECORDS_URL + getAuthKey(context), page));
			Response response = restTemplate.getForObject(YOYO_RECORDS_URL + getAuthKey(context), Response.class, page);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response searchUser(Context context, String content, int page) throws NetworkException {
		// The search text fills nickName as a URI variable, so RestTemplate encodes spaces and
		// non-ASCII characters in it.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(SEARCH_USER_URL + getAuthKey(context), content, page));
			Response response = restTemplate.getForObject(SEARCH_USER_URL + getAuthKey(context), Response.class, content, page);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response recentMessages(Context context, int page) throws NetworkException {
		// The page-based square feed appends neither the auth key nor the location.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(SQURE_RECENT_URL, page));
			Response response = restTemplate.getForObject(SQURE_RECENT_URL, Response.class, page);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response supportCompanyList(Context context, String actionId, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(SUPPORT_COMPANY_URL + getLocationStr(context), actionId, page));
			Response response = restTemplate.getForObject(SUPPORT_COMPANY_URL + getLocationStr(context), Response.class, actionId, page);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	/**
	 * Only the page and the auth suffix are sent.
	 */
	public Response comMessageList(Context context, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(COM_MESSAGE_URL + getAuthKey(context), page));
			Response response = restTemplate.getForObject(COM_MESSAGE_URL + getAuthKey(context), Response.class, page);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}

	}

	/**
	 * The type and page fill the template in order, followed by both the auth and location
	 * suffixes.
	 */
	public Response favoriteQrList(Context context, int type, int page) throws NetworkException {
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(FAVORITE_QR_URL + getAuthKey(context) + getLocationStr(context), type, page));
			Response forObject = restTemplate.getForObject(FAVORITE_QR_URL + getAuthKey(context) + getLocationStr(context), Response.class, type, page);
			return forObject;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response recentMessages(Context context, long lastCreatedAt) throws NetworkException {
		// Loads the feed by time instead of by page. String.valueOf turns the long into plain
		// digits, so 1234567 is sent as "1234567" rather than MessageFormat's grouped "1,234,567".
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(SQURE_RECENT_URL_BY_TIME, String.valueOf(lastCreatedAt)));
			Response response = restTemplate.getForObject(SQURE_RECENT_URL_BY_TIME, Response.class, String.valueOf(lastCreatedAt));
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response attentionMessages(Context context, long lastCreatedAt) throws NetworkException {
		// The time-based attention feed converts lastCreatedAt the same way and appends the auth
		// key after loadTime.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(MESSAGE_ATTENTION_URL_BY_TIME + getAuthKey(context), String.valueOf(lastCreatedAt)));
			Response response = restTemplate.getForObject(MESSAGE_ATTENTION_URL_BY_TIME + getAuthKey(context), Response.class, String.valueOf(lastCreatedAt));
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}

	public Response yoyoTicketExchange(Context context, String orderId) throws NetworkException {
		// The orderId is already a String and fills the placeholder directly, followed by the auth
		// suffix.
		try {
			Mcity.logi(LOGTAG, MessageFormat.format(YOYO_TICKET_EXCHANGE_URL + getAuthKey(context), orderId));
			Response response = restTemplate.getForObject(YOYO_TICKET_EXCHANGE_URL + getAuthKey(context), Response.class, orderId);
			return response;
		} catch (Exception e) {
			throw new NetworkException(context, LOGTAG, "网络连错错误，请重试", e);
		}
	}
}
