package cn.com.weldetix.utils;

import cn.com.lanrator.utils.HttpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.rennonix.android.ActiveMeeting7.R;

public class SOAServiceUtils {

	/**
	 * One Response is shared across calls, so the callback receives the latest request's result,
	 * status and info.
	 */
	private Response response = new Response();

	public void getDataFromServer(Request request) {
		if (!HttpUtil.hasNetwork(request.context)) {
			// Without a network, the result is cleared, status -1 and the net_error text are set and no request is sent.
			response.result = null;
			response.status = -1;
			response.info = request.context.getString(R.string.net_error);
		} else {
			HttpUtil.post(request, response);
		}
	}

	public void getDataFromServer(Request request, DataCallback callback) {
		getDataFromServer(request);
		callback.processData(response.result, response.status, response.info);
	}

	public static interface DataCallback<T> {
		void processData(T t, int status, String info);
	}
}
