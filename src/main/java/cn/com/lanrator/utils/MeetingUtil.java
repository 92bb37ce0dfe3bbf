/*
 * Holds one UserLoginTool reference, initially null, and has no methods.
 */
package cn.com.lanrator.utils;

public class MeetingUtil {
	UserLoginTool m_UserLoginTool = null;
}
