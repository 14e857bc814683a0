/*
 * Static helpers for the app. They cover debug logging, lookup maps built from resource arrays,
 * and XML config files read from raw resources with Simple XML. They also turn a raw location into
 * a geocoded one stored on McityApplication, and format distances. fixLocation calls
 * setCurrentCity and setLocationCity, and so passes them the application context they cast.
 */
package cn.jalmetia.mcity.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import cn.jalmetia.mcity.McityApplication;
import cn.jalmetia.mcity.R;
import cn.jalmetia.mcity.contants.Constants;
import cn.jalmetia.mcity.exceptions.FileException;
import cn.jalmetia.mcity.model.property.AreaList;
import cn.jalmetia.mcity.model.property.CategoryList;
import cn.jalmetia.mcity.model.property.City;
import cn.jalmetia.mcity.model.property.CityList;
import cn.jalmetia.mcity.model.property.HotCircleList;
import cn.jalmetia.mcity.ui.BetterMcityDefaultActivity;

import com.sydedex.mapapi.Geocoder;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class Mcity {

	private static final String LOGTAG = "McityApi";
	private static final String TAG = "McityUtil";
	private static final String MAP_KEY = "YOUR_MAP_API_KEY";
	private static final String KEY = "YOUR_QR_KEY";

	/**
	 * Throws ClassCastException unless the context is a BetterMcityDefaultActivity.
	 */
	public static BetterMcityDefaultActivity getActivity(Context context) {
		return (BetterMcityDefaultActivity) context;
	}

	/**
	 * Every log helper writes under Constants.TAG and puts the caller's tag in brackets. Output
	 * appears only when Constants.DEBUG is set and the message is non-empty.
	 */
	public static void loge(CharSequence tag, CharSequence debugInfo) {
		if (!TextUtils.isEmpty(debugInfo) && Constants.DEBUG)
			Log.e(Constants.TAG, "[" + tag.toString() + "] " + debugInfo.toString());
	}

	public static void loge(CharSequence tag, CharSequence debugInfo, Throwable e) {
		if (!TextUtils.isEmpty(debugInfo) && Constants.DEBUG)
			Log.e(Constants.TAG, "[" + tag.toString() + "] " + debugInfo.toString(), e);
	}

	public static void logd(CharSequence tag, CharSequence debugInfo) {
		if (!TextUtils.isEmpty(debugInfo) && Constants.DEBUG)
			Log.d(Constants.TAG, "[" + tag.toString() + "] " + debugInfo.toString());
	}

	public static void logw(CharSequence tag, CharSequence debugInfo) {
		if (!TextUtils.isEmpty(debugInfo) && Constants.DEBUG)
			Log.w(Constants.TAG, "[" + tag.toString() + "] " + debugInfo.toString());
	}

	public static void logi(CharSequence tag, CharSequence debugInfo) {
		if (!TextUtils.isEmpty(debugInfo) && Constants.DEBUG)
			Log.i(Constants.TAG, "[" + tag.toString() + "] " + debugInfo.toString());
	}

	public static void logv(String tag, String infov) {
		if (!TextUtils.isEmpty(infov) && Constants.DEBUG)
			Log.v(Constants.TAG, "[" + tag.toString() + "] " + infov.toString());

	}

	/**
	 * Pairs ids and names by index. A duplicate id keeps the later name. Extra names are ignored,
	 * while a shorter names array throws ArrayIndexOutOfBoundsException.
	 */
	public static HashMap<Integer, String> circleData(Context aContext) {
		int[] CCircleIds = aContext.getResources().getIntArray(R.array.circle_ids);
		String[] CCircleNames = aContext.getResources().getStringArray(R.array.circle_names);

		HashMap<Integer, String> CircleHash = new HashMap<Integer, String>(CCircleIds.length);
		for (int i = 0; i < CCircleIds.length; i++) {
			CircleHash.put(CCircleIds[i], CCircleNames[i]);
		}
		return CircleHash;
	}

	public static HashMap<Integer, String> categoryData(Context aContext) {
		int[] CCategoryIds = aContext.getResources().getIntArray(R.array.category_ids);
		String[] CCategoryNames = aContext.getResources().getStringArray(R.array.category_names);

		HashMap<Integer, String> CategoryHash = new HashMap<Integer, String>(CCategoryIds.length);
		for (int i = 0; i < CCategoryIds.length; i++) {
			CategoryHash.put(CCategoryIds[i], CCategoryNames[i]);
		}

		return CategoryHash;
	}

	public static AreaList getAreaList(Context context) throws FileException {
		// The context must be an Activity whose application is a McityApplication. This cast sits
		// outside the try, so its failure is not wrapped.
		McityApplication application = (McityApplication) ((Activity) context).getApplication();
		City currentCity = application.getCurrentCity();
		try {
			// Resolves the raw resource "areas_<city id>"; city id 5, for example, gives areas_5.
			// A missing file, or a null current city, throws inside the try and is rethrown as
			// FileException.
			int area_file = ((Activity) context).getResources().getIdentifier("areas_" + currentCity.getId(),
					R.raw.class.getSimpleName(), R.class.getPackage().getName());
			// try-with-resources closes the raw stream even when parsing fails.
			try (InputStream is = context.getResources().openRawResource(area_file)) {
				Serializer serializer = new Persister();
				return serializer.read(AreaList.class, is);
			}
		} catch (Exception e) {
			throw new FileException(context, LOGTAG, "读取配置文件错误", e);
		}

	}

	public static HotCircleList getHotCircleList(Context context) throws FileException {
		McityApplication application = (McityApplication) ((Activity) context).getApplication();
		City currentCity = application.getCurrentCity();
		try {
			int hot_circles_file = ((Activity) context).getResources().getIdentifier(
					"hot_circles_" + currentCity.getId(), R.raw.class.getSimpleName(), R.class.getPackage().getName());
			try (InputStream is = context.getResources().openRawResource(hot_circles_file)) {
				Serializer serializer = new Persister();
				return serializer.read(HotCircleList.class, is);
			}
		} catch (Exception e) {
			throw new FileException(context, LOGTAG, "读取配置文件错误", e);
		}

	}

	public static CategoryList getCategoryList(Context context) throws FileException {
		// Unlike the area and hot-circle lists, this file is fixed and does not depend on the
		// current city.
		try (InputStream is = context.getResources().openRawResource(R.raw.categories)) {
			Serializer serializer = new Persister();
			return serializer.read(CategoryList.class, is);
		} catch (Exception e) {
			throw new FileException(context, LOGTAG, "读取配置文件错误", e);
		}
	}

	public static CityList getCityList(Context context) throws FileException {
		try (InputStream is = context.getResources().openRawResource(R.raw.cities)) {
			Serializer serializer = new Persister();
			return serializer.read(CityList.class, is);
		} catch (Exception e) {
			throw new FileException(context, LOGTAG, "读取配置文件错误", e);
		}
	}

	/**
	 * Requires aContext to be the McityApplication. The method stores an address, a fixed location
	 * and the city fields there, and does nothing for a null location.
	 */
	public static void fixLocation(Location aLoc, Context aContext) {
		Geocoder mGeocoder01;
		try {
			if (aLoc != null) {
				double mLat = aLoc.getLatitude();
				double mLon = aLoc.getLongitude();
				mGeocoder01 = new Geocoder(aContext, MAP_KEY);

				logd(TAG, "--------geo ---------x1=" + mLat + "y1=" + mLon);
				List<Address> lstAddress = mGeocoder01.getFromRawGpsLocation(mLat, mLon, 3);

				if (!(lstAddress == null) && !(lstAddress.size() == 0)) {
					String pr;
					Address adsLocation;
					
					// Copies aLoc so that fields other than the coordinates keep their values,
					// then overwrites the latitude and longitude with those of the matched
					// address.
					Location loc = new Location(aLoc);
					for (int i = 0; i < lstAddress.size(); i++) {
						adsLocation = lstAddress.get(i);
						pr = adsLocation.getPremises();
						Log.i(TAG, "Address found = " + adsLocation.toString());
						// Only the first address whose premises equals "POI" is used. If none
						// matches, nothing is stored.
						if (pr.equals("POI")) {
							loc.setLongitude(adsLocation.getLongitude());
							loc.setLatitude(adsLocation.getLatitude());
							((McityApplication) aContext).setAddress(adsLocation);
							
							((McityApplication) aContext).setFixedLocation(loc);
							setCurrentCity(aContext, adsLocation);
							setLocationCity(aContext, adsLocation);
							break;
						}
					}
				} else {
					// With no geocoded address, the raw location becomes the fixed location
					// unchanged.
					Log.i(TAG, "Address GeoPoint NOT Found."); 
					((McityApplication) aContext).setFixedLocation(aLoc);
				}
			}
		} catch (Exception e) {
			// Any failure, including a null premises value, falls back to storing the raw
			// location.
			e.printStackTrace();
			((McityApplication) aContext).setFixedLocation(aLoc);
		}
	}

	/**
	 * Instance method: it needs a Mcity object, and exceptions from CryptUtils.decrypt pass
	 * straight through.
	 */
	public String decodeQr(String hashedQr) throws Exception {
		return CryptUtils.decrypt(hashedQr, KEY);
	}

	public static void setCurrentCity(Context aContext, Address address) {

		McityApplication application = (McityApplication) aContext;

		logi(TAG, "Property City: " + address.getAdminArea());

		// Sets the city only when the city list is loaded and no current city is chosen yet, so a
		// city already chosen is kept. A city named 杭州 matches the admin area 杭州市.
		if (application.getCityList() != null && application.getCurrentCity() == null) {
			for (City city : application.getCityList().getProperties()) {
				if ((city.getName() + "市").equals(address.getAdminArea())) {
					application.setCurrentCity(city);
					break;
				}
			}
		}
	}

	public static void setLocationCity(Context aContext, Address address) {
		McityApplication application = (McityApplication) aContext;

		logi(TAG, "Location City: " + address.getAdminArea());

		// Unlike setCurrentCity, this overwrites any earlier location city, using the same name
		// plus 市 match.
		if (application.getCityList() != null) {
			for (City city : application.getCityList().getProperties()) {
				if ((city.getName() + "市").equals(address.getAdminArea())) {
					application.setLocationCity(city);
					break;
				}
			}
		}
	}

	/**
	 * Below 1000 the result is whole metres, so 850 gives "850米". From 1000 up it is kilometres
	 * with one decimal: 1500 gives "1.5公里" and 1000 gives "1.0公里".
	 */
	public static String distanceInWord(int aMeters) {
		String tDis = "";
		if (aMeters < 1000) {
			tDis = aMeters + "米";
		} else {
			DecimalFormat df2 = new DecimalFormat("####.0");
			tDis = df2.format((double) aMeters / 1000) + "公里";
		}
		return tDis;
	}

}
