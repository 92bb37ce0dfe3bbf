/*
 * Mutable record of a user ID, a channel and a flag, starting at -1, -1 and false.
 */
package cn.com.lanrator.vo;

/**
 * 视频流校验明细
 */

public class UserStatusCls{
	public int userID = -1;
	public boolean bset = false;
	public int nchannel = -1;
}
