/*
 * Gathers app-wide constants: intent action strings, request and response codes, preference and
 * extra keys, the parts of the server base address, and enums for list tasks, list adapters and
 * server error codes. A server error code arrives as a string, errorCode turns it into an
 * ErrorCode, and ERRORS gives the message shown for that code. The static block at the end fills
 * ERRORS once, when the class loads. Every ErrorCode constant gets an entry there, so
 * ERRORS.get(errorCode(s)) never returns null. DEBUG and TAG are the only non-final fields, so any
 * code can reassign them at runtime.
 */
package cn.jalmetia.mcity.contants;

import java.util.EnumMap;

public final class Constants {	
	/**
	 * Not final, so it is not a compile-time constant; a check such as if (DEBUG) reads the
	 * current value each time and sees a change made at runtime.
	 */
	public static boolean DEBUG = false;
	public static String TAG = "Mcity";
	
	/**
	 * Declared final without an initializer, so the static block below must assign it exactly
	 * once; the map's contents can still be changed through put.
	 */
	public static final EnumMap<ErrorCode, String> ERRORS;
	
	public static final String CONTEXT_PATH = "/mobile/";
	
	public static final String XMLNS = "http://www.mcity.cn/schema";
	
	/**
	 * Ends without a slash, while CONTEXT_PATH starts and ends with one, so SERVER_HTTP +
	 * CONTEXT_PATH + a relative path puts exactly one slash at each joint.
	 */
	public static final String SERVER_HTTP = "http://192.168.1.160:8000";
	
	/**
	 * Names the kinds of list loads and favorite changes; its first four names match Adapter's,
	 * but the two enums are separate types, so moving between them needs valueOf on the name.
	 */
	public static enum Task {
		QR_ACTION_LIST_HOT,
		QR_ACTION_LIST_AROUND,
		QR_ACTION_LIST_MY_RECORD,
		QR_ACTION_LIST_MY_COLLECT,
		
		ADD_QR_FAVORITE_IN_QR_DETAIL,
		REMOVE_QR_FAVORITE_FROM_MY_FAVORITE_LIST
	};
	
	/**
	 * Each name is a server code with a leading underscore, because a Java identifier cannot start
	 * with a digit. There is no _1021, so a server string "_1021" falls to the default in
	 * errorCode.
	 */
	public static enum ErrorCode {
		_1001,
		_1002,
		_1003,
		_1004,
		_1005,
		_1006,
		_1007,
		_1008,
		_1009,
		_1010,
		_1011,
		_1012,
		_1013,
		_1014,
		_1015,
		_1016,
		_1017,
		_1018,
		_1019,
		_1020,
		_1022,
		_1023,
		_1024,
		_1025,
		_1026,
		_1027,
		_1028
	}
	
	/**
	 * The constant a response's error code names (Response.getErrorCode). A code the app does not
	 * know, such as "_1021" or "_null", gives _1002, the server's internal error.
	 */
	public static ErrorCode errorCode(String name) {
		// values() returns a fresh array on each call, and the scan is linear over the 27
		// constants; that is enough for a lookup made once per response.
		for (ErrorCode code : ErrorCode.values()) {
			// The match is exact and case-sensitive, with the argument on the right:
			// errorCode("_1004") gives _1004, errorCode("1004") without the underscore gives
			// _1002, and a null name never equals a constant name, so it also reaches the default
			// without throwing.
			if (code.name().equals(name)) {
				return code;
			}
		}
		// Because of this default, callers always get a constant that has an entry in ERRORS.
		return ErrorCode._1002;
	}
	
	/**
	 * Identifies which list an adapter serves; it has only the four list kinds from Task, not the
	 * two favorite actions.
	 */
	public static enum Adapter {
		QR_ACTION_LIST_HOT,
		QR_ACTION_LIST_AROUND,
		QR_ACTION_LIST_MY_RECORD,
		QR_ACTION_LIST_MY_COLLECT
	}
	
	public static final String PREF_NAME = "MCITY_PREF";
	public static final String KEY_PLACE = "Key_Place";
	
	public static final String SDCARD_STATUS_BROADCAST_RECEIVER_ACTION = "cn.jalmetia.mcity.sdcard.receiver.action";
	public static final String VERSION_INFOMATION_SERVICE_ACTION = "cn.jalmetia.mcity.model.service.versioninformationservice.action";
	public static final String DOWNLOAD_INSTALLER_PACKAGE_ACTION = "cn.jalmetia.mcity.model.service.downloadinstallerpackagenservice.action";
	public static final String DOWNLOAD_OVER_BROADCAST_RECEIVER_ACTION = "cn.jalmetia.mcity.downloadover.action";
	public static final String VERSION_CODE_BROADCAST_RECEIVER_ACTION = "cn.jalmetia.mcity.versioncodebroadcastreceiver.action";
	public static final String VERSION_EXCEPTION_BROADCAST_RECEIVER_ACTION = "cn.jalmetia.mcity.versioninformationservice.networkerror.action";
	
