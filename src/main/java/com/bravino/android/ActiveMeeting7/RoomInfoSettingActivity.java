/*
 * Edits the user's non-course room name and password. processLogic fetches the user's settings by
 * the userId stored in shared preferences and fills the id, name and password fields from each
 * room whose isCourseRoom is 0. The loaded name and password are kept in room_name and room_pass,
 * so a save is skipped when neither has changed. A save posts the userId, new password and name;
 * on a 200 reply it writes both to shared preferences, updates the remembered values and shows a
 * confirmation toast.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.UserSet_GetParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.UserSetData;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.TreeMap;

/**
 * 
 * 房间信息设置页面，修改房间名称和房间密码
 */
public class RoomInfoSettingActivity extends BaseActivity {

	private TitleBarView mTitleBarView;
	private Context mContext;
	private Button edit_roominfo_btn;
	private EditText room_info_name, room_info_pass, room_info_id;
	private SharedPreferences sp;
	private int userId;
	/**
	 * Last known server values. Until the load returns they are empty, and since empty input is
	 * rejected earlier, any submission differs from them.
	 */
	private String room_name = "", room_pass = "";

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		String pass, name;
		if (vId == R.id.imm_edit_roominfo_btn) {
			pass = room_info_pass.getText().toString().trim();
			name = room_info_name.getText().toString().trim();
			// The password is checked before the name, so with both empty only the password toast
			// appears.
			if (pass == null || "".equals(pass)) {
				CommonUtil.showToast(mContext, R.string.imm_setting_roominfo_pass_isnull, Toast.LENGTH_LONG);
				return;
			}
			if (name == null || "".equals(name)) {
				CommonUtil.showToast(mContext, R.string.imm_setting_roominfo_name_isnull, Toast.LENGTH_LONG);
				return;
			}
			// Example: with loaded name "A" and password "1", submitting "A"/"1" returns silently,
			// while "A"/"2" is saved.
			if (isEquals(name, pass)) {
				return; // 没修改，直接退出
			}
			saveRoomInfo(pass, name);
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
		room_info_name = (EditText) findViewById(R.id.imm_room_info_name);
		room_info_pass = (EditText) findViewById(R.id.imm_room_info_pass);
		room_info_id = (EditText) findViewById(R.id.imm_room_info_id);
		edit_roominfo_btn = (Button) findViewById(R.id.imm_edit_roominfo_btn);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_activity_edit_room_info);
		mContext = this;

	}

	private boolean isEquals(String name, String pass) {
		return name.equals(room_name) && pass.equals(room_pass);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		// Falls back to 0 when no userId has been stored, and that 0 is sent in the request as it
		// is.
		userId = sp.getInt("userId", 0);
		Request request = new Request();
		request.jsonParser = new UserSet_GetParser();
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		request.requestDataMap = requestDataMap;
		request.context = context;
		requestDataMap.put("userId", userId + "");
		request.requestUrl = R.string.imm_api_method_user_get;
		closeProgressDialog();
		getDataFromServer(request, new DataCallback<UserSetData>() {

			@Override
			public void processData(UserSetData paramObject, boolean paramBoolean) {
				// A null reply or any code other than 200 leaves the fields unfilled and room_name
				// and room_pass at their defaults.
				if (paramObject != null && paramObject.code == 200) {

					// Each matching room overwrites the fields, so when several rooms have
					// isCourseRoom 0, the last one in the list is shown and remembered.
					for (int j = 0; j < paramObject.roomInfo.size(); j++) {
						if (paramObject.roomInfo.get(j).isCourseRoom == 0) {
							room_name = paramObject.roomInfo.get(j).roomName;
							room_pass = paramObject.roomInfo.get(j).roomPass;
							room_info_id.setText(paramObject.roomInfo.get(j).roomId + "");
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

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.imm_setting_roominfo_title);
		mTitleBarView.setTitleComeBack(0);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void saveRoomInfo(final String pass, final String name) {
		Request request = new Request();
		request.jsonParser = new IntegerParser();
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		request.requestDataMap = requestDataMap;
		request.context = context;
		request.requestUrl = R.string.imm_api_method_room_edit_info;
		requestDataMap.put("userId", this.userId + "");
		requestDataMap.put("roompass", pass);
		requestDataMap.put("defRoomName", name);
		getDataFromServer(request, new DataCallback<Integer>() {

			@Override
			public void processData(Integer paramObject, boolean paramBoolean) {
				if (paramObject != null && 200 == paramObject) {
					if (paramObject == 200) {
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("roompass", pass);
						edit.putString("defRoomName", name);
						edit.commit();
					}
					// After the remembered values are updated, pressing save again with the same
					// input is skipped by isEquals.
					room_name = name;
					room_pass = pass;
					CommonUtil.showToast(mContext, R.string.imm_setting_ok, Toast.LENGTH_LONG);
				}

			}
		});
	}

}
