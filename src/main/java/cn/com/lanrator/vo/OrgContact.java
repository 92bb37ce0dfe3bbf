/*
 * Public-field record for one entry of an organisation contact list, with no behaviour of its own;
 * callers read and set fields directly, id starts at -1 and every boolean flag starts false.
 */
package cn.com.lanrator.vo;

import java.io.Serializable;

public class OrgContact implements Serializable {
	public int id = -1;
	public String name;//真实名字、部门名
	public String nickname;//昵称
	public String truename;//真实名字
	public String contact;//是否在线
	public int deptId;
	public int pid;
	public String username;//email
	public String mphone;//电话号码
	public String email;
	public int recode;//会议codes
	public int type;//1=分组，2=在线，3=离线
	public int orgId;
	public int grade;
	public boolean isDepartHead =false;
	public boolean isSetUserHead =false;//会议的主讲人或主持人是否选择（true/false）
	public boolean isChecked =false;
	public boolean isItemTitle =false;//是否是标头,同上orgAdapter
	public boolean isHasInviteUser = false;//(标示选中的邀请人是否发生变化)
	
}
