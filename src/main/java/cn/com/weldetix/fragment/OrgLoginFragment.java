/*
 * Logs a user in through an organisation name, user name and password, then routes to a screen
 * chosen by Type. onCreateView binds the views, loads shared preferences and wires the listeners.
 * A login click validates the fields, joins the organisation and user names as "firm|user" and
 * starts LoginTask. LoginTask shows a progress dialog, sends the request off the UI thread, then
 * either stores the returned user record in shared preferences and replaces the content frame, or
 * shows a toast for the result code. The title bar swaps between this fragment and the personal
 * LoginFragment, carrying Type across.
 */
package cn.com.weldetix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.weldetix.parser.LoginParser;
import cn.com.weldetix.utils.PushUtils;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.utils.StringUtils;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.LoginInfo;

import com.rennonix.android.ActiveMeeting7.R;

import java.util.TreeMap;

public class OrgLoginFragment extends Fragment {

    private EditText et_firm_username;
    private EditText et_firm_password;
    private EditText et_firm_name;
    private TextView tv_login_version;
    private Button firmLogin;
    private String firmName;
    /**
     * After a login click, username holds the joined "firm|user" string that is sent to the
     * server, while username_orguser keeps the plain user name used when saving preferences.
     */
    private String username;
    private String username_orguser;
    private String password;
    private SharedPreferences sp;
    private TitleBarView mTitleBarView;
    private ProgressDialog progressDialog;
    private String loginname = "";
    private Context firmContext;
    private View firmBaseView;
    private String clientId;
    /**
     * Picks the screen shown after a successful login; it defaults to 0 and is handed on when the
     * title bar switches login tabs.
     */
    private int Type = 0;

