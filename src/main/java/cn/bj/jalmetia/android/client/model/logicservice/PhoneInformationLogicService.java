/*
 * Reads device details through TelephonyManager and WindowManager: IMEI, line number, operator
 * code, network type and screen size in pixels. The telephony manager is fetched once in the
 * constructor and shared by the telephony getters.
 */
package cn.bj.jalmetia.android.client.model.logicservice;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 获得手机硬件设备信息的类
 */
public class PhoneInformationLogicService {
	Context currentContext;//上下文
	TelephonyManager telephoneManager;
	public PhoneInformationLogicService(Context context){
		this.currentContext=context;
		this.telephoneManager=(TelephonyManager) currentContext.getSystemService(Context.TELEPHONY_SERVICE);
	}
	/**
	 * 获得IMEI码
	 * 
	 */
	public String getIMEI(){
		// Any exception from the manager yields the empty string; a null from the manager is
		// returned unchanged.
		String imei="";
		try{
			imei=telephoneManager.getDeviceId();
			return imei;
		}catch(Exception ex){
			
		}
		return imei;
	}
	/**
	 * 获得设备的SIM号码
	 */
	public String getPhoneNum(){
		String phoneNum="";
		try{
			phoneNum=telephoneManager.getLine1Number();
			return phoneNum;
		}catch(Exception e){
			
		}
		return phoneNum;
	}
	/**
	 * 获得SIM国家区号、运营商编号
	 */
	public String getNetworkOperator(){
		// Unlike the two getters above, these pass exceptions on to the caller.
		return telephoneManager.getNetworkOperator();
	}
	/**
	 * 获得网络类型
	 */
	public int getNetworkType(){
		return telephoneManager.getNetworkType();
	}
	/**
	 * 获得手机分辨率
	 */
	public String getResolution(){
		WindowManager windowManager=(WindowManager) currentContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics mymetrics=new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(mymetrics);
		int screenWidth=mymetrics.widthPixels;
		int screenHeight=mymetrics.heightPixels;
		// Width and height are joined with no separator, so 1080 by 1920 becomes "10801920".
		return ""+screenWidth+""+screenHeight;
		
	}
}
