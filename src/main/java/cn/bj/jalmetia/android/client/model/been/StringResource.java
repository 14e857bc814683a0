/*
 * Serializable bean of seven strings with plain getters and setters; nothing here reads, checks or
 * formats them.
 */
package cn.bj.jalmetia.android.client.model.been;

import java.io.Serializable;

public class StringResource implements Serializable{
	/**
	 * Every field starts as an empty string rather than null; setters store whatever is passed,
	 * null included.
	 */
	String networkError="";
	String networkTip="";
	
	
	String tip="";
	String exit="";
	String userExit="";
	String confirm="";
	String cancel="";
	
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getNetworkError() {
		return networkError;
	}
	public void setNetworkError(String networkError) {
		this.networkError = networkError;
	}
	public String getNetworkTip() {
		return networkTip;
	}
	public void setNetworkTip(String networkTip) {
		this.networkTip = networkTip;
	}
	public String getExit() {
		return exit;
	}
	public void setExit(String exit) {
		this.exit = exit;
	}
	public String getUserExit() {
		return userExit;
	}
	public void setUserExit(String userExit) {
		this.userExit = userExit;
	}
	public String getConfirm() {
		return confirm;
	}
	public void setConfirm(String confirm) {
		this.confirm = confirm;
	}
	public String getCancel() {
		return cancel;
	}
	public void setCancel(String cancel) {
		this.cancel = cancel;
	}
}
