/*
 * Plain holder for the address and method read by MeetManagerParser.
 */
package com.jaldevel.android.vo;

public class MeetManagerVo {

	public String address;
	public int method;

}
