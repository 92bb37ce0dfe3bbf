/*
 * Shows the user's phone contacts as a checkable list that can be searched, fed by contact groups
 * fetched from the server or handed in through setContact. In select mode the caller must call
 * setComeFromSelect, setContact and setInvited before the view is created: initData then skips the
 * server fetch, and invited numbers start checked. Both paths end in init, whose background task
 * flattens groups into Contact objects: grouped contacts go first, ungrouped ones follow in pinyin
 * order. Each change to the checked set is pushed to a parent ConstactFatherFragment, found by
 * tag, when one exists. A long press stores the pressed contact for the edit and delete menu
 * actions.
 */
package cn.com.lanrator.fragment;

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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import cn.com.lanrator.adapter.PhoneContactAdapter;
import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.parser.PhoneGroupParser;
import cn.com.lanrator.sort.ClearEditText;
import cn.com.lanrator.sort.PinyinComparator;
import cn.com.lanrator.sort.SideBar;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.HanziToPinyin;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.BadgeView;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.lanrator.vo.TelPhoneInfo;

import com.bravino.android.ActiveMeeting7.ConstactActivity;
import com.bravino.android.ActiveMeeting7.ContactRrightMemu;
import com.bravino.android.ActiveMeeting7.CreateRoomActivity;
import com.bravino.android.ActiveMeeting7.EditContactActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * Holds three contact lists: callRecords is the full list the adapter starts with, filterDateList
 * holds search results, and checkedContactList is rebuilt on demand. Most methods work on the
 * filtered list only while it is non-empty and differs in size from callRecords.
 */
public class ConstactFragment extends Fragment {
    /**
     * Intent extra key under which the checked contacts' numbers are sent as one space-separated
     * string.
     */
    public static final String CONTACTS_CREATE_ROOM = "contacts.imm";
    /**
     * Intent extra key for the checked contacts themselves, sent as a parcelable list to the
     * right-hand menu activity.
     */
    public static final String CONTACTS_CHECKD_ID_EXTRA = "contacts.checked.ids";

    private View mBaseView;
    private List<Contact> callRecords = new ArrayList<Contact>();
    private List<Contact> filterDateList = new ArrayList<Contact>();
    /**
     * Only getCheckedContact changes this instance, by clearing and refilling it, so any holder of
     * the reference sees each rebuild.
     */
    private ArrayList<Contact> checkedContactList = new ArrayList<Contact>();

    private SideBar sideBar;
    private TextView dialog;
    private ListView sortListView;
    private ClearEditText mClearEditText;
    private Button selectall1;
    private PhoneContactAdapter adapter;
    private PinyinComparator pinyinComparator;

    private View contactListFooter;
    /**
     * The contact from the last long press; the context menu, edit and delete actions all read
     * this field.
     */
    private Contact contactItem;
    private Context mContext;

    private HanziToPinyin hanziToPinyin;

    private TitleBarView mTitleBarView;

    private LinearLayout ll_create_room_contact, ll_contact;
    private Button create_room_contact_btn, select_contact_btn;
    private FrameLayout fl_contact;
    private boolean isComefromSelect = false;
    /**
     * Phone numbers to pre-check; compared by exact string equality with each contact's number.
     */
    private ArrayList<String> invitedList;
    private ConstactFatherFragment constactFatherFragment;
    /**
     * Contacts with a non-zero group id, gathered apart so they can be placed ahead of the sorted
     * ungrouped ones.
     */
    private List<Contact> callGroupRecords = new ArrayList<Contact>();
    private ImageView title_memu;
    private SharedPreferences sp;
    private int userId;
    /**
     * Source groups for the list; stays null in select mode unless setContact was called first,
     * which leaves the list empty.
     */
    private List<TelPhoneGroup> groupList;
    private LoadingView mLoadingView;

    public void setContact(List<TelPhoneGroup> telPhoneGroup) {
        this.groupList = telPhoneGroup;
    }

