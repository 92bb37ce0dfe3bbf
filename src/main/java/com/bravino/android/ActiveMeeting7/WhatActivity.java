/*
 * Shows a three-page intro pager with indicator dots and footer buttons for joining a room
 * anonymously, trying a demo room, or logging in. processLogic and onResume read the stored userId
 * from shared preferences, and a positive id skips the intro by opening JoinRoomActivity and
 * finishing. The demo path builds a Request for getDataFromServer, whose callback either shows an
 * error toast or starts the meeting as a guest. setListener relies on the views looked up in
 * findViewById, and onResume and startbutton rely on sp, which processLogic sets.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import cn.com.lanrator.parser.JoinRoomParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.JoinRoomRtVo;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 区分用户初次登陆和再次登陆
 */
public class WhatActivity extends BaseActivity {
	/**
	 * userId caches the stored user id, where a positive value means logged in; onResume re-reads
	 * it.
	 */
	private int currIndex = 0, userId;

	private  boolean isWhats = false;
	private Button what_footer_join;
	/**
	 * There is one indicator dot per pager page, and setCircle highlights the one that matches.
	 */
	private ImageView what_circle1, what_circle2, what_circle3;
	private TextView what_footer_demo, what_footer_login;
	/**
	 * sp is assigned in processLogic and is later used by onResume and startbutton.
	 */
	private SharedPreferences sp;
	private ViewPager mViewPager;


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Maps each footer view to its action; clicks from any other id do nothing.
		if (id == R.id.imm_what_footer_join) {
			gotoJoinAnyoneRoom();
		} else if (id == R.id.imm_what_footer_demo) {
			gotoJoinRoomDeom();
		} else if (id == R.id.imm_what_footer_login) {
			gotoLogin();
		}

	}

	@Override
	protected void findViewById() {
		mViewPager = (ViewPager) this.findViewById(R.id.imm_whatsnew_viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Pages are inflated without a parent so that instantiateItem can attach them to the pager
		// itself.
		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.imm_activity_whats1, null);
		View view2 = mLi.inflate(R.layout.imm_activity_whats2, null);
		View view3 = mLi.inflate(R.layout.imm_activity_whats3, null);

		// The adapter captures this list, so a page position is its index here and the page order
		// is the add order.
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {

				// The key returned by instantiateItem is the page view itself, so identity
				// comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {

				return views.size();
			}

			// Only detaches the view; it stays in the list and is re-added later instead of being
			// inflated again.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}

		};
		mViewPager.setAdapter(mPagerAdapter);


		// The footer views must be found here because setListener registers this activity on them.
		what_footer_join = (Button)findViewById(R.id.imm_what_footer_join);
		what_footer_demo = (TextView)findViewById(R.id.imm_what_footer_demo);
		what_footer_login = (TextView)findViewById(R.id.imm_what_footer_login);

		what_circle1=(ImageView)findViewById(R.id.imm_what_circle1);
		what_circle2=(ImageView)findViewById(R.id.imm_what_circle2);
		what_circle3=(ImageView)findViewById(R.id.imm_what_circle3);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_activity_whats);
	}

	@Override
	protected void processLogic() {
		// Runs full screen and keeps the screen on while the intro is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		sp = SpUtil.getSharePerference(this);
		// The default is 0 when nothing is stored, so only a positive id counts as logged in.
		userId = sp.getInt("userId", 0);
		isWhats = sp.getBoolean("isWhats", false);
		// 用户id不等于0表示已登陆，直接进入会议列表
		if(userId>0){
			gotoJoinList();
		}
	}

	@Override
	protected void setListener() {
		what_footer_join.setOnClickListener(this);
		what_footer_demo.setOnClickListener(this);
		what_footer_login.setOnClickListener(this);
	}
	/**
	 * 记录已看过引导页，并跳转到会议列表或匿名加入会议界面
	 */
	public void startbutton(View v) {
		// commit writes the flag synchronously before navigating away.
		SharedPreferences.Editor edit = this.sp.edit();
		edit.putBoolean("isWhats", true);
		edit.commit();
		// A logged-in user goes to the list and this screen finishes; otherwise the anonymous-join
		// screen opens on top and Back returns here.
		if(userId>0){
			gotoJoinList();
		}else{
			gotoJoinAnyoneRoom();
		}

	}

	/**
	 * 跳到加入会议界面
	 */
	private void gotoJoinList() {

		Intent intent = new Intent(WhatActivity.this,JoinRoomActivity.class);
		startActivity(intent);
		// Finishing removes the intro from the back stack, so Back does not return to it.
		finish();
	}
	/**
	 * 跳到匿名加入会议界面
	 */
	private void gotoJoinAnyoneRoom() {

		// There is no finish here, unlike gotoJoinList, so the intro stays underneath.
		Intent intent = new Intent(WhatActivity.this,JoinAnyoneRoomActivity.class);
		startActivity(intent);
	}

	private void gotoLogin(){
		Intent intent = new Intent(WhatActivity.this,LoginActivity.class);
		startActivity(intent);
	}

	private  void gotoJoinRoomDeom(){
		// The demo uses a fixed room id and password and passes no Response.
		verifyJoinRoom(1276, "123456",null);

	}



	/**
	 * 验证会议室号和密码，成功后以游客身份入会
	 */
	private void verifyJoinRoom(final int roomId, final String roompass,
								final Response roomRt) {
		final Request request = new Request();
		request.context = this;
		// requestUrl holds a string resource id, and JoinRoomParser turns the reply into a
		// JoinRoomRtVo.
		request.requestUrl = R.string.imm_api_method_room_join_verify_rt;
		request.jsonParser = new JoinRoomParser();

		// The room id is sent as text under roomKey, alongside the password.
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		requestDataMap.put("roomKey", roomId + "");
		requestDataMap.put("roompass", roompass);
		request.requestDataMap = requestDataMap;

		getDataFromServer(request,
				new BaseActivity.DataCallback<JoinRoomRtVo>() {
					@Override
					public void processData(JoinRoomRtVo paramObject,
											boolean paramBoolean) {

						// A null result shows the failure text with "null" appended and starts
						// nothing.
						if (paramObject == null) {
							CommonUtil.showToast(WhatActivity.this, getString(R.string.imm_get_data_from_fail)
									+ "null", Toast.LENGTH_LONG);
							return;
						}

						// A 400 code means the room does not exist and 405 means a wrong password;
						// 200 continues; any other code, say 500, shows the failure text followed
						// by "500".
						int recode = paramObject.getRecode();
						if (400 == recode) {
							CommonUtil.showToast(WhatActivity.this,
									R.string.imm_join_room_notexist,
									Toast.LENGTH_LONG);
							return;
						}
						if (405 == recode) {
							CommonUtil.showToast(WhatActivity.this,
									R.string.imm_join_roompass_error,
									Toast.LENGTH_LONG);
							return;
						}
						if (200 == recode) {
							// Builds a guest MeetingInfo flagged anonymous with a nickname of
							// "guest" plus CommonUtil.getRandomCode(4).
							StartMeeting startMeeting=new StartMeeting();
							MeetingInfo roomInfo=new MeetingInfo();
							roomInfo.roomId=roomId;
							roomInfo.roompass=roompass;
							roomInfo.isAnonymous=1;
							String nickname="";
							nickname = "guest" + CommonUtil.getRandomCode(4);
							roomInfo.nickname=roomInfo.nickname=nickname;
							// Room login modes 0 and 1 only show the no-rule toast; every other
							// mode starts the meeting.
							if (paramObject.getRoomLoginMode() == 0
									|| paramObject.getRoomLoginMode() == 1) {
								CommonUtil.showToast(WhatActivity.this,
										R.string.imm_join_room_no_rule,
										Toast.LENGTH_LONG);
							} else {
								startMeeting.start(WhatActivity.this,roomInfo);
							}
						} else {
							CommonUtil.showToast(WhatActivity.this,
									getString(R.string.imm_get_data_from_fail) + recode,
									Toast.LENGTH_LONG);
						}
					}
				});
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading here means a login completed in another activity takes effect when the user
		// returns.
		userId = sp.getInt("userId", 0);
		// 用户id不等于0表示已登陆，直接进入会议列表
		if(userId>0){
			gotoJoinList();
		}
	}

	/**
	 * Index 0 to 2 turns the matching dot blue and the others grey; any other index leaves the
	 * dots as they are.
	 */
	public void setCircle(int currIndex){
		if(currIndex==0){
			what_circle1.setImageResource(R.drawable.imm_what_circle_blue);
			what_circle2.setImageResource(R.drawable.imm_what_circle_gery);
			what_circle3.setImageResource(R.drawable.imm_what_circle_gery);

		}else if(currIndex==1){
			what_circle1.setImageResource(R.drawable.imm_what_circle_gery);
			what_circle2.setImageResource(R.drawable.imm_what_circle_blue);
			what_circle3.setImageResource(R.drawable.imm_what_circle_gery);
		}else if(currIndex==2){
			what_circle1.setImageResource(R.drawable.imm_what_circle_gery);
			what_circle2.setImageResource(R.drawable.imm_what_circle_gery);
			what_circle3.setImageResource(R.drawable.imm_what_circle_blue);
		}
	}


	/**
	 * Of the three callbacks, only onPageSelected acts, by syncing the dots to the page.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			setCircle(arg0);
		}

	}

	PagerTitleStrip m_PagerTitleStrip = null;

}
