/*
 * Holds one shared record of the device's active network and reports whether it is connected. init
 * stores the context, gets the connectivity manager and takes a first snapshot. refresh needs init
 * first because it uses that manager.
 */
package cn.bj.jalmetia.android.client.model.logicservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络逻辑服务类
 */
public class NetworkLogicService {
	/**
	 * Created lazily on the first getInstance call and shared from then on.
	 */
	public static NetworkLogicService networkService=null;
	ConnectivityManager netWorkManager=null;//网络连接管理器
	NetworkInfo netInfo=null;//网络信息
	Context context=null;//上下文
	public static NetworkLogicService getInstance(){
		if(networkService==null){
			networkService=new NetworkLogicService();
		}
		return networkService;
	}
	public ConnectivityManager getNetWorkManager() {
		return netWorkManager;
	}

	public void setNetWorkManager(ConnectivityManager netWorkManager) {
		this.netWorkManager = netWorkManager;
	}

	public NetworkInfo getNetInfo() {
		return netInfo;
	}

	public void setNetInfo(NetworkInfo netInfo) {
		this.netInfo = netInfo;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	/**
	 * 初始化网络管理和网络信息
	 * @param context 上下文
	 */
	public void init(Context context){
		this.context=context;
		netWorkManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A snapshot that stays as it is until refresh is called.
		netInfo=netWorkManager.getActiveNetworkInfo();
	}
	/**
	 * 重新获得网络信息
	 */
	public void refresh(){
		netInfo=netWorkManager.getActiveNetworkInfo();
	}
	/**
	 * 判断网络是否连接
	 * @return boolean 
	 */
	public boolean isConnected(){
		// False before init and when no network is active, because netInfo is then null.
		return (netInfo!=null&&netInfo.getState()==NetworkInfo.State.CONNECTED);
	}
}
