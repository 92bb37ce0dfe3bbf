package cn.com.lanrator.vo;

/**
 * 公司通讯录，验证是否登录变更
 *
 */
public class ContactBackRecord {
	/**
	 * pid holds the dId of the parent department, so dId and pid together form the department
	 * tree.
	 */
	public int dId;			//部门号
	public String deptName;	//部门名称
	public int oId;			//公司ID
	public int pid;			//上级部门号
}
