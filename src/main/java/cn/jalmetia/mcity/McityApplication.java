/*
 * Application-wide state for the client: login session, selected and located city, city list, last
 * location and flags telling pages to refresh. At startup it reads the device id, sets an HTTP
 * proxy for one mobile access point, loads the city list, starts a background HandlerThread,
 * registers for location updates and, when a saved token exists, queues an automatic login. The
 * request methods post messages to TaskHandler on that thread, and the login call itself runs on a
 * further thread. login, logout and the automatic login result lock the application object, and
 * that result is kept only if the token is unchanged.
 */
package cn.jalmetia.mcity;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.exceptions.FileException;
import cn.jalmetia.mcity.exceptions.LocationException;
import cn.jalmetia.mcity.exceptions.NetworkException;
import cn.jalmetia.mcity.io.McityApi;
import cn.jalmetia.mcity.location.LocationListenerProxy;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.property.City;
import cn.jalmetia.mcity.model.property.CityList;
import cn.jalmetia.mcity.model.xml.Response;
import cn.jalmetia.mcity.utils.Mcity;
import cn.jalmetia.mcity.utils.PrefHelper;

import com.github.droidfu.DroidFuApplication;
import com.sydedex.mapapi.LocationManagerProxy;

import java.util.Observer;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

public class McityApplication extends DroidFuApplication {
    public static final String TAG = "McityApplication";

    /**
     * Gates the debug logging in TaskHandler.handleMessage.
     */
    private static final boolean DEBUG = Constants.DEBUG;


    public static final String INTENT_ACTION_LOGGED_IN =
            "cn.jalmetia.mcity.intent.action.LOGGED_IN";
    public static final String INTENT_ACTION_LOGGED_OUT =
            "cn.jalmetia.mcity.intent.action.LOGGED_OUT";

    /**
     * Read once in onCreate and sent with every key login.
     */
    private String myIMEIStr;

    private LocationManagerProxy locationManager;
    /**
     * Every location method below goes through this one listener, so observers added by different
     * screens share its registration.
     */
    private LocationListenerProxy mBestLocationListener;

    private HandlerThread mTaskThread;
    /**
     * Runs its messages on mTaskThread rather than on the main thread.
     */
    private TaskHandler mTaskHandler;


    // 用户登录验证Key
    private String authToken;
    // 用户登录信息
    private User user;
    /**
     * Written by login, logout and a successful automatic login, apart from setIsLogin.
     */
    private boolean isLogin;


    // 保存当前定位获得的地址
    private Address address;

    // 定位,gps定位到的那个城市位置,原始位置
    private Location fixedLocation;


    // 当前所选的城市
    private City currentCity;

    // 城市列表
    private CityList cityList;

    // 定位的城市位置
    private City locationCity;


    /**
     * Set true by login, logout and onCitySwitched; nothing in this class sets them back to false
     * except the public setters.
     */
    private boolean hotQrRefresh;
    private boolean aroundQrRefresh;
    private boolean yylRefresh;
    private boolean myAttentionRefresh;

