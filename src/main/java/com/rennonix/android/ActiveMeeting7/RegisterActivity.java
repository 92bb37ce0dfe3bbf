/*
 * First registration step: takes a mobile number, asks the server for a verification code and, on
 * success, opens RegisterVerifyActivity with the returned code and the number. processLogic
 * prefills the number when CommonUtil.getPhoneNumber returns one. The next button leads to
 * onClick, which validates the number before any request goes out. The title bar back button and
 * the hardware back key both finish the activity.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.vo.Request;
import cn.com.weldetix.parser.StringParser;
import cn.com.weldetix.view.TextURLView;
import cn.com.weldetix.view.TitleBarViewWhite;
import cn.com.weldetix.vo.StringVo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

public class RegisterActivity extends BaseActivity {

    private Context mContext;
    
    private TextURLView mTextViewURL;
    
    private EditText et_phoneNumber;
    
    private Button next;
    
    private TitleBarViewWhite mTitleBarView;
    
    /**
     * Set only when the next button is clicked, and read again by the server callback when it
     * builds the extras.
     */
    private String phoneNumber;
    
    /**
     * Extra keys that RegisterVerifyActivity reads for the number and the code.
     */
    public static final String regMphoneExtra="imm.user.reg.mphone";
    public static final String verifycodeExtra="imm.user.verifycode";
    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        if(btnId == R.id.btn_next){
            phoneNumber = et_phoneNumber.getText().toString().trim();
            // An empty number shows a toast, and a non-empty one that fails
            // CommonUtil.isValidMobiNumber shows a dialog instead. Only a number that passes both
            // checks triggers the request.
            if (phoneNumber == null || phoneNumber.equals("")) {
                CommonUtil.showToast(mContext,
                        getString(R.string.login_username_hint),
                        Toast.LENGTH_SHORT);
            } else if (!CommonUtil.isValidMobiNumber(phoneNumber)) {
                CommonUtil.showInfoDialog(mContext,
                        getString(R.string.phoneNumber_is_notValid));
            } else {
                getVerifycode();
            }
        }
    }
    
    /*
     * 获取验证码
     * */
    private void getVerifycode(){
        Request request = new Request();
        request.context = this;
        request.requestUrl = R.string.api_method_verifycode_get;
        request.jsonParser =  new StringParser();
        // The only parameter is the trimmed number under "mphone".
        TreeMap<String,String> data = new TreeMap<String, String>();
        data.put("mphone", phoneNumber);
        request.requestDataMap = data;
        this.getDataFromServer(request, new DataCallback<StringVo>() {
            
            @Override
            public void processData(StringVo codeData, boolean paramBoolean) {
                // A null result shows nothing, so the user stays on this screen without a message.
                if (codeData != null) {
                    int status = codeData.status;
                    
                    String verifycode = codeData.returnInfo;
                    
                    
                    // Status 200 passes returnInfo on as the code, 400 is shown as the number
                    // already being registered, and any other status shows a generic failure
                    // dialog.
                    if(status == 200){
                    	Intent intent = new Intent(mContext,RegisterVerifyActivity.class);
                    	intent.putExtra(verifycodeExtra, verifycode);
                        // Reads the phoneNumber field as it stands when the response arrives,
                        // since the anonymous callback accesses the outer field at run time.
                        intent.putExtra(regMphoneExtra, phoneNumber);
                        startActivity(intent);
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

    @Override
    protected void findViewById() {
        mTitleBarView = (TitleBarViewWhite) findViewById(R.id.title_bar);
        mTextViewURL = (TextURLView) findViewById(R.id.tv_url);
        next = (Button) findViewById(R.id.btn_next);
        et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
        initTitle();
        initTvUrl();
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_register);
        mContext = this;
        // Fullscreen and keep-screen-on are both set on the window while the layout is loaded.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void processLogic() {
        
        // This local shadows the field, so prefilling changes only the text box; the field is set
        // from the box on the next click.
        String phoneNumber = CommonUtil.getPhoneNumber(mContext);
        if(phoneNumber != null){
            et_phoneNumber.setText(phoneNumber);
        }
        
    }

    @Override
    protected void setListener() {
        mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
            public void onClick(View v) {
                comeback();
            }
        });
        next.setOnClickListener(this);
    }
    private void initTitle(){
        mTitleBarView.setCommonTitle(View.VISIBLE);
        mTitleBarView.setTitleText(R.string.reg_title) ;
        mTitleBarView.setTitleComeBack(View.VISIBLE);
    }
    
    private void initTvUrl(){
        mTextViewURL.setText(R.string.tv_xieyi_url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled here; repeats from a held key, and every other
        // key, go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            comeback();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void comeback() {
        RegisterActivity.this.finish();
    }
    
}
