/*
 * Shows, in a right-hand side panel, the organisation contacts already picked for the current
 * meeting room, and sends them an invitation. processLogic reads the picked contacts from the
 * launching intent into checkRecordsMap, which the list adapter is given. If none were passed, it
 * reopens OrgContactMeetingActivity with the empty map and closes. The invite button runs
 * InventUserAsyncTask, whose background step builds the request through sentInventUserFromServer
 * and getOrgContactUserId. Its result shows a dialog on the main meeting activity, and then this
 * panel closes.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.lanrator.adapter.CreateOrgUserListAdapter;
import cn.com.lanrator.fragment.AsyncTaskBase;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.vo.OrgContact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 企业通讯录已选用户信息页面
 */
public class InventOrgMeetingUserActivity extends BaseActivity {
	private SharedPreferences sp;
	
	 /**已选联系人的适配器*/
	CreateOrgUserListAdapter adapter;
	/**已选联系人信息ListView*/
	ListView constact_list;
	/**创建多方会议*/
	private Button org_invite_more,org_invite_sent;
	
	/**进水球*/
	private LoadingView mLoadingView;
	private int requestCode = 4;
	/**已选联系人信息数据的集合*/
	public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();;
	/**
	 * Signed-in user's id, read from shared preferences in processLogic, or 0 when none is stored;
	 * getOrgContactUserId leaves this id out of the invite list.
	 */
	private int userId = 0;
	LinearLayout org_constact_user_null = null;
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == R.id.imm_org_invite_more){
			Intent intent = new Intent(this,OrgContactMeetingActivity.class);
			// Hands the current selection back to the picker so it starts from it; the map travels
			// as a Serializable extra and this panel closes.
			intent.putExtra("imm.create.org_room.info", (java.io.Serializable)checkRecordsMap);			
			startActivity(intent);
			finish();
		}else if(vId ==  R.id.imm_org_invite_sent){
			if(this.checkRecordsMap.size() == 0){
				CommonUtil.showInfoDialog(ActiveMeeting7Activity.m_ActiveMeeting7Activity, getString(R.string.imm_org_contact_user_list_null));
				return;
			}
			// Disabled so a second tap cannot start another invite while the task runs; the panel
			// finishes when the task completes, so the button is never re-enabled here.
			org_invite_sent.setClickable(false);
			new InventUserAsyncTask(mLoadingView).execute(0);
		}
	}

	@Override
	protected void findViewById() {
		constact_list = (ListView)findViewById(R.id.imm_constact_list);
		org_invite_more = (Button)findViewById(R.id.imm_org_invite_more);
		org_invite_sent = (Button)findViewById(R.id.imm_org_invite_sent);
		mLoadingView = (LoadingView) findViewById(R.id.imm_loading);
		org_constact_user_null = (LinearLayout)findViewById(R.id.imm_org_constact_user_null);
	}

	@Override
	protected void loadViewLayout() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.imm_activity_org_invent_room_user);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        // 靠右显示，宽度为屏幕的0.45，高度为整个屏幕
        lp.gravity = Gravity.RIGHT;
        DisplayMetrics ds = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(ds);
        int widthPixels = ds.widthPixels;
        int heightPixels = ds.heightPixels;
        // For example, a 1920 px wide screen gives (int)(1920*0.45) = 864 px for the panel width.
        lp.width = (int)(widthPixels*0.45);//定义宽度
        lp.height = heightPixels;//定义高度
        getWindow().setAttributes(lp);

        // 定义动画效果
        getWindow().setWindowAnimations(R.style.imm_mSlide_meet_dlg);
        // A touch outside the panel finishes the activity.
        setFinishOnTouchOutside(true);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(this);
		userId = sp.getInt("userId", 0);
		// Must come before the adapter is built: it replaces checkRecordsMap with the intent's map
		// or a new empty one, and the adapter is handed that object.
		getFromOrgContactData();
		adapter = new CreateOrgUserListAdapter(this, checkRecordsMap,org_constact_user_null);
		constact_list.setAdapter(adapter);	
		//缺省指向OrgContactMeetingActivity
		if(this.checkRecordsMap == null || this.checkRecordsMap.size() == 0){
			// With nothing selected, the empty placeholder is shown and the meeting picker opens,
			// as "invite more" does; its confirm opens this page again with the selection.
			org_constact_user_null.setVisibility(View.VISIBLE);
			Intent intent = new Intent(this,OrgContactMeetingActivity.class);
			intent.putExtra("imm.create.org_room.info", (java.io.Serializable)checkRecordsMap);			
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void setListener() {
		org_invite_more.setOnClickListener(this);
		org_invite_sent.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	public void getFromOrgContactData(){
		// The extra is read as a raw Serializable and cast; a missing extra gives null, which is
		// swapped for an empty map so later size() and iteration calls do not meet null.
		this.checkRecordsMap = (Map<Integer, OrgContact>)getIntent().getSerializableExtra("imm.goto.create.org.room");
		if(checkRecordsMap == null){
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}
	}
	
	/**
	 * 给其他邀请用户发送邀请
	 * @param response
	 */
	private void sentInventUserFromServer(final Response response){
		final Request request = new Request();
		request.context = this;
		request.requestUrl = R.string.imm_api_method_invite;
		request.jsonParser = new IntegerParser();
		// TreeMap keeps the request keys in sorted order (attendees, roomId, userId); roomId comes
		// from the main meeting activity's static field.
		Map<String,String> dataMap = new TreeMap<String,String>();
		dataMap.put("userId", ""+this.userId);
		dataMap.put("roomId", ActiveMeeting7Activity.m_roomid);
		dataMap.put("attendees", getOrgContactUserId());
		request.requestDataMap = dataMap;
		// The callback copies the status code and message into the Response that doInBackground
		// created; a non-null parsed Integer overrides the status code.
		new SOAServiceUtils().getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {
			@Override
			public synchronized void processData(Integer paramObject,
												 int paramInt, String paramString) {
				response.info = paramString;
				response.status = paramInt;
				if (paramObject != null){
					response.status = paramObject;
				}
			}
		});
	}
	
	class InventUserAsyncTask extends AsyncTaskBase {
		public InventUserAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			sentInventUserFromServer(response);
			return response.status;
		}
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			// 200 is the only status treated as success; in both branches the panel finishes after
			// the dialog is shown.
			if(status.intValue() == 200){
				CommonUtil.showInfoDialog(ActiveMeeting7Activity.m_ActiveMeeting7Activity, getString(R.string.imm_opt_ok1));
			}else{
				CommonUtil.showInfoDialog(ActiveMeeting7Activity.m_ActiveMeeting7Activity, getString(R.string.imm_get_data_from_fail));
				
			}
			finish();
		}
	}
	
	/**
	 * Joins the ids of the selected contacts, except the current user, with commas, in the map's
	 * iteration order. For example, ids 7, 9 and 12 with userId 9 give "7,12". The trailing comma
	 * is trimmed, and if only the user was selected the result is an empty string.
	 */
	private String getOrgContactUserId(){
		StringBuilder userIds = new StringBuilder();
		for(Map.Entry<Integer, OrgContact> s : checkRecordsMap.entrySet()){
			if(s.getValue().id != userId){
				userIds.append(s.getValue().id+",");
			}
		}
		if(userIds.toString().endsWith(",")){
			userIds.delete(userIds.length()-1, userIds.length());
		}
		return userIds.toString();
	}
}
