/*
 * Shows a full-screen splash, asks a remote endpoint whether a newer build exists, and either
 * offers a download or goes on to UserLoginActivity. findViewById posts YES_INTENTLOGIN to the
 * main-thread handler, which starts ValdateUpdateAsyncTask. That task fetches and parses the
 * update record and answers by posting handler messages or calling loadMainActivity directly.
 * Accepting the prompt runs DownLoadTaskApk on its own thread; it checks the APK's signature
 * before handing it to the system installer. The flags isloadMainActivity and
 * m_isGOUserLoginActivity are shared by every path so the login screen is opened at most once.
 */
package com.jaldevel.android.ActiveMeeting7_cug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.PushUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.UpdateUtil;
import cn.com.lanrator.view.DownloadProgressDialog;
import cn.com.lanrator.vo.UpdateInfo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

public class SplashActivity extends BaseActivity{

	private final static String TAG = "SplashActivity";
	/**
	 * Message codes for the handler; any unlisted code falls through to loadMainActivity.
	 */
	private static final int UPDATE_EXCEPTION = 4;
	private static final int YES_INTENTLOGIN = 2;
	private static final int YES_INTENTLOGINMainActivity = 3;
	private static final int YES_UPDATE = 1;
	/**
	 * Last component of the server's four-part version string; stays -1 when the string has
	 * another shape, so no update is offered.
	 */
	private int m_vercode = -1;
	public boolean isTrue = false;
	boolean m_isNeedUpdate = false;
	/**
	 * Static, so it is shared by all instances and reset in findViewById. It is true while the
	 * update prompt is up, which also makes loadMainActivity return without acting.
	 */
	private static boolean isloadMainActivity = false;
	private UpdateInfo updateInfo;
	private SharedPreferences sp;
	private DownloadProgressDialog pd;
	int localVersion;
	private int versionText;
	/**
	 * Created on the main thread, so its messages run there; background work reaches the UI only
	 * by posting here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case YES_UPDATE:
					// Only the first YES_UPDATE shows the dialog; later ones are ignored until the
					// flag is cleared again.
					if(!isloadMainActivity) {
						isloadMainActivity=true;
						shwoUpdateDailog(updateInfo.getDes(), updateInfo.getUrl());
					}
					break;
				case YES_INTENTLOGIN:
					IntentLogin();
					break;
				case YES_INTENTLOGINMainActivity:
					loadMainActivity();
					break;
				case UPDATE_EXCEPTION:
					gotoActivety();
					break;
				default:
					loadMainActivity();
					break;
			}
		}
	};
	public Context context;
	private RelativeLayout ll_splash_main;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_app_activity_splash);
		BaseApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		context = SplashActivity.this;
		// The static flag may still be true from an earlier instance, and would then block
		// navigation for good.
		isloadMainActivity=false;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ll_splash_main=(RelativeLayout) findViewById(R.id.imm_ll_splash_main);
		sp = SpUtil.getSharePerference(context);
		push();
		pd = new DownloadProgressDialog(this, R.style.imm_ProgressDialogStyle);
		initCopyright();
		// Posting the check instead of calling it lets this setup step return before the network
		// work begins.
		Message msg = new Message();
		msg.what = YES_INTENTLOGIN;
		handler.sendMessage(msg);
	}

	private void initCopyright() {
		TextView copyright = (TextView) findViewById(R.id.imm_copyright);
		String copyrightString = CommonUtil.getAppVersionName(context);


	}


	/**
	 * A failure to even start the task still moves the user on to login.
	 */
	public void IntentLogin(){

				try {
					new ValdateUpdateAsyncTask().execute(0);
				}catch (Exception e){
					loadMainActivity();
				}


	}

	/**
	 * Runs the update check off the main thread; every outcome ends in a handler message or in
	 * loadMainActivity.
	 */
	public class ValdateUpdateAsyncTask  extends AsyncTask<Integer, Integer, String> {

