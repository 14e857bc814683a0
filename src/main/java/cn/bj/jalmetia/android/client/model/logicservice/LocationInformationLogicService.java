/*
 * Looks up the device's last known position and turns it into text: longitude, latitude and a
 * reverse-geocoded address. It also supplies two dialogs around that work. fixPostion checks
 * whether GPS or network location is enabled; if neither is, it shows a prompt that leads to the
 * system location settings. Otherwise it picks a provider, reads its cached fix and asks Geocoder
 * for an address. GetPostionTask runs fixPostion on a background thread and stores its text in the
 * shared result field. Both dialogs are cached in fields, so each is built at most once per
 * instance.
 */
package cn.bj.jalmetia.android.client.model.logicservice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 获得定位信息的逻辑服务
 *
 */
public class LocationInformationLogicService {
	Context context;//上下文
	LocationManager locationManager;
	String provider;
	Location location;
	final int progressID=1;
	/**
	 * Cached by createLocationDialog; fixPostion's main-thread runnable assigns the same object
	 * back to it.
	 */
	Dialog locationDialog;//无法获得位置信息对话框
	ProgressDialog progressDialog;//获得定位等待对话框
	double lng;//经度
	double lat;//纬度
	/**
	 * Written by GetPostionTask from its background thread; the empty string until a task has
	 * finished.
	 */
	String result="";//定位信息
	public LocationInformationLogicService(Context context){
		this.context=context;
		// Fetched once here; every later fixPostion call goes through this manager.
		locationManager=(LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}
	public String getProvider(){
		return provider;
	}
	/**
	 * fixPostion overwrites this whenever a provider is enabled, except when the single listed
	 * provider is neither GPS nor network.
	 */
	public void setProvider(String provider){
		this.provider=provider;
	}
	//是否存在可用的定位信息
	boolean hasProvider=false;
	/**
	 * 定位
	 * */
	public String fixPostion(){
		// Stays empty when no provider is enabled, so the caller gets "" after the settings prompt
		// is shown, and when the chosen provider has no fix yet.
		String showInfo="";
		//是否启动GPS定位
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){//利用手机GPS方式
			hasProvider=true;
		}else{
			hasProvider=false;
		}
		//是否启动移动基站定位
		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){//移动基站
			// This branch only sets true, and the GPS check before it always assigns. So after
			// both checks the field is true exactly when either source is enabled, and a true left
			// from an earlier call cannot carry over.
			hasProvider=true;
		}
		if(!hasProvider){
			// The dialog is built and shown on the main thread, since GetPostionTask calls this off it.
			new Handler(Looper.getMainLooper()).post(new Runnable(){
				@Override
				public void run(){
					locationDialog=createLocationDialog();
					//显示无法获得位置信息对话框
					locationDialog.show();
				}
			});
			
		}else{
			// getAllProviders lists every known provider, whether enabled or not; a single entry
			// is used directly only if it is GPS or network.
			List<String> providerlist=locationManager.getAllProviders();//获得所有可用的定位信息
			if(providerlist.size()==1){//只有一种定位方式
				if(providerlist.get(0).equals(LocationManager.GPS_PROVIDER)){//利用手机GPS方式
					provider=LocationManager.GPS_PROVIDER;
				}else if(providerlist.get(0).equals(LocationManager.NETWORK_PROVIDER)){
					provider=LocationManager.NETWORK_PROVIDER;
				}
			}else{
				// Asks for a coarse, low-power provider with no altitude, bearing or speed, cost
				// allowed. Passing true to getBestProvider limits the choice to enabled providers.
				Criteria criteria=new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				criteria.setPowerRequirement(Criteria.POWER_LOW);
				criteria.setAltitudeRequired(false);
				criteria.setBearingRequired(false);
				criteria.setSpeedRequired(false);
				criteria.setCostAllowed(true);
				provider=locationManager.getBestProvider(criteria, true);
			}
			// Returns the cached fix without requesting a new one, so a provider that has never
			// fixed gives null.
			location=locationManager.getLastKnownLocation(provider);
			if(location==null){
				return showInfo;
			}
			lng=location.getLongitude();
			lat=location.getLatitude();
			String latString="经度："+lng+"\n"+"纬度:"+lat;
			// Kept as the result when the geocoder returns no address or throws IOException.
			String addressStrInfo="没有找到相关位置的信息";
			// The locale makes the geocoder return address text in Chinese.
			Geocoder gc=new Geocoder(context, Locale.CHINA);
			try {
				List<Address> addressInfo=gc.getFromLocation(lat, lng, 1);
				StringBuilder addressText=new StringBuilder();
				if(addressInfo.size()>0){
					Address address=addressInfo.get(0);
					//逐行获得AddressLine及其所在城市、邮编和国家
					for(int i=0;i<=address.getMaxAddressLineIndex();i++){
						addressText.append(address.getAddressLine(i)).append("\n");
						addressText.append(address.getLocality()).append("\n");
						addressText.append(address.getPostalCode()).append("\n");
						addressText.append(address.getCountryName()).append("\n");
					}
					addressStrInfo=addressText.toString();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.v("ActivityMain","..............................."+"test="+latString+"\n"+addressStrInfo);
			// Yields the longitude line, the latitude line, then the address block or the fallback
			// message.
			showInfo=latString+"\n"+addressStrInfo;
			return showInfo;
		}
		return showInfo;
	}
	/**
	 * 定位时，创建等待对话框
	 * */
	public Dialog createProgressDialog(){
		// Created on first call and reused afterwards. Not cancelable, so the back key cannot
		// close it.
		if(progressDialog==null){
			progressDialog=new ProgressDialog(context);
			progressDialog.setMessage("定位中...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
		}
		return progressDialog;
	}
	/**
	 * 创建无法获得位置信息对话框
	 * */
	public Dialog createLocationDialog(){
		// Built only on the first call. The positive button opens the system location-source
		// settings; the negative button only dismisses.
		if(locationDialog==null){
			AlertDialog.Builder builder=new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setTitle("友情提醒").setMessage("无法获得位置信息，请设置位置来源").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//直接跳到位置来源页面
					Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					context.startActivity(intent);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
			locationDialog=builder.create();
		}
		return locationDialog;
	}
	/**
	 * fixPostion blocks on the geocoder, so it runs in doInBackground. Its text is reachable only
	 * through the outer result field, because the task returns null to onPostExecute.
	 */
	public class GetPostionTask extends AsyncTask<Void,Void,Void>{
		@Override
		protected Void doInBackground(Void... params) {
			result=fixPostion();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			
		}
		
	}
	
}
