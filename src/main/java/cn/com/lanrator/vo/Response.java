/*
 * Carries an interface call's HTTP status, returned text and parsed result, with an integer
 * accessor.
 */
package cn.com.lanrator.vo;

/**
 * 接口响应类：status为http状态码（无网络或连接失败时为-1），info为返回文本，result为解析结果
 */
public class Response {
	public int status;
	public String info;
	public Object result;

	/** result不是Integer时返回0 */
	public Integer resultToInteger() {
		if (result instanceof Integer) {
			return (Integer) result;
		}
		return 0;
	}
}
