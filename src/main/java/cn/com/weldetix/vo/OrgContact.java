package cn.com.weldetix.vo;

import java.io.Serializable;

/**
 * 公司通讯录
 *
 */

public class OrgContact  implements Serializable{
    /**
     * No serialVersionUID is declared, so adding or removing a field changes the computed one and
     * stops older serialized copies from loading.
     */
    public int id; //员工Id
    public String nickname; //员工昵称
    public String name; //员工账号
	public boolean isDepartHead=false; //  该用户是否为负责人
	public boolean isSetUserHead=false;// 用戶是否是负责人設置.true：選中 false：未選中
	public int type;   //  用户状态
	public int orgId;  //  公司号
	public int deptId; //	部门号
	public String contact;  // 通讯录名称
	public String email;     //  email邮箱
	public boolean  isChecked=false; //该用户是否是选中  false：默认未选中  true：选中
	public int grade;   // 员工权限 排序  0为最高权限   
	public String truename; // 真实姓名
	public String mphone;   //  手机号
	public String username; //  登录账号
	public int pid;
}