		/**
		 * Read when the task is constructed, so a URL saved after execute() is not seen. An empty
		 * value makes the URL invalid and takes the exception path.
		 */
		String SP_LiveUpdateUrl = sp.getString("CNT_LiveUpdateUrl", "");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Integer... params) {

			String urlString = "";
			try {
				updateInfo = new UpdateInfo();
				urlString=SP_LiveUpdateUrl;
				String strResult = executePost(urlString);
				Log.i("iactiveinfo",strResult);
				// A null or empty reply means there is no usable record, and the else branch goes
				// to login after two seconds.
				if(strResult!=null&&!strResult.equals("")){

					try {
						Thread.currentThread();
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// The reply is pipe-separated; field 1 is the version and field 3 the download
					// URL. Fewer than four fields throws here, and the inner catch goes to login.
					String[] result = strResult.split("\\|");
					try {
						updateInfo.setVersion(result[1]);
						updateInfo.setUrl(result[3]);
						updateInfo.setDes(getString( R.string.imm_update_info_tip)+updateInfo.getVersion());
						versionText = getAppVersion();
						final String[] appver = SplashActivity.getNode(result[1], ".");
						if(appver!=null&&appver.length==4){
							m_vercode = Integer.parseInt(appver[3]);
						}

						if (m_vercode > versionText) {
							m_isNeedUpdate = true;
						}
						if (m_isNeedUpdate) {
							// Drops any pending message of that kind so it cannot open login ahead
							// of the update prompt.
							handler.removeMessages(YES_INTENTLOGINMainActivity);
							pd.setMessage(getString(R.string.imm_download_msg));
							pd.setCancelable(false);
							new Thread() {
								public void run() {
									super.run();
									// The thread gets its own Looper so loadMainActivity can run
									// on it; Looper.loop() then keeps the thread alive, processing
									// messages.
									Looper.prepare();
									try {
										sleep(1000);
										localVersion = getAppVersion();
										if (m_isNeedUpdate) {
											Message msg = new Message();
											msg.what = YES_UPDATE;
											handler.sendMessage(msg);
										} else {
											loadMainActivity();
										}
									} catch (Exception e) {
										e.printStackTrace();
										loadMainActivity();
									}
									Looper.myLooper();
									Looper.loop();
								}

							}.start();
						} else {
							loadMainActivity();
						}
					}catch (Exception ex){
						loadMainActivity();
					}

				}else {
					try {
						Thread.currentThread();
						Thread.sleep(2000);
						loadMainActivity();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				// Any exception here posts UPDATE_EXCEPTION, and gotoActivety decides where to go
				// from there.
				e.printStackTrace();
				Message msg = new Message();
				msg.what = UPDATE_EXCEPTION;
				handler.sendMessage(msg);
			}

			return null;
		}
	}





	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {

	}

	private void push(){
		PushUtils.init(getApplicationContext());
	}
	/**
	 * Rebuilds the progress dialog and, after one second, either posts YES_UPDATE or goes to
	 * login, depending on m_isNeedUpdate.
	 */
	private void setUpView() {
		pd = new DownloadProgressDialog(this, R.style.imm_ProgressDialogStyle);
		pd.setMessage(getString(R.string.imm_download_msg));
		pd.setCancelable(false);

		new Thread() {
			public void run() {
				super.run();
				Looper.prepare();
				try {
					sleep(1000);
					localVersion = getAppVersion();
					if (m_isNeedUpdate) {
						Message msg = new Message();
						msg.what = YES_UPDATE;
						handler.sendMessage(msg);
					} else {
						loadMainActivity();
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadMainActivity();
				}
				Looper.myLooper();
				Looper.loop();
			}

		}.start();
	}

	/**
	 * Returns the installed versionName, or a fixed resource string if the package cannot be
	 * looked up.
	 */
	private String getViersion() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String versionName = packInfo.versionName;
			return versionName + "";
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return getString(R.string.imm_version_msg);
		}
	}

	/**
	 * Installed versionCode, or 0 if the package lookup fails.
	 */
	private int getAppVersion() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			int versionCode = packInfo.versionCode;
			return versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private void loadMainActivity() {
		// Returns early while the update prompt is showing or once login has already been started.
		// This makes repeated calls from several threads harmless.
		if(isloadMainActivity||m_isGOUserLoginActivity) {
			return;
		}
			m_isGOUserLoginActivity=true;
		   startActivity(new Intent(SplashActivity.this, UserLoginActivity.class));
			finish();
	
	}

	/**
	 * True only when version1 is greater and both have the same number of dot parts. Parts compare
	 * by length first, then as text: "1.10.0" against "1.9.0" gives a length difference of 1, so
	 * the result is true. Equal strings give false.
	 */
	public boolean compareVersion(String version1, String version2) {
		if (version1 == null || version2 == null) {
			return false;
		}
		String[] vals1 = version1.split("\\.");
		String[] vals2 = version2.split("\\.");
		if (vals1.length != vals2.length) {
			return false;
		}

		int i = 0;
		int diff = 0;
		final int minVals = Math.min(vals1.length, vals2.length);
		while (i < minVals && (diff = vals1[i].length() - vals2[i].length()) == 0
				&& (diff = vals1[i].compareTo(vals2[i])) == 0) {
			i++;
		}
		if (diff == 0) {
			diff = vals1.length-vals2.length; 
		}
		if(diff>0){
			return true;
		}
		return false;
	}

	// 显示是否升级Dialog
	private void shwoUpdateDailog(String msg, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString( R.string.imm_download_title));
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.imm_save),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The APK is written to the external storage root, so that storage must be
						// mounted; otherwise the user is told and sent on to login.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							final String downUrl = updateInfo.getUrl();
							// Uses the text after the last slash as the file name; for example, a
							// URL ending in /files/app.apk gives app.apk.
							String fileName = downUrl.substring(
									downUrl.lastIndexOf("/") + 1,
									downUrl.length());
							DownLoadTaskApk fileLoadTask = new DownLoadTaskApk(
									downUrl, Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/"
											+ fileName);
							pd.show();
							Thread thread = new Thread(
									fileLoadTask);
							thread.start();
							SpUtil.removeSharedPerference(sp, "isWhats");

						} else {
							// The flag is cleared first, because while it is true loadMainActivity
							// does nothing.
							isloadMainActivity=false;
							Toast.makeText(getApplicationContext(), getString(R.string.imm_update_error_msg),
									1).show();
							loadMainActivity();
						}
					}

					
				});
		builder.setNegativeButton(getString(R.string.imm_tv_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining behaves like the no-storage case: clear the prompt flag, then
						// go to login.
						isloadMainActivity=false;
						loadMainActivity();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		// Applied after show(), once the dialog's views exist to be resized.
		setDialogFontSize(dialog, 16);
	}

	private void setDialogFontSize(Dialog dialog, int size) {
		View v = dialog.getWindow().getDecorView();
		setViewFontSize(v, size);
	}

	/**
	 * Walks the view tree depth-first and sets the size in sp on every TextView it reaches,
	 * buttons included.
	 */
	private void setViewFontSize(View view, int size) {
		if (view instanceof ViewGroup) {
			ViewGroup v = (ViewGroup) view;
			int childs = v.getChildCount();
			for (int i = 0; i < childs; i++) {
				View childView = v.getChildAt(i);
				setViewFontSize(childView, size);
			}
		} else if (view instanceof TextView) {
			TextView tv = (TextView) view;
			tv.setTextSize(size);
		}
	}

	/**
	 * Accepts the APK only if it declares this app's package name and its signer set equals the
	 * installed one.
	 */
	private boolean isSignedLikeInstalledApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Compared as sets, so the order of the signatures does not matter.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= 24) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(this, "com.jaldevel.android.ActiveMeeting7_cug.fileprovider", file);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		} else {
			uri = Uri.fromFile(file);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		}

		try {
			startActivity(intent);
			// The splash closes only once the installer has started; if starting fails, it stays
			// open.
			finish();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Runs on a plain thread started from the dialog, so UI work in its failure path needs a
	 * Looper.
	 */
	private class DownLoadTaskApk implements Runnable {
		/** 下载更新 **/
		private String urlPath;
		private String file;

		public DownLoadTaskApk(String urlPath, String file) {
			this.urlPath = urlPath;
			this.file = file;
		}

		@Override
		public void run() {
			// 在下载一次时，将旧有的文件删除
			try {
				// Removes any file left from an earlier download at the same path; a directory at
				// that path is left alone.
				File delete = new File(file);
				if (!delete.isDirectory()) {
					delete.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 现下载更新文件
			try {
				File apk = UpdateUtil.getDownFile(urlPath, file, pd);
				// A missing or wrongly signed file is deleted and turned into an exception, so it
				// shares the normal failure path.
				if (apk == null || !isSignedLikeInstalledApp(apk)) {
					if (apk != null) {
						apk.delete();
					}
					throw new IOException("update package does not match installed application");
				}
				pd.dismiss();
				install(apk);
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();
				// A Toast needs a Looper on the calling thread; loop() keeps this thread running
				// so the toast can be shown.
				Looper.prepare();
				CommonUtil.showToast(context,
						R.string.imm_update_error_download_file_notfind, Toast.LENGTH_SHORT);
				isloadMainActivity=false;
				loadMainActivity();
				Looper.myLooper();
				Looper.loop();
			}
		}
	}

	/**
	 * Despite the name, it sends a GET request with a 5-second read timeout. The body is returned
	 * with its line breaks removed.
	 */
	public String executePost(String path) {
		String result = null;
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		BufferedReader in = null;
		try {
			url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5000);
			//set get method
			conn.setRequestMethod("GET");
			//get input
			is = conn.getInputStream();
			//process the result if the status code equals to 200
			if (conn.getResponseCode() == 200) {
				//transfer the result to string type
				in = new BufferedReader(new InputStreamReader(is));
				StringBuffer buffer = new StringBuffer("");
				String line = "";
				// readLine strips line endings, so a multi-line body is joined into one line,
				// which the pipe split then works on.
				while ((line = in.readLine()) != null) {
					buffer.append(line);
				}
				result = buffer.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when the status is not 200 or any exception occurs, including HttpURLConnection
		// refusing a stream for an error status.
		return result;
	}

	/**
	 * After a failed check, a launch intent that carries data goes straight to login; otherwise
	 * setUpView is used, which also reaches login because no update was flagged.
	 */
	private void gotoActivety() {
		if (getIntent().getDataString() != null) {
			loadMainActivity();
		} else {
			setUpView();
		}
	}
	public int isIntentInput = 0;
	public boolean m_isGOUserLoginActivity=false;
	public static String[] getNode(String content, String delim) {
		if (content == null) {
			return null;
		}
		Vector nodes = new Vector();
		int i = 0, j = 0;
		// Scanning stops as soon as the delimiter is found at index 0, so ".5" comes back whole as
		// a single node.
		while (content.indexOf(delim, i) > 0) {
			j = content.indexOf(delim, i);
			nodes.addElement(content.substring(i, j));
			i = j + 1;
		}
		if (i < content.length()) {
			nodes.addElement(content.substring(i));
		}
		String[] result = new String[nodes.size()];
		for (int m = 0; m < nodes.size(); m++) {
			result[m] = (String) nodes.elementAt(m);
		}
		return result;
	}

}
