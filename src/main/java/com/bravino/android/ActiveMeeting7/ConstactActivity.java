/*
 * Loads the current user's phone groups from the server in a background task while a loading view
 * is shown. Afterwards it either sends the user to ExportConstactActivity or shows a
 * ConstactFatherFragment in selection mode. onCreate reads the stored userId first; processLogic
 * then copies the selection limit, the invited numbers and the previously checked contacts from
 * the launching intent. These reach the fragment only after the task finishes. The task and
 * getConstactFromServer share the task's groupList, which the server callback fills and
 * onPostExecute reads.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.fragment.AsyncTaskBase;
import cn.com.lanrator.fragment.ConstactFatherFragment;
import cn.com.lanrator.parser.PhoneGroupParser;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.LoadingView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.TelPhoneGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ConstactActivity  extends FragmentActivity {

	private Context mContext;
	private LoadingView mLoadingView;
	private TitleBarView mTitleBarView;
	private SharedPreferences sp;
	/**
	 * Read from shared preferences in findView, defaulting to 0, and sent as the userId request
	 * parameter.
	 */
	private int userId;

	/**
	 * Mobile numbers already invited, taken from the intent and handed to the fragment through
	 * setInvited.
	 */
	private ArrayList<String> invitedList; 

	/**
	 * Starts as an empty list, but processLogic replaces it with the intent extra, which is null
	 * when the launcher did not supply it.
	 */
	private ArrayList<Contact> checkedContactList = new ArrayList<Contact>();

	private ArrayList<Contact> localCheckedContactList = new ArrayList<Contact>();

	// 最大选择数
	private int roomUserCount = 0;

	@Override
	protected void onCreate(Bundle onSavedInstance) {
		super.onCreate(onSavedInstance);
		setContentView(R.layout.imm_activity_constact);
		mContext = ConstactActivity.this;
		findView();
		initTilte();
		setListener();
		processLogic();
	}

	private void findView() {
		mLoadingView = (LoadingView) findViewById(R.id.imm_loading);
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
	}

	private void initTilte() {
	}

	private void setListener() {
	}

	private void processLogic() {
		invitedList = getIntent().getStringArrayListExtra("imm.invited.user.mphone");
		// A missing extra yields -1, which replaces the field's initial 0 before it becomes the
		// fragment's selection limit.
		roomUserCount = getIntent().getIntExtra("roomUserCount", -1);
	
		checkedContactList = getIntent().getParcelableArrayListExtra("fragment.check.contact");
		localCheckedContactList=getIntent().getParcelableArrayListExtra("fragment.local.check.contact");
		
		new ConstactAsyncTask(mLoadingView).execute(0);
	}

	/**
	 * Results reach the caller through the two objects passed in, not a return value: groups are
	 * appended to recentConstactList after whatever it already holds, and status and info are
	 * written onto response. A null list from the parser adds nothing but still records status and
	 * info.
	 */
	private void getConstactFromServer(final List<TelPhoneGroup> recentConstactList, final Response response) {
		Request request = new Request();
		request.context = ConstactActivity.this;
		request.requestUrl = R.string.imm_api_method_contacts_get;
		request.jsonParser = new PhoneGroupParser();
		TreeMap<String, String> param = new TreeMap<String, String>();
		param.put("userId", userId + "");
		request.requestDataMap = param;
		new SOAServiceUtils().getDataFromServer(request, new SOAServiceUtils.DataCallback<List<TelPhoneGroup>>() {
			@Override
			public void processData(List<TelPhoneGroup> paramList, int status, String info) {
				response.info = info;
				response.status = status;
				if (paramList != null) {
					recentConstactList.addAll(paramList);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ConstactAsyncTask extends AsyncTaskBase {


		List<TelPhoneGroup> groupList = new ArrayList<TelPhoneGroup>();

		public ConstactAsyncTask(LoadingView paramLoadingView) {
			super(paramLoadingView);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
		}

		@Override
		protected Integer doInBackground(Integer... paramArrayInte) {
			Response response = new Response();
			// The returned status is whatever the callback stored in response; groupList itself is
			// read later in onPostExecute on the main thread.
			getConstactFromServer(groupList, response);
			return response.status;
		}
		

		@Override
		protected void onPostExecute(Integer paramInteger) {
			super.onPostExecute(paramInteger);
			// With no groups there is nothing to pick from, so the user is sent to the export
			// screen and this activity closes.
			if (groupList == null || groupList.size() == 0) {
				Intent intent = new Intent(mContext, ExportConstactActivity.class);
				startActivity(intent);
				finish();	
				return;
			} else {
				int size = groupList.size();
				// A two-group result whose second group has no phones is treated like an empty
				// result: for groups [A, B] with B.m_ArrayTelPhone empty, the user goes to the
				// export screen. Any other count, or a null second group, falls through to the
				// fragment.
				if (size == 2) {
					TelPhoneGroup telPhoneGroup = groupList.get(size - 1);
					if (telPhoneGroup != null) {
						List<?> tels = telPhoneGroup.m_ArrayTelPhone;
						if (tels == null || tels.size() == 0) {
							Intent intent = new Intent(mContext, ExportConstactActivity.class);
							startActivity(intent);
							finish();	
							return;
						}
					}
				}
			
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				ConstactFatherFragment contactFragment = new ConstactFatherFragment();
				contactFragment.setContact(groupList);
				contactFragment.setComeFromSelect(true);
				contactFragment.setLimitSelectCount(roomUserCount);
				contactFragment.setCheckContactList(checkedContactList);
				contactFragment.setLocalCheckContactList(localCheckedContactList);
				contactFragment.setInvited(invitedList);
				transaction.replace(R.id.imm_rl_content_contact, contactFragment, "ConstactFatherFragment");
				transaction.addToBackStack(null);
				// commitAllowingStateLoss lets the replace go through even if the activity has
				// already saved its state by the time the background task finishes.
				transaction.commitAllowingStateLoss();
			}
		}

	}
}
