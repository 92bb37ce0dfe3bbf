/*
 * Loads the user's room details, shows them for editing and saves a changed name and password.
 * processLogic reads userId from preferences and requests the user settings; the reply fills the
 * fields and sets room_name and room_pass as the baseline. onClick validates the input and skips
 * the save when both values equal that baseline. A successful save writes the new values to
 * preferences and moves the baseline to them.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.weldetix.parser.UserSet_GetParser;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.UserSetData;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

public class RoomInfoSettingActivity extends BaseActivity {

    private Context mContext;
    
    private SharedPreferences sp;
    
    private EditText room_info_name;
    
    private EditText room_info_pass;
    
    private EditText room_info_id;
    
    private TitleBarView mTitleBarView;
    
    private Button edit_roominfo_btn;
    
    /**
     * Read from preferences with a default of 0, then sent as a string with both requests.
     */
    private int userId;
    
    /**
     * The last loaded or saved values. They start empty, so a click before the load finishes
     * treats any non-empty input as a change.
     */
    private String room_name = "";
    
    private String room_pass = "";
    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        if(btnId == R.id.edit_roominfo_btn){
            String roompass = room_info_pass.getText().toString().trim();
            String roomname = room_info_name.getText().toString().trim();
            // The password is checked before the name, so when both are empty only the password
            // message appears.
            if (roompass == null || "".equals(roompass)) {
                CommonUtil.showToast(mContext,R.string.setting_roominfo_pass_isnull, Toast.LENGTH_LONG);
                return;
            }
            
            if (roomname == null || "".equals(roomname)) {
                CommonUtil.showToast(mContext,R.string.setting_roominfo_name_isnull, Toast.LENGTH_LONG);
                return;
            }
            
            // Example: after loading name "A" and password "1", pressing save without edits
            // returns here with no request and no toast.
            if(isEquals(roomname,roompass)){
                return;
            }
            
            saveRoomInfo(roompass,roomname);
            
        }
        
    }

    @Override
    protected void findViewById() {
        
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        room_info_name = (EditText)findViewById(R.id.room_info_name);
        room_info_pass = (EditText)findViewById(R.id.room_info_pass);
        room_info_id = (EditText)findViewById(R.id.room_info_id);
        edit_roominfo_btn = (Button)findViewById(R.id.edit_roominfo_btn);
        
        initTitle();
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_edit_room_info);
        mContext =  this;
    }
    
    private boolean isEquals(String defRoomName,String roompass){
        boolean rt = false;
        if(defRoomName.equals(room_name) && roompass.equals(room_pass)){
            return true;
        }
        return rt;
    }

    @Override
    protected void processLogic() {
        sp = SpUtil.getSharePerference(mContext);
        
        userId = sp.getInt("userId", 0);
        
        Request  request = new Request();
         request.requestUrl = R.string.api_method_user_get;
         request.jsonParser = new UserSet_GetParser();
         TreeMap<String, String> data = new TreeMap<String, String>();
         request.requestDataMap = data;
         request.context = context;
         data.put("userId", ""+userId);
         closeProgressDialog();
         this.getDataFromServer(request, new DataCallback<UserSetData>() {
             @Override
             public void processData(UserSetData roomset, boolean paramBoolean) {
                 UserSetData set = roomset;
                 // A null reply or a code other than 200 leaves the fields untouched and the
                 // baseline at "".
                 if (set != null && set.code == 200) {
                     // Every entry whose isCourseRoom is 0 overwrites the fields and the baseline,
                     // so when several entries match, the last one in the list is the one shown.
                     for(int i = 0; i<set.roomInfo.size(); i++){
                         if(set.roomInfo.get(i).isCourseRoom == 0){
                             room_name = set.roomInfo.get(i).roomName;
                             room_pass = set.roomInfo.get(i).roomPass;
                             room_info_id.setText(""+set.roomInfo.get(i).roomId);
                             room_info_pass.setText(room_pass);
                             room_info_name.setText(room_name);
                         }
                     }
                 }
             }
         });
    }

    @Override
    protected void setListener() {
        edit_roominfo_btn.setOnClickListener(this);
    }
    private void initTitle(){
        mTitleBarView.setCommonTitle(View.VISIBLE);
        mTitleBarView.setTitleText(R.string.setting_roominfo_title);
        mTitleBarView.setTitleComeBack(View.VISIBLE);
        mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void saveRoomInfo(final String roompass,final String roomname) {
        Request request = new Request();
        request.jsonParser = new IntegerParser();
        TreeMap<String, String> data = new TreeMap<String, String>();
        request.requestDataMap = data;
        request.context = context;
        request.requestUrl = R.string.api_method_room_edit_info;
        data.put("userId", "" + userId);
        data.put("roompass", roompass);
        // The name is sent under "defRoomName", next to "roompass" and the user id.
        data.put("defRoomName", roomname);
        this.getDataFromServer(request, new DataCallback<Integer>() {
            @Override
            public void processData(Integer statusCode, boolean paramBoolean) {
                // A null or non-200 reply is ignored with no message; only 200 stores the values
                // and shows the confirmation.
                if (statusCode != null && 200 == statusCode) {
                    if (statusCode == 200) {
                        SharedPreferences.Editor editor = sp.edit();
                        // Stored under the same key names that were sent to the server.
                        editor.putString("roompass", roompass);
                        editor.putString("defRoomName", roomname);
                        editor.commit();
                    }
                    // Moving the baseline makes a second press with the same values a no-op.
                    room_name = roomname;
                    room_pass = roompass;
                    CommonUtil.showToast(mContext,R.string.setting_ok, Toast.LENGTH_LONG);
                }
            }
        });

    }
    
    
}
