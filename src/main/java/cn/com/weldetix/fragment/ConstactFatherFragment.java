/*
 * Hosts a two-tab contact picker that swaps one child list into the rl_content container: a
 * network contact list on the left tab and a phone contact list on the right. It keeps a separate
 * selected list for each tab. onCreateView binds the views and then opens the left tab, and
 * onResume and a matching activity result rebuild that left list again; each rebuilt child gets
 * the numbers already checked plus any invited numbers. setButton and setSelectButton merge both
 * selections, removing duplicates by number, to drive the count badge and the bottom bar. The
 * bottom button either passes the merged numbers on (to room creation or back to the caller) or,
 * when a selection limit and meeting info are set, starts the meeting and posts an invite request
 * from a background thread.
 */
package cn.com.weldetix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.view.BadgeView;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.Contact;

import com.rennonix.android.ActiveMeeting7.ContactRrightMemu;
import com.rennonix.android.ActiveMeeting7.CreateRoomActivity;
import com.rennonix.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 通讯录父级界面
 * 
 */
public class ConstactFatherFragment extends Fragment {
	protected static final String TAG = "ConstactFatherFragment";
	private Context mContext;
	private View mBaseView;
	private TitleBarView mTitleBarView;
	private Button select_contact_btn;
	private Button create_room_contact_btn;
	private Button selectall1;
	private FrameLayout fl_contact;
	private LinearLayout ll_contact;
	private LinearLayout ll_create_room_contact;
	// fragment界面管理
	ConstactFragment constactFragment;
	PhoneConstactFragment phoneConstactFragment;
	/**
	 * Used as the request code when the menu activity is opened, and compared with the result code
	 * in onActivityResult, so only a result of 10001 resets the left tab.
	 */
	public static int TAG_CONSTACT_BACK_CODE = 10001;
	/**
	 * Chooses the mode: true returns the selection to the calling activity and uses ll_contact;
	 * false opens room creation and uses ll_create_room_contact.
	 */
	private boolean isComefromSelect = false;// 是否是从选择联系人里面点击进来
	private ArrayList<Contact> checkedContactList = new ArrayList<Contact>();// 被选中的联系人
	private ArrayList<Contact> localCheckedContactList = new ArrayList<Contact>();// 被选中的联系人
	private List<TelPhoneGroup> groupList;
	private ArrayList<String> invitedList;
	/**
	 * Also decides which selected list getCheckContactList reads and which child the select-all
	 * button acts on.
	 */
	private int titleBtnType = 0; // 0是左边，1是右边