    @Override
    public void onCreate() {
        Mcity.logi(TAG, "Mcity Application Instantiated");

        // 获取手机的IMEI唯一识别码
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        this.myIMEIStr = TelephonyMgr.getDeviceId();

        // cmwap connections need the carrier proxy for HTTP requests
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The proxy is set only when a network is connected and the active one is mobile; with no
        // connection or any other network type the shared client is left unchanged.
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            Mcity.logi(TAG, activeInfo.getTypeName());
            if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                Mcity.logi(TAG, "Mobile:");
                Mcity.logi(TAG, "ExtraInfo=" + mobileInfo.getExtraInfo());
                Mcity.logi(TAG, "SubtypeName=" + mobileInfo.getSubtypeName());
                Mcity.logi(TAG, "TypeName=" + mobileInfo.getTypeName());
                // On a match the shared API client's HttpClient gets a default proxy at the fixed
                // host on port 80, so all later requests through that client use it; the cast
                // requires its request factory to be HttpComponentsClientHttpRequestFactory.
                if ("cmwap".equals(mobileInfo.getExtraInfo())) {
                    HttpHost proxyHttpHost = new HttpHost("10.0.0.172", 80);
                    HttpComponentsClientHttpRequestFactory factory = (HttpComponentsClientHttpRequestFactory) McityApi.getClient().getRestTemplate().getRequestFactory();
                    factory.getHttpClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHttpHost);
                }
            }
        }

        // On a read error the failure is only logged and cityList stays null, so getCityList can
        // return null.
        try {
            cityList = Mcity.getCityList(this);
        } catch (FileException e) {
            Mcity.loge(TAG, "读取城市列表错误");
        }

        Mcity.logi(TAG, "app:" + String.valueOf(Thread.currentThread().getId()));


        // The thread is started before getLooper, which waits for its looper; the handler then
        // runs every queued task on that one thread in order.
        mTaskThread = new HandlerThread("McityApplication-AsyncThread");
        mTaskThread.start();
        mTaskHandler = new TaskHandler(mTaskThread.getLooper());

        // Logs only whether a token is stored, never its value.
        Mcity.logd(TAG, "authToken stored: " + !TextUtils.isEmpty(PrefHelper.getAuthToken(getApplicationContext())));

        locationManager = new LocationManagerProxy(this, getResources().getString(R.string.maps_api_key));
        mBestLocationListener = new LocationListenerProxy(this, locationManager);
        // Location updates begin during startup, before any screen adds an observer.
        requestLocationUpdates(true);

        // The saved token goes into memory first because the login message reads authToken when it
        // is handled.
        if (!TextUtils.isEmpty(PrefHelper.getAuthToken(getApplicationContext()))) {
            setAuthToken(PrefHelper.getAuthToken(getApplicationContext()));
            requestForLogin();
        }
    }

    public City getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(City locationCity) {
        this.locationCity = locationCity;
    }

    public boolean isMyAttentionRefresh() {
        return myAttentionRefresh;
    }

    public void setMyAttentionRefresh(boolean myAttentionRefresh) {
        this.myAttentionRefresh = myAttentionRefresh;
    }

    public boolean isHotQrRefresh() {
        return hotQrRefresh;
    }

    public void setHotQrRefresh(boolean hotQrRefresh) {
        this.hotQrRefresh = hotQrRefresh;
    }

    public boolean isAroundQrRefresh() {
        return aroundQrRefresh;
    }

    public void setAroundQrRefresh(boolean aroundQrRefresh) {
        this.aroundQrRefresh = aroundQrRefresh;
    }

    public boolean isYylRefresh() {
        return yylRefresh;
    }

    public void setYylRefresh(boolean yylRefresh) {
        this.yylRefresh = yylRefresh;
    }

    public CityList getCityList() {
        return cityList;
    }

    public void setCityList(CityList cityList) {
        this.cityList = cityList;
    }

    public City getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(City currentCity) {
        this.currentCity = currentCity;
    }

    /**
     * The logged-in user, or null. Not getUser, which Context already declares.
     */
    public User getLoginUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setIsLogin(boolean login) {
        isLogin = login;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public Location getFixedLocation() {
        return fixedLocation;
    }

    public void setFixedLocation(Location fixedLocation) {
        this.fixedLocation = fixedLocation;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }


    public int getInstallNum() {
        return PrefHelper.getInstallNum(this);
    }

    public void addInstallNum() {
        PrefHelper.addInstallNum(this);
    }

    public void subtractYoyoChance() {
        PrefHelper.subtractYoyoChance(this);
    }

    public int getYoyoChance() {
        // Returns 0 when no user is stored; otherwise the stored user's count, read through two
        // lookups.
        return PrefHelper.getUser(this) != null ? PrefHelper.getUser(this).getYylNum() : 0;
    }

    public String getLoginEmail() {
        return PrefHelper.getLoginEmail(this);
    }

    public void addLoginEmail(String email) {
        PrefHelper.addLoginEmail(this, email);
    }

    public String getSearchUserWord() {
        return PrefHelper.getSearchUserWord(this);
    }

    public void addSearchUserWord(String searchWord) {
        PrefHelper.addSearchUserWord(this, searchWord);
    }


    private class TaskHandler extends Handler {

        private static final int MESSAGE_UPDATE_LOCATION = 1;
        private static final int MESSAGE_START_SERVICE = 2;
        private static final int MESSAGE_USER_LOGIN = 3;
        private static final int MESSAGE_FIX_LOCATION = 4;

        public TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (DEBUG) Mcity.logd(TAG, "handleMessage: " + msg.what);

            switch (msg.what) {
                case MESSAGE_UPDATE_LOCATION:
                    Mcity.logi(TAG, "MESSAGE_UPDATE_LOCATION:" + String.valueOf(Thread.currentThread().getId()));
                    try {
                        Mcity.logd(TAG, "Updating Location.");
                        // When a location is already known nothing more happens; otherwise a
                        // Location holding only a provider name and the current time, with default
                        // coordinates, is pushed into the listener.
                        Location l = getLastKnownLocation();
                        if (l == null) {
                            Mcity.logd(TAG, "Priming Location from user city.");
                            l = new Location("Mcity");
                            l.setTime(System.currentTimeMillis());

                            mBestLocationListener.updateLocation(l);
                        }
                    } catch (Exception e) {
                        // Any exception here is swallowed and logged only when DEBUG is on.
                        if (DEBUG) Mcity.loge(TAG, "IOException", e);
                    }
                    break;

                case MESSAGE_USER_LOGIN:
                    // The network call runs on its own thread, so the task thread's queue keeps
                    // moving. user, isLogin and authToken are written from this thread, under the
                    // same lock as login and logout.
                    final String key = authToken;
                    new Thread() {
                        @Override
                        public void run() {
                            Mcity.logi(TAG, "MESSAGE_USER_LOGIN:" + String.valueOf(Thread.currentThread().getId()));
                            try {
                                Response resp = McityApi.getClient().loginByKey(McityApplication.this, key, myIMEIStr);
                                // On success the token from the response replaces the current one,
                                // unless the user logged out or in meanwhile (the token changed).
                                // A null response or a false result leaves all state unchanged.
                                synchronized (McityApplication.this) {
                                    // Example: the key was A and logout set authToken to null
                                    // before the reply arrived; TextUtils.equals(A, null) is
                                    // false, so the reply is dropped.
                                    if (resp != null && resp.getResult() && TextUtils.equals(key, authToken)) {
                                        user = (User) resp.getResultEntry();
                                        isLogin = true;
                                        authToken = resp.getAuthToken();
                                        PrefHelper.setUserInfo(McityApplication.this, user);
                                        Mcity.logi(TAG, "自动登录成功！");
                                    } else {
                                        Mcity.logi(TAG, "无自动登录信息");
                                    }
                                }
                            } catch (NetworkException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                    break;

                // Does nothing when no location is known; otherwise the last known location is
                // passed to Mcity.fixLocation on the task thread.
                case MESSAGE_FIX_LOCATION:
                    if (getLastKnownLocation() != null) {
                        Mcity.logi(TAG, "MESSAGE_FIX_LOCATION:" + String.valueOf(Thread.currentThread().getId()));
                        Mcity.fixLocation(getLastKnownLocation(), McityApplication.this);
                    }
                    break;
            }
        }
    }

    /**
     * Only queues the attempt; it runs later on the task thread, which then starts its own network
     * thread.
     */
    public void requestForLogin() {
        mTaskHandler.sendEmptyMessage(TaskHandler.MESSAGE_USER_LOGIN);
    }

    /**
     * Locks the application object, like logout and the automatic login result. Three page flags
     * are raised but not yylRefresh; the token is saved for later starts only when remeberPwd is
     * true, while the user info is saved every time.
     */
    public synchronized void login(String authToken, User user, boolean remeberPwd) {
        setIsLogin(true);
        setAuthToken(authToken);
        setUser(user);

        aroundQrRefresh = hotQrRefresh = myAttentionRefresh = true;

        if (remeberPwd) {
            PrefHelper.setAuthToken(getApplicationContext(), authToken);
        }

        PrefHelper.setUserInfo(this, user);
    }

    public synchronized void logout() {
        // Clearing the token under the lock also makes a pending automatic login discard its
        // reply, because its key no longer matches.
        authToken = null;

        // 清除登录状态
        setIsLogin(false);
        // 清除用户信息
        setUser(null);

        // 设置各个页面刷新
        myAttentionRefresh = aroundQrRefresh = hotQrRefresh = true;

        // 清除AuthToken信息
        PrefHelper.clearAuthToken(getApplicationContext());
    }

    public void onCitySwitched(City city) {
        // city must be non-null. Picking the current city again changes nothing; a different one
        // raises yylRefresh and hotQrRefresh (not aroundQrRefresh) and becomes current, and with
        // currentCity null any city counts as a switch.
        if (!city.equals(this.currentCity)) {
            setYylRefresh(true);
            setHotQrRefresh(true);
            setCurrentCity(city);
        }
    }

    public void requestUpdateLocation() {
        mTaskHandler.sendEmptyMessage(TaskHandler.MESSAGE_UPDATE_LOCATION);
    }

    public void requestFixLocation() {
        // 通过定位得到的城市计算固定位置城市
        mTaskHandler.sendEmptyMessage(TaskHandler.MESSAGE_FIX_LOCATION);
    }


    // ===========================================================
    // Location Helper Methods.
    // ===========================================================

    public LocationListenerProxy requestLocationUpdates(boolean bestLocation) {
        // Registers the shared listener; the boolean argument is not used.
        mBestLocationListener.register();
        return mBestLocationListener;
    }

    public LocationListenerProxy requestLocationUpdates(Observer listener) {
        mBestLocationListener.addObserver(listener);
        mBestLocationListener.register();
        return mBestLocationListener;
    }

    public LocationListenerProxy addLocationObserver(Observer listener) {
        // Unlike requestLocationUpdates(Observer), this does not call register.
        mBestLocationListener.addObserver(listener);
        return mBestLocationListener;
    }

    public void removeLocationUpdates() {
        // Unregisters with the system LocationManager, not with the locationManager proxy field.
        mBestLocationListener.unregister((LocationManager) getSystemService(LOCATION_SERVICE));
    }

    public void removeLocationUpdates(Observer listener) {
        // Removing one observer also unregisters the shared listener, which the other observers
        // use too.
        mBestLocationListener.deleteObserver(listener);
        removeLocationUpdates();
    }

    public Location getLastKnownLocation() {
        return mBestLocationListener.getLastKnownLocation();
    }

    public Location getLastKnownLocationOrThrow() throws LocationException {
        Location location = mBestLocationListener.getLastKnownLocation();
        // Throws LocationException instead of returning null when no location is known.
        if (location == null) throw new LocationException(getClass().toString(), "定位异常");
        else return location;
    }

    public void clearLastKnownLocation() {
        mBestLocationListener.clearLastKnownLocation();
    }
}