	public static final String APPLICATION_VERSION_NAME = "MCity";
	public static final String APPLICATION_INSTALL_PACKAGE_NAME = "jalmetia";	
	public static final String APPLICATION_INSTALL_PACKAGE_EXTENSION_NAME = "apk";
	public static final String APPLICATION_SYSTEM_SETTING ="cn.jalmetia.mcity.setting.system";
	public static final String APPLICATION_PACKAGE_NAME = "cn.jalmetia.mcity";
	
	public static final String LOCATION_SERVICE_ACTION = "cn.jalmetia.mcity.model.service.locationservice.action";
	public static final String LOCATION_CHANGE_BROADCAST_RECEIVER_ACTION = "cn.jalmetia.mcity.model.receiver.location.change.action";
	public static final String LOCATION_NOPROVIDER_BROADCAST_RECEIVER_ACTION = "cn.jalmetia.mcity.location.no.provider.action";
	public static final String LOCATION_EXCEPTION_BROADCAST_RECEIVER_ACTION ="cn.jalmetia.mcity.location.fail.action";
	public static final String LOCATION_OVER_BROADCAST_RECEIVER_ACTION ="cn.jalmetia.mcity.location.success.action";

	public static final String USER_ID = "userId";
	public static final String AUTH_TOKEN = "authToken";
	
	public static final String INSTALL_NUM = "installNum";
	public static final String YOYO_CHANCE = "yylNum";
	
	public static final String LOGIN_EMAIL = "loginEmail";
	
	// Request Code
	public static final int REQUEST_CODE_FOR_SIGNUP = 0;
	public static final int REQUEST_CODE_PICK_PIC = 0; // 选择相册照片请求标识
	public static final int REQUEST_CODE_CAPTURE_PIC = 1; // 拍摄照片请求标识
	public static final int REQUEST_CODE_ZOOM_PIC = 2; // 缩放照片请求标识
	public static final int REQUEST_CODE_FOR_LOGIN_FROM_YOYO = 989; // 摇一下
	public static final int REQUEST_CODE_FOR_LOGIN_FROM_TAG_ME = 989; // 话题@我
	public static final int REQUEST_CODE_FOR_LOGIN_FROM_COLLECT = 990;
	public static final int REQUEST_CODE_FOR_LOGIN_FROM_SUBMIT_QR = 991;
	public static final int REQUEST_CODE_FOR_EXCHANGE = 992;
	public static final int REQUEST_CODE_FOR_LOGIN_FROM_SCAN = 993;
	public static final int REQUEST_CODE_FOR_RETWEET = 994;
	public static final int REQUEST_CODE_FOR_SEND_COMMENT = 995;
	public static final int REQUEST_CODE_FOR_CHOOSE_CIRCLE = 996;
	public static final int REQUEST_CODE_FOR_FEEDBACK = 997;
	public static final int REQUEST_CODE_FOR_REGISTER = 998;
	public static final int REQUEST_CODE_FOR_LOGIN = 999;
	
	// Response Code
	public static final int RESPONSE_CODE_FOR_SIGNUP_SUCCESS = 990;
	/**
	 * Success and failure codes come in sign-mirrored pairs, 1 and -1 for login and 2 and -2 for
	 * exchange, so a result can be tested by sign; the area and circle selections use 3 and 4 and
	 * have no failure pair.
	 */
	public static final int RESPONSE_CODE_FOR_LOGIN_SUCCESS = 1;
	public static final int RESPONSE_CODE_FOR_LOGIN_FAILED = -1;
	
	public static final int RESPONSE_CODE_FOR_EXCHANGE_SUCCESS = 2;
	public static final int RESPONSE_CODE_FOR_EXCHANGE_FAILED = -2;
	
	public static final int RESPONSE_CODE_FOR_AREA_SELECTED = 3;
	public static final int RESPONSE_CODE_FOR_CIRCLE_SELECTED = 4;
	
	// Extra Data Transfer Code
	public static final String SEARCH_USER_WORD = "searchUserWord";
	
