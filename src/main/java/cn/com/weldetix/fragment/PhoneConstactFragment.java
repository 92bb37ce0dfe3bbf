/*
 * Lists the phone's contacts in a searchable, pinyin-sorted list with a letter side bar, and lets
 * the user tick contacts and export them to a server. onCreateView binds the views and sets up the
 * title for standalone or embedded use. It then wires the listeners and starts an asynchronous
 * query of the phone data table; the query callback normalizes each number to its last 11
 * characters, keeps one row per contact, and binds the adapter. callRecords holds all loaded
 * contacts and filterDateList the current search result, and the selection helpers choose between
 * them by the same size rule. When embedded in ConstactFatherFragment, ticks are pushed to that
 * parent and its limit decides whether more may be ticked; export turns the ticked contacts into a
 * JSON array and posts it off the main thread.
 */
package cn.com.weldetix.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.weldetix.adapter.PhoneContactAdapter;
import cn.com.weldetix.sort.CharacterParser;
import cn.com.weldetix.sort.ClearEditText;
import cn.com.weldetix.sort.PinyinComparator;
import cn.com.weldetix.sort.SideBar;
import cn.com.weldetix.sort.SortModel;
import cn.com.weldetix.utils.ConstactUtil;
import cn.com.weldetix.utils.HanziToPinyin;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.Contact;

