/*
 * Holds five private integer permission settings, each starting at 0 and reached through its own
 * getter and setter; nothing here checks or interprets the values.
 */
package cn.com.lanrator.vo;

public class UserRule {
	/**
	 * 会控权限
	 */
	private int mtLimitMode = 0;
	
	/**
	 * The accessors sit above the fields they use; the fields are declared further down, which
	 * changes nothing in Java.
	 */
	public int getMtLimitMode() {
		return mtLimitMode;
	}

	public void setMtLimitMode(int mtLimitMode) {
		this.mtLimitMode = mtLimitMode;
	}

	public int getCanMt() {
		return canMt;
	}

	public void setCanMt(int canMt) {
		this.canMt = canMt;
	}

	public int getCanSip() {
		return canSip;
	}

	public void setCanSip(int canSip) {
		this.canSip = canSip;
	}

	public int getCanSms() {
		return canSms;
	}

	public void setCanSms(int canSms) {
		this.canSms = canSms;
	}

	public int getCanFlash() {
		return canFlash;
	}

	public void setCanFlash(int canFlash) {
		this.canFlash = canFlash;
	}

	/**
	 * 可拉标准会议
	 */
	private int canMt = 0;

	/**
	 * 可拉sip会议
	 */
	private int canSip = 0;

	/**
	 * 可拉短信呼叫
	 */
	private int canSms = 0;

	/**
	 * 可拉直播电话
	 */
	private int canFlash = 0;

	public int getCanMixScreen() {
		return canMixScreen;
	}

	public void setCanMixScreen(int canMixScreen) {
		this.canMixScreen = canMixScreen;
	}

	/**
	 * 可与会直播展厅拼屏
	 */
	private int canMixScreen = 0;
	
	public UserRule() {

	};

}
