/*
 * Shows the organization contacts chosen for a new video meeting, lets the user clear them, and
 * passes the choice on to the next screen. The chosen contacts travel between screens as a
 * serialized map under "imm.create.org_room.info_user", together with the meeting object under
 * "imm.create.org_room.info". processLogic reads both from the launching intent before it builds
 * the list adapter. The invite button and the back button both pass the map and the meeting object
 * forward again before this screen finishes.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.weldetix.adapter.CreateOrgUserListAdapter;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.CreateRoomInfo;
import cn.com.weldetix.vo.OrgContact;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建组织视频会议用户列表
 */
public class CreateOrgRoomUserListActivity extends BaseActivity {

	// 列表适配器
	CreateOrgUserListAdapter adapter;
	// 列表控件
	ListView constact_list;
	private Button invite_user;
	// 标题栏
	private TitleBarView mTitleBarView;
	LinearLayout org_constact_user_null;

	private int requestCode = 4;
	// 创建视频会议对象
	CreateRoomInfo createRoomInfo;
	// 选择的联系人
	public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();

	@Override
	public void onClick(View v) {
		// Opens the contact picker with the current selection and meeting info, then finishes this
		// screen instead of keeping it on the back stack.
		if (v.getId() == R.id.invite_user) {
			Intent go = new Intent(this, OrgContactActivity.class);
			go.putExtra("imm.create.org_room.info_user",
					(Serializable) checkRecordsMap);
			go.putExtra("imm.create.org_room.info",
					createRoomInfo);
			startActivity(go);
			finish();
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		constact_list = (ListView) findViewById(R.id.constact_list);
		invite_user = (Button) findViewById(R.id.invite_user);
		org_constact_user_null = (LinearLayout) findViewById(R.id.org_constact_user_null);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_org_create_user_list);
	}

	@Override
	protected void processLogic() {
		// 初始化头部
		initTitle();
		// 从联系人中获取带来的选中联系人
		getFromOrgContactData();

		// Built only after getFromOrgContactData, because that call swaps the map field and the
		// adapter must be handed the map that the clear action later works on. The adapter also
		// receives the empty-state layout.
		adapter = new CreateOrgUserListAdapter(this, checkRecordsMap,
				org_constact_user_null);
		constact_list.setAdapter(adapter);

	}

	@Override
	protected void setListener() {
		// 返回按钮事件监听
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent go = new Intent(CreateOrgRoomUserListActivity.this,
						CreateOrgRoomActivity.class);
				// 回到上一个页面时，把选中联系人和会议信息带过去
				go.putExtra("imm.create.org_room.info_user",
						(Serializable) checkRecordsMap);
				go.putExtra("imm.create.org_room.info",
						createRoomInfo);
				startActivity(go);
				finish();
			}
		});
		invite_user.setOnClickListener(this);
		// 右侧清空按钮
		mTitleBarView.setCenterRightTextMenuText(clearDataLisenter,
				getString(R.string.org_contact_user_clear));

	}

	private View.OnClickListener clearDataLisenter = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtil.showInfoDialog(
					CreateOrgRoomUserListActivity.this,
					getString(R.string.org_contact_user_clear_tip),
					getString(R.string.title),
					getString(R.string.contact_group_add_cfm), ok,
					getString(R.string.contact_btn_cance), cancel);
		}
	};

	private DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 清空已选中联系人
			checkRecordsMap.clear();
			adapter.updateData(checkRecordsMap);
			dialog.dismiss();
		}
	};
	private DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * 
	 * @Description: 初始化头部
	 * @return void
	 */
	private void initTitle() {
		// 标题风格
		mTitleBarView.setCommonTitle(0);
		// 设置显示名称
		mTitleBarView.setTitleText(R.string.create_room_user_list_title);
		// 显示返回按钮
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		// 显示右侧按钮
		mTitleBarView.setRightTextMenuVisibility(View.VISIBLE);

	}

	public void getFromOrgContactData() {
		Intent intent = getIntent();
		// A missing extra yields null, which is replaced below by an empty map so that later
		// clears and adapter calls never get null. createRoomInfo stays null if its extra is
		// absent.
		checkRecordsMap = (Map<Integer, OrgContact>) intent
				.getSerializableExtra("imm.create.org_room.info_user");
		// 没有用户
		if (checkRecordsMap == null) {
			checkRecordsMap = new HashMap<Integer, OrgContact>();
		}

		// 创建视频会议的
		createRoomInfo = (CreateRoomInfo) intent
				.getSerializableExtra("imm.create.org_room.info");
	}

}
