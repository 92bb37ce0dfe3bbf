/*
 * Shows the user's phone contacts as a searchable, letter-indexed list in which contacts can be
 * checked and then used to create a room or returned to a calling screen. onCreateView binds
 * views, finds the parent ConstactFatherFragment by tag and starts loading. In normal mode
 * ConstactAsyncTask fetches contact groups from the server; in select mode the groups come from
 * setContact. Either way init wires the listeners and runs AsyncTaskConstact, which turns the
 * groups into Contact rows, sorts them and installs the adapter. Check state lives in each
 * Contact's isCheck flag. It is copied into checkedContactList and pushed to the parent after
 * every change.
 */
package cn.com.weldetix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;
import cn.com.weldetix.adapter.PhoneContactAdapter;
import cn.com.weldetix.parser.PhoneGroupParser;
import cn.com.weldetix.sort.ClearEditText;
import cn.com.weldetix.sort.PinyinComparator;
import cn.com.weldetix.sort.SideBar;
import cn.com.weldetix.utils.HanziToPinyin;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.view.BadgeView;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.Contact;

import com.rennonix.android.ActiveMeeting7.ConstactActivity;
import com.rennonix.android.ActiveMeeting7.ContactRrightMemu;
import com.rennonix.android.ActiveMeeting7.CreateRoomActivity;
import com.rennonix.android.ActiveMeeting7.EditContactActivity;
import com.rennonix.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class ConstactFragment extends Fragment {

	private Button create_room_contact_btn;
	private ImageView title_memu;
	private HanziToPinyin hanziToPinyin;
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private PhoneContactAdapter adapter;
	private ClearEditText mClearEditText;
	private LinearLayout ll_create_room_contact;

	private PinyinComparator pinyinComparator;
	private View mBaseView;

	/**
	 * Backing list for the adapter once loading ends: contacts from non-zero groups first, then
	 * group-0 contacts in pinyin order.
	 */
	private List<Contact> callRecords = new ArrayList<Contact>();

	private List<TelPhoneGroup> groupList;
	/**
	 * Result of the last search; rebuilt in place by filterData, so the adapter may hold this same
	 * list object.
	 */
	private List<Contact> filterDateList = new ArrayList<Contact>();
	/**
	 * Reused rather than reallocated. getCheckedContact clears and refills it, and the same object
	 * is handed to the parent fragment and to getCheckedContactList callers.
	 */
	private ArrayList<Contact> checkedContactList = new ArrayList<Contact>();
	private LoadingView mLoadingView;
	/**
	 * True when the screen was opened to pick contacts and hand them back, rather than to start a
	 * new room.
	 */
	private boolean isComefromSelect = false;
	private Context mContext;
	private ArrayList<String> invitedList;
	private FrameLayout fl_contact;
	private LinearLayout ll_contact;
	private TitleBarView mTitleBarView;
	private Button select_contact_btn;
	private View contactListFooter;
	private SharedPreferences sp;
	private int userId;
	/**
	 * Contacts whose group id is non-zero. They are kept apart so they stay in server order at the
	 * head of callRecords rather than being sorted by pinyin.
	 */
	private List<Contact> callGroupRecords = new ArrayList<Contact>();
	private Button selectall1;
	/**
	 * Joins the numbers of the checked contacts with single spaces and drops the trailing space,
	 * so "111 " and "222 " become "111 222". In select mode the string is returned to the caller
	 * with result code 1 and the activity closes; otherwise a new CreateRoomActivity is started.
	 */
	private View.OnClickListener selectContactListen = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			getCheckedContact();

			// With nothing checked the user is told to pick someone, and no intent is built.
			if (checkedContactList.size() == 0) {
				CommonUtil.showToast(mContext, getString(R.string.select_user_create_user_profile), Toast.LENGTH_LONG);
				return;
			}
			StringBuilder sb = new StringBuilder();
			for (Contact contact : checkedContactList) {
				sb.append(contact.contactNumber).append(" ");
			}
			if (sb.length() > 1) {
				final Intent intent = new Intent(mContext, CreateRoomActivity.class);
				intent.putExtra(CONTACTS_CREATE_ROOM, sb.substring(0, sb.length() - 1));
				if (isComefromSelect) {

					getActivity().setResult(1, intent);
					getActivity().finish();
				} else {
					startActivity(intent);
				}
			}
		}
	};
	/**
	 * Intent extra key for the space-separated string of checked numbers.
	 */
	public static final String CONTACTS_CREATE_ROOM = "contacts.imm";
	/**
	 * Intent extra key for the checked contacts, sent as a parcelable list.
	 */
	public static final String CONTACTS_CHECKD_ID_EXTRA = "contacts.checked.ids";
	private ConstactFatherFragment constactFatherFragment;

	/**
	 * Stores the group data used by AsyncTaskConstact. In select mode it must be called before the
	 * view is created, because init runs at once in that case.
	 */
	public void setContact(List<TelPhoneGroup> telPhoneGroups) {
		groupList = telPhoneGroups;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// The footer is inflated here but attached only when the loaded list turns out to be
		// empty.
		mBaseView = inflater.inflate(R.layout.fragment_phone_constact, null);
		contactListFooter = inflater.inflate(R.layout.contact_list_footer, null);
		findView();
		getFatherFragment();
		initTilte();
		initData();
		return mBaseView;
	}

	private void initData() {
		// Select mode skips the network fetch and builds the list from the groups already passed
		// in.
		if (isComefromSelect) {
			init();
		} else {
			ConstactAsyncTask constactAsyncTask = new ConstactAsyncTask(mLoadingView);
			constactAsyncTask.execute(1);
		}
	}

	public void setComeFromSelect(boolean comeFromSelect) {
		this.isComefromSelect = comeFromSelect;
	}

	public void setInvited(ArrayList<String> invites) {
		this.invitedList = invites;
	}

	private void findView() {
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
		sideBar = (SideBar) mBaseView.findViewById(R.id.sidrbar);
		dialog = (TextView) mBaseView.findViewById(R.id.dialog);
		sortListView = (ListView) mBaseView.findViewById(R.id.country_lvcountry);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		title_memu = (ImageView) mBaseView.findViewById(R.id.title_memu);

		//按屏幕宽度设置侧边栏字号
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		sideBar.setTextSize(width);

		sp = SpUtil.getSharePerference(mContext);
		// Falls back to 0 when no user id has been saved, and that value is then sent to the
		// server as is.
		userId = sp.getInt("userId", 0);

	}

	private void initTilte() {
		// The fragment's own title bar is hidden and the parent's title menu is set instead, when
		// a parent was found.
		mTitleBarView.setVisibility(View.GONE);
		if (constactFatherFragment != null) {
			constactFatherFragment.setFatherTitleMemu(0);
		}
	}

	private void initButton(int firsrtVisibility, int fistPadding) {
		if (isComefromSelect) {
			ll_contact.setVisibility(View.VISIBLE);
		} else {
			ll_create_room_contact.setVisibility(firsrtVisibility);
			fl_contact.setPadding(0, 0, 0, fistPadding);
		}
	}

	/**
	 * Must run after findView, since it uses sideBar, dialog, sortListView and title_memu. It ends
	 * by starting the task that fills the list.
	 */
	private void init() {
		hanziToPinyin = HanziToPinyin.getInstance();

		pinyinComparator = new PinyinComparator();
		sideBar.setTextView(dialog);
		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				if (adapter == null)
					return;
				// The star entry scrolls to the top. Any other letter jumps to the first row of
				// that section; -1 means no contact starts with it, so the list stays put.
				if ("☆".equals(s)) {
					if (sortListView != null) {
						sortListView.setSelection(0);
					}
				} else {
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			}
		});
		//listview点击事件
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps past the data rows, such as on the footer, are ignored.
				if (adapter == null || position >= adapter.getCount()) {
					return;
				}
				Contact selectContact = getCheckItem(position);
				boolean isSelect = !selectContact.isCheck;

				// Checking a contact can be refused when the parent reports its limit is reached.
				// Unchecking is always allowed.
				if (isSelect && !getIsAllowSelect()) {
					CommonUtil.showToast(mContext, getString(R.string.contact_count_too_more), Toast.LENGTH_LONG);
					return;
				}
				selectContact.isCheck = isSelect;
				adapter.notifyDataSetChanged();
				// Pushes the new checked set to the parent after every toggle.
				setCreateBottom();
			}
		});
		sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Returning true here consumes long presses on non-data rows so no menu opens.
				// Data rows return false, which lets the list go on to show the context menu built
				// by itemOnLongClick.
				if (adapter == null || i >= adapter.getCount()) {
					return true;
				}
				// Remembered so the context-menu handlers can act on the pressed contact.
				contactItem = getCheckItem(i);
				itemOnLongClick();
				return false;
			}
		});
		title_memu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getCheckedContact();
				Intent intent = new Intent(mContext, ContactRrightMemu.class);
				// Checked contacts are collected first so the right-hand menu screen receives the
				// current selection.
				intent.putParcelableArrayListExtra(CONTACTS_CHECKD_ID_EXTRA, checkedContactList);
				startActivity(intent);
			}
		});

		AsyncTaskConstact asyncTaskConstact = new AsyncTaskConstact(mLoadingView);
		asyncTaskConstact.execute(0);

	}

	/**
	 * Switches the select-all button label between cancel and select-all.
	 */
	private void setSingleCheckButton(boolean isCheck) {
		if (isCheck) {
			selectall1.setText(R.string.cancel);
		} else {
			selectall1.setText(R.string.selectall);
		}
	}

	/**
	 * Reports whether at least one contact in the currently shown list is checked. For example,
	 * with three contacts shown and one checked it returns true.
	 */
	private boolean setCheckBox() {
		boolean isCheck = true;
		// The filtered list counts as the active view only when it is non-empty and its size
		// differs from callRecords. A filter that matches everything or nothing falls back to the
		// full list. The same test is repeated in getCheckedContact and setCheckBox(boolean), so
		// they must stay in step. getCheckItem follows the shown list whenever it is non-empty.
		if (filterDateList.size() > 0 && filterDateList.size() != callRecords.size()) {
			isCheck = false;
			for (Contact contact : filterDateList) {
				if (contact.isCheck) {
					isCheck = true;
					break;
				}
			}
		} else {
			isCheck = false;
			for (Contact contact : callRecords) {
				if (contact.isCheck) {
					isCheck = true;
					break;
				}
			}
		}

		return isCheck;
	}

	/**
	 * Maps a list position to its Contact. When a search result exists the position indexes
	 * filterDateList, since that is what the adapter shows; positions past its end are read from
	 * callRecords.
	 */
	private Contact getCheckItem(int position) {
		Contact selectContact = null;

		if (filterDateList.size() > 0) {
			if (position < filterDateList.size()) {
				selectContact = filterDateList.get(position);
			} else {
				selectContact = callRecords.get(position);
			}
		} else {
			selectContact = callRecords.get(position);
		}
		return selectContact;
	}

	/**
	 * Contact under the last long press; read by the context menu, the edit intent and
	 * removeContact.
	 */
	private Contact contactItem;

	private void itemOnLongClick() {

		sortListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu contextMenu, View view,
					ContextMenu.ContextMenuInfo contextMenuInfo) {
				// The menu title shows the pressed contact as name(number); item id 0 is edit and
				// id 1 is delete, matching onContextItemSelected.
				contextMenu.setHeaderTitle(contactItem.contactName + "(" + contactItem.contactNumber + ")");

				contextMenu.add(0, 0, 0, R.string.contact_edit_memu);
				contextMenu.add(0, 1, 0, R.string.contact_delete_memu);
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Edit opens EditContactActivity with the contact's id, name and number. Delete asks for
		// confirmation first and runs removeContactTask only when the user accepts.
		switch (item.getItemId()) {
			case 0:
				Intent intent = new Intent(mContext, EditContactActivity.class);
				intent.putExtra("contactId", contactItem.contactId);
				intent.putExtra("contactName", contactItem.contactName);
				intent.putExtra("contactMphone", contactItem.contactNumber);
				startActivity(intent);
				break;
			case 1:

				new AlertDialog.Builder(mContext).setTitle(R.string.contact_delete_cfm_title)
						.setMessage(getString(R.string.contact_delete_cfm)).setCancelable(false)
						.setPositiveButton(R.string.contact_btn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {

								new removeContactTask().execute(1);
							}
						}).setNegativeButton(R.string.contact_btn_cance, null).create().show();

				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Rebuilds checkedContactList from the isCheck flags of whichever list setCheckBox treats as
	 * active.
	 */
	public void getCheckedContact() {
		checkedContactList.clear();
		if (filterDateList.size() > 0 && filterDateList.size() != callRecords.size()) {
			for (Contact contact : filterDateList) {
				if (contact.isCheck) {
					checkedContactList.add(contact);
				}
			}
		} else {
			for (Contact contact : callRecords) {
				if (contact.isCheck) {
					checkedContactList.add(contact);
				}
			}
		}
	}

	/**
	 * Sets every contact in the active list to the given state, leaving contacts outside a
	 * narrowed search as they were.
	 */
	private void setCheckBox(boolean issSelect) {
		if (filterDateList.size() > 0 && filterDateList.size() != callRecords.size()) {
			for (Contact contact : filterDateList) {
				contact.isCheck = issSelect;
			}
		} else {
			for (Contact contact : callRecords) {
				contact.isCheck = issSelect;
			}
		}
	}

	/**
	 * 根据输入框中得值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// An empty query restores the full list. Otherwise a contact is kept when its name
		// contains the query or its pinyin starts with it.
		filterDateList.clear();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList.addAll(callRecords);
		} else {
			for (Contact sortModel : callRecords) {
				String name = sortModel.contactName;
				if (name.indexOf(filterStr.toString()) != -1 || hanziToPinyin.getPinYin(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}

			}
		}
		// 按组别排序
		Collections.sort(filterDateList, compareGidASC);
		adapter.updateListView(filterDateList);

	}

	private void gotoConstact() {
		startActivity(new Intent(mContext, ConstactActivity.class));
	}

	/**
	 * Sends the pressed contact's id as "ids". The callback stores the parsed integer and the
	 * status in response, which removeContactTask reads back once this call returns.
	 */
	private void removeContact(final Response response) {
		SOAServiceUtils serviceUtils = new SOAServiceUtils();
		Request request = new Request();
		request.context = mContext;
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		requestDataMap.put("ids", "" + contactItem.contactId);
		request.requestDataMap = requestDataMap;
		request.jsonParser = new IntegerParser();
		request.requestUrl = R.string.api_method_contact_remove;
		serviceUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {

			@Override
			public void processData(Integer result, int resultCode, String resultInfo) {
				response.result = result;
				response.status = resultCode;

			}
		});
	}

	/**
	 * Asks the server for the groups of the current userId. The callback appends any groups
	 * received to the given list and records the status and info text in response.
	 */
	private void getConstactFromServer(List<TelPhoneGroup> list, final Response response) {
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_get;
		request.jsonParser = new PhoneGroupParser();
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		requestDataMap.put("userId", "" + userId);
		request.requestDataMap = requestDataMap;

		SOAServiceUtils serviceUtils = new SOAServiceUtils();
		serviceUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<TelPhoneGroup>>() {

			@Override
			public void processData(List<TelPhoneGroup> defList, int resultCode, String resultInfo) {
				response.info = resultInfo;
				response.status = resultCode;
				if (defList != null) {
					list.addAll(defList);
				}

			}

		});
	}

	/**
	 * 异步任务，后台取得联系人分组数据
	 */
	private class ConstactAsyncTask extends AsyncTaskBase {

		/**
		 * This list shadows the fragment's groupList field; onPostExecute hands it over through
		 * setContact.
		 */
		List<TelPhoneGroup> groupList = new ArrayList<TelPhoneGroup>();

		public ConstactAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			Response response = new Response();
			// The status returned is read from response right after the call, so it reflects what
			// the callback wrote by the time getDataFromServer returned.
			getConstactFromServer(groupList, response);
			return response.status;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			setContact(groupList);
			// init runs even when the request failed, so the list is still built from whatever
			// groups were received.
			init();
			// A failed request leaves the list empty, so it is told apart from an empty book.
			if (integer != 200) {
				CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.net_error));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private class removeContactTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... arg0) {
			Response response = new Response();
			removeContact(response);
			// resultToInteger is compared with 200 in onPostExecute to choose the success or error
			// toast.
			return response.resultToInteger();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (200 == result) {
				CommonUtil.showToast(mContext, getString(R.string.add_contact_ok), Toast.LENGTH_LONG);
				// On success the contacts screen is opened anew so the list is reloaded without
				// the removed contact.
				gotoConstact();
			} else {
				CommonUtil.showToast(mContext, getString(R.string.add_contact_error), Toast.LENGTH_LONG);
			}

		}
	}

	private class AsyncTaskConstact extends AsyncTaskBase {

		public AsyncTaskConstact(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected Integer doInBackground(Integer... arg) {

			// Flattens every group into Contact rows off the main thread. A null group or an empty
			// group list simply adds nothing.
			if (groupList != null && groupList.size() > 0) {
				for (TelPhoneGroup telPhoneGroup : groupList) {
					if (telPhoneGroup != null) {
						int groupID = telPhoneGroup.cls_id;

						for (TelPhoneInfo telPhoneInfo : telPhoneGroup.m_ArrayTelPhone) {
							Contact callRecord = new Contact();
							String phoneNum = telPhoneInfo.cls_phone;
							callRecord.contactId = telPhoneInfo.id;

							callRecord.contactName = telPhoneInfo.cls_phone_name;
							callRecord.contactNumber = phoneNum;
							callRecord.contactGroupId = groupID;
							callRecord.contactGroupName = telPhoneGroup.cls_name;

							String pinyin = hanziToPinyin.getPinYin(callRecord.contactName);

							// The first pinyin letter, upper-cased, picks the side-bar section:
							// "zhang" gives "Z", while a first character outside A to Z puts the
							// contact under "#".
							String sortString = pinyin.substring(0, 1).toUpperCase();

							//首字母是英文字母时作为分组字母，否则归入"#"
							if (sortString.matches("[A-Z]")) {
								callRecord.sortLetters = sortString.toUpperCase();
							} else {
								callRecord.sortLetters = "#";

							}
							// Numbers already invited are pre-checked, so reopening the picker
							// keeps an earlier choice.
							if (invitedList != null) {
								if (invitedList.contains(phoneNum)) {
									callRecord.isCheck = true;
								}
							}
							if (groupID == 0) {
								callRecords.add(callRecord);
							} else {
								callGroupRecords.add(callRecord);
							}
						}

					}
				}
			}

			// Always 1, so the error branch in onPostExecute is never taken from here.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (1 == result) {

				//按字母表排序
				Collections.sort(callRecords, pinyinComparator);
				// Grouped contacts are inserted ahead of the sorted ungrouped ones, so the sort
				// has no effect on them.
				callRecords.addAll(0, callGroupRecords);

				// An empty list shows the footer with dividers removed; a non-empty one makes sure
				// the footer is gone.
				if (callRecords.size() > 0) {
					if (sortListView != null) {
						sortListView.removeFooterView(contactListFooter);
					}
				} else {
					if (sortListView != null) {
						sortListView.addFooterView(contactListFooter);
						sortListView.setDivider(null);
					}

				}

				adapter = new PhoneContactAdapter(mContext, callRecords);
				// The adapter is built on callRecords, so toggling isCheck on those objects and
				// calling notifyDataSetChanged redraws the checks.
				adapter.isNeedEdit(true);
				sortListView.setAdapter(adapter);

				// The search box is only wired once the adapter exists, because filterData calls
				// adapter.updateListView.
				mClearEditText = (ClearEditText) mBaseView.findViewById(R.id.filter_edit);

				//根据输入框输入值的改变来过滤搜索
				mClearEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						filterData(s.toString());
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				setCreateBottom();
			} else {
				CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.net_error));
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Does nothing without a parent fragment. Otherwise it refreshes checkedContactList, passes it
	 * to the parent and lets the parent redraw its button.
	 */
	private void setCreateBottom() {
		if (constactFatherFragment != null) {
			getCheckedContact();
			constactFatherFragment.setCheckContactList(checkedContactList);
			constactFatherFragment.setButton();
		}

	}

	/**
	 * Equal group ids compare as equal. A contact with group 0 is ordered after any other group.
	 * Otherwise the lower group id comes first.
	 */
	private Comparator<Contact> compareGidASC = new Comparator<Contact>() {
		@Override
		public int compare(Contact lhs, Contact rhs) {
			if (lhs.contactGroupId == rhs.contactGroupId) {
				return 0;
			}
			if (lhs.contactGroupId == 0) {
				return 1;
			}
			if (rhs.contactGroupId == 0) {
				return -1;
			}
			if (lhs.contactGroupId < rhs.contactGroupId) {
				return -1;
			} else {
				return 1;
			}

		}
	};

	BadgeView badge = null;

	/**
	 * The badge is created once for the given view and reused. Later calls only change its text,
	 * which reads "已选择：N位" for N checked contacts.
	 */
	public void setButtonInfo(View view, int countMember) {
		if (badge == null) {
			badge = new BadgeView(mContext, view);
		}
		badge.setText("已选择：" + countMember + "位");
		badge.setTextColor(Color.WHITE);
		badge.setBadgeBackgroundColor(Color.RED);
		badge.setBadgePosition(2);

		// The badge is smaller and sits flush in select mode, and is larger with a 30-unit margin
		// on the create-room screen.
		if (isComefromSelect) {
			badge.setBadgeMargin(0, 0);
			badge.setTextSize(10);
		} else {
			badge.setBadgeMargin(30, 30);
			badge.setTextSize(12);
		}
		// Slides the badge in from 100 pixels to the left with a bounce over one second.
		TranslateAnimation ta = new TranslateAnimation(-100, 0, 0, 0);
		ta.setInterpolator(new BounceInterpolator());
		ta.setDuration(1000);
		badge.show(ta);
	}

	/**
	 * Returns the live list rather than a copy. It holds the selection only as of the last
	 * getCheckedContact call.
	 */
	public ArrayList<Contact> getCheckedContactList() {
		return checkedContactList;
	}

	/**
	 * 设置全选
	 */
	public void setSelectBtn() {
		boolean issSelect = true;
		if (setCheckBox()) {
			issSelect = false;
		}
		setCheckBox(issSelect);

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		setCreateBottom();
	}

	/**
	 * Found by tag in the activity's fragment manager. It is null when no such fragment is
	 * attached, and every caller checks for that.
	 */
	private void getFatherFragment() {
		constactFatherFragment = (ConstactFatherFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag("ConstactFatherFragment");
	}

	/**
	 * Selection is allowed by default when there is no parent to enforce a limit.
	 */
	private boolean getIsAllowSelect() {
		boolean isAllowSelect = true;
		if (constactFatherFragment != null) {
			isAllowSelect = constactFatherFragment.isAllowSelect();
		}
		return isAllowSelect;
	}
}
