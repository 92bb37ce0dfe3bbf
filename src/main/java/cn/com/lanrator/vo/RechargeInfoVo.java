package cn.com.lanrator.vo;

/**
 * Recharge充值详情
 *
 */
public class RechargeInfoVo{
    /**
     * The amounts are float, so a sum of several top-ups can drift by small fractions.
     */
    public float rechareMoney;	//充值金额
    public float rechareBalance;//充值后余额
    public int rechareType;   //充值类型
    public String rechareTime;  //充值时间
}
