package cn.com.lanrator.vo;

/**
 * 联系人分组
 *
 */
public class ContactGroupVo{
	public int gid;			//分组ID
	public String gname;	//分组名
    /**
     * Only ggrade has an explicit default; gid stays 0 and gname stays null until set.
     */
    public int ggrade=0;		//分组状态
}
