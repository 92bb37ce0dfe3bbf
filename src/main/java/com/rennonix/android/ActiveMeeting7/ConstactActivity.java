/*
 * Shows the contact picker used when choosing people for a room. It reads the selection limit and
 * the already-checked contacts from the starting Intent, then loads the user's contact groups from
 * the server in a background task. It then either hands those groups to a ConstactFatherFragment
 * or, when the server returned nothing usable, opens ExportConstactActivity and finishes. The
 * request sends the userId read in findView, so findView has to run before processLogic.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.Response;
import cn.com.lanrator.vo.TelPhoneGroup;
import cn.com.weldetix.fragment.AsyncTaskBase;
import cn.com.weldetix.fragment.ConstactFatherFragment;
import cn.com.weldetix.parser.PhoneGroupParser;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.view.LoadingView;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 个人中心，通讯录
 */
public class ConstactActivity extends FragmentActivity {
	
	private LoadingView mLoadingView;
	private Context mContext;
	private SharedPreferences sp;
	private int userId;
	private ArrayList<String> invitedList;
	private ArrayList<Contact> checkedContactList=new ArrayList<Contact>();
	private ArrayList<Contact> localCheckedContactList=new ArrayList<Contact>();
	private int roomUserCount = 0;
	private TitleBarView mTitleBarView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constact);
		mContext=this;
		findView();
		initTilte();
		setListener();
		processLogic();
	}
	
	private void findView(){
		mLoadingView=(LoadingView) findViewById(R.id.loading);
		sp = SpUtil.getSharePerference(mContext);
		// Falls back to 0 when no userId has been stored; getConstactFromServer sends it as a
		// decimal string.
		userId = sp.getInt("userId", 0);
	}
	
	private void initTilte(){
	}
	
	private void setListener(){
		
	}
	
	private void processLogic(){
		invitedList=this.getIntent().getStringArrayListExtra("imm.invited.user.mphone");
		// Defaults to -1 when the caller sends no count; the value is passed unchanged to the
		// fragment as its selection limit.
		roomUserCount=getIntent().getIntExtra("roomUserCount", -1);
		// Replaces the empty lists from the field initializers, so these become null when the
		// caller did not put the extras.
		checkedContactList=this.getIntent().getParcelableArrayListExtra("fragment.check.contact");
		localCheckedContactList=this.getIntent().getParcelableArrayListExtra("fragment.local.check.contact");
		new ConstactAsyncTask(mLoadingView).execute(0);
	}
	
	private class ConstactAsyncTask extends AsyncTaskBase{

		/**
		 * Filled by the server callback during doInBackground and inspected in onPostExecute to
		 * choose between the fragment and the export screen.
		 */
		List<TelPhoneGroup> groupList=new ArrayList<TelPhoneGroup>();
		
		public ConstactAsyncTask(LoadingView mLoadingView) {
			super(mLoadingView);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Response response = new Response();
			getConstactFromServer(groupList, response);
			// The status is whatever the callback wrote into response; groupList stays as the
			// callback filled it, or empty if it gave null data.
			return response.status;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			//没有联系人组，直接去本地通讯录拉取一下
			if(groupList==null||groupList.size()==0){
				Intent mIntent=new Intent(mContext,ExportConstactActivity.class);
				ConstactActivity.this.startActivity(mIntent);
				ConstactActivity.this.finish();
				return;
			}
			//只有两个联系人组且最后一组为空时，同样去本地通讯录
			int groupListSize=groupList.size();
			// Example: groups [A, B] where B has no phone entries opens the export screen; three
			// groups with an empty last one, or a null last group, still show the fragment.
			if(groupListSize==2){
				TelPhoneGroup recoverGroup=groupList.get(groupListSize-1);
				if(recoverGroup!=null){
					List telPhoneParentList=recoverGroup.m_ArrayTelPhone;
					if(telPhoneParentList==null||telPhoneParentList.size()==0){
						Intent mIntent=new Intent(mContext,ExportConstactActivity.class);
						ConstactActivity.this.startActivity(mIntent);
						ConstactActivity.this.finish();
						return;
					}
				}
			}
			FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
			ConstactFatherFragment constactFather=new ConstactFatherFragment();
			constactFather.setContact(groupList);
			// Marks the fragment as used for selection and gives it the room limit plus both lists
			// of contacts the caller had already checked, which may be null.
			constactFather.setComeFromSelect(true);
			constactFather.setLimitSelectCount(roomUserCount);
			constactFather.setCheckContactList(checkedContactList);
			constactFather.setLocalCheckContactList(localCheckedContactList);
			ft.replace(R.id.rl_content_contact, constactFather,"ConstactFatherFragment");
			ft.addToBackStack(null);
			// Allowing state loss lets the commit go through if the task finishes after the
			// activity has saved its state, where a plain commit would throw.
			ft.commitAllowingStateLoss();
						
		}
		
	}
	
	/**
	 * 从服务器获取相应联系人
	 */
	private void getConstactFromServer(final List<TelPhoneGroup> recentConstactList, final Response response){
		Request request=new Request();
		request.context=mContext;
		request.requestUrl=R.string.api_method_contacts_get;
		request.jsonParser=new PhoneGroupParser();
		request.requestDataMap=new TreeMap<String, String>();
		request.requestDataMap.put("userId", userId+"");
		SOAServiceUtils mSoaServiceUtils=new SOAServiceUtils();
		mSoaServiceUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<List<TelPhoneGroup>>() {
			@Override
			public void processData(List<TelPhoneGroup> paramDatas, int status, String info) {
				// Copies status and info into the Response that doInBackground returns from, and
				// appends any returned groups to the task's list.
				response.info=info;
				response.status=status;
				if(paramDatas!=null){
					recentConstactList.addAll(paramDatas);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// A first back press closes the activity; the event still goes on to the default
			// handling below.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
