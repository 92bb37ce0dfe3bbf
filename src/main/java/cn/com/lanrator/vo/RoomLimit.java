/*
 * Holds five integer limits for a room, each starting at 0 until its setter runs, so an object
 * that is never filled in reports zero for every limit. Setters store any int as given, with no
 * range check.
 */
package cn.com.lanrator.vo;

/****
 * 房间限制参数
 *
 */
public class RoomLimit {
	private int maxUser=0;
	private int maxBandwidth=0;
	private int maxVideo=0;
	private int maxMcu=0;
	private int freeUser=0;
	public int getMaxUser() {
		return maxUser;
	}
	public void setMaxUser(int maxUser) {
		this.maxUser = maxUser;
	}
	public int getMaxBandwidth() {
		return maxBandwidth;
	}
	public void setMaxBandwidth(int maxBandwidth) {
		this.maxBandwidth = maxBandwidth;
	}
	public int getMaxVideo() {
		return maxVideo;
	}
	public void setMaxVideo(int maxVideo) {
		this.maxVideo = maxVideo;
	}
	public int getMaxMcu() {
		return maxMcu;
	}
	public void setMaxMcu(int maxMcu) {
		this.maxMcu = maxMcu;
	}
	public int getFreeUser() {
		return freeUser;
	}
	public void setFreeUser(int freeUser) {
		this.freeUser = freeUser;
	}	
}