import com.rennonix.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PhoneConstactFragment extends Fragment {

	private View mBaseView;

	private Context mContext;

	private ClearEditText mClearEditText;

	/**
	 * 显示字母提示的
	 */
	private TextView dialog;
	/**
	 * 字母滚动条
	 */
	private SideBar sideBar;
	private ListView sortListView;

	/**
	 * 状态对象
	 */
	private LoadingView mLoadingView;

	/**
	 * 主页面的title
	 */
	private TitleBarView mTitleBarView;

	private final String TAG = "PhoneConstactFragment";

	/**
	 * unique identifier for contact
	 */
	private final static int IDCOLUMNINDEX = 4;

	/**
	 * display name
	 */
	private final static int DISPLAYNAMEINDEX = 1;

	/**
	 * photoid,if we want show contact's image, we need use this photoid to
	 * query
	 */
	private final static int PHOTOIDINDEX = 5;

	/**
	 * lookup-uri reference to contact
	 */
	private final static int LOOKUPKEYINDEX = 6;

	/**
	 * phone number
	 */
	private final static int PHONENUMBERINDEX = 2;
	/**
	 * 姓氏拼索引音
	 */
	private final static int SORTKEYINDEX = 3;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private PinyinComparator pinyinComparator;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Every contact kept from the last query, after number normalization and de-duplication by
	 * contact id; the query callback clears and refills it.
	 */
	private List<Contact> callRecords = new ArrayList<Contact>();
	/**
	 * Current search result. The selection helpers treat it as the visible list only when it is
	 * non-empty and its size differs from callRecords; otherwise they use callRecords.
	 */
	List<Contact> filterDateList = new ArrayList<Contact>();

	private PhoneContactAdapter adapter;
	private AsyncQueryHandler asyncQueryHandler;

	private int userId;
	private HanziToPinyin hanziToPinyin;

	private Button selectall;
	// 用于同步通讯录通讯录
	private String allContact = "";
	private Button export_contact_btn;

	private LinearLayout ll_local_contact;

	private boolean isShowTitle = true;

	private FrameLayout fl_contact;

	/**
	 * Maps CONTACT_ID to the contact already kept, so further phone rows of the same contact are
	 * dropped; recreated on each query completion.
	 */
	private Map<Integer, Contact> contactIdMap = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = this.getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_phone_constact, null);
		// Views must be bound first, and the parent must be looked up before initTilte, which
		// calls into it when the title is hidden.
		findView();
		getFatherFragment();
		initTilte();
		init();
		// The handler is created before initQueryContacts, which starts its query; results arrive
		// in onQueryComplete.
		asyncQueryHandler = new MyAsyncQueryHandler(mContext.getContentResolver());// 实例化对象
		initQueryContacts();

		return mBaseView;
	}

	private SharedPreferences sp;

	private void findView() {
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.loading);
		sideBar = (SideBar) mBaseView.findViewById(R.id.sidrbar);
		dialog = (TextView) mBaseView.findViewById(R.id.dialog);

		sortListView = (ListView) mBaseView
				.findViewById(R.id.country_lvcountry);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		selectall = (Button) mBaseView.findViewById(R.id.selectall);
		export_contact_btn = (Button) mBaseView
				.findViewById(R.id.export_contact_btn);
		ll_local_contact = (LinearLayout) mBaseView
				.findViewById(R.id.ll_local_contact);
		fl_contact = (FrameLayout) mBaseView.findViewById(R.id.fl_contact);
		// The side bar's letter size is derived from the screen width in pixels.
		int width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		sideBar.setTextSize(width);
		sp = SpUtil.getSharePerference(mContext);
		// Falls back to 0 when no user id was stored; the export request sends it as is.
		userId = sp.getInt("userId", 0);
	}

	// Fragment做为内嵌Fragment里面的
	private ConstactFatherFragment constactFatherFragment;
	private ArrayList<String> existCheckList;
	private ArrayList<Contact> localCheckedContactList = new ArrayList<Contact>();
	private boolean isfromFatherContact = false;

	public PhoneConstactFragment() {
		super();
	}

	private void initTilte() {
		// isShowTitle must be set through setShowTitle before the view is created, because it is
		// only read here.
		if (isShowTitle) {
			// Fragment做为独立存在的时候打开
			mTitleBarView.setVisibility(View.VISIBLE);
			mTitleBarView.setCommonTitle(0);
			mTitleBarView.setTitleText(R.string.local_constact_title);

			ll_local_contact.setVisibility(View.VISIBLE);
		} else {
			// Embedded mode needs the parent found by getFatherFragment, since its title menu is
			// hidden here.
			fl_contact.setPadding(0, 0, 0, 0);
			// Fragment做为内嵌Fragment里面的的时候打开
			mTitleBarView.setVisibility(View.GONE);
			constactFatherFragment.setFatherTitleMemu(View.GONE);
		}
	}

	private void init() {
		hanziToPinyin = HanziToPinyin.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter == null) {
					return;
				}
				// The adapter maps the touched letter to its first row; -1 means no contact starts
				// with that letter, so the list stays put.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}

		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter == null) {
					return;
				}
				// Resolves the tapped row against whichever list is currently shown, so positions
				// match the filtered view during a search.
				Contact localContact = getCheckItem(position);

				// 单选按钮打钩或消除
				boolean isCheck = !localContact.isCheck;
				// 如果超过最大值，不可勾选了
				if (isCheck && !getIsAllowSelect()) {
					// Reached only when ticking; unticking never consults the parent's limit.
					CommonUtil.showToast(
							mContext,
							PhoneConstactFragment.this
									.getString(R.string.contact_count_too_more),
							1);
					return;
				}

				localContact.isCheck = isCheck;
				adapter.notifyDataSetChanged();
				// 是否有任一单选按钮打钩
				isCheck = setCheckBox();
				// 有一个单选按钮或者所有单选按钮全部打钩

				setSingleCheckButton(localContact.isCheck || isCheck);

				// Keeps the parent's checked list and button in step after each tap when embedded.
				setCreateBottom();
			}
		});
		selectall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果有单选按钮打钩，点击的时候消除钩子
				if (setCheckBox()) {
					// Toggle rule: if anything in the visible list is ticked, all are cleared;
					// only when nothing is ticked are all ticked.
					setCheckBox(false);
					selectall.setText(R.string.selectall);
				} else {
					// 如果没有单选按钮打钩，点击的时候全部打钩
					setCheckBox(true);
					selectall.setText(R.string.cancel);
				}
				if (adapter != null) {

					adapter.notifyDataSetChanged();
				}

			}
		});
		export_contact_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 同步通讯录
				allContact = getSyncContacts();
				// An empty string means no ticked contact had a number of at least 11 characters,
				// so nothing is sent.
				if (allContact != null && allContact.length() > 0) {
					new SyncAsyncTask(mLoadingView).execute(0);
				} else {
					CommonUtil.showToast(
							mContext,
							PhoneConstactFragment.this
									.getString(R.string.select_user_export_profile),
							1);
				}
			}
		});

	}

	public void getCheckedContact() {
		localCheckedContactList.clear();
		// Visible-list rule: a filter that matches nothing or matches every contact falls back to
		// callRecords.
		if (filterDateList.size() > 0
				&& filterDateList.size() != callRecords.size()) {
			for (Contact localContact : filterDateList) {
				if (localContact.isCheck) {
					localCheckedContactList.add(localContact);
				}
			}
		} else {
			for (Contact localContact : callRecords) {
				if (localContact.isCheck) {
					localCheckedContactList.add(localContact);
				}
			}
		}
	}

	private Contact getCheckItem(int position) {
		// The extra position bound guards against a tap index beyond the filtered list, which then
		// reads from callRecords.
		if (filterDateList.size() > 0
				&& filterDateList.size() != callRecords.size()
				&& position < filterDateList.size()) {
			return filterDateList.get(position);
		} else {
			return callRecords.get(position);
		}

	}

	private void initQueryContacts() {
		Uri uri = Phone.CONTENT_URI;// 联系人的Uri
		String[] projection = new String[] { Phone._ID, Phone.DISPLAY_NAME,
				Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID,
				Phone.PHOTO_ID, Phone.LOOKUP_KEY };
		// 查询的字段
		String sortOrder = Phone.SORT_KEY_PRIMARY
				+ " COLLATE LOCALIZED asc"; // 排序
		// Rows come back ordered by the primary sort key with localized collation; each row is one
		// phone number, so a contact with several numbers appears several times.
		asyncQueryHandler.startQuery(0, null, uri, projection, null,
				null, sortOrder);
	}

	/**
	 * 获取通讯录信息
	 *
	 * @return
	 */
	private String getSyncContacts() {
		String result = "";
		StringBuilder sb = new StringBuilder();
		// Refreshes localCheckedContactList from the visible list before serialising it.
		getCheckedContact();
		for (Contact localContact : localCheckedContactList) {
			if (localContact.isCheck) {
				String jsonSub = getSyncJson(localContact);
				if (jsonSub != null && !"".equals(jsonSub)) {
					sb.append(jsonSub);
					sb.append(",");
				}
			}
		}
		// Removes the trailing comma: two entries give "{...},{...}," and the last character is
		// dropped; an empty builder leaves the result "".
		if (sb.length() > 1) {
			result = sb.substring(0, sb.length() - 1);
		}
		return result;
	}

	/**
	 * 通讯录导入
	 *
	 * @param response
	 */
	private void syncContactsToServer(final Response response) {
		// Wraps the comma-joined objects built by getSyncContacts into one contacts array sent as
		// a single form value.
		String result = "{\"contacts\":[" + allContact + "]}";

		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.api_method_contacts_sync;
		request.jsonParser = new IntegerParser();
		TreeMap<String, String> dataMap = new TreeMap<String, String>();
		request.requestDataMap = dataMap;
		dataMap.put("userId", userId + "");
		dataMap.put("contacts", result);

		SOAServiceUtils up = new SOAServiceUtils();
		// The callback only copies status, info and result into the caller's Response;
		// doInBackground reads it right after this call.
		up.getDataFromServer(request,
				new SOAServiceUtils.DataCallback<Integer>() {

					@Override
					public void processData(Integer obj, int status, String info) {
						response.status = status;
						response.info = info;
						response.result = obj;
					}
				});
	}

	/**
	 * 同步通讯录
	 */
	private class SyncAsyncTask extends AsyncTaskBase {

		public SyncAsyncTask(LoadingView mLoadingView) {
			super(mLoadingView);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response mResponse = new Response();
			syncContactsToServer(mResponse);
			// Runs on a background thread; the integer returned here is what onPostExecute
			// switches on.
			return mResponse.resultToInteger();
		}

		@Override
		protected void onPostExecute(Integer re) {
			super.onPostExecute(re);
			// Only a result of 200 shows the success toast; any other value produces no message
			// here.
			switch (re) {
			case 200:
				CommonUtil.showToast(
						mContext,
						PhoneConstactFragment.this
								.getString(R.string.export_contact_ok),
						1);
				asyncQueryHandler = new MyAsyncQueryHandler(
						mContext.getContentResolver());
				break;

			}

		}
	}

	/**
	 * 获取单个通讯录信息
	 *
	 * @param localContact
	 * @return
	 */
	private String getSyncJson(Contact localContact) {

		String number = localContact.contactNumber;
		if (number != null) {
			int len = number.length();

			// Numbers shorter than 11 characters, and null numbers, yield "", which
			// getSyncContacts skips.
			if (len >= 11) {
				// 取后11位
				number = number.substring(len - 11);
				// 转义名字中的引号和反斜杠，保证JSON格式正确
				String name = localContact.contactName == null ? null
						: localContact.contactName.replace("\\", "\\\\")
								.replace("\"", "\\\"");
				// Backslashes are doubled before quotes are escaped, so a backslash added for a
				// quote is not doubled again: a"b becomes a\"b.
				String cName = "\"" + name + "\"";
				String sNumber = "\"" + number + "\"";

				String result = "{\"name\":" + cName + ",\"mphone\":"
						+ sNumber + ",\"group\":\"\",\"memo\":\"\"}";

				return result;
			}
		}
		return "";
	}

	private void setCheckBox(boolean isChecked) {
		if (filterDateList.size() > 0
				&& filterDateList.size() != callRecords.size()) {
			for (Contact sortModel : filterDateList) {
				sortModel.isCheck = isChecked;
			}
		} else {
			for (Contact sortModel : callRecords) {
				sortModel.isCheck = isChecked;
			}
		}
	}

	private void setSingleCheckButton(boolean isCheck) {
		if (isCheck) {
			selectall.setText(R.string.cancel);
		} else {
			selectall.setText(R.string.selectall);
		}
	}

	private boolean setCheckBox() {

		// Reports whether anything in the visible list is ticked; it drives both the select-all
		// toggle and the button label.
		if (filterDateList.size() > 0
				&& filterDateList.size() != callRecords.size()) {
			for (Contact sortModel : filterDateList) {
				if (sortModel.isCheck) {
					return true;
				}
			}
			return false;
		} else {
			for (Contact sortModel : callRecords) {
				if (sortModel.isCheck) {
					return true;
				}
			}
		}
		return false;
	}

	private class AsyncTaskConstact extends AsyncTaskBase {

		public AsyncTaskConstact(LoadingView mLoadingView) {
			super(mLoadingView);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Replaces callRecords wholesale with the list built by ConstactUtil, using
			// characterParser.
			callRecords = ConstactUtil.getAllCallRecordList(mContext,
					characterParser);// 获取通讯录信息

			return 1;
		}

		@Override
		protected void onPostExecute(Integer re) {
			super.onPostExecute(re);
			switch (re) {
			case 1:
				Collections.sort(callRecords, pinyinComparator);// 排序

				// 通讯录列表信息
				adapter = new PhoneContactAdapter(mContext, callRecords);
				sortListView.setAdapter(adapter);

				// 输入查询字段

				mClearEditText = (ClearEditText) mBaseView
						.findViewById(R.id.filter_edit);

				mClearEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
						filterData(s.toString());

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				break;

			}

		}
	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// An empty or null cursor leaves callRecords and the adapter untouched.
			if (cursor != null && cursor.getCount() > 0) {
				contactIdMap = new HashMap<Integer, Contact>();
				callRecords.clear();
				cursor.moveToFirst(); // 游标移动到第一项
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(DISPLAYNAMEINDEX);
					String number = cursor.getString(PHONENUMBERINDEX);
					String sortKey = cursor.getString(SORTKEYINDEX);
					int contactId = cursor.getInt(IDCOLUMNINDEX);
					Long photoId = cursor.getLong(PHOTOIDINDEX);
					String lookUpKey = cursor.getString(LOOKUPKEYINDEX);

					// Only the first phone row kept for each contact id is used; later rows of the
					// same contact are ignored.
					if (contactIdMap.containsKey(contactId)) {
						// 无操作
					} else {// 处理联系人数字，长度至少11位
						if (number != null && !"".equals(number)) {// 处理电话号码关键数字
							int nl = number.length();
							// Example: "+86 123-4567-8901" has 17 characters, becomes
							// "+8612345678901" (14) after removing hyphens and spaces, and keeps
							// its last 11, "12345678901".
							if (nl >= 11) {
								if (number.contains("-")) {
									number = number.replaceAll("-", "");
								}
								number = number.replaceAll(" ", "");
								nl = number.length();
								if (nl < 11) {
									// The row is dropped when separators made it shorter than 11;
									// since it is not put in contactIdMap, a later row of the same
									// contact may still be kept.
									continue;
								}
								number = number.substring(nl - 11);
							} else {
								// Numbers shorter than 11 characters are skipped; null or empty
								// numbers fall through and are kept unchanged.
								continue;

							}
						}
						// 创建联系人对象
						Contact contact = new Contact();
						contact.contactName = name;
						contact.contactNumber = number;
						// The section letter comes from the provider's sort key, not from the
						// display name.
						contact.sortLetters = pinyinComparator
								.getAlpha(sortKey);
						// Contacts whose normalized number appears in existCheckList start out
						// ticked, so the list must hold 11-character numbers to match.
						if (existCheckList != null) {
							if (existCheckList.contains(number)) {
								contact.isCheck = true;
							}
						}

						callRecords.add(contact);
						contactIdMap.put(contactId, contact);
					}
				}
				// The adapter is rebuilt only when at least one contact survived normalization.
				if (callRecords.size() > 0) {
					setAdapter();
				}
			}
			// The cursor is closed after the base handler has run, as the rows are already copied
			// into Contact objects.
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	private void setAdapter() {
		// Sorting happens here as well, so section lookups for the side bar follow the comparator
		// order, not only the query's sort key.
		Collections.sort(callRecords, pinyinComparator);// 排序
		// 通讯录列表信息
		adapter = new PhoneContactAdapter(mContext, callRecords);
		adapter.isNeedEdit(false);
		sortListView.setAdapter(adapter);

		// 输入查询字段

		mClearEditText = (ClearEditText) mBaseView.findViewById(R.id.filter_edit);

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Pushes any ticks restored from existCheckList to the parent as soon as the list is
		// shown.
		setCreateBottom();
	}

	/**
	 * 汉字转换成拼音
	 *
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// Takes the first pinyin character, upper-cased; each name's pinyin must be non-empty
			// for substring(0, 1) to work.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// Only A to Z get their own section; any other first character, such as a digit,
				// goes under "#".
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		filterDateList.clear();
		// An empty search restores the full list, which then has the same size as callRecords and
		// so counts as unfiltered for the selection helpers.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList.addAll(callRecords);
		} else {
			for (Contact sortModel : callRecords) {
				String name = sortModel.contactName;
				// A name matches if it contains the text, or its pinyin starts with it; both
				// checks are case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| hanziToPinyin.getPinYin(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Runs only from the text watcher, which is added after the adapter exists.
		adapter.updateListView(filterDateList);
	}

	public void setShowTitle(boolean isShowTitle) {
		// Must be called before the view is created; afterwards it has no effect on the title.
		this.isShowTitle = isShowTitle;
	}

	private void getFatherFragment() {
		// Finds the parent by its fragment tag in the activity; null when the fragment is used on
		// its own.
		constactFatherFragment = (ConstactFatherFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(
						"ConstactFatherFragment");
	}

	// 手机通讯录的选择点击事件执行后的操作
	private void setCreateBottom() {
		// Only when setFromFatherContact(true) was called; otherwise selection changes stay local.
		if (isfromFatherContact) {
			getCheckedContact();
			constactFatherFragment
					.setLocalCheckContactList(localCheckedContactList);
			constactFatherFragment.setButton();
		}

	}

	public void setExistCheckList(ArrayList<String> existCheckList) {
		this.existCheckList = existCheckList;
	}

	public void setSelectBtn() {

		// 如果有单选按钮打钩，点击的时候消除钩子
		if (setCheckBox()) {
			// Same toggle rule as the select-all button, but used by the parent and without
			// changing this fragment's button label.
			setCheckBox(false);
		} else {
			// 如果没有单选按钮打钩，点击的时候全部打钩
			setCheckBox(true);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		setCreateBottom();

	}

	public void setFromFatherContact(boolean isfromFatherContact) {
		this.isfromFatherContact = isfromFatherContact;

	}

	// 判断是否可以继续选择
	private boolean getIsAllowSelect() {
		// Standalone use has no limit; when embedded the parent decides whether more contacts may
		// be ticked.
		if (constactFatherFragment == null) {
			return true;
		} else {
			return constactFatherFragment.isAllowSelect();
		}
	}

}