    private View.OnClickListener selectContactListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Rebuilds checkedContactList first so the check below and the joined numbers reflect
            // the current ticks.
            getCheckedContact();
            if (checkedContactList.size() == 0) {
                CommonUtil.showToast(mContext, getString(R.string.imm_select_user_create_user_profile),
                        Toast.LENGTH_LONG);
                return;
            }
            // Joins numbers with a trailing space each. For numbers 100 and 200 the builder holds
            // "100 200 ", and the substring below drops the last space to give "100 200".
            StringBuilder stringBuilder = new StringBuilder();
            for (Contact contact : checkedContactList) {
                stringBuilder.append(contact.contactNumber);
                stringBuilder.append(" ");
            }
            if (stringBuilder.length() > 1) {
                Intent builder = new Intent(mContext, CreateRoomActivity.class);
                builder.putExtra(CONTACTS_CREATE_ROOM, stringBuilder.substring(0, stringBuilder.length() - 1));
                // In select mode the numbers go back to the calling activity with result code 1
                // and this screen closes; otherwise a room-creation screen is opened.
                if (isComefromSelect) {
                    getActivity().setResult(1, builder);
                    getActivity().finish();
                } else {
                    startActivity(builder);
                }

            }
        }
    };
    /**
     * Equal group ids compare as 0; an item whose group id is 0 sorts after any other item, and
     * otherwise ascending group id decides. Example: group ids 2, 0, 1 come out as 1, 2, 0, with
     * ungrouped contacts last.
     */
    private Comparator<Contact> compareGidASC = new Comparator<Contact>() {

        @Override
        public int compare(Contact lhs, Contact rhs) {
            int id = 0;
            if (lhs.contactGroupId == rhs.contactGroupId) {
                return 0;
            } else if (lhs.contactGroupId == id) {
                return 1;
            } else if (rhs.contactGroupId == id) {
                return -1;
            } else if (lhs.contactGroupId < rhs.contactGroupId)
                return -1;
            return 1;
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Both layouts are inflated without a parent; the footer is attached to the list only
        // later, when no contacts load.
        mBaseView = inflater.inflate(R.layout.imm_fragment_phone_constact, null);
        contactListFooter = inflater.inflate(R.layout.imm_contact_list_footer, null);
        findView();
        getFatherFragment();
        initTilte();
        initData();
        return mBaseView;
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        // Select mode already has its groups, so it builds the list at once; otherwise the server
        // fetch runs first and calls init when it finishes.
        if (isComefromSelect) {
            init();
        } else {
            new ConstactAsyncTask(mLoadingView).execute(new Integer[] { 1 });
        }
    }

    public void setComeFromSelect(boolean comefromSelect) {
        this.isComefromSelect = comefromSelect;
    }

    public void setInvited(ArrayList<String> invited) {
        this.invitedList = invited;
    }

    /**
     * Binds the views and reads the stored user id, which getConstactFromServer sends; a missing
     * entry gives 0.
     */
    private void findView() {
        mLoadingView = (LoadingView) mBaseView.findViewById(R.id.imm_loading);

        sideBar = (SideBar) mBaseView.findViewById(R.id.imm_sidrbar);
        dialog = (TextView) mBaseView.findViewById(R.id.imm_dialog);
        sortListView = (ListView) mBaseView.findViewById(R.id.imm_country_lvcountry);
        mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.imm_title_bar);
        title_memu = (ImageView) mBaseView.findViewById(R.id.imm_title_memu);
        // The display width in pixels is passed to the side bar, which sizes its letter text from
        // it.
        int ww = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        sideBar.setTextSize(ww);// 修改字母触摸条的字体大小

        sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);

    }

    /**
     * This fragment's own title bar is hidden and the parent's title menu is shown in its place.
     */
    private void initTilte() {

        mTitleBarView.setVisibility(View.GONE);
        if (constactFatherFragment != null) {
            constactFatherFragment.setFatherTitleMemu(View.VISIBLE);
        }
    }

    /**
     * In select mode only the contact bar is shown and i and j are ignored; otherwise i sets the
     * create-room bar's visibility and j the list frame's bottom padding.
     */
    private void initButton(int i, int j) {

        if (isComefromSelect) {
            ll_contact.setVisibility(View.VISIBLE);
        } else {
            ll_create_room_contact.setVisibility(i);
            fl_contact.setPadding(0, 0, 0, j);
        }

    }

    /**
     * Wires the listeners, then loads the list. It must run after findView, since it uses the side
     * bar, list and menu icon, and it creates the pinyin helper and comparator that the load task
     * needs.
     */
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
                // The star entry at the top of the side bar jumps to the first row instead of
                // looking up a section.
                if ("☆".equals(s)) {
                    if (sortListView != null) {
                        sortListView.setSelection(0);
                    }
                    return;
                }
                // Only the first character of the touched letter is looked up; -1 means no contact
                // has that section, and the list is then left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));

                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter count belong to the footer, e.g. position 0
                // when the list is empty and only the footer shows.
                if (adapter == null || position >= adapter.getCount()) {
                    return;
                }
                Contact contactItem = getCheckItem(position);
                boolean isChecked = !contactItem.isCheck;

                // Only checking a contact asks the parent for permission; unchecking is always
                // allowed.
                if (isChecked && !getIsAllowSelect()) {
                    CommonUtil.showToast(mContext, getString(R.string.imm_contact_count_too_more),
                            Toast.LENGTH_LONG);
                    return;
                }
                contactItem.isCheck = isChecked;
                adapter.notifyDataSetChanged();
                // Sends the new checked set to the parent so its button and count follow each tap.
                setCreateBottom();
            }

        });

        sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null || position >= adapter.getCount()) {
                    return true;
                }
                Contact contactItem = getCheckItem(position);
                // Stored in the field because the context menu and the menu actions run later and
                // read contactItem, not the position.
                ConstactFragment.this.contactItem = contactItem;
                itemOnLongClick();

                // Returning false lets the ListView go on to open its context menu, built by the
                // listener just set.
                return false;
            }
        });
        title_memu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refreshes the checked list before it is put in the intent, so the menu gets the
                // current ticks.
                getCheckedContact();
                Intent intent = new Intent(mContext, ContactRrightMemu.class);
                intent.putParcelableArrayListExtra(CONTACTS_CHECKD_ID_EXTRA, checkedContactList);
                startActivity(intent);
            }
        });

        // Emptied before loading so a repeat call of init does not append the same contacts a
        // second time.
        callRecords.clear();
        callGroupRecords.clear();
        filterDateList.clear();
        new AsyncTaskConstact(mLoadingView).execute(new Integer[] { 0 });
    }

    // if isCheck Cancel Selectall else Selectall;

    private void setSingleCheckButton(boolean isCheck) {

        if (isCheck) {

            selectall1.setText(R.string.imm_cancel);
        } else {
            selectall1.setText(R.string.imm_selectall);
        }
    }

    // if any is check return true else return false;
    private boolean setCheckBox() {
        boolean result = false;

        // A filtered list that is empty or as large as the full list is treated as no filter, so
        // the full list is scanned.
        if (filterDateList.size() > 0 && filterDateList.size() != callRecords.size()) {
            for (Contact contact : filterDateList) {
                if (contact.isCheck) {
                    return true;
                }
            }

        } else {
            for (Contact contact : callRecords) {
                if (contact.isCheck) {
                    return true;
                }
            }
        }

        return result;
    }

    private Contact getCheckItem(int position) {
        Contact contactItem = null;
        // A non-empty filtered list is what the adapter shows, in its own order, so positions are
        // looked up there; otherwise callRecords is used. setCheckBox, getCheckedContact and
        // setCheckBox(boolean) also fall back to callRecords when the sizes match, since both
        // lists then hold the same contacts.
        if (filterDateList.size() > 0 && position < filterDateList.size()) {
            contactItem = filterDateList.get(position);
        } else {
            contactItem = callRecords.get(position);
        }
        return contactItem;
    }

    private void itemOnLongClick() {
        sortListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(contactItem.contactName + "(" + contactItem.contactNumber + ")");
                menu.add(0, 0, 0, R.string.imm_contact_edit_memu);
                menu.add(0, 1, 0, R.string.imm_contact_delete_memu);

            }
        });

    }

    /**
     * Item 0 opens the edit screen and item 1 asks for confirmation before deleting; both act on
     * the contact from the last long press.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0: {

                // The contact's id, name and number travel as separate extras under the keys the
                // edit screen reads.
                Intent intent = new Intent(mContext, EditContactActivity.class);
                intent.putExtra("contactId", contactItem.contactId);
                intent.putExtra("contactName", contactItem.contactName);
                intent.putExtra("contactMphone", contactItem.contactNumber);
                startActivity(intent);

                break;
            }

            case 1: {
                // setCancelable(false) means the dialog closes only through its buttons; the
                // negative button has no listener, so it only closes.
                new AlertDialog.Builder(mContext).setTitle(R.string.imm_contact_delete_cfm_title).setMessage(
                        getString(R.string.imm_contact_delete_cfm)).setCancelable(false).setPositiveButton(
                                R.string.imm_contact_btn,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new removeContactTask().execute(new Integer[] { 1 });
                                    }
                                }).setNegativeButton(R.string.imm_contact_btn_cance, null).create().show();
                break;
            }
        }

        // The superclass result is returned for every item, including the two handled here.
        return super.onContextItemSelected(item);
    }

    /**
     * Gathers the ticked contacts of the visible list into checkedContactList, which is cleared
     * first so ticks that were undone drop out.
     */
    public void getCheckedContact() {
        checkedContactList.clear();
        if (filterDateList.size() > 0 && filterDateList.size() != callRecords.size()) {

            for (Contact contactItem : filterDateList) {

                if (contactItem.isCheck) {
                    checkedContactList.add(contactItem);
                }
            }
        } else {
            for (Contact contactItem : callRecords) {

                if (contactItem.isCheck) {
                    checkedContactList.add(contactItem);
                }
            }
        }

    }

    /**
     * Sets or clears every tick in the visible list, chosen by the same rule as the other list
     * methods; contacts hidden by a search keep their state.
     */
    private void setCheckBox(boolean isCheck) {
        if (filterDateList.size() > 0 && filterDateList.size() != callRecords.size()) {
            for (Contact contact : filterDateList) {
                contact.isCheck = isCheck;
            }
        } else {
            for (Contact contact : callRecords) {
                contact.isCheck = isCheck;
            }
        }
    }

    /**
     * Called by the search box's text watcher on every change, and each call rebuilds
     * filterDateList from callRecords.
     */
    @SuppressWarnings("unused")
    private void filterData(String serachstring) {
        filterDateList.clear();
        // An empty query copies every contact, so the adapter gets a list the same size as
        // callRecords.
        if (TextUtils.isEmpty(serachstring)) {
            filterDateList.addAll(callRecords);
        } else {

            for (Contact contactItem : callRecords) {

                String name = contactItem.contactName;
                // A contact matches when its name contains the query or its pinyin starts with it;
                // both tests are case-sensitive.
                if (name.indexOf(serachstring.toString()) != -1 || hanziToPinyin.getPinYin(name).startsWith(serachstring.toString())) {
                    filterDateList.add(contactItem);
                }
            }
        }
        // The sort is stable, so contacts of the same group keep their order from callRecords,
        // while group id 0 goes last.
        Collections.sort(filterDateList, compareGidASC);
        adapter.updateListView(filterDateList);
    }

    /**
     * 删除联系人并显示结果
     */
    private class removeContactTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // removeContact fills the response through its callback, and the status is read as
            // soon as that call returns.
            Response response = new Response();
            removeContact(response);
            return response.resultToInteger();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // 200 counts as success; the contacts screen is then opened again so the list reflects
            // the deletion.
            if (200 == result.intValue()) {
                CommonUtil.showToast(mContext, getString(R.string.imm_add_contact_ok), Toast.LENGTH_LONG);
                gotoConstact();

            } else {
                CommonUtil.showToast(mContext, getString(R.string.imm_add_contact_error), Toast.LENGTH_LONG);
            }
        }

    }

    /**
     * Asks the server to remove the long-pressed contact, sending its id as the single value of
     * "ids" and parsing the reply as an integer.
     */
    private void removeContact(final Response response) {

        SOAServiceUtils soapUtils = new SOAServiceUtils();
        Request request = new Request();
        request.context = mContext;

        TreeMap<String, String> dataMap = new TreeMap<String, String>();

        dataMap.put("ids", contactItem.contactId + "");
        request.requestDataMap = dataMap;
        request.jsonParser = new IntegerParser();
        request.requestUrl = R.string.imm_api_method_contact_remove;

        soapUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {

            @Override
            public void processData(Integer paramObject, int paramInt, String paramString) {
                response.result = paramObject;
                response.status = paramInt;

            }
        });

    }

    private void gotoConstact() {
        Intent intent = new Intent(mContext, ConstactActivity.class);
        startActivity(intent);
    }

    /**
     * Fetches the user's contact groups for the stored user id. The callback records the status
     * and message and appends any returned groups to the caller's list, leaving it untouched when
     * none came back.
     */
    private void getConstactFromServer(final List<TelPhoneGroup> recentConstactList, final Response response) {
        SOAServiceUtils soapUtils = new SOAServiceUtils();
        Request request = new Request();
        request.context = mContext;
        request.requestUrl = R.string.imm_api_method_contacts_get;
        request.jsonParser = new PhoneGroupParser();
        TreeMap<String, String> dataMap = new TreeMap<String, String>();
        dataMap.put("userId", "" + userId);
        request.requestDataMap = dataMap;

        soapUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<TelPhoneGroup>>() {

            @Override
            public void processData(List<TelPhoneGroup> paramObject, int paramInt, String paramString) {
                response.info = paramString;
                response.status = paramInt;
                if (paramObject != null) {
                    recentConstactList.addAll(paramObject);
                }

            }
        });

    }

    /**
     * Fetches the groups into its own list, which hides the fragment's field of the same name
     * until onPostExecute hands it over through setContact.
     */
    private class ConstactAsyncTask extends AsyncTaskBase {

        List<TelPhoneGroup> groupList = new ArrayList<TelPhoneGroup>();

        public ConstactAsyncTask(LoadingView loadingview) {
            super(loadingview);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Response response = new Response();
            getConstactFromServer(groupList, response);
            // The status set by the callback becomes the task result, and onPostExecute tests it
            // against 200.
            return response.status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // Runs on the main thread, so groupList is set before init starts the task that reads
            // it.
            setContact(groupList);
            init();
            // A failed request leaves the list empty, so it is told apart from an empty book.
            if (status != 200) {
                CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.imm_net_error));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

    }

    /**
     * Turns groupList into Contact rows in the background, then sorts them, installs the adapter
     * and hooks up search on the main thread.
     */
    private class AsyncTaskConstact extends AsyncTaskBase {

        public AsyncTaskConstact(LoadingView loadingview) {
            super(loadingview);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // A null or empty group list gives no contacts, and the footer is then shown below.
            if (groupList != null && groupList.size() > 0) {
                for (TelPhoneGroup phoneGroup : groupList) {
                    if (phoneGroup != null) {
                        // A group's cls_id becomes each member's group id; 0 marks ungrouped
                        // contacts, which go to callRecords below.
                        int contactGroupId = phoneGroup.cls_id;

                        for (TelPhoneInfo phoneInfo : phoneGroup.m_ArrayTelPhone) {

                            Contact contactItem = new Contact();

                            String number = phoneInfo.cls_phone;
                            contactItem.contactId = phoneInfo.id;

                            String name = phoneInfo.cls_phone_name;

                            contactItem.contactName = name;
                            contactItem.contactNumber = number;
                            contactItem.contactGroupId = contactGroupId;
                            contactItem.contactGroupName = phoneGroup.cls_name;
                            // sort alphabet
                            String pinyin = hanziToPinyin.getPinYin(contactItem.contactName);
                            // The section letter is the first pinyin character in upper case;
                            // pinyin starting with "l" gives "L", while a digit or other symbol
                            // falls into the "#" section.
                            String sortString = pinyin.substring(0, 1).toUpperCase();

                            if (sortString.matches("[A-Z]")) {
                                contactItem.sortLetters = sortString.toUpperCase();
                            } else {
                                contactItem.sortLetters = "#";
                            }

                            // Invited numbers start checked, so an earlier selection shows again
                            // when the screen reopens.
                            if (invitedList != null) {

                                if (invitedList.contains(number)) {
                                    contactItem.isCheck = true;
                                }

                            }

                            if (contactGroupId == 0) {
                                callRecords.add(contactItem);
                            } else {
                                callGroupRecords.add(contactItem);
                            }
                        }

                    }

                }
            }

            // The result is always 1, so onPostExecute always takes its first branch.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 1) {
                // Only ungrouped contacts are sorted by pinyin; grouped ones are then put in
                // front, in the order the server sent them.
                Collections.sort(callRecords, pinyinComparator);
                callRecords.addAll(0, callGroupRecords);
                // The empty-list footer is shown, and dividers removed, only when no contact
                // loaded.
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
                // The adapter starts on callRecords; later searches replace its data through
                // updateListView.
                adapter = new PhoneContactAdapter(mContext, callRecords);
                adapter.isNeedEdit(true);
                sortListView.setAdapter(adapter);

                mClearEditText = (ClearEditText) mBaseView.findViewById(R.id.imm_filter_edit);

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

                // Pushes any pre-checked invited contacts to the parent as soon as the list
                // appears.
                setCreateBottom();
            } else {
                CommonUtil.showInfoDialog(mContext, mContext.getString(R.string.imm_net_error));
            }

        }
    }

    /**
     * Rebuilds the checked list and hands it to the parent so it can update its button; does
     * nothing when no parent fragment was found.
     */
    private void setCreateBottom() {
        if (constactFatherFragment != null) {
            getCheckedContact();
            constactFatherFragment.setCheckContactList(checkedContactList);
            constactFatherFragment.setButton();
        }
    }

    /**
     * Created on first use and reused, so later calls only change its text and style and animate
     * it again.
     */
    BadgeView badge = null;

    /**
     * Shows the checked count in a red badge on the given button, smaller and with no margin in
     * select mode.
     */
    public void setButtonInfo(View mButton, int size) {
        if (badge == null) {
            badge = new BadgeView(mContext, mButton);
        }
        badge.setText("已选择：" + size + "位");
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

        // The badge slides in horizontally from 100 pixels to the left over one second, bouncing
        // as it settles.
        TranslateAnimation fadeIn = new TranslateAnimation(-100, 0, 0, 0);
        fadeIn.setInterpolator(new BounceInterpolator());
        fadeIn.setDuration(1000);
        badge.show(fadeIn);
    }

    /**
     * Returns the live list, not a copy; the next getCheckedContact call clears and refills it.
     */
    public ArrayList<Contact> getCheckedContactList() {
        return checkedContactList;
    }

    /**
     * Works as a select-all toggle on the visible list: if any contact is ticked, all ticks are
     * cleared, else all are set. With three rows and one ticked, all three end up unticked.
     */
    public void setSelectBtn() {

        boolean checked = setCheckBox();
        if (checked) {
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
     * Looks the parent up by tag in the activity's fragment manager; the result may be null, and
     * every use checks for that.
     */
    private void getFatherFragment() {
        constactFatherFragment = (ConstactFatherFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                "ConstactFatherFragment");
    }

    private boolean getIsAllowSelect() {
        // With no parent fragment there is no limit, so any number of contacts may be checked.
        return constactFatherFragment != null ? constactFatherFragment.isAllowSelect() : true;
    }

}
