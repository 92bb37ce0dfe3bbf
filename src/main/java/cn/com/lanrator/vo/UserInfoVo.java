/*
 * Holds a user ID starting at -1 and an order index starting at 999999.
 */
package cn.com.lanrator.vo;

public class UserInfoVo {
public int userid = -1;
public int userorder_index = 999999;
}
