package cn.com.lanrator.vo;

/**
 * Recharge返回充值后金额
 *
 */
public class RechargeVo{
	public int status;      //服务器返回码
	public float balance;	//充值后余额
}
