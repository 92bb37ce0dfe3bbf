/*
 * Runs a three-page introduction pager with a dot indicator and footer actions, and sends users
 * who already have a stored userId straight to JoinRoomActivity. processLogic and onResume both
 * check the saved userId, so a login done in LoginActivity takes effect when the user comes back
 * here. The footer opens the anonymous room list or the login screen, or joins a fixed room
 * through verifyJoinRoom. verifyJoinRoom checks the room with the server and starts the meeting as
 * an anonymous guest when the room allows it. startbutton stores isWhats and then routes by
 * userId.
 */
package com.rennonix.android.ActiveMeeting7;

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
import androidx.viewpager.widget.ViewPager;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.weldetix.parser.JoinRoomParser;
import cn.com.weldetix.vo.JoinRoomVo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.ArrayList;
import java.util.TreeMap;

public class WhatActivity extends BaseActivity {
	private ViewPager mViewPager;
	private ImageView what_circle1,what_circle2,what_circle3; 
	private Button what_footer_join;
	private TextView what_footer_demo,what_footer_login;
	private int currIndex = 0;
	private int userId;
	/**
	 * Loaded from preferences in processLogic; startbutton writes true for it to preferences.
	 */
	private boolean isWhats = false;
	private SharedPreferences sp;
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.what_footer_join) {//随便看看
			gotoJoinAnyoneRoom();
		} else if(v.getId() == R.id.what_footer_demo) {//什么是微讯
			gotoJoinRoomDeom();
		} else if(v.getId() == R.id.what_footer_login) {//已有账号直接登录
			gotoLogin();
		}
	}

	@Override
	protected void findViewById() {
		mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.activity_whats1, null);
		View view2 = inflater.inflate(R.layout.activity_whats2, null);
		View view3 = inflater.inflate(R.layout.activity_whats3, null);
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		// The pages are the three views inflated above and kept in views. instantiateItem returns
		// the view itself as the page key, and isViewFromObject compares by identity.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Removes the view at that position from the pager; it stays in views, so it can be
			// added back when the page is shown again.
			@Override
			public void destroyItem(View container, int position, Object object)

			{
				((ViewPager) container).removeView(views.get(position));

			}

			@Override
			public Object instantiateItem(View container, int position) {

				((ViewPager) container).addView(views.get(position));

				return views.get(position);
			}

		};
		mViewPager.setAdapter(pagerAdapter);
		//底部三个按钮及小圆点标签
		what_footer_join = (Button) findViewById(R.id.what_footer_join);
		what_footer_demo = (TextView) findViewById(R.id.what_footer_demo);
		what_footer_login = (TextView) findViewById(R.id.what_footer_login);
		what_circle1 = (ImageView) findViewById(R.id.what_circle1);
		what_circle2 = (ImageView) findViewById(R.id.what_circle2);
		what_circle3 = (ImageView) findViewById(R.id.what_circle3);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_whats);
	}

	@Override
	protected void processLogic() {
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 保持屏幕亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//获取本地保存的userId、isWhats数据
		sp = SpUtil.getSharePerference(this);
		// A userId above 0 marks a logged-in user; 0 is the default when nothing is stored.
		userId = sp.getInt("userId", 0);
		isWhats = sp.getBoolean("isWhats", false);
		
		// gotoJoinList finishes this activity, so a logged-in user leaves the introduction at
		// once.
		if(userId > 0 ) {//已登录用户直接进列表界面
			gotoJoinList();
		}
	}

	@Override
	protected void setListener() {
		what_footer_join.setOnClickListener(this);
		what_footer_demo.setOnClickListener(this);
		what_footer_login.setOnClickListener(this);
	}

	//点击该界面的开始按钮
	public void startbutton(View v) {
		//保存状态标识本地化
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isWhats", true);
		// commit() writes synchronously, so the flag is stored before the next screen is started.
		editor.commit();
		if(userId > 0 ) {//已登录用户直接进列表界面
			gotoJoinList();
		} else {//未登录用户
			gotoJoinAnyoneRoom();
		}
	}
	
	//已登录用户去到加入列表界面
	private void gotoJoinList() {
		Intent t = new Intent(WhatActivity.this, JoinRoomActivity.class);
		startActivity(t);
		// finish() removes the introduction from the back stack. gotoJoinAnyoneRoom and gotoLogin
		// keep it, so Back from those screens returns here.
		finish();
	}
	//未登录用户去到加入列表界面-随便看看
	private void gotoJoinAnyoneRoom() {
		Intent intent = new Intent(WhatActivity.this, JoinAnyoneRoomActivity.class);
		startActivity(intent);
	}
	//已有账号用户直接进登录界面
	private void gotoLogin() {
		Intent intent = new Intent(WhatActivity.this, LoginActivity.class);
		startActivity(intent);
	}
	//“什么是微讯”去到demo房间
	private void gotoJoinRoomDeom() {
		// A fixed room id and password are passed to verifyJoinRoom, with no response object
		// supplied.
		int roomId = 1276;
		String roompass = "123456";
		verifyJoinRoom(roomId,roompass,null);
	}
	
	//加入房间
	private void verifyJoinRoom(final int roomId, final String roompass, Response response) {
		Request request = new Request();
		request.context = WhatActivity.this;
		request.requestUrl = R.string.api_method_room_join_verify_rt;
		request.jsonParser = new JoinRoomParser();
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put("roomKey", ""+roomId);
		treeMap.put("roompass", roompass);
		request.requestDataMap = treeMap;
		getDataFromServer(request, new DataCallback<JoinRoomVo>() {
			@Override
			public void processData(JoinRoomVo paramObject,	boolean paramBoolean) {
				// A null parse result is reported as the failure text followed by the literal word
				// null.
				if(paramObject == null) {
					CommonUtil.showToast(WhatActivity.this, getString(R.string.get_data_from_fail)+"null", Toast.LENGTH_LONG);
					return;
				}
				int status = paramObject.status;
				if(400 == status) {
					CommonUtil.showToast(WhatActivity.this, R.string.join_room_notexist, Toast.LENGTH_LONG);
				} else if(405 == status) {
					CommonUtil.showToast(WhatActivity.this, R.string.join_roompass_error, Toast.LENGTH_LONG);
				} else if(200 == status) {
					StartMeeting meeting = new StartMeeting();
					MeetingInfo roomInfo = new MeetingInfo();
					roomInfo.roomId = roomId;
					roomInfo.roompass = roompass; 
					// Joins as an anonymous guest whose nickname is "guest" followed by
					// CommonUtil.getRandomCode(4).
					roomInfo.isAnonymous = 1;
					roomInfo.nickname = roomInfo.nickname = "guest"+CommonUtil.getRandomCode(4);
					// A roomLoginMode of 0 or 1 shows join_room_no_rule instead of starting, so
					// only other modes reach meeting.start.
					if(paramObject.roomLoginMode==0||paramObject.roomLoginMode==1) {
						CommonUtil.showToast(WhatActivity.this, R.string.join_room_no_rule, Toast.LENGTH_LONG);
					} else {
						meeting.start(WhatActivity.this, roomInfo);
					}
				} else {
					CommonUtil.showToast(WhatActivity.this, getString(R.string.get_data_from_fail)+status, Toast.LENGTH_LONG);
				}
			}
		});
	}
	
	
	//显示点点
	public void setCircle(int index) {
		// Colours the dot for index 0, 1 or 2 blue and the other two grey; any other index leaves
		// all three unchanged.
		if(index == 0) {
			what_circle1.setImageResource(R.drawable.what_circle_blue);
			what_circle2.setImageResource(R.drawable.what_circle_gery);
			what_circle3.setImageResource(R.drawable.what_circle_gery);
		} else if(index == 1) {
			what_circle1.setImageResource(R.drawable.what_circle_gery);
			what_circle2.setImageResource(R.drawable.what_circle_blue);
			what_circle3.setImageResource(R.drawable.what_circle_gery);
		} else if(index == 2) {
			what_circle1.setImageResource(R.drawable.what_circle_gery);
			what_circle2.setImageResource(R.drawable.what_circle_gery);
			what_circle3.setImageResource(R.drawable.what_circle_blue);
		}
	}
	//当viewpager当前界面变化时
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageSelected(int position) {
			// Keeps the dots in step with the selected page; positions run from 0 to 2 because the
			// adapter holds three views.
			setCircle(position);
		}
	}
	 
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads userId because returning from LoginActivity resumes this activity without
		// recreating it. This relies on processLogic having set sp first.
		userId = sp.getInt("userId", 0);
		if(userId > 0 ) {//已登录用户直接进列表界面
			gotoJoinList();
		} 
	}
}
