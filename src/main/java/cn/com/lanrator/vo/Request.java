/*
 * Bundles one interface call: context, method-name resource id, parameters, response parser, and
 * an optional server address or full URL.
 */
package cn.com.lanrator.vo;

import android.content.Context;

import cn.com.lanrator.parser.BaseParser;

import java.util.Map;

/**
 * 接口请求类
 */
public class Request {
	public Context context;
	/** 接口方法名的字符串资源id */
	public int requestUrl;
	/** 请求参数 */
	public Map<String, String> requestDataMap;
	/** 返回数据解析器 */
	public BaseParser<?> jsonParser;
	/** 服务器地址和端口，为空时使用保存的地址 */
	public String mMcuIpStr;
	public String mMcuPortStr;
	/** 完整的请求地址（不按requestUrl拼接） */
	public String mStrRequestUrl;
}
