/*
 * Profile edit screen. processLogic reads the stored login data from SharedPreferences, hides the
 * organisation rows and asks the server for the user's record. The reply fills the nickname,
 * email, password and balance fields and is written back to preferences. The values shown become a
 * baseline held in user_pass, user_email and user_nickname. Pressing the edit button makes onClick
 * validate the trimmed inputs and skip the request when nothing differs from the baseline;
 * otherwise saveUserInfo posts the new values, and a 200 result updates preferences and the
 * baseline together. findViewById needs the layout set, and processLogic needs the views bound.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.UserSet_GetParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StringUtils;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.UserSetData;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TreeMap;

public class UserInfoSettingActivity extends BaseActivity {

    private TitleBarView mTitleBarView;
    private EditText user_info_pass, user_info_nickname;
    private EditText user_info_email;
    private Button edit_userinfo_btn;
    private Context mContext;
    /**
     * Baseline that isEquals compares the form against to decide whether an edit needs saving. It
     * starts empty and is refreshed by processLogic, by its server callback and by each successful
     * save.
     */
    private String user_pass = "", user_email = "", user_nickname = "";
    private TextView user_info_username;
    private SharedPreferences sp;
    private String username;
    /**
     * Read from preferences; userId 0 and userType -1 are the defaults when nothing is stored.
     */
    private int userId, userType;
    private LinearLayout tab_user_info_banlance;
    private TextView user_info_banlance;
    private View user_info_line;
    private LinearLayout user_info_setting_userinfo_orgname_layout;
    private LinearLayout user_info_setting_userinfo_orgnumber_layout;
    private TextView user_info_setting_userinfo_orgnumber, user_info_orgname;
    private View user_info_setting_userinfo_orgnumber_view, user_info_setting_userinfo_orgname_view;
    private String enterprisename;

    @Override
    public void onClick(View v) {
        // 点击View事件时采用Id判断
        switch (v.getId()) {
        // The password is required first. The nickname must then be non-empty and free of the
        // characters StringUtils.isSpecialChar rejects. The email is sent without any check.
        case R.id.imm_edit_userinfo_btn:
            String pass = user_info_pass.getText().toString().trim();
            String email = user_info_email.getText().toString().trim();
            String nickname = user_info_nickname.getText().toString().trim();
            if (pass != null && !"".equals(pass)) {
                if (nickname == null || "".equals(nickname)) {
                    CommonUtil.showToast(mContext, R.string.imm_setting_userinfo_nickname_isnull, Toast.LENGTH_LONG);
                    return;
                }
                if (StringUtils.isSpecialChar(nickname)) {
                    CommonUtil.showToast(mContext, R.string.imm_setting_userinfo_nickname_not_specialcharl, Toast.LENGTH_LONG);
                    return;
                }

                if (isEquals(pass, nickname, email)) {
                    // 未修改
                    return;
                }
                saveUserInfo(pass, nickname, email);
            } else {
                CommonUtil.showToast(mContext, R.string.imm_setting_userinfo_pass_isnull, Toast.LENGTH_LONG);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void findViewById() {
        mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
        user_info_username = (TextView) findViewById(R.id.imm_user_info_username);
        user_info_banlance = (TextView) findViewById(R.id.imm_user_info_banlance);
        user_info_nickname = (EditText) findViewById(R.id.imm_user_info_nickname);
        user_info_pass = (EditText) findViewById(R.id.imm_user_info_pass);
        user_info_email = (EditText) findViewById(R.id.imm_user_info_email);
        edit_userinfo_btn = (Button) findViewById(R.id.imm_edit_userinfo_btn);
        tab_user_info_banlance = (LinearLayout) findViewById(R.id.imm_tab_user_info_banlance);
        user_info_line = (View) findViewById(R.id.imm_user_info_line);
        user_info_orgname = (TextView) findViewById(R.id.imm_user_info_orgname);
        // 团体号，单位名
        user_info_setting_userinfo_orgnumber = (TextView) findViewById(R.id.imm_user_info_setting_userinfo_orgnumber);
        user_info_setting_userinfo_orgnumber_view = findViewById(R.id.imm_user_info_setting_userinfo_orgnumber_view);
        user_info_setting_userinfo_orgnumber_layout = (LinearLayout) findViewById(R.id.imm_user_info_setting_userinfo_orgnumber_layout);
        user_info_setting_userinfo_orgname_layout = (LinearLayout) findViewById(R.id.imm_user_info_setting_userinfo_orgname_layout);
        user_info_setting_userinfo_orgname_view = findViewById(R.id.imm_user_info_setting_userinfo_orgname_view);
        // initTitle uses mTitleBarView, so it must run after that lookup.
        initTitle();
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.imm_activity_edit_user_info);
        // mContext is assigned together with the layout; processLogic and onClick use it for
        // preferences and toasts.
        mContext = this;
    }

    @Override
    protected void processLogic() {
        sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);
        username = sp.getString("loginname", "");
        userType = sp.getInt("userType", -1);
        user_pass = sp.getString("password", "");
        enterprisename = sp.getString("enterprisename", "");
        // Type 1 also hides the balance tab and its divider. The organisation number and name rows
        // are hidden for every user type.
        if (userType == 1) {
            tab_user_info_banlance.setVisibility(View.GONE);
            user_info_line.setVisibility(View.GONE);
            // 团体号，机构编号，单位名
            user_info_setting_userinfo_orgnumber_layout.setVisibility(View.GONE);
            user_info_setting_userinfo_orgname_layout.setVisibility(View.GONE);
            user_info_setting_userinfo_orgnumber_view.setVisibility(View.GONE);
            user_info_setting_userinfo_orgname_view.setVisibility(View.GONE);
        } else {
            // 隐藏团体编号，机构编号
            user_info_setting_userinfo_orgnumber_layout.setVisibility(View.GONE);
            user_info_setting_userinfo_orgname_layout.setVisibility(View.GONE);
            user_info_setting_userinfo_orgnumber_view.setVisibility(View.GONE);
            user_info_setting_userinfo_orgname_view.setVisibility(View.GONE);
        }
        user_info_orgname.setText(enterprisename);

        // 拉取数据信息
        Request request = new Request();
        request.jsonParser = new UserSet_GetParser();
        request.requestDataMap = new TreeMap<String, String>();
        request.context = context;
        request.requestDataMap.put("userId", userId + "");
        request.requestUrl = R.string.imm_api_method_user_get;
        closeProgressDialog();
        getDataFromServer(request, new DataCallback<UserSetData>() {
            @Override
            public void processData(UserSetData paramObject, boolean paramBoolean) {
                // A null result or any other code leaves the fields and preferences unchanged.
                if ((paramObject != null) && (paramObject.code == 200)) {
                    user_nickname = paramObject.nickname;
                    // The password shown is the one stored in preferences, not a value from the
                    // server record.
                    user_pass = sp.getString("password", "");
                    user_info_nickname.setText(user_nickname);
                    // A null email keeps whatever user_email already holds.
                    if (paramObject.email != null) {
                        user_email = paramObject.email;
                    }
                    user_info_email.setText(user_email);

                    user_info_pass.setText(user_pass);
                    user_info_banlance.setText("" + paramObject.balance);

                    // The stored login name takes precedence; the server's username is shown only
                    // when none is saved.
                    if (username != null && !username.equals("")) {
                        user_info_username.setText(username);
                    } else {
                        user_info_username.setText(paramObject.username);
                    }
                    // Writing the fetched values back makes preferences match the baseline the
                    // form now shows.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("email", user_email);
                    editor.putString("password", user_pass);
                    editor.putString("nickname", user_nickname);
                    editor.commit();
                }
            }
        });
        // Takes the field contents right after the request is issued as the edit baseline. When
        // the callback delivers data, it overwrites this baseline with the server values.
        user_pass = user_info_pass.getText().toString().trim();
        user_email = user_info_email.getText().toString().trim();
        user_nickname = user_info_nickname.getText().toString().trim();
    }

    @Override
    protected void setListener() {
        edit_userinfo_btn.setOnClickListener(this);
    }

    /**
     * 是否更改了数据
     *
     * @param pass
     * @param info
     * @param email
     * @return 相同 true, false 不同
     */
    private boolean isEquals(String pass, String info, String email) {
        // All three must match for true; a change in any one of them means the form has edits.
        if (pass.equals(user_pass) && email.equals(user_email) && info.equals(user_nickname)) {
            return true;
        }
        return false;
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        mTitleBarView.setCommonTitle(View.VISIBLE);
        mTitleBarView.setTitleText(R.string.imm_setting_userinfo_title);
        mTitleBarView.setTitleComeBack(View.VISIBLE);
        // The title bar's back control just finishes the activity, dropping any unsaved edits.
        mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 保存用户信息
     *
     * @param pass
     * @param info
     * @param email
     */
    private void saveUserInfo(final String pass, final String info, final String email) {
        try {
            // 上传服务器
            Request request = new Request();
            request.jsonParser = new IntegerParser();
            // TreeMap keeps the parameters sorted by key: email, nickname, password, userId.
            request.requestDataMap = new TreeMap<String, String>();
            request.context = context;
            request.requestUrl = R.string.imm_api_method_user_edit;
            request.requestDataMap.put("userId", userId + "");
            // Only the nickname is URL-encoded as UTF-8, so "Tom Lee" becomes "Tom+Lee"; the email
            // and password are sent as typed.
            request.requestDataMap.put("nickname", URLEncoder.encode(info, "utf-8"));
            request.requestDataMap.put("email", email);
            request.requestDataMap.put("password", pass);

            getDataFromServer(request, new DataCallback<Integer>() {
                @Override
                public void processData(Integer result, boolean paramBoolean) {
                    // The null check guards the unboxing; only a 200 result commits the new
                    // values.
                    if (result != null && 200 == result) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("email", email);
                        editor.putString("password", pass);
                        editor.putString("nickname", info);
                        editor.commit();
                        // Updating the baseline makes a second click with the same input do
                        // nothing.
                        user_pass = pass;
                        user_nickname = info;
                        user_email = email;
                        CommonUtil.showToast(mContext, R.string.imm_setting_ok, Toast.LENGTH_LONG);
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
        }
    }

}
