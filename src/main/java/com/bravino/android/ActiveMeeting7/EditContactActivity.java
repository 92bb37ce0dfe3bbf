/*
 * Adds a new contact or edits an existing one, chosen by the contactId extra, where a value above
 * zero means edit. processLogic fills the name and phone fields from extras and, for an edit,
 * loads the contact's current groups into the group field and into gids, a comma-separated id
 * string. Tapping the group field fetches the user's groups and opens a multi-choice dialog whose
 * confirm button rewrites both the field text and gids. The submit button validates the fields and
 * sends them with gids to the edit method; success returns to JoinRoomActivity after an edit or
 * clears the form after an add.
 */
package com.bravino.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.lanrator.parser.ContactGroupParser;
import cn.com.lanrator.parser.IntegerRtParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.ContactGroupVo;
import cn.com.lanrator.vo.IntegerRtVo;
import cn.com.lanrator.vo.Request;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class EditContactActivity extends BaseActivity {

	private Context mContext;
	private EditText contact_name;
	private EditText contact_mphone;
	private EditText contact_group;
	private Button edit_contact_btn;
	private TitleBarView mTitleBarView;
	private int userId;
	private SharedPreferences sp;
	private int contactId;
	private String contactName;
	private String contactMphone;
	/**
	 * Comma-separated group ids such as "3,7"; when empty, no groups parameter is sent. Kept in
	 * step with the text shown in contact_group.
	 */
	private String gids = "";

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		if (viewId == R.id.imm_edit_contact_btn) {
			// Text is trimmed, so input of only spaces counts as empty; checks run as name, then
			// phone presence, then phone format, and the first failure shows its toast and stops.
			String name = contact_name.getText().toString().trim();
			String phone = contact_mphone.getText().toString().trim();
			if (name == null || "".equals(name)) {
				CommonUtil.showToast(mContext, getString(R.string.imm_contact_name_isnull), Toast.LENGTH_LONG);
				return;
			}
			if (phone == null || "".equals(phone)) {
				CommonUtil.showToast(mContext, getString(R.string.imm_contact_mphone_isnull), Toast.LENGTH_LONG);
				return;
			}
			if (!CommonUtil.isValidMobiNumber(phone)) {
				CommonUtil.showToast(mContext, getString(R.string.imm_contact_mphone_format_error), Toast.LENGTH_LONG);
				return;
			}
			editContactToServer(name, phone);
		} else if (viewId == R.id.imm_contact_group) {
			groupSelectList();
		}
	}

	@Override
	protected void findViewById() {

		mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
		contact_name = (EditText) findViewById(R.id.imm_contact_name);
		contact_mphone = (EditText) findViewById(R.id.imm_contact_mphone);
		contact_group = (EditText) findViewById(R.id.imm_contact_group);
		edit_contact_btn = (Button) findViewById(R.id.imm_edit_contact_btn);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(0);
		int titleId = R.string.imm_add_contact_title;
		// The same screen serves both cases; the title switches to the edit text only when a
		// contactId above zero was passed.
		if (contactId > 0) {
			titleId = R.string.imm_edit_contact_title;
		}
		mTitleBarView.setTitleText(titleId);
		mTitleBarView.setTitleComeBack(0);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			public void onClick(View v) {
				comeBackFun();
			}
		});
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_activity_edit_contact);
		mContext = this;
	}

	@Override
	protected void processLogic() {

		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		Intent intent = getIntent();
		contactId = intent.getIntExtra("contactId", 0);
		contactName = intent.getStringExtra("contactName");
		contactMphone = intent.getStringExtra("contactMphone");
		contact_name.setText(contactName);
		contact_mphone.setText(contactMphone);
		// Only an existing contact has groups to load; for a new contact gids stays empty.
		if (contactId > 0) {
			Request request = new Request();
			request.jsonParser = new ContactGroupParser();
			TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
			request.requestDataMap = requestDataMap;
			request.context = mContext;
			requestDataMap.put("contactId", contactId + "");
			request.requestUrl = R.string.imm_api_method_contact_groups;
			getDataFromServer(request, new DataCallback<List<ContactGroupVo>>() {

				@Override
				public void processData(List<ContactGroupVo> paramObject, boolean paramBoolean) {
					if (paramObject != null && paramObject.size() > 0) {
						int contactSize = paramObject.size();
						String groupNames = "";
						// Puts commas only between items, e.g. groups (3, Work) and (7, Home) give
						// the text "Work,Home" and gids "3,7".
						for (int i = 0; i < contactSize; i++) {
							ContactGroupVo contactGroupVo = paramObject.get(i);
							groupNames = groupNames + contactGroupVo.gname;
							gids = gids + contactGroupVo.gid;
							if (i != contactSize - 1) {
								groupNames = groupNames + ",";
								gids = gids + ",";
							}
						}
						contact_group.setText(groupNames);
					}

				}
			});
		}
		initTitle();

	}

	@Override
	protected void setListener() {
		edit_contact_btn.setOnClickListener(this);
		contact_group.setOnClickListener(this);
	}

	private void editContactToServer(final String name, final String phone) {

		Request request = new Request();
		request.context = mContext;
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		requestDataMap.put("name", name);
		requestDataMap.put("mphone", phone);
		// An edit names the record by id; an add sends the logged-in userId in its place.
		if (contactId > 0) {
			requestDataMap.put("id", contactId + "");
		} else {
			requestDataMap.put("userId", userId + "");
		}
		if (gids != null && !"".equals(gids)) {
			requestDataMap.put("groups", gids);
		}
		request.requestDataMap = requestDataMap;
		request.jsonParser = new IntegerRtParser();
		request.requestUrl = R.string.imm_api_method_contact_edit;
		getDataFromServer(request, new DataCallback<IntegerRtVo>() {

			@Override
			public void processData(IntegerRtVo paramObject, boolean paramBoolean) {
				if (paramObject != null) {
					// Success is the HTTP 200 value in the parsed status field; any other status
					// shows the add error, and a null result shows the fetch-failure toast.
					if (HttpURLConnection.HTTP_OK == paramObject.status) {
						int strResourceZh = R.string.imm_add_contact_ok;
						if (contactId == 0) {
							strResourceZh = R.string.imm_add_contact_ok1;
						}
						CommonUtil.showToast(mContext, getString(strResourceZh), Toast.LENGTH_LONG);
						// After an edit the screen closes; after an add the form is cleared so
						// another contact can be entered.
						if (contactId > 0) {
							comeBackFun();
						} else {
							clearEditText();
						}

					} else {
						CommonUtil.showToast(mContext, getString(R.string.imm_add_contact_error), Toast.LENGTH_LONG);
					}
				} else {
					CommonUtil.showToast(mContext, getString(R.string.imm_get_data_from_fail), Toast.LENGTH_LONG);
				}
			}
		});

	}

	/**
	 * gids is reset together with the group text so the next add does not carry over the previous
	 * groups.
	 */
	private void clearEditText() {
		contact_name.setText("");
		contact_mphone.setText("");
		contact_group.setText(R.string.imm_contact_group_none);
		gids = "";
	}

	/**
	 * Used by the title back button, the Back key and a successful edit; the TAG extra names this
	 * screen as the source before it finishes.
	 */
	private void comeBackFun() {
		Intent intent = new Intent(mContext, JoinRoomActivity.class);
		intent.putExtra("TAG", "isFromEditContactComeBack");
		startActivity(intent);
		finish();
	}

	/**
	 * The first Back press returns to JoinRoomActivity. Back is always consumed; other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			comeBackFun();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void groupSelectList() {
		// Captured before the request so the dialog can pre-check groups by the names the field
		// showed when it was tapped.
		final String selected = contact_group.getText().toString().trim();
		Request request = new Request();
		request.jsonParser = new ContactGroupParser();
		TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
		request.requestDataMap = requestDataMap;
		request.context = mContext;
		requestDataMap.put("userId", userId + "");
		request.requestUrl = R.string.imm_api_method_contact_group_get;
		getDataFromServer(request, new DataCallback<List<ContactGroupVo>>() {

			@Override
			public void processData(List<ContactGroupVo> paramObject, boolean paramBoolean) {
				// The dialog opens only when the server returns at least one group; a null or
				// empty list does nothing.
				if (paramObject != null && paramObject.size() > 0) {
					initSelectDialog(selected, paramObject);
				}

			}
		});
	}

	private void initSelectDialog(final String selectName, final List<ContactGroupVo> paramObject) {
		// Holds copies of the currently checked groups; the confirm button builds gids and the
		// field text from this list.
		final ArrayList<ContactGroupVo> multiChoice = new ArrayList<ContactGroupVo>();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, R.style.imm_contact_group_selectitem_dialog);

		multiChoice.clear();
		final String[] items = new String[paramObject.size()];
		final boolean[] checkItems = new boolean[paramObject.size()];
		int pSize = paramObject.size();
		final int[] itemIds = new int[pSize];
		for (int i = 0; i < pSize; i++) {
			ContactGroupVo contactGroupVo = paramObject.get(i);
			items[i] = contactGroupVo.gname;
			itemIds[i] = contactGroupVo.gid;
			checkItems[i] = false;
			// A group starts checked when its name exactly equals one of the comma-split names
			// from the field, e.g. "Work,Home" against groups Work, Home and School checks the
			// first two.
			if (selectName != null && !"".equals(selectName)) {
				String[] se = selectName.split(",");
				if (se != null) {
					for (String str : se) {
						if (contactGroupVo.gname.equals(str)) {
							checkItems[i] = true;
							ContactGroupVo cgVo = new ContactGroupVo();
							cgVo.gid = contactGroupVo.gid;
							cgVo.gname = contactGroupVo.gname;
							multiChoice.add(cgVo);
							break;
						}
					}
				}
			}
		}
		alertDialog.setTitle(R.string.imm_contact_user_group_list_title);
		alertDialog.setMultiChoiceItems(items, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				ContactGroupVo contactGroupVo = new ContactGroupVo();
				contactGroupVo.gid = itemIds[which];
				contactGroupVo.gname = items[which];
				// Unchecking removes the first stored entry with that gid, and breaking right
				// after the remove stops the for-each loop from iterating a changed list; checking
				// appends a new copy.
				if (!isChecked) {
					if (multiChoice != null && multiChoice.size() > 0) {
						for (ContactGroupVo cgVo : multiChoice) {
							if (cgVo.gid == contactGroupVo.gid) {
								multiChoice.remove(cgVo);
								break;
							}
						}
					}
				} else {
					multiChoice.add(contactGroupVo);
				}

			}
		});
		alertDialog.setPositiveButton(R.string.imm_contact_group_add_cfm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Rebuilds from multiChoice in the order entries were added, pre-checked groups
				// first and later checks after, e.g. checking Home then Work on an empty start
				// gives "Home,Work" and gids "7,3".
				gids = "";
				String selectName = "";
				int size = multiChoice.size();
				String gidStr = "";
				for (int i = 0; i < size; i++) {
					ContactGroupVo cgVo = multiChoice.get(i);
					gidStr = gidStr + cgVo.gid;
					selectName = selectName + cgVo.gname;
					if (i != size - 1) {
						gidStr = gidStr + ",";
						selectName = selectName + ",";
					}
				}
				// No selection shows the "none" string and clears gids, so submit then sends no
				// groups parameter.
				if (selectName == null || "".equals(selectName)) {
					contact_group.setText(R.string.imm_contact_group_none);
					gids = "";
				} else {
					contact_group.setText(selectName);
					gids = gidStr;
				}
			}
		});
		// Cancel leaves gids and the field text as they were before the dialog opened.
		alertDialog.setNegativeButton(R.string.imm_contact_group_add_cance, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.create().show();
	}
}
