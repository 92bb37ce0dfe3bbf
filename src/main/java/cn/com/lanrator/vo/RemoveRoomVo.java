/*
 * Carries one integer result code, which starts at 0.
 */
package cn.com.lanrator.vo;

public class RemoveRoomVo {
	public int recode =0;
}
