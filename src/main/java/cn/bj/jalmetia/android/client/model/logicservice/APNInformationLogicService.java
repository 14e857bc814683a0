/*
 * Reads and switches the phone's APN settings through the telephony carriers content provider, for
 * the operator code given at construction. Rows are told apart by their proxy column: a null proxy
 * means a net entry, a set proxy a wap entry, and createAPN writes rows that keep that rule.
 * Switching writes an apn_id to the preferred-APN URI; getDefaultAPNId can save the current id so
 * recoverInitAPN can restore it later. apnChange and apnRecovery run subclass hooks in an
 * AsyncTask, the init and connect hooks on a worker thread and the finish hook back on the UI
 * thread.
 */
package cn.bj.jalmetia.android.client.model.logicservice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

public abstract class APNInformationLogicService{
	/**
	 * Preferred-APN URI: querying it gives the active entry, and an update with apn_id selects a
	 * new one.
	 */
	Uri defaultapnuri;
	Context context;
	/**
	 * All carrier entries; inserts and the per-operator queries go here.
	 */
	Uri apnuri;
	ContentResolver resolver;
	/**
	 * Full operator code, MCC then MNC such as "46001"; compared with each row's numeric column.
	 */
	String networkOperator;
	public APNInformationLogicService(Context context,String networkOperator){
		this.context=context;
		this.networkOperator=networkOperator;
		resolver=context.getContentResolver();		
		defaultapnuri = Uri.parse("content://telephony/carriers/preferapn");
		apnuri = Uri.parse("content://telephony/carriers");
	}
    /**
     * Takes characters 3 and 4 as the MNC, so "46001" gives "01". Only "03" and "01" have their
     * own branches; every other MNC, "00" included, falls to the last label. A code shorter than
     * five characters throws StringIndexOutOfBoundsException.
     */
    public String getNetworkOperatorName(String networkOperator){
    	// the MNC is the two digits following the three-digit MCC
    	String mnc=networkOperator.substring(3, 5);
    	String type;
    	if(mnc.equals("03")){
    		type="china telecom";
    	}else if(mnc.equals("01")){
    		type="china unicom";
    	}else{
    		type="china mobile";
    	}
    	return type;
	}
    /**
     * Builds one row for the operator label and apnType, then inserts it. The three operator
     * checks are separate ifs, but the label has one value, so at most one branch fills the row.
     * "3gnet" and "3gwap" exist only in the MNC 01 branch; a type with no branch leaves apnValues
     * empty, and that empty row is still inserted.
     */
    public void createAPN(String apnType) {
    	ContentValues apnValues = new ContentValues();
        if(this.getNetworkOperatorName(this.networkOperator).equals("china telecom")){
	    	if(apnType.equals("net")){
		    	apnValues.put("name",  "中国电信互联网");
		    	apnValues.put("apn",  "#777");
		    	// Null proxy marks this as a net entry for getAPNType and the ISNULL queries; the
		    	// wap rows below set a proxy host instead.
		    	apnValues.putNull("proxy");
		    	apnValues.put("port",  "");
		    	apnValues.put("mmsproxy", "");
		    	apnValues.put("mmsport", "");
		    	apnValues.put("server", "ctnet@mycdma.com");
		    	apnValues.put("user", "");
		    	apnValues.put("password", "vnet.mobi");
		    	apnValues.put("mmsc", "");
		    	apnValues.put("mcc", "460");
		    	apnValues.put("mnc", "03");
		    	// numeric is MCC plus MNC, the value the per-operator queries compare against
		    	// networkOperator.
		    	apnValues.put("numeric", "46003");
		    	apnValues.put("authtype", "-1");
		    	apnValues.put("type", "default,dun");
		    	apnValues.put("current", "");
	    	}
	    	if(apnType.equals("wap")){
		    	apnValues.put("name",  "中国电信互联星空");
		    	apnValues.put("apn",  "#777");
		    	apnValues.put("proxy",  "10.0.0.200");
		    	apnValues.put("port",  "80");
		    	apnValues.put("mmsproxy", "10.0.0.200");
		    	apnValues.put("mmsport", "80");
		    	apnValues.put("server", "ctnet@mycdma.com");
		    	apnValues.put("user", "");
		    	apnValues.put("password", "vnet.mobi");
		    	apnValues.put("mmsc", "http://mmsc.vnet.mobi");
		    	apnValues.put("mcc", "460");
		    	apnValues.put("mnc", "03");
		    	apnValues.put("numeric", "46003");
		    	apnValues.put("authtype", "-1");
		    	apnValues.put("type", "default,mms");
		    	apnValues.put("current", "");
	    	}
        }
        if(this.getNetworkOperatorName(this.networkOperator).equals("china unicom")){
        	if(apnType.equals("3gnet")){
	        	apnValues.put("name",  "中国联通3G互联网");
		    	apnValues.put("apn",  "3gnet");
		    	apnValues.putNull("proxy");
		    	apnValues.put("port",  "");
		    	apnValues.put("mmsproxy", "");
		    	apnValues.put("mmsport", "");
		    	apnValues.put("server", "");
		    	apnValues.put("user", "");
		    	apnValues.put("password", "");
		    	apnValues.put("mmsc", "");
		    	apnValues.put("mcc", "460");
		    	apnValues.put("mnc", "01");
		    	apnValues.put("numeric", "46001");
		    	apnValues.put("authtype", "-1");
		    	apnValues.put("type", "default,dun");
		    	apnValues.put("current", "");
	    	}
        	if(apnType.equals("3gwap")){
	        	apnValues.put("name",  "中国联通Wap");
		    	apnValues.put("apn", "3gwap");
		    	apnValues.put("proxy",  "10.0.0.172");
		    	apnValues.put("port",  "80");
		    	apnValues.put("mmsproxy", "10.0.0.172");
		    	apnValues.put("mmsport", "80");
		    	apnValues.put("server", "");
		    	apnValues.put("user", "");
		    	apnValues.put("password", "");
		    	apnValues.put("mmsc", "http://mmsc.myuni.com.cn");
		    	apnValues.put("mcc", "460");
		    	apnValues.put("mnc", "01");
		    	apnValues.put("numeric", "46001");
		    	apnValues.put("authtype", "-1");
		    	apnValues.put("type", "default,mms");
		    	apnValues.put("current", "");
	    	}
	    	if(apnType.equals("net")){
		    	apnValues.put("name",  "中国联通互联网");
		    	apnValues.put("apn",  "uninet");
		    	apnValues.putNull("proxy");
		    	apnValues.put("port",  "");
		    	apnValues.put("mmsproxy", "");
		    	apnValues.put("mmsport", "");
		    	apnValues.put("server", "");
		    	apnValues.put("user", "");
		    	apnValues.put("password", "");
		    	apnValues.put("mmsc", "");
		    	apnValues.put("mcc", "460");
		    	apnValues.put("mnc", "01");
		    	apnValues.put("numeric", "46001");
		    	apnValues.put("authtype", "-1");
		    	apnValues.put("type", "default,dun");
		    	apnValues.put("current", "");
	    	}
	    	if(apnType.equals("wap")){
		    	apnValues.put("name",  "\u4e2d\u56fd\u8054\ufffd?WAP");
		    	apnValues.put("apn",  "uniwap");
		    	apnValues.put("proxy",  "10.0.0.172");
		    	apnValues.put("port",  "80");
		    	apnValues.put("mmsproxy", "10.0.0.172");
		    	apnValues.put("mmsport", "80");
		    	apnValues.put("server", "");
		    	apnValues.put("user", "");
		    	apnValues.put("password", "");
		    	apnValues.put("mmsc", "http://mmsc.myuni.com.cn");
		    	apnValues.put("mcc", "460");
		    	apnValues.put("mnc", "01");
		    	apnValues.put("numeric", "46001");
		    	apnValues.put("authtype", "-1");
		    	apnValues.put("type", "default,mms");
		    	apnValues.put("current", "");
	    	}
        }
        if(this.getNetworkOperatorName(this.networkOperator).equals("china mobile")){
	    	if(apnType.equals("net")){
		    	apnValues.put("name",  "中国移动互联网");
		    	apnValues.put("apn",  "cmnet");
		    	apnValues.putNull("proxy");
		    	apnValues.put("port",  "");
		    	apnValues.put("mmsproxy", "");
		    	apnValues.put("mmsport", "");
		    	apnValues.put("server", "");
		    	apnValues.put("user", "");
		    	apnValues.put("password", "");
		    	apnValues.put("mmsc", "");
		    	apnValues.put("mcc", "460");
		    	apnValues.put("mnc", "00");
		    	apnValues.put("numeric", "46000");
		    	apnValues.put("authtype", "-1");
		    	apnValues.put("type", "default");
		    	apnValues.put("current", "");
	    	}
	    	if(apnType.equals("wap")){
		    	apnValues.put("name",  "中国移动WAP");
		    	apnValues.put("apn",  "cmwap");
		    	apnValues.put("proxy",  "10.0.0.172");
		    	apnValues.put("port",  "80");
		    	apnValues.put("mmsproxy", "10.0.0.172");
		    	apnValues.put("mmsport", "80");
		    	apnValues.put("server", "");
		    	apnValues.put("user", "");
		    	apnValues.put("password", "");
		    	apnValues.put("mmsc", "http://mmsc.monternet.com");
		    	apnValues.put("mcc", "460");
		    	apnValues.put("mnc", "00");
		    	apnValues.put("numeric", "46000");
		    	apnValues.put("authtype", "-1");
		    	apnValues.put("type", "default,mms");
		    	apnValues.put("current", "");
	    	}
        }
    	resolver.insert(apnuri, apnValues);
    }
    /**
     * Makes the entry with this id preferred, intended for an id saved earlier with
     * getDefaultAPNId; the logged count is the number of rows the provider reports changed.
     */
    public void recoverInitAPN(int initAPNId){
    	ContentValues values = new ContentValues();
    	values.put("apn_id",initAPNId);
    	int test=resolver.update(defaultapnuri, values, null, null);
    	Log.v("ActivityMain","................................recoveryTest="+test);
	}
    /**
     * Same update as recoverInitAPN; the logs also record the MIME types the provider reports for
     * both URIs.
     */
    public void changeAPNType(int apnId){
    	ContentValues values = new ContentValues();
    	values.put("apn_id",apnId);
    	Log.v("ActivityMain","................................valuessize="+values.size());
    	int test=resolver.update(defaultapnuri, values, null, null);
    	Log.v("ActivityMain","................................testResult="+test+" "+resolver.getType(defaultapnuri));
    	Log.v("ActivityMain","................................apnuritype="+test+" "+resolver.getType(apnuri));
	}
    /**
     * Reads only the first row of the preferred-APN cursor; a non-null proxy gives "wap" and a
     * null one "net", matching how createAPN fills proxy.
     */
    public String getAPNType(){
    	String type;
    	Cursor cursor = resolver.query(defaultapnuri, null, null, null, null);
    	cursor.moveToNext();
    	if(cursor.getString(cursor.getColumnIndex("proxy"))!=null){
    		type="wap";
    	}else{
        	type="net";
    	}
    	cursor.close();
    	return type;	
	}
    /**
     * Takes column 0 of the first preferred row as the id; calling this before any switch lets
     * recoverInitAPN put that entry back afterwards.
     */
    public int getDefaultAPNId(){
    	int currentAPNID;
    	Cursor defaultcursor=resolver.query(defaultapnuri, null, null, null, null);
    	defaultcursor.moveToNext();
		currentAPNID=defaultcursor.getInt(0);
		defaultcursor.close();
		Log.v("ActivityMain","..............................currentAPNID="+currentAPNID);
		return currentAPNID;
	}
    /**
     * Returns column 0 of the first row for this operator code that has a proxy; with several wap
     * rows, the provider's order decides which one is chosen.
     */
    public int getWapAPNId(){
    	String[] queryString=new String[1];
    	queryString[0]=this.networkOperator;
    	Cursor defaultcursor=resolver.query(apnuri, null, "proxy NOTNULL and numeric=?", queryString, null);
		defaultcursor.moveToNext();
		int apnId=defaultcursor.getInt(0);
		defaultcursor.close();
		return apnId;
		
	}
    /**
     * Mirror of getWapAPNId for rows whose proxy is null.
     */
    public int getNetAPNId(){
    	String[] queryString=new String[1];
    	queryString[0]=this.networkOperator;
    	Cursor defaultcursor=resolver.query(apnuri, null, "proxy ISNULL and numeric=?", queryString, null);
		defaultcursor.moveToNext();
		int apnId=defaultcursor.getInt(0);
		defaultcursor.close();
		return apnId;
	}
    /**
     * Looks up the wap id, then makes it preferred; the lookup reads the provider before the
     * update writes to it.
     */
    public void toWap(){
    	int apnId=this.getWapAPNId();
    	this.changeAPNType(apnId);
	}
    public void toNet(){
    	int apnId=this.getNetAPNId();
		this.changeAPNType(apnId);
	}
    /**
     * Returns an open cursor over every entry for this operator; the caller owns it and must close
     * it.
     */
    public Cursor getAPNListCursor(){
    	String[] queryString=new String[1];
    	queryString[0]=this.networkOperator;
    	return resolver.query(apnuri, null, "numeric=?", queryString, null);
    }
    /**
     * True when at least one entry matches the operator code, whatever its proxy.
     */
    public boolean isHasValidateAPN(){
    	return getAPNListCursor().getCount()>0?true:false;
    }
    /**
     * Counts entries with a null proxy for this operator, the same filter getNetAPNId uses, so
     * true means getNetAPNId has a row to read.
     */
    public boolean isHasValidateNetAPN(){
    	String[] queryString=new String[1];
    	queryString[0]=this.networkOperator;
    	Cursor defaultcursor=resolver.query(apnuri, null, "proxy ISNULL and numeric=?", queryString, null);
		return defaultcursor.getCount()>0?true:false;
    }
    public boolean isHasValidateWapAPN(){
    	String[] queryString=new String[1];
    	queryString[0]=this.networkOperator;
    	Cursor defaultcursor=resolver.query(apnuri, null, "proxy NOTNULL and numeric=?", queryString, null);
		return defaultcursor.getCount()>0?true:false;
    }
    /**
     * Preferred-APN query filtered by numeric; the caller must close the returned cursor.
     */
    public Cursor getDefaultAPNCursor(){
    	String[] queryString=new String[1];
    	queryString[0]=this.networkOperator;
    	return resolver.query(defaultapnuri, null, "numeric=?", queryString, null);
    }

    /**
     * Each call builds a new task, since an AsyncTask instance runs only once; execute must be
     * called on the UI thread.
     */
    public void apnChange(){
    	new APNChange().execute();   
    }
    public void apnRecovery(){
    	new APNRecovery().execute();   
    }

    /**
     * Hooks for subclasses: both Init hooks and netWorkConnect run on the worker thread, so they
     * must not touch views; both Finish hooks run on the UI thread after doInBackground returns.
     */
    public abstract void apnChangeInit();
    public abstract void apnChangeFinish();
    public abstract void apnRecoveryInit();
    public abstract void apnRecoveryFinish();
    public abstract void netWorkConnect();
    
    public class APNChange extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute(){ 
        }
        @Override
        protected Void doInBackground(Void... params) {
        	apnChangeInit();
        	netWorkConnect();
        	return null;
        }
        @Override
        protected void onPostExecute(Void returnValue) {
        	apnChangeFinish();
        }
    }
    public class APNRecovery extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute(){
        }
        @Override
        protected Void doInBackground(Void... params) {
        	apnRecoveryInit();
        	netWorkConnect();
        	return null;
        }
        @Override
        protected void onPostExecute(Void returnValue) {
        	apnRecoveryFinish();
        }
    }
}