	// Intent action
	public static final String ACTION_DYNAMIC = "cn.jalmetia.mcity.view.dynamic.action";
	public static final String ACTION_ME = "cn.jalmetia.mcity.view.me.action";
	public static final String ACTION_TA = "cn.jalmetia.mcity.view.ta.action";
	public static final String ACTION_LOGIN = "cn.jalmetia.mcity.view.login.action";
	public static final String ACTION_REGISTER = "cn.jalmetia.mcity.view.register.action";
	public static final String ACTION_SEND_COMMENT = "cn.jalmetia.mcity.view.comment.action";
	public static final String ACTION_RETWEET ="cn.jalmetia.mcity.view.retweet.action";
	public static final String MESSAGE_MINE_ACTION ="cn.jalmetia.mcity.view.message.mine.action";
	public static final String ACTION_MY_ATTENTION_LIST ="cn.jalmetia.mcity.view.attention.list.me.action";
	public static final String ACTION_TA_ATTENTION_LIST ="cn.jalmetia.mcity.view.attention.list.ta.action";
	public static final String ACTION_MY_FANS_LIST ="cn.jalmetia.mcity.view.fans.list.me.action";
	public static final String ACTION_TA_FANS_LIST ="cn.jalmetia.mcity.view.fans.list.ta.action";
	public static final String ACTION_RECOMMEND_USERS ="cn.jalmetia.mcity.view.recommend.users.action";
	public static final String ACTION_SEARCH_USER_LIST_ACTION ="cn.jalmetia.mcity.view.search.user.list.action";
	public static final String ACTION_PRODUCT_COMMENT_LIST ="cn.jalmetia.mcity.view.comment.list.action";
	public static final String ACTION_PREFERENTIAL_DETAIL ="cn.jalmetia.mcity.view.preferential.detail.action";
	public static final String ACTION_SPECIAL_PRICE_DETAIL ="cn.jalmetia.mcity.view.special.price.detail.action";
	public static final String ACTION_MY_ORDER ="cn.jalmetia.mcity.view.my.order.action";
	public static final String ACTION_MY_ORDER_DETAIL ="cn.jalmetia.mcity.view.order.detail.action";
	public static final String ACTION_COMPANY_DETAIL ="cn.jalmetia.mcity.view.dynamic.detail.action";
	public static final String ACTION_MESSAGE_ATTENTION ="cn.jalmetia.mcity.view.message.attention.action";
	public static final String ACTION_MYTASK_QR_RECORD_LIST = "cn.jalmetia.mcity.view.my.task.qr.record.action";
	public static final String ACTION_MYTASK_YOYO_RECORD_LIST = "cn.jalmetia.mcity.view.my.task.yoyo.record.action";
	public static final String ACTION_NEARBY_PRODUCT_LIST ="cn.jalmetia.mcity.view.nearby.product.list.action";
	public static final String ACTION_NEARBY_DISCOUNT_LIST="cn.jalmetia.mcity.view.nearby.discount.list.action";
	public static final String ACTION_COMPANY_DISCOUNT_LIST ="cn.jalmetia.mcity.view.company.discount.list.action";
	public static final String ACTION_COMPANY_PRODUCT_LIST ="cn.jalmetia.mcity.view.company.product.list.action";
	/**
	 * Unlike the app's own actions, which share the cn.jalmetia.mcity prefix, this is the
	 * platform's standard search action string.
	 */
	public static final String ACTION_COMPANY="android.intent.action.SEARCH";
	public static final String ACTION_QR_RECORD_LIST = "cn.jalmetia.mcity.view.qr.record.list.action";
	public static final String ACTION_YOYO_LIST = "cn.jalmetia.mcity.view.yoyo.list.action";
	public static final String ACTION_YOYO_RECORD_LIST = "cn.jalmetia.mcity.view.yoyo.record.list.action";
	
