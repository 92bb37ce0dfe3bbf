/*
 * Holds the server return code from an invite-to-room request.
 */
package cn.com.lanrator.vo;

public class InviteRoom {
	public int requestCode;  //服务器返回码
}
