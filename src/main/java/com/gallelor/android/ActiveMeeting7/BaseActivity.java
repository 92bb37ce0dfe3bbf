/*
 * Base screen that runs subclass setup and posts server requests. onCreate stores the activity as
 * context and then runs the four abstract hooks in their fixed order. getDataFromServer shows one
 * progress dialog, reused for the life of the activity, while HttpUtil posts the Request on a
 * background thread. Back on the main thread it closes that dialog and passes the result, cast to
 * T, and a success flag to the DataCallback.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import cn.com.lanrator.utils.HttpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

/**
 * 界面基类：onCreate中依次调用loadViewLayout、findViewById、setListener、processLogic
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected Context context;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the hooks run, so subclasses can already use context inside loadViewLayout
		// and the later hooks.
		context = this;
		loadViewLayout();
		findViewById();
		setListener();
		processLogic();
	}

	/** 加载布局 */
	protected abstract void loadViewLayout();

	/** 查找控件 */
	protected abstract void findViewById();

	/** 设置监听 */
	protected abstract void setListener();

	/** 处理逻辑 */
	protected abstract void processLogic();

	/**
	 * 后台请求服务器，在主线程回调processData，http状态为200时第二个参数为true
	 */
	protected <T> void getDataFromServer(final Request request, final DataCallback<T> callback) {
		showProgressDialog();
		// executeOnExecutor with THREAD_POOL_EXECUTOR lets several requests run at once, instead
		// of queuing on AsyncTask's default serial executor.
		new AsyncTask<Void, Void, Response>() {

			@Override
			protected Response doInBackground(Void... params) {
				Response response = new Response();
				// The empty Response is handed to HttpUtil to fill in; onPostExecute reads its
				// status and result fields.
				HttpUtil.submitPostData(request, response, "utf-8");
				return response;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Response response) {
				closeProgressDialog();
				// The cast is unchecked, so a result of the wrong type fails only where the
				// callback uses it as T.
				callback.processData((T) response.result, response.status == 200);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showProgressDialog() {
		// A finishing activity gets no dialog, but the request still runs and the callback is
		// still called.
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.show();
	}

	/** 关闭请求时显示的进度框 */
	protected void closeProgressDialog() {
		// Does nothing when no dialog was ever created or it is already hidden, so it can be
		// called after any request.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 请求结果回调
	 * @param <T> 返回数据结果类型
	 */
	public interface DataCallback<T> {
		public void processData(T data, boolean ok);
	}
}
