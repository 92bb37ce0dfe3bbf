/*
 * Builds the settings screen: it reads the signed-in user's names, type and server from shared
 * preferences, hides or shows rows to match them, and opens other activities when rows are tapped.
 * Logging out deletes the stored login keys, clears the reconnection parameters and starts a login
 * action. The manual update check runs ValdateUpdateAsyncTask, which fetches a pipe-separated line
 * through executePost and compares its version with the installed versionCode. Background threads
 * post message codes to handler, which shows toasts or the update dialog on its own thread.
 * Accepting the dialog runs DownLoadTaskApk, which checks the APK's signatures before install
 * opens it; updateInfo, pd and m_isNeedUpdate are the state these steps share.
 */
package cn.com.lanrator.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.HttpUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.UpdateUtil;
import cn.com.lanrator.view.DownloadProgressDialog;
import cn.com.lanrator.vo.UpdateInfo;

import com.bravino.android.ActiveMeeting7.NotifyInvite;
import com.bravino.android.ActiveMeeting7.R;
import com.bravino.android.ActiveMeeting7.RechargeActivity;
import com.bravino.android.ActiveMeeting7.RechargeSearchActivity;
import com.bravino.android.ActiveMeeting7.RoomInfoSettingActivity;
import com.bravino.android.ActiveMeeting7.UserInfoSettingActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

public class UserSettingFragment extends Fragment {
	private RelativeLayout recharge_record_rl;
	private TextView nickname_tv, username_tv, orgnumber_tv;
	private RelativeLayout user_info_rl, room_info_rl, recharge_rl, notify_setting;
	private LinearLayout exit_rl;
	private View mBaseView;
	private Context mContext;
	private IRoomFragmentListener mIRoomFragmentListener;
	TextView company_service_line;
	private TextView tv_login_version;
	/**
	 * Countdown of taps on the version label: starting at 5, the sixth tap makes it -1 and sets
	 * the test flag, and every later tap sets it again and shows the toast.
	 */
	private int version_click_time = 5;

	private DownloadProgressDialog pd;
	private SharedPreferences sp;
	private String username, nickname,usernumber;
	private UpdateInfo updateInfo;
	/**
	 * Set to true by the background task when the remote build number exceeds the installed one,
	 * then read by the delay thread it starts.
	 */
	private boolean m_isNeedUpdate = false;
	/**
	 * Last dot-separated part of the remote version; it is only assigned when the version has
	 * exactly four parts.
	 */
	private int m_vercode;
	private int versionText;

	/**
	 * Message codes that background threads send to handler; each one selects a branch in
	 * handleMessage.
	 */
	private final static int YES_UPDATE = 1;
	private final static int NO_UPDATE = 2;

	private final static int NOT_CHECK_UPDATEINFO = 3;
	private final static int UPDATE_EXCEPTION = 4;
	private final static int STORAGE_NOT_PERMISSION = 6;
	private LinearLayout mCheckVersionLLayout;
	private TextView mTvCheckVersion;