	public static final String TAG_CHECK_CONTACT = "fragment.check.contact";
	public static final String TAG_LOCAL_CHECK_CONTACT = "fragment.local.check.contact";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = this.getActivity();
		mBaseView = inflater.inflate(R.layout.activity_constact_father, null);
		// Must run before initTitleView, which uses mTitleBarView and, through the left-tab click,
		// needs constactFragment to be built.
		findView();
		initTitleView();
		return mBaseView;
	}

	/**
	 * 清除被选择数据
	 */
	private void clearData() {
		checkedContactList.clear();
		localCheckedContactList.clear();
	}

	/**
	 * 把组件id绑定到对象
	 */
	private void findView() {
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		create_room_contact_btn = (Button) mBaseView
				.findViewById(R.id.create_room_contact_btn);
		ll_create_room_contact = (LinearLayout) mBaseView
				.findViewById(R.id.ll_create_room_contact);
		fl_contact = (FrameLayout) mBaseView.findViewById(R.id.rl_content);
		ll_contact = (LinearLayout) mBaseView.findViewById(R.id.ll_contact);
		selectall1 = (Button) mBaseView.findViewById(R.id.selectall1);
		select_contact_btn = (Button) mBaseView
				.findViewById(R.id.select_contact_btn);

		create_room_contact_btn.setOnClickListener(selectContactListen);
		select_contact_btn.setOnClickListener(selectContactListen);

		selectall1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (titleBtnType == 1) {
					// phoneConstactFragment is assigned only when the right tab is opened, which
					// is also the only place titleBtnType becomes 1.
					phoneConstactFragment.setSelectBtn();
				} else {
					constactFragment.setSelectBtn();
				}
				setButton();
			}
		});

		// limitSelectCount is read while the view is being created, so setLimitSelectCount must be
		// called before that for the button to show the create/join label and background.
		if (limitSelectCount > 0 && create_room_contact_btn != null) {
			create_room_contact_btn.setText(R.string.create_room_join);
			create_room_contact_btn.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.bg_start_room));
		}

		sp = SpUtil.getSharePerference(mContext);
		// Read only once, with 0 as the default; startMeeting later sends this value as userId.
		userId = sp.getInt("userId", 0);

	}

	/**
	 * 设置底部button是否要显示
	 * 
	 * @param flag
	 * @param bottom_padding
	 */
	private void initButton(int flag, int bottom_padding) {
		// In both modes the bottom padding on fl_contact keeps the list from sliding under the
		// bar. Only the non-selection branch checks its views for null.
		if (isComefromSelect) {
			ll_contact.setVisibility(flag);
			fl_contact.setPadding(0, 0, 0, bottom_padding);
		} else {
			if (null != ll_create_room_contact) {
				ll_create_room_contact.setVisibility(flag);
			}
			if (null != fl_contact) {
				fl_contact.setPadding(0, 0, 0, bottom_padding);
			}
		}
	}

	private void initTitleView() {
		mTitleBarView.setVisibility(View.VISIBLE);
		mTitleBarView.setTitleMemu(View.VISIBLE);// 显示菜单按钮
		mTitleBarView.setCenterBtn(View.VISIBLE);// 显示中间按钮
		mTitleBarView.setCenterLeftBtnText(R.string.contact_title_left_btn);
		mTitleBarView.setCenterRightBtnText(R.string.contact_title_right_btn);
		mTitleBarView
				.setCenterBtnSelected(0);// 默认显示左边
		mTitleBarView.setCenterLeftBtnOnclickListener(titleLeftBtnListener);
		mTitleBarView.setCenterRightBtnOnclickListener(titleRightBtnListener);
		mTitleBarView.setTitleMemuOnclickListener(titleMemuListener);
		// Taps the left center button through code, so the first list is loaded by the same
		// handler a user tap would run.
		mTitleBarView.getCenterBtnLeft().performClick();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == TAG_CONSTACT_BACK_CODE) {
			// The left list is rebuilt and the network selections are cleared before the badge and
			// the select-all label are refreshed.
			gotoLeftConttact();
			checkedContactList.clear();
			setSelectButton();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the left tab is rebuilt and any open right tab is replaced.
		gotoLeftConttact();
	}

	private View.OnClickListener titleLeftBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			gotoLeftConttact();
		}
	};

	private View.OnClickListener titleRightBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			titleBtnType = 1;
			mTitleBarView
					.setCenterBtnSelected(1);
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// A new phone list is made on each tap. Its preselected numbers come from
			// localCheckedContactList plus invitedList.
			phoneConstactFragment = new PhoneConstactFragment();
			phoneConstactFragment.setShowTitle(false);
			phoneConstactFragment.setFromFatherContact(true);
			phoneConstactFragment
					.setExistCheckList(getCheckMphoneList(localCheckedContactList));

			transaction.replace(R.id.rl_content, phoneConstactFragment,
					"rightFragment");
			// 直接替换当前fragment，不加入事务堆栈
			transaction.commit();
		}
	};

	private View.OnClickListener titleMemuListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The left child is asked for its checked contacts before checkedContactList is put
			// into the intent.
			constactFragment.getCheckedContact();
			Intent intent = new Intent(mContext, ContactRrightMemu.class);
			intent.putParcelableArrayListExtra("contacts.checked.ids",
					checkedContactList);
			startActivityForResult(intent, TAG_CONSTACT_BACK_CODE);
		}
	};

	private void gotoLeftConttact() {
		titleBtnType = 0;
		mTitleBarView
				.setCenterBtnSelected(0);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// A new instance replaces the old one on each call; earlier choices carry over only as
		// phone numbers passed to setInvited.
		constactFragment = new ConstactFragment();

		constactFragment
				.setInvited(getCheckMphoneList(checkedContactList));
		constactFragment.setContact(groupList);
		constactFragment.setComeFromSelect(isComefromSelect);
		transaction.replace(R.id.rl_content, constactFragment, "leftFragment");
		// 直接替换当前fragment，不加入事务堆栈
		transaction.commit();
	}

	// 获得已经存在的电话号码列表
	private ArrayList<String> getCheckMphoneList(ArrayList<Contact> localList) {
		// Example: list numbers A, B and invitedList B, C give [A, B, C]. Duplicates inside the
		// list itself are kept, and only invited numbers are checked against what is already
		// there.
		ArrayList<String> existList = new ArrayList<String>();
		if (null != localList) {
			for (Contact contact : localList) {
				existList.add(contact.contactNumber);
			}
		}
		// 加入尚未包含的邀请人
		if (null != invitedList && invitedList.size() > 0) {
			for (String mobile : invitedList) {
				if (!existList.contains(mobile)) {
					existList.add(mobile);
				}
			}
		}
		return existList;
	};

	public void setSelectButton() {
		// selectCount counts unique numbers across both tabs for the badge. count covers only the
		// visible tab and decides whether select-all reads "cancel" or "select all".
		int selectCount = getAllCheckContactList().size();
		int count = getCheckContactList().size();
		// In selection mode the bar is always shown, with 90 pixels of bottom padding.
		initButton(View.VISIBLE, bottomHeight);
		if (selectCount > 0)
			setButtonInfo(select_contact_btn, selectCount);
		else if (badge != null)
			badge.hide();
		if (count > 0)
			selectall1.setText(R.string.cancel);
		else
			selectall1.setText(R.string.selectall);
	}

	public void setButton() {
		if (isComefromSelect) {
			setSelectButton();
		} else {
			int selectCount = getAllCheckContactList().size();
			// Outside selection mode the bar stays visible with no selection when a limit is set,
			// because its button then means create/join. Otherwise it is hidden and the padding
			// removed.
			if (selectCount > 0 || limitSelectCount > 0) {
				initButton(View.VISIBLE, bottomHeight);
				if (selectCount > 0) {
					setButtonInfo(create_room_contact_btn, selectCount);
				} else if (badge != null) {
					badge.hide();
				}
			} else {
				initButton(View.GONE, 0);
			}
		}

	}

	final int bottomHeight = 90;
	BadgeView badge = null;

	public void setButtonInfo(View view, int count) {
		// The badge is created once and tied to the first view passed in; later calls restyle that
		// same badge even if a different view is given.
		if (badge == null) {
			badge = new BadgeView(mContext, view);
		}
		// Example: count 3 gives "已选择：3位", or "(3)" in selection mode.
		String content = "已选择：" + count + "位";
		if (isComefromSelect)
			content = "(" + count + ")";
		badge.setText(content);
		badge.setTextColor(Color.WHITE);
		badge.setBadgeBackgroundColor(Color.RED);
		badge.setBadgePosition(2);
		if (isComefromSelect) {
			badge.setBadgeMargin(0, 0);
			badge.setTextSize(10);
		} else {
			badge.setBadgeMargin(30, 30);
			badge.setTextSize(12);
		}
		// Each call replays a slide from 100 pixels to the left into place, with a bounce, over
		// 1000 ms.
		TranslateAnimation anim = new TranslateAnimation(-100, 0, 0, 0);
		anim.setInterpolator(new BounceInterpolator());
		anim.setDuration(1000);
		badge.show(anim);
		badge.setOnClickListener(badgeListener);
	}

	private View.OnClickListener badgeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	private View.OnClickListener selectContactListen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Limit mode outside selection mode does not send contacts on; it starts the meeting,
			// or shows a failure toast when no meeting info was set.
			if (!isComefromSelect && limitSelectCount > 0) {
				if (null != meetingInfo) {
					startMeeting();
				} else {
					CommonUtil.showToast(mContext, getString(R.string.create_join_room_fail), Toast.LENGTH_SHORT);
				}
			} else {
				ArrayList<Contact> contactList = getAllCheckContactList();
				if (contactList.size() == 0) {
					CommonUtil
					.showToast(
							mContext,
							getResources()
									.getString(
											R.string.select_user_create_user_profile),
							1);
					return;
				}
				StringBuilder contactParams = new StringBuilder();
				for (Contact contact : contactList) {
					contactParams.append(contact.contactNumber).append(" ");
				}
				// Each number is followed by a space, so for a non-empty list the last character
				// is a space, which is then cut off. Example: 111 and 222 build "111 222 ", which
				// is sent as "111 222".
				if (contactParams.length() > 1
						&& contactParams.charAt(contactParams.length() - 1) == ' ') {
					Intent intent = new Intent(mContext, CreateRoomActivity.class);
					intent.putExtra("imm.is.from.org.contact", true);
					intent.putExtra("contacts.imm",
							contactParams.substring(0,
									contactParams.length() - 1));
					// Both selected lists are sent as well as the joined numbers: network contacts
					// under TAG_CHECK_CONTACT and local ones under TAG_LOCAL_CHECK_CONTACT.
					intent.putParcelableArrayListExtra(ConstactFatherFragment.TAG_CHECK_CONTACT, checkedContactList); // 网络联系人
					intent.putParcelableArrayListExtra(ConstactFatherFragment.TAG_LOCAL_CHECK_CONTACT, localCheckedContactList); // 本地联系人

					// Selection mode returns the intent to the caller with result code 1.
					// Otherwise it opens room creation. Both paths finish the host activity.
					if (isComefromSelect) {
						getActivity().setResult(1, intent);
						getActivity().finish();
					}else {
						startActivity(intent);
						getActivity().finish();
					}
									
				}
			}
		}
	};

	public void setCheckContactList(ArrayList<Contact> value) {
		// Clears and refills the same list object instead of replacing the field; null leaves the
		// list empty.
		checkedContactList.clear();
		if (null != value) {
			checkedContactList.addAll(value);
		}
	}

	public void setLocalCheckContactList(ArrayList<Contact> value) {
		localCheckedContactList.clear();
		if (null != value) {
			localCheckedContactList.addAll(value);
		}
	}

	private ArrayList<Contact> getCheckContactList() {
		ArrayList<Contact> list = new ArrayList<Contact>();
		if (titleBtnType == 1) {
			if (null != localCheckedContactList) {
				list.addAll(localCheckedContactList);
			}
		} else {
			if (null != checkedContactList) {
				list.addAll(checkedContactList);
			}
		}
		return list;
	}

	private ArrayList<Contact> getAllCheckContactList() {
		// Network contacts go first, and a later contact is skipped when its number has already
		// been added. Example: network [A, B] and local [B, C] give [A, B, C], with the network
		// copy of B.
		HashMap<String, Boolean> checkMap = new HashMap<String, Boolean>();
		ArrayList<Contact> list = new ArrayList<Contact>();
		if (null != checkedContactList) {
			for (Contact contact : checkedContactList) {
				String number = contact.contactNumber;
				if (checkMap.get(number) == null) {
					list.add(contact);
					checkMap.put(number, true);
				}
			}
		}
		if (null != localCheckedContactList) {
			for (Contact contact : localCheckedContactList) {
				String number = contact.contactNumber;
				if (checkMap.get(number) == null) {
					list.add(contact);
					checkMap.put(number, true);
				}
			}
		}
		return list;
	}

	public void setFatherTitleMemu(int i) {
		if (mTitleBarView != null) {
			mTitleBarView.setTitleMemu(i);
		}
	}

	public void setComeFromSelect(boolean isComefromSelect) {
		this.isComefromSelect = isComefromSelect;
	}

	public void setContact(List<TelPhoneGroup> groups) {
		this.groupList = groups;
	}

	public void setInvited(ArrayList<String> invitedList) {
		this.invitedList = invitedList;
	}

	/**
	 * 是否允许选中更多的联系人
	 * 
	 * @return
	 */
	public boolean isAllowSelect() {
		// A limit of 0 or below, such as the default -1, means no limit. Example: with a limit of
		// 5, four unique selections give true and five give false.
		return limitSelectCount <= 0 || getAllCheckContactList().size() < limitSelectCount;
	}

	/**
	 * 设置最多选中个数
	 * 
	 * @param count
	 */
	public void setLimitSelectCount(int count) {
		limitSelectCount = count;
	}

	private int limitSelectCount = -1;
	private SharedPreferences sp;
	private int userId = 0;

	public void setMeetingInfo(MeetingInfo meetingInfo) {
		this.meetingInfo = meetingInfo;
	}

	private MeetingInfo meetingInfo;

	private void startMeeting() {
		// The meeting is started on the calling thread first; only the invite request runs on the
		// new thread.
		new StartMeeting().start(getActivity(), meetingInfo);

		new Thread() {
			@Override
			public void run() {
				super.run();
				ArrayList<Contact> contactList = getAllCheckContactList();
				if (contactList != null && contactList.size() > 0) {
					int len = contactList.size();
					// Numbers are joined with commas and no trailing comma. Example: 111 and 222
					// give "111,222".
					String attendees = "";
					for (int i = 0; i < len; i++) {
						attendees += contactList.get(i).contactNumber;
						if (i != len - 1) {
							attendees += ",";
						}
					}
					Request request = new Request();
					request.context = mContext;
					request.requestUrl = R.string.api_method_invite;
					request.jsonParser = new IntegerParser();
					// TreeMap keeps the parameters sorted by key: attendees, roomId, userId.
					TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
					requestDataMap.put("attendees", attendees);
					requestDataMap.put("roomId", "" + meetingInfo.roomId);
					requestDataMap.put("userId", "" + userId);
					request.requestDataMap = requestDataMap;
					new SOAServiceUtils().getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {
						// The server's reply and error code are ignored.
						@Override
						public void processData(Integer paramObject,
								int errorCode, String msg) {
						}
					});
				}
			}
		}.start();
	}
}
