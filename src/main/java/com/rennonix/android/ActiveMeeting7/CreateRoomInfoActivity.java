/*
 * Shows a summary of the meeting built by CreateRoomActivity, asks the server for its fee and the
 * user's balance, and on confirmation sends the meeting to the server. processLogic reads the
 * CreateRoomInfo from the intent, fills the summary, and sends a fee request. The fee callback
 * shows the balance and the fee, and hides the buttons when the balance after the fee would be
 * negative. The confirm button sends the create request, and on a 200 response JoinRoomActivity
 * starts with the new room id. Cancel and the title-bar back both return the same room info to
 * CreateRoomActivity, so the form reopens already filled.
 */
package com.rennonix.android.ActiveMeeting7;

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

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Room;
import cn.com.weldetix.parser.CreateRoomParser;
import cn.com.weldetix.parser.FeeParser;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.CreateRoomInfo;
import cn.com.weldetix.vo.FeeInfo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.Map;
import java.util.TreeMap;

public class CreateRoomInfoActivity extends BaseActivity {
	private SharedPreferences sp;
	private Context mContext;// 上下文
	private TitleBarView mTitleBarView;// 标题栏
	/** 标题栏返回按钮 **/
	private LinearLayout title_come_back;
	private TextView create_room_name;
	private TextView create_room_usercount;
	private TextView create_room_time_long;
	private TextView create_room_info_feecount;
	private TextView create_room_info_account_blc;
	private TextView create_room_no_blance;
	private TableRow create_room_btn_row;
	private Button btn_cancel;
	private Button btn_confirm;
	private TableLayout create_room_info_body;
	private int userId;
	/**
	 * Sent unchanged as "roomStd" in both the fee request and the create request.
	 */
	private int roomStd = 384;
	private CreateRoomInfo roomInfo;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			gotoCreateRoom();
			break;
		case R.id.btn_confirm:
			createRoomToServer();
			break;
		// Last case, so the missing break has no effect; it behaves the same as cancel.
		case R.id.title_come_back:
			gotoCreateRoom();
		}
	}

	private void gotoCreateRoom() {
		Intent go = new Intent(mContext, CreateRoomActivity.class);
		// Sends roomInfo back under the same key, so CreateRoomActivity restores the name, message
		// and spinner choices.
		go.putExtra(CreateRoomActivity.CREATE_ROOM_INFO_KEY, roomInfo);
		startActivity(go);
		finish();
	}

	@Override
	protected void findViewById() {
		create_room_info_body = (TableLayout)findViewById(R.id.create_room_info_body);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		title_come_back = (LinearLayout) findViewById(R.id.title_come_back);
		create_room_name = (TextView) findViewById(R.id.create_room_name);
		create_room_usercount = (TextView) findViewById(R.id.create_room_usercount);
		create_room_time_long = (TextView) findViewById(R.id.create_room_time_long);
		create_room_info_feecount = (TextView) findViewById(R.id.create_room_info_feecount);
		create_room_info_account_blc = (TextView) findViewById(R.id.create_room_info_account_blc);
		create_room_no_blance = (TextView) findViewById(R.id.create_room_no_blance);
		create_room_btn_row = (TableRow) findViewById(R.id.create_room_btn_row);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		sp = SpUtil.getSharePerference(mContext);
		// Defaults to 0 when the preference is missing, and both requests send that value as it
		// is.
		userId = sp.getInt("userId", 0);
		initTitle();

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.create_room_info);
		mContext = this;

	}

	@Override
	protected void processLogic() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.login_anim);
		// Keeps the body in the animation's end state after the animation finishes.
		operatingAnim.setFillAfter(true);
		create_room_info_body.startAnimation(operatingAnim);
		roomInfo = (CreateRoomInfo) getIntent().getSerializableExtra(
				CreateRoomActivity.CREATE_ROOM_INFO_KEY);
		create_room_name.setText(roomInfo.getRoomName());
		create_room_usercount.setText(roomInfo.getUserCount());
		create_room_time_long.setText(roomInfo.getRoomTime()+getString(R.string.hour));

		// 获得服务器信息-费用包含余额
		Request request = new Request();
		request.context = mContext;
		// 参数集合
		Map<String, String> requestDataMap = new TreeMap<String, String>();
		request.requestDataMap = requestDataMap;
		// 节点解析器
		request.jsonParser = new FeeParser();
		// 请求service地址
		request.requestUrl = R.string.api_method_room_create_fee;
		requestDataMap.put("userId", userId + "");
		requestDataMap.put("roomType", roomInfo.getRoomType());
		requestDataMap.put("roomStd", roomStd + "");
		requestDataMap.put("roomUCount", roomInfo.getUserCount());

		getDataFromServer(request, new DataCallback<FeeInfo>() {
			@Override
			public void processData(FeeInfo backInfo, boolean paramBoolean) {
				// This callback checks backInfo for null, like the create callback below.
				if (backInfo == null) {
					CommonUtil.showInfoDialog(mContext, getString(R.string.get_data_from_fail));
					return;
				}
				int retuenCode = backInfo.returnCode;
				// 判断返回值
				if (retuenCode == 200) {
					create_room_info_account_blc.setText(backInfo.userBalance
							+ "");
					create_room_info_feecount.setText(backInfo.currentFee + "");

					// A negative balance after the fee shows the no-balance notice and hides the
					// cancel/confirm row, so the create request cannot be sent from here. A result
					// of exactly 0 still shows the buttons.
					if (backInfo.afterFeeBalance < 0) {
						create_room_no_blance.setVisibility(View.VISIBLE);
						create_room_btn_row.setVisibility(View.GONE);
					} else {
						create_room_no_blance.setVisibility(View.GONE);
						create_room_btn_row.setVisibility(View.VISIBLE);
					}
				} else {
					// Any code other than 200 is added to the end of the failure message.
					CommonUtil.showInfoDialog(mContext,
							getString(R.string.get_data_from_fail) + retuenCode);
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
	 * 
	 * @Description: 初始化头部
	 * @return void
	 */
	private void initTitle() {
		// 标题风格
		mTitleBarView.setCommonTitle(0);
		// 设置显示名称
		mTitleBarView.setTitleText(R.string.create_room_info);
		// 显示返回按钮
		mTitleBarView.setTitleComeBack(View.VISIBLE);
	}

	private void createRoomToServer() {
		// Disabled at once so a second tap cannot send a second create request while this one is
		// pending. Both failure paths below re-enable it.
		btn_confirm.setClickable(false);

		Request request = new Request();
		// 上下文
		request.context = mContext;
		// 参数集合
		Map<String, String> requestDataMap = new TreeMap<String, String>();
		request.requestDataMap = requestDataMap;
		// 节点解析器
		request.jsonParser = new CreateRoomParser();
		// 请求service地址
		request.requestUrl = R.string.api_method_room_create;
		requestDataMap.put("userId", userId + "");
		requestDataMap.put("roomName", roomInfo.getRoomName());
		requestDataMap.put("startTime", roomInfo.getStartTimeAll());
		requestDataMap.put("endTime", roomInfo.getEndTimeAll());
		requestDataMap.put("roomType", roomInfo.getRoomType() + "");
		requestDataMap.put("roomStd", roomStd + "");
		requestDataMap.put("roomUCount", roomInfo.getUserCount());
		// The meeting message is sent as "roomSubject", and the invitee text is sent as
		// "roomInvites" with the whitespace separators the user typed.
		requestDataMap.put("roomSubject", roomInfo.getMessage());
		requestDataMap.put("roomInvites", roomInfo.getInviteds());
		// 数据回调
		getDataFromServer(request, new DataCallback<Room>() {

			@Override
			public void processData(Room paramObject, boolean paramBoolean) {

				if (paramObject != null) {
					int retuenCode = paramObject.retunrCode;
					// Only code 200 counts as success. JoinRoomActivity then receives TAG
					// "CreateOrgRoomInfoActivitySuccess" and the server's room id, and this screen
					// finishes.
					if (200 == retuenCode) {

						Intent go = new Intent(mContext, JoinRoomActivity.class);
						go.putExtra("TAG",
								"CreateOrgRoomInfoActivitySuccess");
						go.putExtra("RoomID", paramObject.roomId);
						startActivity(go);
						finish();
					} else {
						CommonUtil.showInfoDialog(mContext
								, getString(R.string.create_room_fail) + retuenCode);
						btn_confirm.setClickable(true);
					}

				} else {
					CommonUtil.showInfoDialog(mContext,getString(R.string.create_room_fail));
					btn_confirm.setClickable(true);
				}

			}
		});

	}

}
