/*
 * Shows a read-only summary of a CreateRoomInfo passed in the intent and asks the server for the
 * creation fee using FeeParser. If the balance after the fee is negative, it shows a notice and
 * hides the button row. Confirm sends the full creation request using IntegerParser and opens
 * JoinRoomActivity when the result is 200. Cancel and the title back button both start a new
 * CreateRoomActivity and finish this one, so that form starts again from its defaults. roomType
 * and roomStd are resolved in processLogic and reused by createRoomToServer.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.com.lanrator.parser.FeeParser;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.CreateRoomInfo;
import cn.com.lanrator.vo.FeeInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.RoomDict;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

public class CreateRoomInfoActivity extends BaseActivity {

	/**
	 * Both fields are replaced in processLogic by RoomDict lookups of the summary's type and
	 * standard text, and they are then sent with both the fee request and the create request.
	 */
	private int roomType = 2;
	private int roomStd	= 384;
	private TitleBarView mTitleBarView;
	private Button btn_cancel , btn_confirm;
	private Context mContext;
	private LinearLayout title_come_back;
	private TextView create_room_name , create_room_type ,create_room_standard ,
			create_room_usercount ,create_room_startTime ,create_room_endTime,create_room_info_feecount,
			create_room_info_account_blc,create_room_no_blance;
	private TableRow create_room_btn_row;
	private CreateRoomInfo roomInfo ;
	private SharedPreferences sp;
	private int userId;
	private TableLayout create_room_info_body;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imm_btn_cancel) {
			gotoCreateRoom();
		} else if (id == R.id.imm_btn_confirm) {
			createRoomToServer();
		} else if (id == R.id.imm_title_come_back) {
			gotoCreateRoom();
		}
	}
	/**
	 * The new CreateRoomActivity gets no extras, so the name, times and invitees are rebuilt from
	 * defaults rather than restored.
	 */
	private void gotoCreateRoom() {
		startActivity(new Intent(mContext, CreateRoomActivity.class));
		finish();
	}
	@Override
	protected void findViewById() {
		
		create_room_info_body = (TableLayout)findViewById(R.id.imm_create_room_info_body);
		mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
		title_come_back = (LinearLayout)findViewById(R.id.imm_title_come_back);
		create_room_name = (TextView)findViewById(R.id.imm_create_room_name);
		create_room_type = (TextView)findViewById(R.id.imm_create_room_type);
		create_room_standard = (TextView)findViewById(R.id.imm_create_room_standard);
		create_room_usercount = (TextView)findViewById(R.id.imm_create_room_usercount);
		create_room_startTime = (TextView)findViewById(R.id.imm_create_room_startTime);
		create_room_endTime= (TextView)findViewById(R.id.imm_create_room_endTime);
		create_room_info_feecount= (TextView)findViewById(R.id.imm_create_room_info_feecount);
		create_room_info_account_blc = (TextView)findViewById(R.id.imm_create_room_info_account_blc);
		create_room_no_blance = (TextView)findViewById(R.id.imm_create_room_no_blance);
		create_room_btn_row  = (TableRow)findViewById(R.id.imm_create_room_btn_row);
		btn_cancel = (Button)findViewById(R.id.imm_btn_cancel);
		btn_confirm = (Button)findViewById(R.id.imm_btn_confirm);
		sp  = SpUtil.getSharePerference(mContext);	
		// Falls back to 0 when no user id is stored, and that value is sent as userId in both
		// requests.
		userId  = sp.getInt("userId", 0);		
		initTitle();
	}

	/**
	 * load view layout
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_create_room_info);
		// Set after the layout is loaded; findViewById then uses it to reach preferences.
		mContext=this;
		
	}

	@Override
	protected void processLogic() {
		Animation anim = AnimationUtils.loadAnimation(this,R.anim.imm_login_anim);
        // Fill-after keeps the body in the animation's end state instead of snapping back.
        anim.setFillAfter(true);
        create_room_info_body.startAnimation(anim);
		// The launching intent must carry this extra, or the getRoomName call below throws a
		// NullPointerException.
		roomInfo  = (CreateRoomInfo) getIntent().getSerializableExtra(CreateRoomActivity.CREATE_ROOM_INFO_KEY);
		
		create_room_name.setText(roomInfo.getRoomName());
		create_room_type.setText(roomInfo.getRoomType());
		create_room_standard.setText(roomInfo.getRoomStardand());
		create_room_usercount.setText(roomInfo.getUserCount());
		create_room_startTime.setText(roomInfo.getStartTime()); 
		create_room_endTime.setText(roomInfo.getEndTime());
		
		Request requestGetBalanceInfo = new Request();
		requestGetBalanceInfo.context = mContext;
		// The map is attached to the request before it is filled; because it is the same object,
		// the later puts are still sent. TreeMap keeps the keys sorted.
		TreeMap<String ,String > requestParamMap = new TreeMap<String, String>();
		requestGetBalanceInfo.requestDataMap = requestParamMap;
		requestGetBalanceInfo.jsonParser = new FeeParser();
		requestGetBalanceInfo.requestUrl = R.string.imm_api_method_room_create_fee;
		requestParamMap.put("userId", userId+"");
		
		roomType = RoomDict.getValue(roomInfo.getRoomType());
		roomStd = RoomDict.getValue(roomInfo.getRoomStardand()); 
		requestParamMap.put("roomType", roomType+"");
		requestParamMap.put("roomStd", roomStd+""); 
		requestParamMap.put("roomUCount", roomInfo.getUserCount()); 
		
		getDataFromServer(requestGetBalanceInfo ,new DataCallback<FeeInfo>(){

			@Override
			public void processData(FeeInfo data, boolean isReadCache) {
				// Only a non-null result with returnCode 200 updates the screen; anything else
				// shows the load-failure dialog and leaves the fields as laid out.
				if(data != null && data.returnCode == 200){
					create_room_info_account_blc.setText(data.userBalance+"");
					create_room_info_feecount.setText(data.currentFee+"");
					
					// For example, an afterFeeBalance of -5 shows the no-balance notice and hides
					// the button row, while 0 keeps the row visible.
					if(data.afterFeeBalance<0){
						create_room_no_blance.setVisibility(View.VISIBLE);
						create_room_btn_row.setVisibility(View.GONE);
					}else{
						create_room_no_blance.setVisibility(View.GONE);
						create_room_btn_row.setVisibility(View.VISIBLE);
					}
					
					
				}else{
					CommonUtil.showInfoDialog(
							mContext, getString(R.string.imm_get_data_from_fail));
				}
			}
			
		});
		
		
	}

	@Override
	protected void setListener() {
		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		title_come_back.setOnClickListener(this);
	}

	/**
	 * set the title bar
	 */

	private void initTitle() {
		mTitleBarView.setCommonTitle(0);
		mTitleBarView.setTitleText(R.string.imm_create_room_info);
		mTitleBarView.setTitleComeBack(View.VISIBLE);

	}

	/**
	 * Relies on processLogic having already set roomInfo, roomType and roomStd, since they are
	 * reused here without a fresh lookup.
	 */
	private void createRoomToServer(){
		
		Request requestCreateRoom = new Request();
		requestCreateRoom.context = mContext;
		TreeMap<String ,String> createRoomParams = new TreeMap<String, String>();
		requestCreateRoom.requestDataMap = createRoomParams;
		requestCreateRoom.jsonParser = new IntegerParser();
		requestCreateRoom.requestUrl = R.string.imm_api_method_room_create;
		createRoomParams.put("userId", 	userId+"");
		createRoomParams.put("roomName", roomInfo.getRoomName());
		createRoomParams.put("startTime", roomInfo.getStartTime());
		createRoomParams.put("endTime", roomInfo.getEndTime());
		createRoomParams.put("roomType", roomType+"");
		createRoomParams.put("roomStd", roomStd+"");
		createRoomParams.put("roomUCount", roomInfo.getUserCount());
		// The message field travels as the subject, and the invitees go as the raw
		// whitespace-separated string that was validated in CreateRoomActivity.
		createRoomParams.put("roomSubject", roomInfo.getMessage());
		createRoomParams.put("roomInvites", roomInfo.getInviteds());
		getDataFromServer(requestCreateRoom,new DataCallback<Integer>(){

			@Override
			public void processData(Integer data, boolean isReadCache) {
				// A null result (no answer) counts as a failure. On success JoinRoomActivity
				// opens without finishing this screen; on failure the user stays here to retry
				// or cancel.
				if(data != null && 200 == data){
					Intent intent = new Intent(mContext, JoinRoomActivity.class);
					startActivity(intent); 
				}else{
					CommonUtil.showInfoDialog(
							mContext, getString(R.string.imm_create_room_fail));
					return;
				}
			}
			
		});
		
		
	}
}
