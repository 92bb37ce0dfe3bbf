package cn.com.lanrator.vo;

/**
 * 即时通讯领取费用信息
 *
 */
public class FeeInfo{
	public int returnCode;		//服务器返回代码
    public int userId;			//用户的Id
    /**
     * Amounts are float, so values like 0.1 are not exact and should be compared with a tolerance.
     */
    public float price;			//一周的价钱
    public float currentFee;	//领取本次费用
    public float afterFeeBalance;//领取后余额
    public float userBalance;	//本次领取前余额
    public String priceUnit;
}
