/*
 * Splash screen: once its views are bound, it goes full screen with the display kept on, sets up
 * push messaging, and then hands control to the navigation step through a Handler message.
 * Navigation reads the launching intent's data string. A URL containing loaderManager=1, or no URL
 * at all, opens WhatActivity; any other URL is passed as data to ActiveMeeting7Activity, and the
 * splash then finishes itself. Helpers read the installed version code, compare it with a version
 * fetched through UpdateUtil, download and install a package, and resize dialog text, and an inner
 * adapter pages a list of views in a ViewPager.
 */
package com.bravino.android.ActiveMeeting7;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.PushUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.UpdateUtil;
import cn.com.lanrator.vo.UpdateInfo;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.io.File;
import java.util.List;

/**
 * class: SplashActivity <br>
 * descipiton: Splash画面处理类 <br>
 */
public class SplashActivity extends BaseActivity {
    /**
     * Set to this activity in findViewById and handed to SpUtil and CommonUtil.
     */
    public Context context;
    private static final String TAG = "SplashActivity";
    private SharedPreferences sp;
    /**
     * Values for Message.what: YES_INTENTLOGIN goes to IntentLogin, and any other value,
     * YES_UPDATE included, goes straight to loadMainActivity.
     */
    private static final int YES_UPDATE = 1;
    private static final int YES_INTENTLOGIN = 2;
    /**
     * SharedPreferences key; when true, isUpdate reads the test update address once and then
     * resets the key to false.
     */
    public static final String UPDATE_TEST_TAG = "UPDATE_TEST_TAG";
    private String versionText;
    private UpdateInfo updateInfo;
    private ProgressDialog pd;
    private RelativeLayout ll_splash_main;
    /**
     * Installed version code that isUpdate compares against the server's version number.
     */
    int localVersion;
    ViewPager viewPager;
    public boolean isTrue = false;
    boolean m_isNeedUpdate = false;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity. The default branch means that an unknown what value still moves on
     * from the splash.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case YES_INTENTLOGIN:
                // 直接跳转登录
                IntentLogin();
                break;
            default:
                loadMainActivity();
            }
        };
    };
    public int isIntentInput = 0;

    @Override
    protected void findViewById() {
        context = SplashActivity.this;
        // The flags are set while the views are being bound, so the splash shows without the
        // status bar and the display stays on while it is up.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ll_splash_main = (RelativeLayout) findViewById(R.id.imm_ll_splash_main);
        sp = SpUtil.getSharePerference(context);
        // Push
        push();
        initCopyright();
        // Continue via handler
        Message msg = new Message();
        msg.what = YES_INTENTLOGIN;
        handler.sendMessage(msg);
    }

    private void initCopyright() {
        TextView copyright = (TextView) findViewById(R.id.imm_copyright);
        CommonUtil.getAppVersionName(context);
    }

    /**
     * Each path ends in loadMainActivity: with intent data, without it, or after an exception
     * while reading the intent. The splash therefore always moves on.
     */
    public void IntentLogin() {
        // 直接进入登录
        try {
            if (getIntent().getDataString() != null) {
                loadMainActivity();
            } else {
                loadMainActivity();
            }
        } catch (Exception e) {
            loadMainActivity();
        }
    }

    /**
     * Shows the given views as the pages of a ViewPager, using each View object itself as the page
     * key.
     */
    public class KaijijiaoxueAdapter extends PagerAdapter {
        public List<View> mListViews;
        public Button mButton;
        public View v1, v2, v3;
        public KaijijiaoxueAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
            this.getViewClickListener(mListViews);
        }
        /**
         * Needs a list of at least three views; a shorter list throws IndexOutOfBoundsException
         * from the constructor.
         */
        public void getViewClickListener(List<View> mListViews) {
            v1 = mListViews.get(0);
            v2 = mListViews.get(1);
            v3 = mListViews.get(2);
        }
        @Override
        public void destroyItem(View container, int position, Object object){
            ((ViewPager) container).removeView(mListViews.get(position));// 删除页卡
        }
        @Override
        public int getCount() {
            return mListViews.size();// 返回页卡的数量
        }
        @Override
        public Object instantiateItem(View container, int position){
            ((ViewPager) container).addView(mListViews.get(position), 0);// 添加页卡
            return mListViews.get(position);
        }
        @Override
        public void finishUpdate(View container) {
        }
        @Override
        public boolean isViewFromObject(View view, Object object){
            return view == object;
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
        @Override
        public Parcelable saveState() {
            // Nothing is saved here, so restoreState has nothing to restore.
            return null;
        }
        @Override
        public void startUpdate(View container) {
        }
    }
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.imm_activity_splash);
    }
    @Override
    protected void processLogic() {
    }
    @Override
    protected void setListener() {
    }
    @Override
    public void onClick(View v) {
    }
    /**
     * Passes the application context, which outlives this splash screen after it finishes.
     */
    private void push() {
        PushUtils.init(getApplicationContext());
    }
    private class GetVersionTask extends AsyncTask<Integer, Integer,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
        @Override
        protected String doInBackground(Integer... params) {
            return null;
        }
    }
    /**
     * 获取当前应用版本号
     * */
    private String getViersion() {
        // 获取 PackageManager
        PackageManager manager = this.getPackageManager();
        // 通过 PackageManager 获取包数据
        PackageInfo info = null;
        // Returns the version code as text, so versionCode 7 gives "7". If the package lookup
        // fails, the imm_version_msg string is returned instead.
        String version = "";
        try {
            // 通过包名获取包数据，没有特殊需求可以用0代替此参数
            info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            version = getString(R.string.imm_version_msg);
            e.printStackTrace();
        }
        return version;
    }
    private int getAppVersion() {
        // 获取 PackageManager
        PackageManager manager = this.getPackageManager();
        // 通过 PackageManager 获取包数据
        PackageInfo info = null;
        // Stays 0 if the package lookup fails, so callers get 0 rather than an exception.
        int version = 0;
        try {
            // 通过包名获取包数据，没有特殊需求可以用0代替此参数
            info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    /**
     * 直接进入登录
     */
    private void loadMainActivity() {
        // Used only in the URL branch; the other branches start WhatActivity instead.
        Intent intent = new Intent(this, ActiveMeeting7Activity.class);
        String url = getIntent().getDataString();
        if (url != null) {
            // A URL whose query includes loaderManager=1 is routed to WhatActivity, and the URL
            // itself is not passed on.
            if (url.contains("loaderManager=1")) {
                Intent mIntent = new Intent(this, WhatActivity.class);
                overridePendingTransition(R.anim.imm_zoomin, R.anim.imm_zoomout);
                startActivity(mIntent);
            } else {
                intent.setData(Uri.parse(url));
                // The URL travels as the intent data. Request code 23 tags this launch, although
                // finish() follows immediately.
                this.startActivityForResult(intent, 23);
            }
            // Finishing takes the splash off the back stack, so pressing Back on the next screen
            // does not return here.
            finish();
        } else {
            Intent mIntent = new Intent(this, WhatActivity.class);
            overridePendingTransition(R.anim.imm_zoomin, R.anim.imm_zoomout);
            startActivity(mIntent);
            finish();
        }
    }
    private boolean isNeedUpdate(String localVersion) {
        // Both values start at 0, so any parse failure leaves the comparison false.
        int serverVersion = 0;
        int currentVersion = 0;
        try {
            updateInfo = UpdateUtil.getUpdateInfo(getString(R.string.imm_server_update));
            String serverText = updateInfo.getVersion().trim();
            try {
                // With server text "12" and local "11", 11 < 12 and an update is reported. If
                // either parse throws, serverVersion becomes 0 and currentVersion is 0 or
                // unparsed, so the result is false.
                serverVersion = Integer.parseInt(serverText);
                currentVersion = Integer.parseInt(localVersion);
            } catch (Exception e) {
                serverVersion = 0;
            }
            if (currentVersion < serverVersion) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            Toast.makeText(this, getString(R.string.imm_update_msg), 1);
        }
        return false;
    }
    /**
     * 设置升级 DailogShow
     */
    private void shwoUpdateDailog(final String versionText, final String localVersion) {
        // 直接进入登录
        loadMainActivity();
    }
    /**
     * 设置对话框的字体大小
     *
     * @param dialog
     *            对话框
     * @param size
     *            字体大小
     */
    private void setDialogFontSize(Dialog dialog, int size) {
        // Starting from the dialog's decor view reaches every text view in the whole window,
        // including the title and the buttons.
        View decorView = dialog.getWindow().getDecorView();
        setViewFontSize(decorView, size);
    }
    private void setViewFontSize(View view, int fontSize) {
        // Depth-first walk. Containers recurse into each child. Leaf TextViews, Buttons and
        // EditTexts included, get the size, which setTextSize reads as sp. Other views are left
        // unchanged.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                setViewFontSize(child, fontSize);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTextSize(fontSize);
        }
    }
    /** 下载文件 */
    private class DownLoadTaskApk implements Runnable {
        private String urlPath;
        private String file;
        public DownLoadTaskApk(String urlPath, String file) {
            this.urlPath = urlPath;
            this.file = file;
        }
        @Override
        public void run() { // 线程体
            // Runs on the thread that executes this Runnable. pd must already be assigned, because
            // it is passed to the download and dismissed on both success and failure.
            try {
                File apkFile = UpdateUtil.getDownFile(urlPath, file, pd);
                pd.dismiss();
                // On success the downloaded file goes straight to the package installer; on any
                // exception the user is sent to the normal next screen instead.
                install(apkFile);
            } catch (Exception e) {
                e.printStackTrace();
                pd.dismiss();
                // 下载失败进入主页面
                loadMainActivity();
            }
        }
    }
    // 安装应用
    private void install(File file) {
        Intent intent = new Intent();
        // ACTION_VIEW with the Android package MIME type asks the system installer to open the
        // file. The splash is finished before the installer is started.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        finish();
        startActivity(intent);
    }
    private boolean isUpdate() {
        int serverVersion = 0;
        try {
            // The test flag is used up here: it selects the test update address and is committed
            // back to false, so only this one check uses the test address.
            if (sp.getBoolean(UPDATE_TEST_TAG, false)) {
                updateInfo = UpdateUtil.getUpdateInfo(getString(R.string.imm_server_update_test));
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean(UPDATE_TEST_TAG, false);
                edit.commit();
            } else {
                updateInfo = UpdateUtil.getUpdateInfo(getString(R.string.imm_server_update));
            }
            String serverText = updateInfo.getVersion().trim();
            // Empty version text leaves serverVersion at 0, so no update is reported; a
            // non-numeric value throws and also gives false.
            if (serverText != null && !"".equals(serverText)) {
                serverVersion = Integer.parseInt(serverText);
            }
            // Server "15" with localVersion 14 returns true; equal versions return false.
            if (serverVersion > localVersion) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
