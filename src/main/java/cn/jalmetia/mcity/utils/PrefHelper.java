/*
 * Stores and reads app state in the private shared-preferences file "MCITY_PREF": the current
 * user's profile fields, an auth token, an install counter, and '#'-joined histories of login
 * emails and user searches. Every method reaches that one file through getPreference, so they all
 * share the same store. A user counts as present only while "userId" is nonzero: setUserInfo
 * writes it with the other profile keys, and getUser returns null when it is 0 or absent. Writes
 * use the synchronous commit, so the values are saved by the time each writing method returns.
 */
package cn.jalmetia.mcity.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jalmetia.mcity.model.User;

public class PrefHelper {
    /** 获取用户ID*/
    public static int getUserId(Context context) {
        // 0 is the no-user value, the same one getUser checks.
        return getPreference(context).getInt("userId", 0);
    }
    /** 从SharePreference获取认证Token*/
    public static String getAuthToken(Context context) {
        return getPreference(context).getString("authToken", null);
    }
    public static int getInstallNum(Context context) {
        // -1 when nothing is stored, so the first addInstallNum call stores 0.
        return getPreference(context).getInt("installNum", -1);
    }

    public static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences("MCITY_PREF", Context.MODE_PRIVATE);
    }

    /**
     * Does nothing for a null user; otherwise writes every profile key in a single commit. A user
     * whose id is 0 is still written, but getUser will treat it as absent.
     */
    public static void setUserInfo(Context context,User user){
    	if(user != null){
    		SharedPreferences pref = getPreference(context);
    		SharedPreferences.Editor editor = pref.edit();
    		editor.putInt("userId", user.getId());
    		editor.putString("userEmail", user.getEmail());
    		editor.putString("userPhone", user.getTel());
    		editor.putString("userNickName", user.getNickName());
    		editor.putString("userHeadUrl", user.getHeadUrl());
    		editor.putString("userDesc", user.getDesc());
    		editor.putInt("userAttentionCount", user.getAttention());
    		editor.putInt("userMessageCount", user.getMessageCount());
    		editor.putInt("userFansCount", user.getFans());
    		editor.putInt("userFavoriteCount", user.getFavoriteCount());
    		editor.putString("userBalance", user.getBalance());
    		editor.putInt("yylNum", user.getYylNum());
    		editor.commit();
    	}
    }
    
    public static User getUser(Context context){
    	User user = null;
    	// Returns null unless a nonzero userId is stored. Keys missing from storage fall back to
    	// null strings, zero counts and a balance of "0".
    	if(getPreference(context).getInt("userId", 0) != 0) {
    		user = new User();
    		user.setId(getPreference(context).getInt("userId", 0));
    		user.setNickName(getPreference(context).getString("userNickName", null));
    		user.setTel(getPreference(context).getString("userPhone", null));
    		user.setEmail(getPreference(context).getString("userEmail", null));
    		user.setHeadUrl(getPreference(context).getString("userHeadUrl", null));
    		user.setDesc(getPreference(context).getString("userDesc", null));
    		user.setYylNum(getPreference(context).getInt("yylNum",0));
    		user.setAttention(getPreference(context).getInt("userAttentionCount", 0));
    		user.setMessageCount(getPreference(context).getInt("userMessageCount", 0));
    		user.setFans(getPreference(context).getInt("userFansCount", 0));
    		user.setFavoriteCount(getPreference(context).getInt("userFavoriteCount", 0));
    		user.setBalance(getPreference(context).getString("userBalance", "0"));
    	}
		return user;
    }
    
    
    public static boolean subtractYoyoChance(Context context){
    	SharedPreferences pref = getPreference(context);
		SharedPreferences.Editor editor = pref.edit();
		// getUser returns null when no nonzero userId is stored, so call this only after
		// setUserInfo with a real id. A stored count of 0 is written back as -1.
		editor.putInt("yylNum", getUser(context).getYylNum()-1);
		return editor.commit();
    }

    public static boolean setAuthToken(Context context, String authKey) {
        boolean result=false;
        // A null or empty token is not stored and the method returns false; otherwise it returns
        // the commit result.
        if(!TextUtils.isEmpty(authKey)){
            SharedPreferences pref = getPreference(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("authToken", authKey);
            result = editor.commit();
        }
        return result;
    }

    public static boolean clearAuthToken(Context context) {
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor editor = pref.edit();
        // Removes only the token; the stored user profile keys stay.
        editor.remove("authToken");
        return editor.commit();
    }

    public static void addInstallNum(Context context){
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("installNum", getInstallNum(context)+1);
        editor.commit();
    }

    public static String getLoginEmail(Context context) {
        // Returns an empty string, not null, when nothing is stored.
        return getPreference(context).getString("loginEmail", "");
    }
    
    public static void addLoginEmail(Context context,String loginEmail){
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor editor = pref.edit();
        // Appends with '#' as the separator, and the first entry is stored bare. With "a@x"
        // stored, adding "b@y" stores "a@x#b@y". Repeats are appended again.
        editor.putString("loginEmail", !TextUtils.isEmpty(getLoginEmail(context))?(getLoginEmail(context)+"#" +loginEmail):loginEmail);
        editor.commit();
    }
  
    public static String getSearchUserWord(Context context) {
        return getPreference(context).getString("searchUserWord", "");
    }
    
    public static void addSearchUserWord(Context context,String searchUserKey){
        SharedPreferences pref = getPreference(context);
        SharedPreferences.Editor editor = pref.edit();
        // The same '#'-joined history as addLoginEmail, kept under its own key.
        editor.putString("searchUserWord", !TextUtils.isEmpty(getSearchUserWord(context))?(getSearchUserWord(context)+"#" +searchUserKey):searchUserKey);
        editor.commit();
    }
}
