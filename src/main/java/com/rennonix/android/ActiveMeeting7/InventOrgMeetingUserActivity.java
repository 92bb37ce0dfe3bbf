/*
 * Shows the contacts chosen for invitation in a right-side panel and sends them to the server as
 * meeting attendees. The selection arrives as a map in the launching Intent. getFromOrgContactData
 * loads it before processLogic builds the adapter, and the map is handed back to
 * OrgContactMeetingActivity when more people are to be picked. Sending runs InventUserAsyncTask,
 * whose background step calls sentInventUserFromServer; that request carries the comma-joined
 * string from getOrgContactUserId. onPostExecute then reports the status in a dialog and closes
 * the panel.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.weldetix.adapter.CreateOrgUserListAdapter;
import cn.com.weldetix.fragment.AsyncTaskBase;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.vo.OrgContact;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class InventOrgMeetingUserActivity extends BaseActivity {
    private Button org_invite_more,org_invite_sent;
    ListView constact_list;
    private  int requestCode=4;

    /**
     * Selected contacts keyed by integer. getFromOrgContactData replaces this initial map with the
     * one from the Intent, or with a new empty one, so it is non-null once processLogic has run.
     */
    public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();
    private int userId=0;
    private SharedPreferences sp;
    CreateOrgUserListAdapter adapter;

    private LoadingView mLoadingView;

    @Override
    protected void findViewById() {
        constact_list=(ListView)  findViewById(R.id.constact_list);
        org_invite_more=(Button)  findViewById(R.id.org_invite_more);
        org_invite_sent=(Button)  findViewById(R.id.org_invite_sent);

        mLoadingView=(LoadingView) findViewById(R.id.loading);

        org_constact_user_null=(LinearLayout) findViewById(R.id.org_constact_user_null);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_org_invent_room_user);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = 1.0f;
        wl.gravity = Gravity.RIGHT;
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕尺寸
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        //获取屏幕高度
        int height = dm.heightPixels;
        // The window keeps the full screen height but takes 45% of the width, anchored to the
        // right; on a 1920-pixel-wide screen that is (int)(1920*0.45) = 864 pixels.
        wl.width = (int) (width * 0.45);//窗口宽度为屏幕宽度的45%
        wl.height = height;
        getWindow().setAttributes(wl);
        getWindow().setWindowAnimations(R.style.imm_mSlide_meet_dlg);//添加动画
        // 设置点击其他位置隐藏
        this.setFinishOnTouchOutside(true);
    }

    @Override
    protected void processLogic() {

        sp = SpUtil.getSharePerference(this);
        userId = sp.getInt("userId", 0);

        // 获取会议室成员数据
        getFromOrgContactData();

        // The adapter must be built after getFromOrgContactData, because that call swaps in a new
        // map object; an adapter made earlier would hold the discarded map.
        adapter =new CreateOrgUserListAdapter(InventOrgMeetingUserActivity.this,  checkRecordsMap, org_constact_user_null);
        constact_list.setAdapter(adapter);

        // With nothing selected, the meeting picker opens straight away, as "invite more" does;
        // its confirm opens this panel again with the selection. The map is never null here,
        // because getFromOrgContactData replaces null with an empty map.
        if(null==checkRecordsMap||checkRecordsMap.size()==0){
            org_constact_user_null.setVisibility(View.VISIBLE);

            //返回到选择
            Intent intent = new Intent(this, OrgContactMeetingActivity.class);
            intent.putExtra("imm.create.org_room.info", (Serializable) checkRecordsMap);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void setListener() {
        org_invite_more.setOnClickListener(this);
        org_invite_sent.setOnClickListener(this);
    }

  @Override
  public void onClick(View v) {
      switch (v.getId()) {
          case R.id.org_invite_more:
              //显示其他的用户信息，跳转到邀请界面
              Intent intent = new Intent(this, OrgContactMeetingActivity.class);
              // The current selection is handed to the picker under its own key, which differs
              // from the key getFromOrgContactData reads, and this panel then finishes.
              intent.putExtra("imm.create.org_room.info", (Serializable) checkRecordsMap);
              startActivity(intent);

              finish();

              break;
          case R.id.org_invite_sent:
              if(checkRecordsMap.size()==0){
                  // An empty selection only shows a dialog and sends nothing.
                  CommonUtil.showInfoDialog(ActiveMeeting7Activity.m_ActiveMeeting7Activity, getString(R.string.org_contact_user_list_null));
              }else{
                  // Disabling the button blocks a second send while the task runs; it is never
                  // re-enabled, because onPostExecute finishes the activity in both branches.
                  org_invite_sent.setClickable(false);
                  new InventUserAsyncTask(mLoadingView).execute(0);
              }
              break;
      }
  }

    /**
     * 从Intent中获取已选择的联系人
     */
    public void getFromOrgContactData() {
        checkRecordsMap = (Map<Integer, OrgContact>) this.getIntent()
                .getSerializableExtra("imm.goto.create.org.room");

        if (checkRecordsMap==null) {
            checkRecordsMap=new HashMap<Integer, OrgContact>();
          }
    }

    class InventUserAsyncTask extends AsyncTaskBase {
        /**
         * 异步发送邀请
         */
        public InventUserAsyncTask(LoadingView prgress) {
            super(prgress);
        }
        @Override
        protected Integer doInBackground(Integer... params) {

            // The Response is filled by the server callback, so the status returned here is
            // whatever that callback has written by the time sentInventUserFromServer returns;
            // onPostExecute compares it with 200.
            final Response response = new Response();
            sentInventUserFromServer(response);
            return response.status;
        }

        @Override
        protected void onPostExecute(Integer result) {

            super.onPostExecute(result);

            if(result==200){//服务器请求成功
                // The dialogs are attached to the static main-activity instance rather than to
                // this activity, which finish() closes right afterwards whichever branch runs.
                CommonUtil.showInfoDialog(ActiveMeeting7Activity.m_ActiveMeeting7Activity, InventOrgMeetingUserActivity.this.getString(R.string.opt_ok1));

            }else{
                CommonUtil.showInfoDialog(ActiveMeeting7Activity.m_ActiveMeeting7Activity, InventOrgMeetingUserActivity.this.getString(R.string.get_data_from_fail));

            }

            finish();
        }

    }

    /**
     * 向服务器发送邀请
     *
     * @param response 保存请求结果
     */
    private void sentInventUserFromServer(final Response response) {

        Request request = new Request();
        request.context = InventOrgMeetingUserActivity.this;
        request.requestUrl = R.string.api_method_invite;
        request.jsonParser = new IntegerParser();// 设置解析类型
        // Parameters are the stored user id as a string, the current room id from the main
        // activity, and the attendees string, for example "a,b".
        final TreeMap<String, Object> requestDataMap = new TreeMap<String, Object>();// 接口参数设置

        requestDataMap.put("userId", "" + userId);
        requestDataMap.put("roomId", ActiveMeeting7Activity.m_roomid);
        requestDataMap.put("attendees", getOrgContactUserId());

        request.requestDataMap = requestDataMap;


        new SOAServiceUtils().getDataFromServer(request,new SOAServiceUtils.DataCallback<Integer>() {
            @Override
            public synchronized void processData(Integer result,int status,String info) {
                // The transport status and info are copied first; a non-null Integer parsed from
                // the body then overrides the status, so the body's value decides what
                // onPostExecute sees.
                response.info=info;
                response.status=status;
                if (null != result) {
                    response.status = result;
                }
            }
        });
    }

    /**
     * Joins the contact field of every selected OrgContact with commas, in the map's own iteration
     * order. For contacts a and b the loop builds "a,b," and the trailing comma is cut to give
     * "a,b"; an empty map gives an empty string.
     */
    private String getOrgContactUserId(){
        StringBuilder builder= new StringBuilder();

        Iterator iter = checkRecordsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object val = entry.getValue();
            OrgContact orgContact =(OrgContact) val;
            builder.append(orgContact.contact +",");
        }

        if( builder.toString().endsWith(",")){
            builder.delete(builder.length()-1, builder.length());
        }
        return builder.toString();
    }

    /**
     * Empty-state view, found in findViewById. processLogic shows it when no contact is selected,
     * and the adapter receives it as well.
     */
    LinearLayout org_constact_user_null=null;

}
