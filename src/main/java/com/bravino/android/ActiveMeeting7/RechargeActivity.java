/*
 * Recharges the current user's account with a card number and password. The BaseActivity hooks set
 * the layout, bind the views and title bar, register the click listener, and load the user id from
 * shared preferences. A click on the recharge button trims both fields, shows a hint toast for the
 * first empty one, and otherwise calls recharge. recharge posts userId, sid and pass to the
 * recharge API through getDataFromServer. The callback turns the returned status into a toast and
 * closes the screen on success.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.RechargeParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.RechargeVo;
import cn.com.lanrator.vo.Request;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

/**
 * 充值
 * @see 充值界面
 */
public class RechargeActivity extends BaseActivity{
	
	/**
	 * Read in processLogic only, to fetch "userId"; the default is 0.
	 */
	private SharedPreferences sp;
	
	/**上下文对象**/
    private Context mContext;  
    
    //充值卡
    private EditText recharge_sid;
    //充值密码
    private EditText recharge_pass;
    //充值按钮
    private Button recharge_btn;
    //当前用户
    private int userId;
    /**
     * sid and pass are captured in onClick just before recharge runs, and recharge reads them from
     * these fields.
     */
    private String sid;
    private String pass;
    
    private TitleBarView mTitleBarView;
	
	/**
	 * Only the recharge button is handled. The card number is checked before the password, so if
	 * both are empty only the card hint appears. Input of only spaces trims to "" and counts as
	 * empty.
	 */
	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		if (clickId == R.id.imm_recharge_btn) {
			sid = recharge_sid.getText().toString().trim();
			pass = recharge_pass.getText().toString().trim();
			if(sid != null && !"".equals(sid)){
				if(pass != null && !"".equals(pass)){
					recharge();
				}else{
                    CommonUtil.showToast(mContext, this.getString(R.string.imm_setting_recharge_pass_hint), Toast.LENGTH_LONG);
				}
			}else{
                CommonUtil.showToast(mContext, this.getString(R.string.imm_setting_recharge_sid_hint), Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * initTitle is called last because it needs mTitleBarView bound.
	 */
	@Override
	protected void findViewById() {
		recharge_sid = (EditText)findViewById(R.id.imm_recharge_sid);
		recharge_pass = (EditText)findViewById(R.id.imm_recharge_pass);
		recharge_btn = (Button)findViewById(R.id.imm_recharge_btn);
		mTitleBarView = (TitleBarView)findViewById(R.id.imm_title_bar);
		initTitle();
	}

	/**
	 * mContext is set here because the toasts and the request use it.
	 */
	@Override
	protected void loadViewLayout() {
		mContext = RechargeActivity.this;
		setContentView(R.layout.imm_activity_recharge);
	}
	
	@Override
	protected void setListener() {
		// The button's clicks go to this activity's onClick.
		recharge_btn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
	    // The user id comes from the shared preferences returned by SpUtil, with 0 when no
	    // "userId" is stored.
	    userId = sp.getInt("userId", 0);
	}
	
	/**
	 * Shows the common title and the left back control. A tap on back finishes the activity.
	 */
	private void initTitle(){
    	//设置标题
    	mTitleBarView.setCommonTitle(View.VISIBLE);
    	mTitleBarView.setTitleText(R.string.imm_setting_recharge_title);
    	//设置左侧按钮
    	mTitleBarView.setTitleComeBack(View.VISIBLE);
    	mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RechargeActivity.this.finish();
			}
		});
    }
	
	
	/**
	 * Builds a Request from a RechargeParser, a string-resource id for the API method and a
	 * TreeMap of parameters. The TreeMap keeps the keys sorted as pass, sid, userId. The user id
	 * is sent as its decimal string, for example 42 becomes "42".
	 */
	private void recharge(){
		Request request = new Request();
		request.jsonParser = new RechargeParser();
		TreeMap<String,String> dataMap = new TreeMap<String,String>();
		request.requestDataMap = dataMap;
		request.context = mContext;
		dataMap.put("userId", userId + "");
		dataMap.put("sid", sid);
		dataMap.put("pass", pass);
		request.requestUrl = R.string.imm_api_method_user_fee_recharge;
		// paramBoolean is not used; only the parsed RechargeVo decides the outcome.
		getDataFromServer(request, new DataCallback<RechargeVo>() {
			@Override
			public void processData(RechargeVo paramObject, boolean paramBoolean) {
				if(paramObject != null){
					int status = ((RechargeVo)paramObject).status;
					float balance = ((RechargeVo)paramObject).balance;
					// On status 200 the balance is appended to the success text with Java float
					// formatting, for example 12.5 becomes "…12.5". The activity then closes.
					if(200 == status){//充值成功
						String str = getString(R.string.imm_setting_recharge_ok)+balance;
						CommonUtil.showToast(mContext, str, Toast.LENGTH_LONG);
						RechargeActivity.this.finish();
					}else if(400 == status){//卡不存在
	                    CommonUtil.showToast(mContext, RechargeActivity.this.getString(R.string.imm_setting_recharge_noexist), Toast.LENGTH_LONG);
					}else if(405 == status){//卡不可用
	                    CommonUtil.showToast(mContext, RechargeActivity.this.getString(R.string.imm_setting_recharge_novalid), Toast.LENGTH_LONG);
					}else if(406 == status){//卡已过期
	                    CommonUtil.showToast(mContext, RechargeActivity.this.getString(R.string.imm_setting_recharge_passd), Toast.LENGTH_LONG);
					}else if(407 == status){//卡密码错误
	                    CommonUtil.showToast(mContext, RechargeActivity.this.getString(R.string.imm_setting_recharge_passerror), Toast.LENGTH_LONG);
					}else{//充值失败
	                    CommonUtil.showToast(mContext, RechargeActivity.this.getString(R.string.imm_setting_recharge_fail), Toast.LENGTH_LONG);
					}
				}else{
                    // A null result, when the request or parsing yields no object, shows the same
                    // generic failure as an unknown status.
                    CommonUtil.showToast(mContext, RechargeActivity.this.getString(R.string.imm_setting_recharge_fail), Toast.LENGTH_LONG);
				}
			}
		});
	}
	
}