	private final static int UPDATE_DOWNLOAD_EXCEPTION = 5;
	private View lineView1,lineView2,lineView3;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * posted codes run their toasts and dialogs on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YES_UPDATE:
				// Relies on doInBackground having filled updateInfo before it posted YES_UPDATE.
				shwoUpdateDailog(updateInfo.getDes(), updateInfo.getUrl());
				break;
			case NO_UPDATE:
				CommonUtil.showToast(mContext, R.string.imm_check_version_no_update, Toast.LENGTH_SHORT);
				break;
			case NOT_CHECK_UPDATEINFO:
				CommonUtil.showToast(mContext, R.string.imm_check_version_not_check_info, Toast.LENGTH_SHORT);
				break;
			case UPDATE_EXCEPTION:
				CommonUtil.showToast(mContext, R.string.imm_check_version_check_failed, Toast.LENGTH_SHORT);
				break;
			case STORAGE_NOT_PERMISSION:
				CommonUtil.showToast(mContext, R.string.imm_check_version_no_write_storage_permission, Toast.LENGTH_SHORT);
				break;
			case UPDATE_DOWNLOAD_EXCEPTION:
				CommonUtil.showToast(mContext, R.string.imm_check_version_download_apk_failed, Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before findViewById because that method reads preferences and resources through
		// mContext.
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.imm_fragment_setting, null);
		// Must run before setListener, which attaches listeners to the fields this call fills.
		findViewById();
		setListener();
		return mBaseView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so names edited in another screen show on return; sp was set in
		// onCreateView, which runs before this.
		username = sp.getString("loginname", "");
		nickname = sp.getString("nickname", "");
		nickname_tv.setText(nickname);
		username_tv.setText(username);
	}

	/**
	 * 获取界面相关控件
	 */
	private void findViewById() {
		nickname_tv = (TextView) mBaseView.findViewById(R.id.imm_nickname);
		username_tv = (TextView) mBaseView.findViewById(R.id.imm_username);
		orgnumber_tv = (TextView) mBaseView.findViewById(R.id.imm_orgnumber);
		user_info_rl = (RelativeLayout) mBaseView.findViewById(R.id.imm_user_info_rl);
		exit_rl = (LinearLayout) mBaseView.findViewById(R.id.imm_exit_rl);
		room_info_rl = (RelativeLayout) mBaseView.findViewById(R.id.imm_room_info_rl);
		recharge_rl = (RelativeLayout) mBaseView.findViewById(R.id.imm_recharge_rl);
		recharge_record_rl = (RelativeLayout) mBaseView.findViewById(R.id.imm_recharge_record_rl); 
		notify_setting = (RelativeLayout) mBaseView.findViewById(R.id.imm_notify_setting);
		lineView1 = mBaseView.findViewById(R.id.imm_lineView1);
		lineView2 = mBaseView.findViewById(R.id.imm_lineView2);
		lineView3 = mBaseView.findViewById(R.id.imm_lineView3);
		tv_login_version = (TextView) mBaseView.findViewById(R.id.imm_tv_login_version);
		company_service_line = (TextView) mBaseView.findViewById(R.id.imm_company_service_line);
		mCheckVersionLLayout = (LinearLayout) mBaseView.findViewById(R.id.imm_check_version_llayout);

		mTvCheckVersion = (TextView) mBaseView.findViewById(R.id.imm_tv_check_version);

		// This preferences handle serves the whole fragment: logout, the update task and the
		// version taps all use it.
		sp = SpUtil.getSharePerference(mContext) ;
		username = sp.getString("loginname", "");
		nickname = sp.getString("nickname", "");
		usernumber = sp.getString("usernumber", "");
		nickname_tv.setText(nickname);
		username_tv.setText(username);
		// Any positive userType hides the username, room, recharge and divider rows; 0 or a
		// missing key keeps them and hides only the org number.
		if (sp.getInt("userType",0) > 0) {
			username_tv.setVisibility(View.GONE);
			room_info_rl.setVisibility(View.GONE);
			recharge_rl.setVisibility(View.GONE);
			recharge_record_rl.setVisibility(View.GONE);
			lineView1.setVisibility(View.GONE);
			lineView2.setVisibility(View.GONE);
			lineView3.setVisibility(View.GONE);
			// Comparing two string resources tells which app build is running; when they match,
			// the check-version row is hidden and the service line gets a second line.
			if(mContext.getString(R.string.imm_app_name).equals(mContext.getString(R.string.imm_third_cug_app_name))){
				mCheckVersionLLayout.setVisibility(View.GONE);
				tv_login_version.setText(mContext.getString(R.string.imm_setting_third_version)+" "+
						mContext.getString(R.string.imm_setting_version)+ CommonUtil.getAppVersionName(mContext));
				company_service_line.setText(mContext.getString(R.string.imm_company_iactive_server_line) + "\n" +
						mContext.getString(R.string.imm_company_third_cug_server_line));
			}else{
				mCheckVersionLLayout.setVisibility(View.VISIBLE);
				tv_login_version.setText(mContext.getString(R.string.imm_setting_version) + CommonUtil.getAppVersionName(mContext));
			}
			// A stored server containing this host fragment hides the check row and shows the
			// formatted user number; any other server hides the notify row and the org number.
			String mEtServer1 = sp.getString("join_et_server1", "");
			if((mEtServer1.indexOf("liveuc.net")>=0)){
				mCheckVersionLLayout.setVisibility(View.GONE);
				// Puts spaces around the first '0' only when it is not the first character, e.g.
				// "1230456" gives index 3, so the result is "123" + " 0 " + "456" = "123 0 456"; a
				// leading '0' (index 0) or no '0' (-1) leaves the number as it is.
				if(this.usernumber.indexOf("0", 0)>0){
					this.usernumber = this.usernumber.substring(0, this.usernumber.indexOf("0", 0)) + " 0 " + 
							this.usernumber.substring(this.usernumber.indexOf( "0", 0)+1, this.usernumber.length());
				}
				orgnumber_tv.setText(getString(R.string.imm_setting_userinfo_liveucname) + this.usernumber);
			}else{
				notify_setting.setVisibility(View.GONE);
				orgnumber_tv.setVisibility(View.GONE);
			}
		}else{
			orgnumber_tv.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置相应控件监听
	 */
	private void setListener() {
		user_info_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, UserInfoSettingActivity.class);
				startActivity(intent);
			}
		});

		room_info_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, RoomInfoSettingActivity.class);
				startActivity(intent);
			}
		});

		exit_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog cannot be cancelled by back or an outside tap; the negative button
				// has no listener, so it only dismisses.
				new AlertDialog.Builder(mContext).setTitle(R.string.imm_setting_exit).setMessage(getString(R.string.imm_setting_exit_cfg)).setCancelable(false)
						.setPositiveButton(R.string.imm_setting_exit_btn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clearing comes first so the login screen that gotoLogout starts
								// finds no stored credentials.
								removeLoginInfo();
								gotoLogout();
							}
						}).setNegativeButton(R.string.imm_contact_btn_cance, null).create().show();
			}
		});

		recharge_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RechargeActivity.class);
				startActivity(intent);
			}
		});
		
		recharge_record_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RechargeSearchActivity.class);
				startActivity(intent);
			}
		});

		company_service_line.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CommonUtil.callCompanyTel(mContext);
			}
		});

		notify_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NotifyInvite.class);
				startActivity(intent);
			}
		});

		tv_login_version.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				version_click_time -- ;
				if(version_click_time < 0){
					SharedPreferences.Editor shareA = sp.edit();
					shareA.putBoolean("UPDATE_TEST_TAG", true);
					// commit writes synchronously, so the flag is on disk before the toast shows.
					shareA.commit();
					CommonUtil.showToast(mContext, R.string.imm_server_update_test_info, Toast.LENGTH_SHORT);
				}
			}
		});

		mTvCheckVersion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh dialog is stored in pd on each tap before the task starts, because the
				// task and the later download thread both use pd.
				pd = new DownloadProgressDialog(mContext,R.style.imm_ProgressDialogStyle);
				new ValdateUpdateAsyncTask().execute(0);
			}
		});
	}

	public class ValdateUpdateAsyncTask extends AsyncTask<Integer,Integer,String>{
		/**
		 * The field initializer runs when the task is built, so it reads the update URL stored at
		 * the time of the tap.
		 */
		String SP_LiveUpdateUrl = sp.getString("CNT_LiveUpdateUrl", "");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Integer... params) {
			try {
				updateInfo = new UpdateInfo();
				String infos = executePost(SP_LiveUpdateUrl);
				Log.i("iactiveinfo",String.valueOf(infos));
				// A null or empty reply (executePost failed or the body was empty) ends the check
				// with NOT_CHECK_UPDATEINFO.
				if (infos == null || infos.equals("")) {
					Message msg = new Message();
					msg.what = NOT_CHECK_UPDATEINFO;
					handler.sendMessage(msg);
					return null;
				}

				String[] info = infos.split("\\|");
				try {
					updateInfo.setVersion(info[1]);
					updateInfo.setUrl(info[3]);
					updateInfo.setDes(getString(R.string.imm_update_info_tip) + updateInfo.getVersion());

					versionText = getAppVersion();
					//数字格式的比较
					String[] versionCode = getNode(info[1],".");
					if (versionCode != null && versionCode.length == 4) {
						// A non-numeric last part throws NumberFormatException, which the inner
						// catch turns into UPDATE_EXCEPTION.
						m_vercode = Integer.parseInt(versionCode[3]);
					}

					// The remote number is compared with the installed versionCode, not with the
					// version name.
					if (m_vercode > versionText)
						m_isNeedUpdate = true;
					if (m_isNeedUpdate) {
						// These settings prepare pd for the download that may follow; it is shown
						// only when the user accepts the dialog.
						pd.setMessage(getString(R.string.imm_download_msg));
						pd.setCancelable(false); // 进度框不可取消
						// The helper thread waits about one second and then posts YES_UPDATE, so
						// the dialog appears after that delay.
						new Thread() {
							public void run() {
								super.run();
								try {
									Thread.sleep(1000);
									if (m_isNeedUpdate) {
										Message msg = new Message();
										msg.what = YES_UPDATE;
										handler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = NO_UPDATE;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Message msg = new Message();
									msg.what = UPDATE_EXCEPTION;
									handler.sendMessage(msg);
								}
							}
						}.start();
					} else {
						Message msg = new Message();
						msg.what = NO_UPDATE;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = UPDATE_EXCEPTION;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = UPDATE_EXCEPTION;
				handler.sendMessage(msg);
			}
			return null;
		}
	}

	/** 退出删除保存的登录信息 */
	private void removeLoginInfo() {
		// Each key is removed one at a time through SpUtil, including the server address and both
		// stored room JSON entries, so the next login starts empty.
		SpUtil.removeSharedPerference(sp, "userId");
		SpUtil.removeSharedPerference(sp, "username");
		SpUtil.removeSharedPerference(sp, "password");
		SpUtil.removeSharedPerference(sp, "email");
		SpUtil.removeSharedPerference(sp, "mphone");
		SpUtil.removeSharedPerference(sp, "enterprisename");
		SpUtil.removeSharedPerference(sp, "loginname");
		SpUtil.removeSharedPerference(sp, "nickname");
		SpUtil.removeSharedPerference(sp, "orgloginname");
		SpUtil.removeSharedPerference(sp, "orgnumber");//清空普通登录
		SpUtil.removeSharedPerference(sp, "usernumber");//清空LIVEUC登录
		SpUtil.removeSharedPerference(sp, "userType");
		SpUtil.removeSharedPerference(sp, "join_et_server1");
		SpUtil.removeSharedPerference(sp, "join_et_server1_port");
		SpUtil.removeSharedPerference(sp, "loged.room.infos.storage.json");
		SpUtil.removeSharedPerference(sp, "loged.notify.room.infos.storage.json");
		HttpUtil.clearMcuParames();//清空重连服务器地址
	}

	/** 退出 */
	private void gotoLogout() {
		// The same resource comparison as in findViewById picks the login action; finishing the
		// host activity keeps back navigation from returning here.
		if(mContext.getString(R.string.imm_app_name).equals(mContext.getString(R.string.imm_third_cug_app_name))){
			startActivity(new Intent("com.jaldevel.android.ActiveMeeting7_cug.UserLoginActivity.Action.Start"));
			getActivity().finish();
		}else{
			startActivity(new Intent("com.jaldevel.android.ActiveMeeting7.UserLoginActivity.Action.Start"));
			getActivity().finish();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// When the host activity does not implement the listener, the ClassCastException is
			// swallowed and the field stays null.
			mIRoomFragmentListener = (IRoomFragmentListener) activity;
		} catch (Exception e) {
		}
	}

	/** 提示更新对话框 */
	private void shwoUpdateDailog(String des, String url) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(getString(R.string.imm_download_title));
		dialog.setMessage(des);
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.imm_save), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download starts only with mounted external storage; otherwise the
				// STORAGE_NOT_PERMISSION toast is shown.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String url = updateInfo.getUrl();
					// The file name is the text after the last '/', e.g. "z/app.apk" gives
					// "app.apk"; with no '/', lastIndexOf is -1 and the whole string is used.
					String appName = url.substring(url.lastIndexOf("/") + 1, url.length());
					DownLoadTaskApk downLoadTaskApk = new DownLoadTaskApk(url, Environment.getExternalStorageDirectory().getPath() + "/" + appName);
					// pd is shown before the thread starts because it is passed to
					// UpdateUtil.getDownFile, which receives it during the download.
					pd.show();
					new Thread(downLoadTaskApk).start();
					SpUtil.removeSharedPerference(sp, "isWhats");
				} else {
					Message msg = new Message();
					msg.what = STORAGE_NOT_PERMISSION;
					handler.sendMessage(msg);
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.imm_tv_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
		// Runs after show so the dialog's views exist and can be resized.
		setDialogFontSize(alertDialog, 16);
	}

	private class DownLoadTaskApk implements Runnable {
		private String urlPath;

		private String file;

		public DownLoadTaskApk(String urlPath, String file) {
			this.urlPath = urlPath;
			this.file = file;
		}

		/**
		 * Deletes any regular file already at the target path before downloading; a directory
		 * there is left alone.
		 */
		public void run() {
			try {
				File f = new File(file);
				if (f.isDirectory()) {

				} else {
					f.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				File afile = UpdateUtil.getDownFile(urlPath, file, pd);
				pd.dismiss();
				// The APK is installed only when the download returned a file and its signatures
				// match the running app; otherwise the file is deleted and
				// UPDATE_DOWNLOAD_EXCEPTION is posted.
				if (afile != null && hasSameSignatures(afile)) {
					install(afile);
				} else {
					if (afile != null) {
						afile.delete();
					}
					Message msg = new Message();
					msg.what = UPDATE_DOWNLOAD_EXCEPTION;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();
				Message msg = new Message();
				msg.what = UPDATE_DOWNLOAD_EXCEPTION;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Arrays.equals compares the two Signature arrays element by element and in order; an
	 * unreadable archive, no signatures or a lookup failure all give false.
	 */
	private boolean hasSameSignatures(File apk) {
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| own.signatures == null) {
				return false;
			}
			return Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void install(File rFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From Android N on, file URIs cannot be handed to another app, so a FileProvider content
		// URI with a read grant is used; the authority must match the declared provider.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri apkUri = FileProvider.getUriForFile(mContext, "com.jaldevel.android.ActiveMeeting7.fileprovider", rFile);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(rFile), "application/vnd.android.package-archive");
		}
		try {
			startActivity(intent);
			// The host activity finishes after the installer is launched; a failed launch is only
			// logged.
			getActivity().finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a GET despite the name, with a 5 second read timeout; it joins the lines without
	 * separators and returns null on any non-200 status or exception.
	 */
	public String executePost(String targetUrl) {
		HttpURLConnection con = null;
		BufferedReader br = null;

		try {
			URL url = new URL(targetUrl);
			con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(5000);
			con.setRequestMethod("GET");

			// HttpURLConnection throws IOException here for error statuses, so those land in the
			// catch and return null.
			InputStream inputStream = con.getInputStream();
			int status = con.getResponseCode();
			if (status == 200) {
				br = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer buffer = new StringBuffer("");
				String line = "";
				while ((line = br.readLine()) != null) {
					buffer.append(line);
				}
				return buffer.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 取得版本号
	 */
	private int getAppVersion() {
		// Returns 0 when the package lookup fails.
		int versionCode = 0;
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 *
	 * @param s 源字符串
	 * @param sub 分隔符
	 * @return  字符串集合
	 */
	public static String[] getNode(String s, String sub) {
		if (s == null)
			return null;

		Vector<String> vector = new Vector<String>();
		int index, start = 0;
		index = 0;
		start = 0;

		while (s.indexOf(sub, start) > 0) {
			index = s.indexOf(sub, start);
			vector.addElement(s.substring(start, index));
			start = index + 1;
		}
		if (start < s.length()) {
			vector.addElement(s.substring(start));
		}

		String[] ss = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			ss[i] = (String) vector.elementAt(i);
		}
		return ss;
	}
	private void setDialogFontSize(Dialog dialog,int fontSize){
		// Resizing starts at the window's decor view so every text view in the dialog is reached,
		// including its buttons and title.
		View contentView = dialog.getWindow().getDecorView();
		setViewFontSize(contentView, fontSize);
	}

	/**
	 * 设置view的字体
	 */
	private void setViewFontSize(View v, int fontSize){
		// 如果是TextView对象则设置字体大小 如果是viewGroup对象则遍历子对象并调用本方法
		if (v instanceof ViewGroup) {
			// Groups are walked recursively; setTextSize(int) uses scaled-pixel units, and Button,
			// as a TextView subclass, is resized too.
			ViewGroup pV = (ViewGroup) v;
			int cout = pV.getChildCount();
			for (int i = 0; i < cout; i++) {
				View cV = pV.getChildAt(i);
				setViewFontSize(cV, fontSize);
			}
		}
		else if(v instanceof TextView) {
			TextView textV = (TextView)v;
			textV.setTextSize(fontSize);
		}
	}
}
