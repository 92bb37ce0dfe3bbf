package cn.com.lanrator.fragment;

import android.os.AsyncTask;
import android.view.View;

import cn.com.lanrator.view.LoadingView;

/**
 * A background task that shows the screen's loading view while it runs. doInBackground returns
 * a status (200 on success). Subclasses that override onPreExecute or onPostExecute call super.
 */
public abstract class AsyncTaskBase extends AsyncTask<Integer, Integer, Integer> {

	private final LoadingView mLoadingView;

	public AsyncTaskBase(LoadingView loadingView) {
		mLoadingView = loadingView;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}
}