	public static final String ACTION_MECITY_MAIN = "cn.jalmetia.mcity.view.tabhost.action";
	public static final String ACTION_SETTING_PASSWORD = "cn.jalmetia.mcity.view.setting.password.action";
	public static final String ACTION_SETTING_MYINFO ="cn.jalmetia.mcity.view.setting.my.info.action";
	public static final String ACTION_MY_ORDER_LIST ="cn.jalmetia.mcity.view.order.list.action";
	public static final String ACTION_BUY_PRODUCT ="cn.jalmetia.mcity.view.buy.product.action";
	public static final String ACTION_ORDER_DETAIL_FROM_LIST ="cn.jalmetia.mcity.view.order.detail.action";
	public static final String ACTION_ORDER_DETAIL_FROM_BUY ="cn.jalmetia.mcity.view.order.buy.action";
	public static final String ACTION_ORDERS_ALL ="cn.jalmetia.mcity.view.orders.all.action";
	public static final String ACTION_ORDERS_COUPON ="cn.jalmetia.mcity.view.orders.coupon.action";
	public static final String ACTION_COLLECT_DISCOUNT_LIST="cn.jalmetia.mcity.view.collect.discount.list.action";
	public static final String ACTION_COLLECT_PRODUCT_LIST ="cn.jalmetia.mcity.view.collect.product.list.action";
	public static final String ACTION_COLLECT_QR_RECORD_LIST = "cn.jalmetia.mcity.view.collect.qr.list.action";
	public static final String ACTION_MY_DOWNLOAD ="cn.jalmetia.mcity.view.my.download.action";
	public static final String ACTION_MESSAGE_RECENT ="cn.jalmetia.mcity.view.message.recent.action";
	public static final String ACTION_MESSAGE_TA ="cn.jalmetia.mcity.view.message.ta.action";
	public static final String PHONE_IMIE = "android";
	
	/**
	 * Three distinct values, 0 to 2, for a publish, relay or comment operation, so a switch on the
	 * operation type can tell them apart.
	 */
	public static final int TWITTER_OPERATE_TYPE_PUBLISH = 0;
	public static final int TWITTER_OPERATE_TYPE_RELAY = 1;
	public static final int TWITTER_OPERATE_TYPE_COMMENT = 2;
	
	/**
	 * Uses the same 1 and -1 as the login response codes, so the two sets of codes cannot be told
	 * apart by value alone.
	 */
	public static final int HANDLE_SUCCESS = 1;
	public static final int HANDLE_FAILED = -1;
	
	static {
		// An EnumMap is keyed by each constant's ordinal and iterates in declaration order, so a
		// loop over ERRORS sees the codes from _1001 to _1028.
		ERRORS = new EnumMap<ErrorCode, String>(ErrorCode.class);
		ERRORS.put(ErrorCode._1001, "该邮箱已注册");
		ERRORS.put(ErrorCode._1002, "内部错");
		ERRORS.put(ErrorCode._1003, "该邮箱用户不存在");
		ERRORS.put(ErrorCode._1004, "登录密码有误");
		ERRORS.put(ErrorCode._1005, "您还没有进行邮箱验证");
		ERRORS.put(ErrorCode._1006, "您的邮箱账户已被禁用");
		ERRORS.put(ErrorCode._1007, "验证失败");
		ERRORS.put(ErrorCode._1008, "查询用户不存在");
		ERRORS.put(ErrorCode._1009, "暂无数据");
		ERRORS.put(ErrorCode._1010, "改密码时输入的旧密码不对 ");
		ERRORS.put(ErrorCode._1011, "上传头像文件上传失败，上传的文件不存在");
		ERRORS.put(ErrorCode._1012, "我的收藏 已经收藏过，不能重复收藏");
		ERRORS.put(ErrorCode._1013, "已经关注过，不能重复关注 ");
		ERRORS.put(ErrorCode._1014, "取消收藏失败 ");
		ERRORS.put(ErrorCode._1015, "支付余额不足");
		ERRORS.put(ErrorCode._1016, "购买数量大于剩余数量");
		ERRORS.put(ErrorCode._1017, "一个手机号只能购买一次本产品 ");
		ERRORS.put(ErrorCode._1018, "产品最大购买数 ");
		ERRORS.put(ErrorCode._1019, "该团购已过期 ");
		ERRORS.put(ErrorCode._1020, "真遗憾,就差那么一点点！您今天还有");
		ERRORS.put(ErrorCode._1022, "不要太贪心哦,您已经用完了今天的抽奖机会,明天来试试运气吧！");
		ERRORS.put(ErrorCode._1023, "很遗憾,您来晚了,错过了今天的抽奖机会,您今天还有");
		
		// _1024 and _1027 map to identical text, so the shown message alone cannot tell these two
		// server codes apart.
		ERRORS.put(ErrorCode._1024, "该拍拍惠不存在");
		ERRORS.put(ErrorCode._1025, "您还没有拍过，不能兑换任务");
		ERRORS.put(ErrorCode._1026, "很遗憾，您已经用完了今天的拍码机会，明天再来吧。");
		ERRORS.put(ErrorCode._1027, "该拍拍惠不存在");
		ERRORS.put(ErrorCode._1028, "该二维码和拍拍惠不对应");
	}
}