    /**
     * Stays null unless the host activity implements the interface, so every use checks for null
     * first.
     */
    private IRoomFragmentListener mIRoomFragmentListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // The order matters: processLogic writes to tv_login_version and setListener uses
        // firmLogin, so both need findViewById to have run.
        this.firmContext = getActivity();
        firmBaseView = inflater.inflate(R.layout.activity_org_login, null);
        findViewById();
        processLogic();
        setListener();
        return firmBaseView;
    }

    private void findViewById() {
        firmLogin = (Button) firmBaseView.findViewById(R.id.firm_login);
        et_firm_name = (EditText) firmBaseView.findViewById(R.id.firmName);
        et_firm_username = (EditText) firmBaseView.findViewById(R.id.firmUsername);
        et_firm_password = (EditText) firmBaseView.findViewById(R.id.firmPassword);
        mTitleBarView = (TitleBarView) firmBaseView.findViewById(R.id.title_bar);
        tv_login_version = (TextView) firmBaseView.findViewById(R.id.tv_login_version);
        initTitle();
    }

    private void processLogic() {
        // sp must be set here, because the login click and LoginTask both call sp.edit().
        sp = SpUtil.getSharePerference(firmContext);
        loginname = sp.getString("loginname", "");

        // Shows the setting_version string followed directly by the app's version name.
        tv_login_version.setText(firmContext.getString(R.string.setting_version) + CommonUtil.getAppVersionName(firmContext));
    }

    private void initTitle() {
        mTitleBarView.setVisibility(View.VISIBLE);
        mTitleBarView.setCenterBtn(View.VISIBLE);
        mTitleBarView.setTitleComeBack(View.VISIBLE);
        mTitleBarView.setComeBackOnclickListener(comeBackClickListener);
        mTitleBarView.setCenterLeftBtnText(R.string.setting_login_person);
        mTitleBarView.setCenterRightBtnText(R.string.setting_login_firm);
        mTitleBarView.setCenterLeftBtnOnclickListener(leftBtnOnClickListener);
        mTitleBarView.setCenterRightBtnOnclickListener(rightBtnOncClickListener);
        // Index 1 marks the organisation tab as selected, matching the index set by
        // rightBtnOncClickListener.
        mTitleBarView.setCenterBtnSelected(1);
    }

    /**
     * Switches to the personal login screen and passes the current Type along, so the post-login
     * destination is kept.
     */
    private View.OnClickListener leftBtnOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mTitleBarView.setCenterBtnSelected(0);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            LoginFragment loginFragment = new LoginFragment();
            loginFragment.setType(Type);
            transaction.replace(R.id.fl_content, loginFragment, "LoginFragment");
            transaction.commit();
        }
    };
    /**
     * Replaces this screen with a fresh instance of itself, which clears any typed fields but
     * keeps Type.
     */
    private View.OnClickListener rightBtnOncClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mTitleBarView.setCenterBtnSelected(1);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            OrgLoginFragment firmFragment = new OrgLoginFragment();
            firmFragment.setType(Type);
            transaction.replace(R.id.fl_content, firmFragment, "FirmLoginFragment");
            transaction.commit();
        }
    };

    /**
     * Goes back to the joined-room list and asks the host to select bar button 0.
     */
    private View.OnClickListener comeBackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            JoinRoomListFragment mJoinRoomListFragment = new JoinRoomListFragment();
            transaction.replace(R.id.fl_content, mJoinRoomListFragment, "JoinRoomListFragment");
            transaction.commit();
            if (mIRoomFragmentListener != null) {
                mIRoomFragmentListener.setBarButtonView(0);
            }
        }
    };

    private void setListener() {
        firmLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are trimmed and then checked in order: organisation, user name, password.
                // The first empty one shows its toast and stops the login.
                firmName = et_firm_name.getText().toString().trim();
                username = et_firm_username.getText().toString().trim();
                password = et_firm_password.getText().toString().trim();
                if (StringUtils.isBlank(firmName)) {
                    CommonUtil.showToast(firmContext, getString(R.string.login_firm_name_isnull), Toast.LENGTH_LONG);
                    return;
                }
                if (username == null || "".equals(username)) {
                    CommonUtil.showToast(firmContext, getString(R.string.login_firm_username_hint), Toast.LENGTH_LONG);
                    return;
                }
                if (password == null || "".equals(password)) {
                    CommonUtil.showToast(firmContext, getString(R.string.login_pass_isnull), Toast.LENGTH_LONG);
                    return;
                }

                SharedPreferences.Editor editor = sp.edit();
                try {
                    // For example, organisation "acme" and user "bob" give username "acme|bob" and
                    // username_orguser "bob", and store "acme" as enterprisename.
                    String firrmName = firmName;
                    String firm_orguser = username;
                    if (firrmName != null && !"".equals(firrmName)) {
                        username_orguser = username;
                        username = firrmName + "|" + firm_orguser;
                        editor.putString("enterprisename", firrmName);
                    } else {
                        editor.putString("enterprisename", "");
                    }
                } catch (Exception e) {
                    editor.putString("enterprisename", "");
                }
                // commit writes synchronously, so enterprisename is saved before the login task
                // starts.
                editor.commit();

                hiddenInputMode();
                new LoginTask().execute(1);
            }
        });
    }

    private void showProgressDialog() {
        // Any existing dialog is dismissed and nulled first, so a new dialog is built on each call
        // and only one is ever showing.
        closeProgressDialog();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(firmContext, R.style.dialog_light);
        }
        progressDialog.setMessage(getString(R.string.LoginLoadContent));
        progressDialog.show();
    }

    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fills the caller's Response from the service callback. The caller reads response.result as
     * soon as this method returns, so the result only counts if the callback has already run by
     * then.
     */
    private void LoginFromServer(String username, String password, Response response) {
        final Response response1 = response;
        Request request = new Request();
        request.context = firmContext;

        // A TreeMap keeps the parameters sorted by key: clientId, password, username.
        TreeMap<String, String> parameters = new TreeMap<String, String>();
        parameters.put("username", username);
        parameters.put("password", password);
        parameters.put("clientId", clientId);

        request.requestDataMap = parameters;
        request.jsonParser = new LoginParser();
        request.requestUrl = R.string.api_method_login;
        new SOAServiceUtils().getDataFromServer(request, new SOAServiceUtils.DataCallback<LoginInfo>() {
            @Override
            public void processData(LoginInfo t, int requestCode, String errorMsg) {
                response1.info = errorMsg;
                response1.status = requestCode;
                response1.result = t;
            }
        });
    }

    /**
     * doInBackground does the network call off the UI thread. onPreExecute and onPostExecute run
     * on the UI thread and handle the dialog and the result.
     */
    private class LoginTask extends AsyncTask<Integer, Integer, Integer> {
        LoginInfo loginInfo = null;

        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            String userName2 = username;
            // clientId has to be assigned before LoginFromServer runs, because that method copies
            // it into the request parameters.
            clientId = PushUtils.getClientId(firmContext);
            LoginFromServer(userName2, password, response);
            // This is null if the callback has not filled the response; onPostExecute then treats
            // the attempt as failed.
            loginInfo = (LoginInfo) response.result;
            return 1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(Integer result) {
            closeProgressDialog();
            // If loginInfo is null, requestCode stays 0 and falls through to the generic failure
            // toast.
            int requestCode = 0;
            if (loginInfo != null) {
                requestCode = loginInfo.requestCode;
            }
            if (requestCode == 200) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("userId", loginInfo.userId);
                // userType is always written as 1 on this screen.
                editor.putInt("userType", 1);
                // For "acme|bob", the server's loginname goes to orgloginname, and "bob" is saved
                // as both loginname and username.
                if (username_orguser != null && !"".equals(username_orguser)) {
                    editor.putString("orgloginname", loginInfo.loginname);
                    editor.putString("loginname", username_orguser);
                    editor.putString("username", username_orguser);
                } else {
                    editor.putString("loginname", loginInfo.loginname);
                    editor.putString("username", loginInfo.username);
                }
                editor.putString("password", loginInfo.password);
                editor.putString("nickname", loginInfo.nickname);
                editor.putString("email", loginInfo.mailaddr);
                editor.putString("mphone", loginInfo.mphone);
                editor.commit();

                // The fragment may be detached by the time the task finishes. In that case no
                // navigation happens, but the preferences are still saved and the host is still
                // notified.
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    // Type 1 opens CreateOrgRoomListFragment and 2 opens OrgContactFatherFragment.
                    // Type 3 opens the joined-room list and resets the bar button to 0. Any other
                    // value opens the joined-room list.
                    switch (Type) {
                        default:
                            JoinRoomListFragment joinRoomFragment = new JoinRoomListFragment();
                            ft.replace(R.id.fl_content, joinRoomFragment, "JoinRoomListFragmentFromLogin");
                            break;
                        case 1:
                            CreateOrgRoomListFragment roomListFragment = new CreateOrgRoomListFragment();
                            ft.replace(R.id.fl_content, roomListFragment, "CreateOrgRoomListFragment");
                            break;
                        case 2:
                            OrgContactFatherFragment orgContactFragment = new OrgContactFatherFragment();
                            ft.replace(R.id.fl_content, orgContactFragment, "OrgContactFatherFragment");
                            break;
                        case 3:
                            JoinRoomListFragment joinRoomFragment2 = new JoinRoomListFragment();
                            ft.replace(R.id.fl_content, joinRoomFragment2, "JoinRoomListFragmentFromLogin");
                            if (mIRoomFragmentListener != null) {
                                mIRoomFragmentListener.setBarButtonView(0);
                            }
                            break;
                    }
                    // This commit is allowed to lose state because the task can finish after the
                    // activity has saved its state, when a plain commit would throw.
                    ft.commitAllowingStateLoss();
                }
                if (mIRoomFragmentListener != null) {
                    mIRoomFragmentListener.setRpLoginOrSetting(1);
                }
            } else if (requestCode == 405) {
                CommonUtil.showToast(firmContext, firmContext.getString(R.string.login_password_error), Toast.LENGTH_LONG);
            } else if (requestCode == 400) {
                CommonUtil.showToast(firmContext, firmContext.getString(R.string.login_org_user_notexist), Toast.LENGTH_LONG);
            } else if (requestCode == 406 || requestCode == 407) {
                CommonUtil.showToast(firmContext, firmContext.getString(R.string.login_user_isnotvalid), Toast.LENGTH_LONG);
            } else
                CommonUtil.showToast(firmContext, firmContext.getString(R.string.get_data_from_fail), Toast.LENGTH_LONG);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here stops it from outliving the fragment when the task is still
        // running at teardown.
        closeProgressDialog();
    }

    /**
     * Type is read when a title button is clicked and when the login finishes, so it must be set
     * before either happens.
     */
    public void setType(int type) {
        this.Type = type;
    }

    /**
     * 隐藏键盘
     */
    private void hiddenInputMode() {
        // The keyboard is hidden using the window token of this fragment's root view.
        InputMethodManager m = (InputMethodManager) firmContext.getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(firmBaseView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement IRoomFragmentListener, the ClassCastException is
            // swallowed and the listener stays null.
            mIRoomFragmentListener = (IRoomFragmentListener) activity;
        } catch (Exception e) {
            //do nothing
        }
    }
}
