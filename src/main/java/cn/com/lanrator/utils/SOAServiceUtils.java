/*
 * Sends a request through HttpUtil and writes the outcome into one Response object owned by the
 * instance, so every call on the same instance writes into that same object. With no network, the
 * response is filled locally with status -1 and the localized network-error text instead of
 * contacting the server. The callback overload runs this synchronously and then passes result,
 * status and info to the DataCallback.
 */
package cn.com.lanrator.utils;

import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.bravino.android.ActiveMeeting7.R;

/**
 * activemeeting7_cmt接口调用工具类
 */
public class SOAServiceUtils {
    private Response response = new Response();
    /**
     * 发送http请求，结果写入{@link Response}对象
     * @param request 请求类
     */
    public void getDataFromServer(Request request){
    	if(!HttpUtil.hasNetwork(request.context)){
    		//无网络
    		response.result = null;
    		response.status = -1;
    		response.info = request.context.getString(R.string.imm_net_error);  			
    	}else{
	            HttpUtil.submitPostData(request, response, "utf-8");
    	}
    }
    
    public void getDataFromServer(Request request, DataCallback callback) {
		getDataFromServer(request);
		// The fields are read only after the synchronous call above has returned, so the callback
		// sees this request's outcome.
		callback.processData(response.result, response.status, response.info);
	}
    
    /**
     * 定义接口调用反馈函数。data表示处理的响应数据；status表示本次请求的状态码；info表示提示文字。
     * 无网络时status为-1
     * @param <T> 返回数据结果类型
     */
    public interface DataCallback<T> {
        /**
         * 处理结果数据函数
         *
         * @param data 返回数据结果
         * @param status 返回结果状态码
         * @param info 返回的提示文字
         */
        public void processData(T data, int status, String info);
    }
}
