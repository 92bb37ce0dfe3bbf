/*
 * Runs the login screen for the meeting client and decides where credentials go before a meeting
 * starts. On resume it reads the stored MCU host and port from shared preferences and builds a
 * fresh HandlerStatus and UserLoginTool. If a saved session exists it jumps to the splash screen.
 * Otherwise it picks a meeting-manager server: fixed for the hosted and partner domains, or
 * fetched from the MCU by GetMeetManagerInfoTask. The login button sends credentials through
 * UserLoginTool when a manager server is known, or starts an MCU meeting directly; the tool
 * reports back as HandlerStatus messages.
 */
package com.jaldevel.android.ActiveMeeting7_cug;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.HttpUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.utils.UserLoginTool;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.utils.PushUtils;

import com.jaldevel.android.parser.MeetManagerParser;
import com.jaldevel.android.vo.MeetManagerVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类似登入,
 */
public class UserLoginActivity extends Activity {

    /**
     * Title bar whose menu button opens SetServerActivity so the user can set the MCU host and
     * port.
     */
    private TitleBarView mTitleBarView;
    private View mProgressView;
    private Context mContext;

    EditText editTextuser = null;
    EditText editTextpass = null;

    /**
     * Container shown and hidden together with the progress view by showProgress.
     */
    private LinearLayout m_progressLayout = null;

    /**
     * Recreated in every onResume with the current handler and detached in onPause, so login
     * callbacks only reach the screen while it is in the foreground.
     */
    UserLoginTool m_UserLoginTool = null;

    /**
     * MCU host and port loaded from the "mcu_ip" and "mcu_port" preferences in onResume; they also
     * form the URL that GetMeetManagerInfoTask queries.
     */
    private String mStrMcuIp = "";
    private String mStrMcuPort = "";

    /**
     * Meeting-manager host and port; a blank host makes userloginclick skip the login API and
     * enter the MCU directly. The port may stay blank, in which case only the host is sent.
     */
    private String meetManagerServerIp = "";
    private String meetManagerServerPort = "";
    /**
     * Push client id read in onResume for the hosted and partner branches and passed to UserLogin.
     */
    private String clientId = "";

