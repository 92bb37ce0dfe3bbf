/*
 * Contract for parsers that turn one server reply string into a typed result.
 */
package cn.com.lanrator.parser;

import org.json.JSONException;

/**
 * 接口返回数据解析基类：把服务器返回的文本解析成对象
 * @param <T> 解析结果类型
 */
public abstract class BaseParser<T> {

	public abstract T parseJSON(String paramString) throws JSONException;

}
