/*
 * Holds a user's permissions as int codes, all 0 until set: each can-flag at 0 refuses its
 * feature, while mtLimitMode at 0 is the free mode. Accessors store values unchanged, without
 * checking them against the listed codes.
 */
package cn.com.weldetix.vo;

/*****
 * 用戶權限參數
 *
 */
public class UserRule {
	private int canMt=0;          //0：不允许观摩,1:允许
	private int canSip=0;         //0:不允许参加,1:允许
	private int canSms=0;         //0:不能发短信,1:可以发短信
	/**
	 * Allowed is coded 2 here rather than 1 as in the other flags.
	 */
	private int canFlash=0;       //0:不能播放flash,2:可以播放flash
	private int mtLimitMode=0;    //0:自由模式                //1:观摩模式                //2:web入会模式,                 //3:电话入会模式   //4:web+电话
	private int canMixScreen=0;   //0:不允许混屏模式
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
	public int getCanMixScreen() {
		return canMixScreen;
	}
	public void setCanMixScreen(int canMixScreen) {
		this.canMixScreen = canMixScreen;
	}
}
