/*
 * Shows the device's phone contacts in a letter-indexed list, lets the user tick some and uploads
 * the ticked ones to a server. onCreateView wires the views, then starts an asynchronous query on
 * phone rows; MyAsyncQueryHandler turns the cursor into Contact objects in callRecords, one per
 * contact id, and builds the adapter. Typing in the filter box rebuilds filterDateList. The
 * selection helpers act on filterDateList when it is non-empty and its size differs from
 * callRecords, and on callRecords otherwise. The export button joins the checked contacts into
 * JSON text and posts it from SyncAsyncTask, while setCreateBottom pushes the checked list to
 * ConstactFatherFragment when embedded there.
 */
package cn.com.lanrator.fragment;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.com.lanrator.adapter.PhoneContactAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.sort.CharacterParser;
import cn.com.lanrator.sort.ClearEditText;
import cn.com.lanrator.sort.PinyinComparator;
import cn.com.lanrator.sort.SideBar;
import cn.com.lanrator.sort.SortModel;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.ConstactUtil;
import cn.com.lanrator.utils.HanziToPinyin;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;

import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PhoneConstactFragment extends Fragment {
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private TitleBarView mTitleBarView;
	private Button selectall;
	private View mBaseView;
	private Button export_contact_btn;
	private Context mContext;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private HanziToPinyin hanziToPinyin;
	private LoadingView mLoadingView;

	private PhoneContactAdapter adapter;
	private ClearEditText mClearEditText;
	private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象
	private final String TAG = "PhoneConstactFragment";
	/**
	 * Full contact list from the last non-empty query; setAdapter sorts it in place with
	 * pinyinComparator before the adapter shows it.
	 */
	private List<Contact> callRecords = new ArrayList<Contact>();
	/**
	 * Result of the last filter; with an empty filter it holds every contact, so its size equals
	 * callRecords and the helpers fall back to callRecords.
	 */
	List<Contact> filterDateList = new ArrayList<Contact>();
	private int userId;
	private SharedPreferences sp;
	/**
	 * Comma-joined JSON objects built on export click and later wrapped by syncContactsToServer,
	 * so it must be set before SyncAsyncTask runs.
	 */
	private String allContact = "";
	private LinearLayout ll_local_contact;
    /**
     * Numbers to pre-tick; they are compared with the 11-digit form produced in onQueryComplete.
     */
    private ArrayList<String> existCheckList;
	/**
	 * Read by initTilte during onCreateView, so setShowTitle has to be called before the view is
	 * created.
	 */
	private boolean isShowTitle = true;
	private ArrayList<Contact> localCheckedContactList = new ArrayList<Contact>();
	private FrameLayout fl_contact;
	
	private ConstactFatherFragment constactFatherFragment;
	private boolean isfromFatherContact = false;
	 /**
	  * Rebuilt on every non-empty query result; a contact id already present means a later phone
	  * row of the same contact.
	  */
	 private Map<Integer, Contact> contactIdMap = null;// 联系人ID到联系人的映射

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: views must exist before init wires listeners, the parent must be looked
		// up before initTilte may use it, and the handler must exist before initQueryContacts
		// starts the query.
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.imm_fragment_phone_constact, null);
		findView();
		getFatherFragment();
		initTilte();
		init();
		asyncQueryHandler = new MyAsyncQueryHandler(mContext.getContentResolver());
		initQueryContacts();
		return mBaseView;
	}

	private void findView() {
		mLoadingView = (LoadingView) mBaseView.findViewById(R.id.imm_loading);
		sideBar = (SideBar) mBaseView.findViewById(R.id.imm_sidrbar);
		dialog = (TextView) mBaseView.findViewById(R.id.imm_dialog);
		sortListView = (ListView) mBaseView.findViewById(R.id.imm_country_lvcountry);
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.imm_title_bar);
		selectall = (Button) mBaseView.findViewById(R.id.imm_selectall);
		export_contact_btn = (Button) mBaseView.findViewById(R.id.imm_export_contact_btn);
		ll_local_contact = (LinearLayout) mBaseView.findViewById(R.id.imm_ll_local_contact);
		fl_contact = (FrameLayout) mBaseView.findViewById(R.id.imm_fl_contact);
		// The side bar's letter size is derived from the screen width in pixels.
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		sideBar.setTextSize(screenWidth);
		sp = SpUtil.getSharePerference(mContext);
		// Falls back to 0 when no user id was stored.
		userId = sp.getInt("userId", 0);
		
	}

	private void initTilte() {
		
		if(isShowTitle){
			mTitleBarView.setVisibility(View.VISIBLE);
			mTitleBarView.setCommonTitle(0);
			mTitleBarView.setTitleText(R.string.imm_local_constact_title);
			ll_local_contact.setVisibility(View.VISIBLE);
		}else{
			// This branch uses the parent found by getFatherFragment, so the fragment must sit
			// inside ConstactFatherFragment when the title is hidden.
			fl_contact.setPadding(0, 0, 0, 0);
			mTitleBarView.setVisibility(View.GONE);
			constactFatherFragment.setFatherTitleMemu(View.GONE);
		}

	}

	private void init() {
		// 实例化汉字转拼音类
		hanziToPinyin = HanziToPinyin.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						if(adapter==null){
							return;
						}
						// Only the first character of the touched letter is used; -1 means no
						// contact is filed under it, so the list stays where it is.
						int position = adapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							sortListView.setSelection(position);
						}

					}
				});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(adapter==null){
					return;
				}
				// 选择数量受限，超出时不允许再勾选
				Contact contact = getCheckItem(position);
				boolean isChecked = !contact.isCheck;
				// The limit only blocks ticking; unticking is always allowed.
				if(isChecked && !getIsAllowSelect()){
					CommonUtil.showToast(mContext, getString(R.string.imm_contact_count_too_more), Toast.LENGTH_LONG);
					return;
				}
				contact.isCheck =  isChecked;
				adapter.notifyDataSetChanged();
				boolean isallCheck = setCheckBox();
				// Since setCheckBox() already reports whether any item is ticked, the label
				// becomes cancel whenever at least one contact in the shown list is ticked.
				setSingleCheckButton(contact.isCheck ? true : isallCheck);
				setCreateBottom();
			}
		});
		
		selectall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles: if any contact in the shown list is ticked all are cleared, otherwise
				// all are ticked; for example one ticked of five gives zero ticked.
				if (setCheckBox()) {
					setCheckBox(false);
					selectall.setText(R.string.imm_selectall);
				} else {
					setCheckBox(true);
					selectall.setText(R.string.imm_cancel);
				}

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		export_contact_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Empty when nothing is ticked or every ticked number is shorter than 11
				// characters.
				allContact = getSyncContacts();
				if(allContact!=null && allContact.length()>0){
					new SyncAsyncTask(mLoadingView).execute(0);
				}else{
					CommonUtil.showToast(mContext, getString(R.string.imm_select_user_export_profile), Toast.LENGTH_LONG);
				}
				
			}
		});
		
		

	}
	
	/**
	 * Refills localCheckedContactList from whichever list is currently shown, so hidden contacts
	 * are skipped while a narrowing filter is active.
	 */
	public void getCheckedContact(){
		localCheckedContactList.clear();
		if(filterDateList.size() > 0 && filterDateList.size() != callRecords.size()){
			for(Contact contact : filterDateList){
				if(contact.isCheck){
					localCheckedContactList.add(contact);
				}
			}
		}else{
			for(Contact contact : callRecords){
				if(contact.isCheck){
					localCheckedContactList.add(contact);
				}
			}
		}
	}
	
	private Contact getCheckItem(int position){
		
		// A position past the end of the filtered list falls back to indexing callRecords.
		if (filterDateList.size() > 0 && filterDateList.size() != callRecords.size()
				&& position < filterDateList.size()) {
			return filterDateList.get(position);
		}else{
			return callRecords.get(position);
		}
	}

	private void initQueryContacts() {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// The cursor columns are read by index 0 to 6 in onQueryComplete, so this order must match
		// those reads.
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
				ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, };
		// Token 0 and a null cookie; rows come back sorted by the provider's localized sort key.
		asyncQueryHandler.startQuery(0, null, uri, projection, null, null,
						"sort_key COLLATE LOCALIZED asc");
	}
	
	private String getSyncContacts(){
		StringBuilder syncContacts = new StringBuilder();
		getCheckedContact();
		for( Contact contact : localCheckedContactList){
			if(contact.isCheck){
				String jsonString = getSyncJson(contact);
				if(jsonString!=null && !"".equals(jsonString)){
					syncContacts.append(jsonString).append(",");
				}
			}
		}
		// For two ticked contacts the builder holds "{a},{b}," and the trailing comma is cut to
		// give "{a},{b}"; with nothing appended the result is an empty string.
		return (syncContacts.length()>1?syncContacts.substring(0, syncContacts.length()-1):"");
	}
	
	/**
	 * 将选中的联系人同步到服务器
	 * @param response
	 */
	private void syncContactsToServer(final Response response){
		// Wraps the joined objects into a single array, for example {"contacts":[{a},{b}]}.
		String contactsString = "{\"contacts\":["+allContact+"]}";
		Request request = new Request();
		request.context = mContext;
		request.requestUrl = R.string.imm_api_method_contacts_sync;
		request.jsonParser = new IntegerParser();
		// A TreeMap keeps the parameters ordered by key, so userId and contacts are iterated
		// alphabetically.
		Map<String,String> params = new TreeMap<String,String>();
		request.requestDataMap = params;
		params.put("userId", ""+userId);
		params.put("contacts", contactsString);
		SOAServiceUtils serviceUtil = new SOAServiceUtils();
		// The callback fills the shared Response, which SyncAsyncTask reads after this method
		// returns.
		serviceUtil.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {
			@Override
			public void processData(Integer paramObject,int status,String msg) {
				response.status = status;
				response.info = msg;
				response.result =  paramObject;
			}
		});
		
	}

	private String getSyncJson(Contact contact) {
		String jsonString = "";
		String contactNumberString = contact.contactNumber;
		// Numbers shorter than 11 characters give an empty string, which getSyncContacts skips;
		// "+8613812345678" keeps its last 11 characters, "13812345678".
		if(contactNumberString!=null && contactNumberString.length()>=11){
			contactNumberString = contactNumberString.substring(contactNumberString.length()-11);
			// 转义名字中的反斜杠和引号，避免破坏JSON结构
			String escapedName = contact.contactName == null ? null
					: contact.contactName.replace("\\", "\\\\").replace("\"", "\\\"");
			// A name such as say "hi" is written as say \"hi\" so the quotes stay inside the JSON
			// string.
			String contactName = "\"" + escapedName + "\"";
			String contactNumber = "\"" + contactNumberString + "\"";
			jsonString = "{\"name\":" + contactName + ",\"mphone\":" + contactNumber
							+ ",\"group\":\"\",\"memo\":\"\"}";
		}
		return jsonString;
	}
	
	/**
	 * Sets every contact in the shown list to the given flag without refreshing the adapter;
	 * callers notify it themselves.
	 */
	private void setCheckBox(boolean checkflag){
		if(filterDateList.size() > 0 && filterDateList.size() != callRecords.size()){
			for(Contact item : filterDateList){
				item.isCheck = checkflag;
			}
		}else{
			for(Contact item : callRecords){
				item.isCheck = checkflag;
			}
		}
	}
	
	private void setSingleCheckButton(boolean result){
		if(result){
			selectall.setText(R.string.imm_cancel);
		}else{
			selectall.setText(R.string.imm_selectall);
		}
	}
	
	/**
	 * @return true:当前列表中至少有一个联系人被选中
	 */
	private boolean setCheckBox() {
		if(filterDateList.size() > 0 && filterDateList.size() != callRecords.size()){
			for(Contact item : filterDateList){
				if(item.isCheck){
					return true;
				}
			}
			return false;
		}
		for(Contact item : callRecords){
			if(item.isCheck){
				return true;
			}
		}
		
		return false;
	 }
	
	private void setAdapter() {
		// Sorting callRecords itself means later positions and filters all start from the sorted
		// order.
		Collections.sort(callRecords, pinyinComparator);
		adapter = new PhoneContactAdapter(mContext, callRecords);
		adapter.isNeedEdit(false);
		sortListView.setAdapter(adapter);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText = (ClearEditText) mBaseView.findViewById(R.id.imm_filter_edit);
		// Each keystroke refilters from the full callRecords list, not from the previous filter
		// result.
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
		
		// Pushes any pre-ticked contacts to the parent as soon as the list appears.
		setCreateBottom();
	}

	/**
	 * Each name's spelling decides its section: a spelling starting with "m" files it under M, and
	 * one starting with a digit or symbol under "#".
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * A name matches when it contains the text or its pinyin starts with it; the pinyin check is
	 * case sensitive. The result is resorted before the adapter is updated.
	 */
	private void filterData(String filterStr) {

		filterDateList.clear();
		// Clearing the box restores the whole list.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList.addAll(callRecords);
		} else {
			for (Contact sortModel : callRecords) {
				String name = sortModel.contactName;
				if (name.indexOf(filterStr.toString()) != -1
						|| hanziToPinyin.getPinYin(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setShowTitle(boolean isShowTitle) {
		this.isShowTitle = isShowTitle;
	}
	
	private void getFatherFragment() {
		// Yields null when no fragment with that tag has been added.
		constactFatherFragment = (ConstactFatherFragment) getActivity().getSupportFragmentManager().findFragmentByTag("ConstactFatherFragment");
	}
	
	private void setCreateBottom(){
		// Only runs after setFromFatherContact(true); the parent then receives the current ticked
		// list and updates its button.
		if(isfromFatherContact){
			getCheckedContact();
			constactFatherFragment.setLocalCheckContactList(localCheckedContactList);
			constactFatherFragment.setButton();
		}
	}
	
	public void setExistCheckList(ArrayList<String> existCheckList) {
		this.existCheckList = existCheckList;
	}

	/**
	 * Same toggle as the select-all button, but for the parent's button, so the label here is left
	 * unchanged.
	 */
	public void setSelectBtn() {
		if (setCheckBox()) {
			setCheckBox(false);
		} else {
			setCheckBox(true);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		setCreateBottom();
	}

	/**
	 * AsyncQueryHandler delivers onQueryComplete on the thread that created it, here the main
	 * thread, so views can be touched there.
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver resolver) {
			super(resolver);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null or empty cursor leaves the current list and adapter as they were.
			if (cursor != null && cursor.getCount() > 0) {
				contactIdMap = new HashMap<Integer, Contact>();
				callRecords.clear();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					// A contact with several phone rows keeps only its first row in sort-key
					// order.
					if (contactIdMap.containsKey(contactId)) {
						// 无操作
					} else {
						// Rows with a null or empty number are still added, with that number
						// unchanged.
						if (number != null && !"".equals(number)) {
							// The length check runs both before and after dashes and spaces are removed.
							// For example, "138-1234-5678" has 13 characters, passes both checks
							// and becomes "13812345678".
							if(number.length() < 11){
								continue;
							}
							// 去掉分隔符后取号码的后11位
							number = number.replaceAll("[-\\s]", "");
							if(number.length() < 11){
								continue;
							}
							// Only the last 11 digits are kept, so "+86 138 1234 5678" becomes
							// "13812345678".
							number = number.substring(number.length()-11);
						}

						Contact contact = new Contact();// 存放联系人信息
						contact.contactName = name;
						contact.contactNumber = number;
						contact.sortLetters = pinyinComparator.getAlpha(sortKey);
						// Pre-ticking compares the normalized number, so entries in existCheckList
						// need the same 11-digit form.
						if (existCheckList!=null && existCheckList.contains(number)) {
							contact.isCheck = true;
						}
						callRecords.add(contact);// 存入列表中
						contactIdMap.put(contactId, contact); // 防止添加重复数据
					}
				}
				// The adapter is only built when at least one contact survived the checks.
				if (callRecords.size() > 0) {
					setAdapter(); // 刷新列表
				}

			}
			// The cursor is closed after the base class has run, once every row has been read.
			super.onQueryComplete(token, cookie, cursor);
			if (cursor != null) {
				cursor.close();
			}
		}

	}
	
	public void setFromFatherContact(boolean isfromFatherContact){
		this.isfromFatherContact = isfromFatherContact;
	}
	
	private boolean getIsAllowSelect(){
		// Without a parent there is no selection limit.
		return constactFatherFragment != null?constactFatherFragment.isAllowSelect():true;
	}

	/**
	 * Loads contacts through ConstactUtil in the background, then sorts them, builds an adapter
	 * and attaches the filter watcher on the main thread.
	 */
	private class AsyncTaskConstact extends AsyncTaskBase {

		public AsyncTaskConstact(LoadingView loadingView) {
			super(loadingView);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			callRecords = ConstactUtil.getAllCallRecordList(mContext,
					characterParser);
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only the value 1 from doInBackground leads to the list being shown.
			if (result == 1) {
				Collections.sort(callRecords, pinyinComparator);
				adapter = new PhoneContactAdapter(mContext, callRecords);
				sortListView.setAdapter(adapter);

				mClearEditText = (ClearEditText) mBaseView.findViewById(R.id.imm_filter_edit);
				mClearEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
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

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
	
	private class SyncAsyncTask extends AsyncTaskBase {

		public SyncAsyncTask(LoadingView loadingView) {
			super(loadingView);
		}

		/**
		 * Runs the upload off the main thread and turns the response filled by the callback into
		 * an integer status.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			syncContactsToServer(response);
			return response.resultToInteger();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On 200 the success toast is shown and the query handler is replaced with a fresh
			// one; other values produce no message here.
			if (200 == result) {
				CommonUtil.showToast(mContext, getString(R.string.imm_export_contact_ok),Toast.LENGTH_LONG);
				asyncQueryHandler = new MyAsyncQueryHandler(mContext.getContentResolver());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
