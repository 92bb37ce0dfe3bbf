/*
 * Runs a pop-up menu of actions over the contacts checked on the caller's screen, which arrive as
 * a Parcelable list. Some entries open another screen and close the menu. Others act on the
 * checked contacts: edit needs exactly one, and delete asks for confirmation before sending all
 * their ids to the server in one request. A touch that no view consumes closes the menu.
 */
package com.rennonix.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.vo.Request;
import cn.com.weldetix.fragment.ConstactFatherFragment;
import cn.com.weldetix.vo.Contact;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * 通讯录右键编辑弹窗
 */
public class ContactRrightMemu extends BaseActivity {

	private Context mContext;
	private LinearLayout memu_export;
	private LinearLayout memu_add;
	private LinearLayout memu_edit;
	private LinearLayout memu_delete;
	private LinearLayout memu_contact_group;
	private LinearLayout layout_2;
	private ArrayList<Contact> contactList;
	
	@Override
	protected void findViewById() {
		layout_2 = (LinearLayout) findViewById(R.id.main_dialog_layout);
		memu_export = (LinearLayout) findViewById(R.id.memu_export);
		memu_add = (LinearLayout) findViewById(R.id.memu_add);
		memu_edit = (LinearLayout) findViewById(R.id.memu_edit);
		memu_delete = (LinearLayout) findViewById(R.id.memu_delete);
		memu_contact_group = (LinearLayout) findViewById(R.id.memu_contact_group);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.contact_right_memu);
		mContext = this;
	}

	@Override
	protected void processLogic() {
		// May be null when the caller sends no list; edit and delete both check for that before
		// use.
		contactList = this.getIntent().getParcelableArrayListExtra("contacts.checked.ids");
	}

	@Override
	protected void setListener() {
		// Giving the menu body a listener makes it consume taps, so they do not fall through to
		// onTouchEvent, which would close the menu.
		layout_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//什么也不做
			}
		});
		memu_export.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, LocalConstactActivity.class);
				startActivity(intent);
				finish();
			}
		});
		memu_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the editor with no extras, unlike the edit entry below.
				Intent intent = new Intent(mContext, EditContactActivity.class);
				startActivity(intent);
				finish();
			}
		});
		memu_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(contactList == null || contactList.size() == 0){
					CommonUtil.showToast(mContext, getString(R.string.contact_edit_notchecked), Toast.LENGTH_LONG);
				}else if(contactList.size() > 1){
					CommonUtil.showToast(mContext, getString(R.string.contact_edit_not_one), Toast.LENGTH_LONG);
				}else{
					// These defaults are sent if the single list entry is null.
					int contactId = 0;
					String contactName = "";
					String contactMphone = "";
					Contact contact = contactList.get(0);
					if(contact != null){
						contactId = contact.contactId;
						contactName = contact.contactName;
						contactMphone = contact.contactNumber;
					}
					Intent intent = new Intent(mContext, EditContactActivity.class);
					intent.putExtra("contactId", contactId);
					intent.putExtra("contactName", contactName);
					intent.putExtra("contactMphone", contactMphone);
					startActivity(intent);
					finish();
				}
			}
		});
		memu_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(contactList == null || contactList.size() == 0){
					CommonUtil.showToast(mContext, getString(R.string.contact_delete_notchecked), Toast.LENGTH_LONG);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.contact_delete_cfm_title)
					.setMessage(getString(R.string.contact_delete_cfm))
					.setCancelable(false)
					.setPositiveButton(R.string.contact_btn, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Runs only after the user confirms; because the dialog is not
							// cancelable, it cannot be dismissed by back or by tapping outside.
							removeContact();
						}
					})
					.setNegativeButton(R.string.contact_btn_cance, null)
					.create().show();
				}
			}
		});
		memu_contact_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Intent intent = new Intent(mContext, ContactGroupActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View paramView) {
	}
	
	private void gotoConstact(){
		Intent intent = new Intent(mContext, JoinRoomActivity.class);
		startActivity(intent);
		finish();
	}

	private void removeContact(){
		String msg = "";
		// Builds a comma-separated id list. Example: ids 5 and 12 give "5,12,", and the trailing
		// comma is cut to give "5,12".
		for(Contact con : contactList){
			msg = msg + con.contactId + ",";
		}
		String str = "";
		// An empty list leaves msg empty, and it is sent as is; the delete entry reaches this
		// method only with at least one contact.
		if(msg.length() > 1){
			str = msg.substring(0, msg.length() - 1);
		}else{
			str = msg;
		}
		Request request = new Request();
		request.context = mContext;
		TreeMap<String, String> dataMap = new TreeMap<String, String>();
		dataMap.put("ids", str);
		request.requestDataMap = dataMap;
		request.jsonParser = new IntegerParser();
		request.requestUrl = R.string.api_method_contact_remove;
		getDataFromServer(request, new DataCallback<Integer>() {
			@Override
			public void processData(Integer paramDatas, boolean weatherError) {
				// Status 200 reports success, returns TAG_CONSTACT_BACK_CODE to the caller as the
				// result code and closes the menu; anything else shows an error and keeps the menu
				// open.
				if(paramDatas != null && 200 == paramDatas){
					CommonUtil.showToast(mContext, getString(R.string.add_contact_ok), Toast.LENGTH_LONG);
					setResult(ConstactFatherFragment.TAG_CONSTACT_BACK_CODE);
					finish();
				}else{
					CommonUtil.showToast(mContext, getString(R.string.add_contact_error), Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// Activity.onTouchEvent only receives touches that no view consumed, such as taps outside
		// the menu body, and each one closes the menu.
		finish();
		return true;
	}
}
