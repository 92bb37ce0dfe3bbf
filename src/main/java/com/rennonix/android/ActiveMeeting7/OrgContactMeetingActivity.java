/*
 * Shows the organisation contact picker for a meeting as a panel on the right of the screen,
 * filled by OrgContactFatherMeetingFragment. The contacts already checked arrive as an
 * Integer-keyed map in an intent extra and are handed to the fragment. Each finish, whether from a
 * key, a touch outside the panel or elsewhere, puts the fragment's map into the result under
 * another key with result code 4. The caller therefore reads the picks in onActivityResult.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.utils.SpUtil;
import cn.com.weldetix.fragment.OrgContactFatherMeetingFragment;
import cn.com.weldetix.vo.OrgContact;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 为会议提供组织连系人页面
 * 
 */
public class OrgContactMeetingActivity extends FragmentActivity {

	public static final String TAG = "OrgContactMeetingActivity";
	private Context mContext;
	private SharedPreferences sp;
	OrgContactFatherMeetingFragment orgContactFatherMeetingFragment;
	public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_contact);
		mContext = this;
		sp = SpUtil.getSharePerference(mContext);
		
		// An absent extra gives null, which is replaced by an empty map so the fragment always
		// gets a map.
		checkRecordsMap = (Map<Integer, OrgContact>) getIntent()
				.getSerializableExtra("imm.create.org_room.info");
		if (checkRecordsMap == null) {
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}
		
		// Keeps the soft keyboard hidden when the panel takes focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 窗口以屏幕右侧侧栏形式显示
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 1.0f;// 设置背景透明度
		params.gravity = Gravity.RIGHT;
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;

		int screenHeight = dm.heightPixels;

		// The panel takes 45% of the display width and its full height. On a 1920 by 1080 display
		// that is (int)(1920 * 0.45) = 864 by 1080 pixels.
		params.width = (int) (screenWidth * 0.45);
		params.height = screenHeight;
		getWindow().setAttributes(params);
		getWindow().setWindowAnimations(R.style.imm_mSlide_meet_dlg);

		// Touching the area beside the panel calls finish, so the selection is returned the same
		// way as on back.
		this.setFinishOnTouchOutside(true); // onTouch弹窗外部=关闭

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		orgContactFatherMeetingFragment = new OrgContactFatherMeetingFragment();
		orgContactFatherMeetingFragment.setComeFromSelect(true);
		orgContactFatherMeetingFragment.setCheckRecordsMap(checkRecordsMap);

		transaction
				.replace(R.id.fl_content, orgContactFatherMeetingFragment, TAG);

		transaction.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the meeting activity exists, any key closes the panel. Otherwise only the first
		// back press does, and it reopens CreateOrgRoomActivity first. Only back is reported as
		// handled.
		if (ActiveMeeting7Activity.m_ActiveMeeting7Activity != null) {
            finish();
        } else{
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                // finish below still sets result code 4 with the map after CreateOrgRoomActivity
                // has been started.
                startActivity(new Intent(mContext, CreateOrgRoomActivity.class));
                finish();
            }
        }
     return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void getFromOrgContactData() {
		// Repeats the intent read from onCreate, with the same empty-map fallback.
		checkRecordsMap = (Map<Integer, OrgContact>) getIntent()
				.getSerializableExtra("imm.create.org_room.info");
		if (checkRecordsMap == null) {
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}
	}

	@Override
	public void finish() {

        Intent intent = new Intent();
        intent.putExtra("imm.goto.create.org.room", (Serializable) orgContactFatherMeetingFragment.checkRecordsMap);
        setResult(4, intent);

        super.finish();
	}
}
