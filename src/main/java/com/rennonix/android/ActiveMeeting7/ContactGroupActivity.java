/*
 * Lists the user's contact groups and lets the user add a new one. BaseActivity's hooks set the
 * layout, look up the views and load the group list from the server with the stored userId. The
 * add button opens a dialog, and editGroup sends the confirmed name. A successful reply is added
 * to the shared adapter, which is created first if the initial load found no groups. dismisDialog
 * keeps the dialog open when the name is empty so the user can retry.
 */
package com.rennonix.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.weldetix.adapter.ContactGroupAdapter;
import cn.com.weldetix.parser.ContactGroupParser;
import cn.com.weldetix.parser.IntegerRtParser;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.ContactGroupVo;
import cn.com.weldetix.vo.IntegerRtVo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeMap;

/**
 * 联系人组列表
 */
public class ContactGroupActivity extends BaseActivity {

	private Context mContext;
	private TitleBarView mTitleBarView;
	private SharedPreferences sp;
	private int userId;
	private ListView contact_group_list;
	private TextView group_none;
	private ImageButton add_contact_group;
	/**
	 * Null until the first load returns groups or the first add succeeds; editGroup checks this to
	 * decide whether to create the adapter.
	 */
	ContactGroupAdapter adapter;
	/**
	 * 输入框组名
	 */
	private EditText group_name;
	
	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		contact_group_list = (ListView) findViewById(R.id.contact_group_list);
		group_none = (TextView) findViewById(R.id.group_none);
		add_contact_group = (ImageButton) findViewById(R.id.add_contact_group);
		
		// initTitle needs mTitleBarView, so it runs only after the lookups above.
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		// mContext is set here; the request, adapter and dialog code all take it.
		mContext = this;
		setContentView(R.layout.activity_contact_group);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		// 0 when no userId is stored; editGroup sends the same value.
		userId = sp.getInt("userId", 0); 
		
		Request request=new Request();
		request.jsonParser=new ContactGroupParser();
		request.requestDataMap=new TreeMap<String, String>();
		request.context=mContext;
		request.requestDataMap.put("userId", userId + "");
		request.requestUrl=R.string.api_method_contact_group_get;
		getDataFromServer(request, new DataCallback<List<ContactGroupVo>>() {
			
			@Override
			public void processData(List<ContactGroupVo> paramDatas, boolean weatherError) {
				// Groups present hide the empty message and fill the list; a null or empty result
				// shows the message and leaves adapter null.
				if(paramDatas != null && paramDatas.size() > 0){
					group_none.setVisibility(View.GONE);
					adapter = new ContactGroupAdapter(mContext, paramDatas);
					contact_group_list.setAdapter(adapter);
				}else{
					group_none.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void setListener() {
		add_contact_group.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.add_contact_group){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			final View textEntryView = LayoutInflater.from(this).inflate(R.layout.activity_contact_group_add, null);   
			builder.setView(textEntryView);
			builder.setPositiveButton(getString(R.string.contact_group_add_cfm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Looked up inside the click because the field lives in the inflated dialog
					// view.
					group_name = (EditText) textEntryView.findViewById(R.id.group_name);
					String text = group_name.getText().toString().trim();
					// Example: "  " trims to "", so the toast shows and the dialog stays open;
					// "Team" is sent with gid 0.
					if(text != null && !"".equals(text)){
						editGroup(0, text);
						dismisDialog(dialog, true);
					}else{
						CommonUtil.showToast(mContext, getString(R.string.contact_group_add_name), Toast.LENGTH_LONG);
						dismisDialog(dialog, false);
					}
				}
			});
			builder.setNegativeButton(getString(R.string.contact_group_add_cance), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Passing true also restores the flag in case an earlier empty confirm set it
					// to false, so Cancel can still close the dialog.
					dismisDialog(dialog, true);
				}
			});
			builder.create().show();
		}
	}
	
	private void initTitle(){
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.contact_group_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	private void editGroup(int gid, final String text){
		Request request=new Request();
		request.jsonParser=new IntegerRtParser();
		request.requestDataMap=new TreeMap<String, String>();
		request.context=mContext;
		request.requestDataMap.put("userId", userId + "");
		request.requestDataMap.put("gid", gid + "");
		request.requestDataMap.put("name", text);
		request.requestUrl=R.string.api_method_contact_group_edit;
		
		getDataFromServer(request, new DataCallback<IntegerRtVo>() {
			
			@Override
			public void processData(IntegerRtVo paramDatas, boolean weatherError) {
				// Only a reply with status 200 changes the list; any other reply, or null data,
				// leaves it as it is and shows no message.
				if(paramDatas != null && 200 == paramDatas.status ){
					ContactGroupVo vo = new ContactGroupVo();
					vo.ggrade = 0;
					// The new group's id is the rtId returned by the server; the name is the
					// trimmed text from the dialog.
					vo.gid = paramDatas.rtId;
					vo.gname = text;
					if(adapter == null){
						adapter = new ContactGroupAdapter(mContext);
						adapter.setLists(vo);
						// For the first group, the empty message is hidden before the new adapter
						// is attached.
						group_none.setVisibility(View.GONE);
						contact_group_list.setAdapter(adapter);
					}else{
						adapter.setLists(vo);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	/**
	 * 通过反射修改对话框的 mShowing 字段，控制点击按钮后对话框是否关闭
	 */
	private void dismisDialog(DialogInterface dialog, boolean flag){
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			// Any failure here is only printed, which leaves the dialog's default behaviour after
			// the button click.
			field.set(dialog,flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
