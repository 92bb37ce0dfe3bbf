/*
 * Second registration step: takes the code and number handed over by RegisterActivity, lets the
 * user enter the code and a password, and registers the account. A 60-second countdown locks the
 * resend button, and a resend fetches a new code that replaces the expected one. The entered code
 * is compared with the expected one on the device before the register request is sent. On success
 * the account details go into shared preferences and JoinRoomActivity opens. An SMS content
 * observer is registered in processLogic and removed, along with the timer, in onDestroy.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.weldetix.parser.RegisterParser;
import cn.com.weldetix.parser.StringParser;
import cn.com.weldetix.utils.SmsContent;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.RegisterVo;
import cn.com.weldetix.vo.StringVo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

public class RegisterVerifyActivity extends BaseActivity {

    private Context mContext;

    private SharedPreferences sp;

    private TitleBarView mTitleBarView;

    private EditText et_verifycode;

    private Button verify_get_next;

    private EditText et_loginpass;

    private Button reg_btn;

    /**
     * The code the entry must match: taken first from the intent, then replaced by each successful
     * resend.
     */
    private String verifycode;
    
    private String mphone;
    
    private SmsContent content;

    /**
     * The current countdown, kept so that a resend or onDestroy can cancel it.
     */
    private MyCount mc;

    /**
     * Goes back by starting RegisterActivity again and then finishing this screen; mContext is
     * read at click time, after loadViewLayout has set it.
     */
    private View.OnClickListener comeBackOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, RegisterActivity.class);
            startActivity(intent);
            RegisterVerifyActivity.this.finish();
        }
    };

    /**
     * Counts down on the resend button: each tick shows the whole seconds left, and onFinish
     * re-enables the button with the retry text.
     */
    class MyCount extends CountDownTimer{
        /***
         * 
         * @param millisInFuture
         *            剩余时间
         * @param countDownInterval
         *            间隔时间
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            verify_get_next.setText(R.string.get_verify_agin);

            verify_get_next.setEnabled(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 42,999 ms left shows as 42 followed by the
            // suffix string.
            verify_get_next.setText(millisUntilFinished / 1000
                    + getString(R.string.get_verify_after_puffix));
        }
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();

        if (btnId == R.id.verify_get_next) {
            // The button stays disabled for the whole countdown, so it cannot be pressed again
            // until onFinish.
            verify_get_next
                    .setText(R.string.get_verify_after_sixth);
            verify_get_next.setEnabled(false);
            // Cancelling the old timer first keeps two timers from writing to the same button.
            if (mc != null) {
                mc.cancel();
            }
            mc = new MyCount(60*1000, 1000);
            mc.start();
            getVerifycode();
            
        } else if (btnId == R.id.reg_btn) {
            String vc = et_verifycode.getText().toString().trim();
            String loginPass = et_loginpass.getText().toString().trim();
            // Checks run in order: empty code, empty password, then code mismatch; each failure
            // shows its toast and stops before any request.
            if (vc == null || "".equals(vc)) {
                CommonUtil.showToast(mContext,
                        getString(R.string.verify_code_isnull), Toast.LENGTH_LONG);
                return;
            }
            
            if (loginPass == null || "".equals(loginPass)) {
                CommonUtil.showToast(mContext,
                        getString(R.string.user_login_pass_isnull), Toast.LENGTH_LONG);
                return;
            }
            
            // vc is never null here, so a missing expected code simply makes equals return false
            // and is reported as a mismatch.
            if(!vc.equals(verifycode)){
                CommonUtil.showToast(mContext,
                        getString(R.string.verify_code_error), Toast.LENGTH_LONG);
                return;
            }
          
            sendRegToServer(mphone, loginPass);
            
        }
    }

    /**
     * 获取验证码
     * */
    private void getVerifycode(){
        Request request = new Request();
        request.context = this;
        request.requestUrl = R.string.api_method_verifycode_get;
        request.jsonParser =  new StringParser();
        TreeMap<String,String> data = new TreeMap<String, String>();
        // Uses the number from the intent, so each resend asks for a code for the same number.
        data.put("mphone", mphone);
        request.requestDataMap = data;
        this.getDataFromServer(request, new DataCallback<StringVo>() {
            
            @Override
            public void processData(StringVo codeData, boolean paramBoolean) {
                if (codeData != null) {
                    int status = codeData.status;
                    
                    String vc = codeData.returnInfo;
                    
                    // Only status 200 replaces the expected code; other statuses show a dialog and
                    // keep the old code, and a null response changes nothing.
                    if(status == 200){
                        
                        verifycode = vc;
                        
                    }else if(400 == status){
                        CommonUtil.showInfoDialog(mContext,
                                getString(R.string.user_is_reg));
                    }else{
                        CommonUtil.showInfoDialog(mContext,
                                getString(R.string.get_data_from_fail));
                    }
                    
                }
            }
        });
        
    }
    
    /*
     * 实现注册
     * */
    private void sendRegToServer(final String mphone, final String loginpass){
        Request request = new Request();
        request.context = this;
        request.requestUrl = R.string.api_method_user_register_rt;
        request.jsonParser =  new RegisterParser();
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("mphone", mphone);
        // Registration sends an empty email alongside the number and the password.
        String email = "";
        data.put("email", email);
        data.put("password", loginpass);
        request.requestDataMap = data;
        this.getDataFromServer(request, new DataCallback<RegisterVo>() {
            
            @Override
            public void processData(RegisterVo regData, boolean paramBoolean) {
                if (regData != null) {
                    int status = regData.status;
                    long userId = regData.userId;
                    if(200 == status){
                        // sp must already have been set by processLogic when this callback runs.
                        SharedPreferences.Editor editor = sp.edit();
                        // The cast keeps the low 32 bits of the long id, which matches the int
                        // that getInt("userId", 0) reads back in RoomInfoSettingActivity.
                        editor.putInt("userId",(int)userId);
                        
                        // The number doubles as login name, user name and nickname; commit writes
                        // the values synchronously before the next screen opens.
                        editor.putString("loginname", mphone);
                        editor.putString("username", mphone);
                        editor.putString("password", loginpass);
                        //保存账号信息
                        String nickName = mphone;
                        editor.putString("nickname",nickName);
                        editor.putString("email", "");
                        editor.putString("mphone", mphone);
                        editor.commit();
                        
                        Intent intent = new Intent(mContext,
                                JoinRoomActivity.class);
                        startActivity(intent);
                        RegisterVerifyActivity.this.finish();
                    }else{
                        CommonUtil.showInfoDialog(mContext,
                                getString(R.string.reg_faild));
                    }
                }
            }
        });
        
    }
    
    @Override
    protected void findViewById() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        verify_get_next = (Button)findViewById(R.id.verify_get_next);
        et_verifycode = (EditText)findViewById(R.id.verifycode);
        et_loginpass = (EditText)findViewById(R.id.loginpass);
        reg_btn = (Button)findViewById(R.id.reg_btn);
        initTitle();
    }

    private void initTitle() {
        mTitleBarView.setCommonTitle(View.VISIBLE);
        mTitleBarView.setTitleText(R.string.reg_verify_title);
        mTitleBarView.setCommonTitle(View.VISIBLE);
        mTitleBarView.setTitleComeBack(View.VISIBLE);
        mTitleBarView.setComeBackOnclickListener(comeBackOnclickListener);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_register_verify);
        mContext = this;
        
    }

    @Override
    protected void processLogic() {
        verifycode = getIntent().getStringExtra(RegisterActivity.verifycodeExtra);
        mphone = getIntent().getStringExtra(RegisterActivity.regMphoneExtra);
        // The first countdown starts at once, because RegisterActivity already requested a code
        // before opening this screen. The timer touches verify_get_next, so the views must be
        // bound first.
        mc = new MyCount(60*1000, 1000);
        mc.start();
        // Preferences are fetched here and used later by the register callback.
        sp = SpUtil.getSharePerference(mContext);
        /*   创建Content对象  */
        content = new SmsContent(this, new Handler(),et_verifycode) ;
        /*注册内容观察者*/
        this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, content);
        
    }

    @Override
    protected void setListener() {
        verify_get_next.setOnClickListener(this);
        reg_btn.setOnClickListener(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the observer and cancelling the timer keep both from outliving the screen.
        this.getContentResolver().unregisterContentObserver(content);
        if (mc != null) {
            mc.cancel();
        }
    }


}
