/*
 * Lists the user's contact groups and lets the user add new ones through a dialog. processLogic
 * fetches the groups for the stored userId and either binds them to ContactGroupAdapter or shows
 * the empty label. The add button opens a dialog whose confirm button sends the name to editGroup.
 * editGroup appends the server-confirmed group to the same adapter, creating the adapter if the
 * first fetch left none. The four overrides are BaseActivity hooks; loadViewLayout sets mContext,
 * which processLogic and the dialog then use.
 */
package com.bravino.android.ActiveMeeting7;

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

import cn.com.lanrator.adapter.ContactGroupAdapter;
import cn.com.lanrator.parser.ContactGroupParser;
import cn.com.lanrator.parser.IntegerRtParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.ContactGroupVo;
import cn.com.lanrator.vo.IntegerRtVo;
import cn.com.lanrator.vo.Request;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeMap;

/**
 * 通讯分组管理
 * 
 */
public class ContactGroupActivity extends BaseActivity {
	private TitleBarView mTitleBarView;
	private ListView contact_group_list;
	private TextView group_none;
	/**
	 * Reassigned from the dialog's own layout each time confirm is pressed, so it refers to the
	 * most recently confirmed dialog.
	 */
	private EditText group_name;
	private SharedPreferences sp;
	private int userId;
	private ImageButton add_contact_group;
	private Context mContext;
	/**
	 * Null until a fetch returns at least one group or the first group is added; editGroup checks
	 * it to choose between creating and updating the adapter.
	 */
	ContactGroupAdapter adapter;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imm_add_contact_group) {//新建分组
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated again on every click, so each dialog gets its own name field.
			final View textEntryView = inflater.inflate(R.layout.imm_activity_contact_group_add, null);
			builder.setView(textEntryView);
			builder.setPositiveButton(getString(R.string.imm_contact_group_add_cfm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					group_name = (EditText) textEntryView.findViewById(R.id.imm_group_name);
					String gname = group_name.getText().toString().trim();
					// trim() makes a name of only spaces count as empty; dismisDialog(dialog,
					// false) then keeps the dialog open so the user can type again.
					if (gname == null || "".equals(gname)) {
						CommonUtil.showToast(mContext, getString(R.string.imm_contact_group_add_name), Toast.LENGTH_LONG);
						dismisDialog(dialog, false);
					} else {
						// gid 0 is what the add path sends; the id of the created group is read
						// back from the response's rtId.
						editGroup(0, gname);//gid, name
						// Passing true restores mShowing so the click closes the dialog normally,
						// which also undoes a false left by an earlier empty-name attempt.
						dismisDialog(dialog, true);
					}
				}
			});
			builder.setNegativeButton(getString(R.string.imm_contact_group_add_cance), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancel resets mShowing to true as well; otherwise a dialog held open by an
					// empty-name attempt could not be dismissed.
					dismisDialog(dialog, true);
				}
			});
			builder.create().show();
		}
	}


	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
		contact_group_list = (ListView) findViewById(R.id.imm_contact_group_list);
		group_none = (TextView) findViewById(R.id.imm_group_none);
		add_contact_group = (ImageButton) findViewById(R.id.imm_add_contact_group);
		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		mContext = this;
		setContentView(R.layout.imm_activity_contact_group);
	}

	@Override
	protected void processLogic() {
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		
		Request req = new Request();
		req.jsonParser = new ContactGroupParser();
		TreeMap<String, String> param = new TreeMap<String, String>();
		req.requestDataMap = param;
		req.context = mContext;
		param.put("userId", userId + "");
		req.requestUrl = R.string.imm_api_method_contact_group_get;
		getDataFromServer(req, new DataCallback<List<ContactGroupVo>>() {
			@Override
			public void processData(List<ContactGroupVo> listInteger,
					boolean sucess) {
				// A null or empty list leaves adapter null, so the next successful add goes
				// through the creation branch in editGroup.
				if(listInteger != null && listInteger.size() > 0) {
					group_none.setVisibility(View.GONE);
					adapter = new ContactGroupAdapter(mContext,listInteger);
					contact_group_list.setAdapter(adapter);
				} else {
					group_none.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void setListener() {
		add_contact_group.setOnClickListener(this);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.imm_contact_group_title);
		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//编辑分组
	private void editGroup(int gid, final String name) {
		Request req = new Request();
		req.jsonParser = new IntegerRtParser();
		TreeMap<String, String> param = new TreeMap<String, String>();
		req.requestDataMap = param;
		req.context = mContext;
		param.put("userId", userId + "");
		param.put("gid", gid + "");
		param.put("name", name);
		req.requestUrl = R.string.imm_api_method_contact_group_edit;
		getDataFromServer(req, new DataCallback<IntegerRtVo>() {
			@Override
			public void processData(IntegerRtVo paramObject,boolean paramBoolean) {
				// Only a non-null result with status 200 updates the list; any other outcome
				// leaves the screen unchanged and shows no message.
				if(paramObject != null && 200 == paramObject.status) {
					// The new row uses ggrade 0 and the name the user typed, not a name returned
					// by the server.
					ContactGroupVo vo = new ContactGroupVo();
					vo.ggrade = 0;
					vo.gid = paramObject.rtId;
					vo.gname = name;
					if(adapter == null) {
						adapter = new ContactGroupAdapter(mContext);
						adapter.setLists(vo);
						group_none.setVisibility(View.GONE);
						contact_group_list.setAdapter(adapter);
					} else {
						adapter.setLists(vo);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	private void dismisDialog(DialogInterface dialog, boolean close) {
		try {
			// Looks for mShowing on the dialog class's direct superclass. If the lookup or the set
			// fails, the exception is printed and the button keeps its normal close-on-click
			// behaviour.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 通过反射修改mShowing，为false时点击按钮后对话框不关闭
			field.set(dialog, close);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