    /**
     * Set when onPostExecute asks the MCU only for the update URL, so the what == 2 reply is
     * swallowed instead of opening the splash screen.
     */
    private boolean isGetUpdateUrl = false;
    /**
     * Set when the user actually submits credentials to the manager server; it lets the what == 2
     * reply proceed to the splash screen.
     */
    private boolean isUserLogin = false;
    private TextView mTvAppVersion;
    private ImageView mImgLoginHead;
    private int returnData;
    private SharedPreferences sp; // Preferences

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imm_activity_user_login);

        mContext = this;

        BaseApplication.getInstance().addActivity(this);
        sp = SpUtil.getSharePerference(this);

        mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
        mProgressView = (ProgressBar) findViewById(R.id.imm_login_progress);
        m_progressLayout = (LinearLayout) findViewById(R.id.imm_progresslinearlayout);

        editTextuser = (EditText) findViewById(R.id.imm_editTextuser);
        editTextpass = (EditText) findViewById(R.id.imm_editTextpass);
        mTvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        mImgLoginHead = (ImageView) findViewById(R.id.imm_login_head_img);

        String appVersionName = getAppVersionName().toString().trim();
        // Compares the current app name with the third-party build's name; on a match the version
        // label gets the app name prefix and a different header image.
        if (mContext.getString(R.string.imm_iactive_app_name).equals(mContext.getString(R.string.imm_iactive_third_cug_app_name))) {// third-party build
            mTvAppVersion.setText(mContext.getString(R.string.imm_iactive_app_name) + " " + mContext.getString(R.string.imm_app_version) + appVersionName);
            mImgLoginHead.setBackgroundResource(R.mipmap.imm_login_head_cug);
        } else {// official project
            mTvAppVersion.setText(mContext.getString(R.string.imm_app_version) + appVersionName);
        }

        mTitleBarView.setTitleText(R.string.imm_login);
        mTitleBarView.setTitleMemu(0);
        mTitleBarView.setTitleMemuImage(R.mipmap.imm_setting_icon);
        // The menu click only opens the server settings screen; values saved there are read on the
        // next onResume.
        mTitleBarView.setTitleMemuOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetServerBtnClick();
            }
        });
    }

    /**
     * Fills the login fields from the saved "loginname" and "password" preferences, leaving a
     * field untouched when its value is empty, then checks runtime permissions.
     */
    protected void initView() {
        String getName = sp.getString("loginname", "");
        String getPassword = sp.getString("password", "");
        if (getName != null && !getName.equals("")) {
            editTextuser.setText(getName);
        }

        if (getName != null && !getPassword.equals("")) {
            editTextpass.setText(getPassword);
        }
        checkAndRequestPermissions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (m_UserLoginTool != null)
            m_UserLoginTool.ClearOnCallBackListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler and tool are rebuilt on each resume because onPause clears the tool's
        // callback listener.
        m_handler = new HandlerStatus(this);
        m_UserLoginTool = new UserLoginTool(this, m_handler);
        // Missing keys fall back to a default host and port "80", and the values are written back
        // at once, so later reads and SetServerActivity see them.
        mStrMcuIp = sp.getString("mcu_ip", "master.vendor-one.example");
        mStrMcuPort = sp.getString("mcu_port", "80");
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("mcu_ip", mStrMcuIp);
        ed.putString("mcu_port", mStrMcuPort);
        ed.commit();

        String userName = sp.getString("username", "");
        int userId = sp.getInt("userId", 0);
        // A non-blank "username" and a positive "userId" count as a saved session; both branches
        // open the same splash activity and then finish this screen.
        if (!(CommonUtil.isBlank(userName) || userId <= 0)) {//close & reopen APP,in the home page
            if (mStrMcuIp.indexOf("partner-two.example") > 0) {//partner project
                Intent it = new Intent(UserLoginActivity.this, com.bravino.android.ActiveMeeting7.SplashActivity.class);
                startActivity(it);
            } else {//official projet
                Intent it = new Intent(UserLoginActivity.this, com.bravino.android.ActiveMeeting7.SplashActivity.class);
                startActivity(it);
            }
            finish();
        } else {//can't read local file(close APP, stay on the login interface)
            // Because missing keys already fall back to defaults, the settings screen opens here
            // only when both stored values are blank strings.
            if (CommonUtil.isBlank(mStrMcuIp) && CommonUtil.isBlank(mStrMcuPort)) {//first use APP
                onSetServerBtnClick();
            } else {//second use APP(close APP, stay on the login interface)
                if (mStrMcuIp.indexOf("service-three.example") > 0) {//hosted service project
                    initView();//权限
                    SharedPreferences.Editor spg = sp.edit();
                    clientId = PushUtils.getClientId(this);
                    // The "www" form of the hosted domain is rewritten to the master host and
                    // saved as the new MCU host; any other host under that domain is used as the
                    // manager server as is.
                    if (mStrMcuIp.equals("www.service-three.example")) {
                        meetManagerServerIp = "master.service-three.example";
                        spg.putString("mcu_ip", meetManagerServerIp);
                    } else {
                        meetManagerServerIp = mStrMcuIp;
                    }
                    spg.putString("join_et_server1", meetManagerServerIp);
                    // A blank manager port makes userloginclick send only the host name.
                    spg.putString("join_et_server1_port", "");//不用端口号, 只用域名
                    spg.commit();
                } else if (mStrMcuIp.indexOf("partner-two.example") > 0) {//partner project
                    initView();
                    SharedPreferences.Editor spg = sp.edit();
                    clientId = PushUtils.getClientId(this);
                    meetManagerServerIp = "master.service-three.example";
                    spg.putString("mcu_ip", meetManagerServerIp);
                    spg.putString("join_et_server1", meetManagerServerIp);
                    spg.putString("join_et_server1_port", "");
                    spg.commit();
                } else {//official project
                    // The task runs in the background and its result arrives later on the main
                    // thread, so initView fills the fields first and onPostExecute may overwrite
                    // or clear them afterwards.
                    new GetMeetManagerInfoTask().execute();
                    initView();
                }
            }
        }
    }

    public void onSetServerBtnClick() {
        Intent it = new Intent(UserLoginActivity.this, SetServerActivity.class);
        startActivity(it);
    }

    public void onJoinMeet(View v) {
        Intent it = new Intent(UserLoginActivity.this, MainActivity.class);
        startActivity(it);
    }

    /**
     * Validates trimmed input, then chooses between the manager login API and a direct MCU entry;
     * an empty name or password shows a toast and stops.
     */
    public void userloginclick(View v) {
        String strUserName = editTextuser.getText().toString().trim();
        String strUserPass = editTextpass.getText().toString().trim();

        if (strUserName.equals("")) {
            CommonUtil.showToast(this, R.string.imm_login_username, Toast.LENGTH_SHORT);
            return;
        }

        if (strUserPass.equals("")) {
            CommonUtil.showToast(this, R.string.imm_login_userpass, Toast.LENGTH_SHORT);
            return;
        }

        // Any non-blank manager host takes the login API path, the master host included; the
        // result comes back through HandlerStatus.
        if (meetManagerServerIp.equals("master.service-three.example") || !CommonUtil.isBlank(meetManagerServerIp)) {//有会议管理服务器, 走登入接口
            isUserLogin = true;
            if (CommonUtil.isBlank(meetManagerServerPort)) {//不用端口号, 只用域名
                m_UserLoginTool.UserLogin(meetManagerServerIp, strUserName, strUserPass, clientId);
            } else {
                m_UserLoginTool.UserLogin(meetManagerServerIp + ":" + meetManagerServerPort, strUserName, strUserPass, clientId);
            }
        } else {//没有会议管理服务器, 直接进入MCU
            SharedPreferences.Editor spg = sp.edit();

            // Saved under "uname" and "upass" so onPostExecute can refill the fields when no
            // manager server is found on a later resume.
            spg.putString("uname", strUserName);
            spg.putString("upass", strUserPass);
            spg.commit();

            goToMcuPlatform(strUserName, strUserPass);
        }
    }

    /**
     * 保存登入信息并直接进入MCU会议
     */
    private void goToMcuPlatform(String strUserName, String strUserPass) {
        // Writes the MCU host and the entered name and password under the keys the meeting screens
        // read as nickname and room password.
        SharedPreferences.Editor spg = sp.edit();
        spg.putString("mcu_ip", mStrMcuIp);
        spg.putString("join_et_nickname", strUserName);//用户输入的用户名
        spg.putString("join_et_roompass", strUserPass);//用户输入的密码
        spg.commit();

        StartMeeting start = new StartMeeting();
        MeetingInfo info = new MeetingInfo();

        // Only the exact master host gets the "liveuc" header with UTF-8 server flag 1; every
        // other host gets "activemeeting" with flag 0.
        if (mStrMcuIp.equals("master.service-three.example")) {
            info.head = "liveuc";
            info.serverUTF8 = 1;
        } else {
            info.head = "activemeeting";
            info.serverUTF8 = 0;
        }

        info.username = strUserName;
        info.userpass = strUserPass;
        info.nickname = strUserName;
        // Marks the join as non-anonymous, using the typed name both as account and display name.
        info.isAnonymous = 0;
        info.srvIP = mStrMcuIp;
        start.start(mContext, info);
    }

    /**
     * Shows or hides the progress layout; on API 13 and above the progress view also fades its
     * alpha over the system short animation time and sets its final visibility when the animation
     * ends.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            m_progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            m_progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to know the reply belongs to
     * checkAndRequestPermissions.
     */
    private static final int REQUEST_PERMISSION_CODE = 12345;
    private static final String[] REQUIRED_PERMISSION_LIST = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Permissions still not granted; filled by checkAndRequestPermissions and shrunk by
     * onRequestPermissionsResult.
     */
    private List<String> missingPermission = new ArrayList<>();
    boolean isEnoughPermissions = false;

    /**
     * Returns the app's target SDK from its package info, or 0 if the lookup fails, which sends
     * checkAndRequestPermissions down the PermissionChecker branch.
     */
    private static int getTargetSdkVersion(Context context) {
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    //check permissions
    private void checkAndRequestPermissions() {
        // Cleared first so repeated calls from initView do not pile up duplicates.
        missingPermission.clear();
        // Below API 23 nothing is checked, the list stays empty and the permissions count as
        // enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Apps targeting API 23 or above use the platform check; older targets use
            // PermissionChecker, which also reflects app-op denials.
            if (getTargetSdkVersion(this) >= Build.VERSION_CODES.M) {
                for (String eachPermission : REQUIRED_PERMISSION_LIST) {
                    if (checkSelfPermission(eachPermission) != PackageManager.PERMISSION_GRANTED) {
                        missingPermission.add(eachPermission);
                    }
                }
            } else {
                for (String eachPermission : REQUIRED_PERMISSION_LIST) {
                    if (PermissionChecker.checkSelfPermission(this, eachPermission)
                            != PackageManager.PERMISSION_GRANTED) {
                        missingPermission.add(eachPermission);
                    }
                }
            }
        }

        if (missingPermission.isEmpty()) {
            isEnoughPermissions = true;
        } else {
            isEnoughPermissions = false;
            // Asks only for the missing entries; the answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, missingPermission.toArray(new String[missingPermission.size()]), REQUEST_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Walks the results and removes each granted permission by name; for example, if
            // camera and audio were missing and only audio is granted, camera stays in the list
            // and the toast is shown.
            for (int i = grantResults.length - 1; i >= 0; i--) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    missingPermission.remove(permissions[i]);
                }
            }
        }

        if (missingPermission.isEmpty()) {
            isEnoughPermissions = true;
        } else {
            isEnoughPermissions = false;
            Toast.makeText(getApplicationContext(), "Missing permissions! Will not be able to attend the meeting",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives UserLoginTool results on the main thread; what == 1 carries a login failure code in
     * arg1 and what == 2 signals a finished MCU exchange.
     */
    public class HandlerStatus extends Handler {
        /**
         * Held weakly so a pending message does not keep a finished activity alive; handleMessage
         * returns early once it is collected.
         */
        WeakReference<Activity> mActivityReference;

        public HandlerStatus(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        public HandlerStatus(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                Activity activit = mActivityReference.get();
                if (activit == null)
                    return;

                super.handleMessage(msg);
                switch (msg.what) {
                    // Hides progress and maps arg1 to a toast: 0 is a failed request, 400 to 407
                    // and 500, 501, 505 each have their own message, and any other code gets the
                    // generic login-failed text.
                    case 1:// login state
                        showProgress(false);
                        int nResult = msg.arg1;
                        switch (nResult) {
                            case 0:
                                CommonUtil.showToast(UserLoginActivity.this, R.string.imm_request_meetapi_failed, Toast.LENGTH_SHORT);
                                break;
                            case 400:
                                CommonUtil.showToast(UserLoginActivity.this, R.string.imm_request_meetapi_notfind_user, Toast.LENGTH_SHORT);
                                break;
                            case 401:
                                CommonUtil.showToast(UserLoginActivity.this, R.string.imm_request_meetapi_timestamp_error, Toast.LENGTH_SHORT);
                                break;
                            case 402:
                                CommonUtil.showToast(UserLoginActivity.this, R.string.imm_request_meetapi_not_sign, Toast.LENGTH_SHORT);
                                break;
                            case 403:
                                CommonUtil.showToast(UserLoginActivity.this, R.string.imm_request_meetapi_auth_failed, Toast.LENGTH_SHORT);
                                break;
                            case 404:
                                CommonUtil.showToast(UserLoginActivity.this, R.string.imm_request_meetapi_params_error, Toast.LENGTH_SHORT);
                                break;
                            case 405:
                                CommonUtil.showToast(UserLoginActivity.this, R.string.imm_request_meetapi_userpass_error, Toast.LENGTH_SHORT);
                                break;
                            case 406:
                                CommonUtil.showToast(UserLoginActivity.this, R.string.imm_request_meetapi_user_overdue, Toast.LENGTH_SHORT);
                                break;
                            case 407:
                                CommonUtil.showToast(UserLoginActivity.this, R.string.imm_request_meetapi_user_invalid, Toast.LENGTH_SHORT);
                                break;
                            case 500:
                                CommonUtil.showToast(UserLoginActivity.this, R.string.imm_request_meetapi_server_exception, Toast.LENGTH_SHORT);
                                break;
                            case 501:
                                CommonUtil.showToast(UserLoginActivity.this, R.string.imm_request_meetapi_server_auth_exception, Toast.LENGTH_SHORT);
                                break;
                            case 505:
                                CommonUtil.showToast(UserLoginActivity.this, R.string.imm_request_meetapi_failed_505, Toast.LENGTH_SHORT);
                                break;
                            default:
                                CommonUtil.showToast(UserLoginActivity.this, R.string.imm_request_meetapi_login_failed, Toast.LENGTH_SHORT);
                                break;
                        }
                        break;
                    case 2:// update app url
                        // When the exchange only fetched the update URL and the user has not
                        // logged in, the flag is reset and the screen stays put.
                        if (isGetUpdateUrl && !isUserLogin) {//只是获取更新地址, 清除标记后不跳转
                            isGetUpdateUrl = false;
                            return;
                        }
                        //返回了登入结果
                        showProgress(false);
                        // Both branches open the same splash activity; finishing afterwards
                        // removes the login screen from the back stack.
                        if (mStrMcuIp.indexOf("partner-two.example") > 0) {//partner project
                            Intent it = new Intent(UserLoginActivity.this, com.bravino.android.ActiveMeeting7.SplashActivity.class);
                            startActivity(it);
                        } else {//official projet
                            Intent it = new Intent(UserLoginActivity.this, com.bravino.android.ActiveMeeting7.SplashActivity.class);
                            startActivity(it);
                        }
                        finish();
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    HandlerStatus m_handler = null;

    /**
     * Asks the MCU whether a meeting manager server is configured and records its address for
     * userloginclick.
     */
    class GetMeetManagerInfoTask extends AsyncTask<Void, Void, MeetManagerVo> {

        @Override
        protected MeetManagerVo doInBackground(Void... params) {
            Request request = new Request();
            request.context = mContext;
            request.mStrRequestUrl = "http://" + mStrMcuIp + ":" + mStrMcuPort + "/acenter/dbcall.action";
            request.jsonParser = new MeetManagerParser();
            JSONObject jsonRequest = new JSONObject();
            try {
                // The request body is a JSON object holding only the method code, sent as the
                // "data" form field; the reply is parsed by MeetManagerParser and must echo the
                // same code.
                jsonRequest.put("method", 14116);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
            requestDataMap.put("data", jsonRequest.toString());

            request.requestDataMap = requestDataMap;
            MeetManagerVo vo = (MeetManagerVo) HttpUtil.onGetData(request, "utf-8");
            return vo;
        }

        @Override
        protected void onPostExecute(MeetManagerVo vo) {
            super.onPostExecute(vo);
            try {
                // A null reply, a different method code or a blank address means no manager
                // server: the fields are refilled from "uname" and "upass", and the manager host
                // is cleared unless it is the hosted master, so login goes straight to the MCU.
                if (vo == null || (vo != null && (vo.method != 14116 || (vo.method == 14116 && CommonUtil.isBlank(vo.address))))) {
                    String getName = sp.getString("uname", "");
                    String getPassword = sp.getString("upass", "");
                    if (getName != null && !getName.equals("")) {
                        editTextuser.setText(getName);
                    }

                    if (getName != null && !getPassword.equals("")) {
                        editTextpass.setText(getPassword);
                    }

                    if (!meetManagerServerIp.equals("master.service-three.example")) {
                        meetManagerServerIp = "";
                        meetManagerServerPort = "";
                        SharedPreferences.Editor spg = sp.edit();
                        spg.putString("join_et_server1", meetManagerServerIp);
                        spg.putString("join_et_server1_port", meetManagerServerPort);
                        spg.commit();
                    }
                }
                // A usable address clears the input fields and splits the URL into host and
                // optional port.
                if (vo != null && vo.method == 14116 && !CommonUtil.isBlank(vo.address)) {
                    editTextuser.setText("");
                    editTextpass.setText("");
                    int ntPortIndex = vo.address.lastIndexOf(":");
                    int ntHeadIndex = vo.address.indexOf("http://");
                    int ntUrlLength = vo.address.length();
                    if (ntPortIndex > 7 && ntPortIndex < (ntUrlLength - 1)) {
                        meetManagerServerIp = vo.address.substring(ntHeadIndex + 7, ntPortIndex);
                        meetManagerServerPort = vo.address.substring((ntPortIndex + 1), ntUrlLength);
                    } else {
                        meetManagerServerIp = vo.address.substring(ntHeadIndex + 7, ntUrlLength);
                        meetManagerServerPort = "";
                    }

                    SharedPreferences.Editor spg = sp.edit();
                    spg.putString("join_et_server1", meetManagerServerIp);
                    spg.putString("join_et_server1_port", meetManagerServerPort);
                    spg.commit();

                    // If no update URL has been saved yet, asks the MCU for it through
                    // UserLoginTool and marks the request so its what == 2 reply does not leave
                    // this screen.
                    String strFileName = sp.getString("CNT_LiveUpdateUrl", "");
                    if (CommonUtil.isBlank(strFileName)) {//没有保存更新APP路径
                        isGetUpdateUrl = true;
                        m_UserLoginTool.Loginmcu(mStrMcuIp);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the installed version name, or an empty string if the package lookup fails.
     */
    private String getAppVersionName() {
        String appVersionName = "";
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }
}
