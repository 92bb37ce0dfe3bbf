/*
 * Adds a contact, or edits the one whose contactId arrives in the intent, sending name, mobile
 * number and group ids to the server. In edit mode processLogic first fetches the contact's
 * groups, showing their names in the group field and keeping their ids in gids. Tapping the group
 * field fetches all of the user's groups and opens a multi-choice dialog, pre-checked from the
 * names in the field; confirming rewrites both the field text and gids. Besides the two text
 * boxes, gids is the only state the submit step reads, and it is always a comma-joined id list or
 * empty.
 */
package com.rennonix.android.ActiveMeeting7;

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

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Request;
import cn.com.weldetix.parser.ContactGroupParser;
import cn.com.weldetix.parser.IntegerRtParser;
import cn.com.weldetix.view.TitleBarView;
import cn.com.weldetix.vo.ContactGroupVo;
import cn.com.weldetix.vo.IntegerRtVo;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 添加/编辑联系人
 */
public class EditContactActivity extends BaseActivity
{

	private TitleBarView mTitleBarView;

	private EditText contact_name;

	private EditText contact_mphone;

	private EditText contact_group;

	private Button edit_contact_btn;

	private Context mContext;

	private SharedPreferences sp;

	private int userId;
	
	/**
	 * 0 when the intent has no contactId, which means add mode; any positive value selects edit
	 * mode in the title, the request and the result handling.
	 */
	private int contactId;
	
	private String contactName;
	
	private String contactMphone;
	
	/**
	 * Comma-joined group ids, e.g. "3,7"; empty means no groups are sent with the contact.
	 */
	private String gids = "";
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.edit_contact_btn)
		{
			// These locals shadow the fields of the same name, so the values taken from the intent
			// are not used here.
			String contactName = contact_name.getText().toString().trim();
			String contactMphone = contact_mphone.getText().toString().trim();
			// Checks run in order and stop at the first failure: empty name, empty number, then a
			// number rejected by CommonUtil.isValidMobiNumber, each with its own toast.
			if (contactName == null || "".equals(contactName))
			{
				CommonUtil.showToast(mContext, getString(R.string.contact_name_isnull), Toast.LENGTH_LONG);
			}
			else if (contactMphone == null || "".equals(contactMphone))
			{
				CommonUtil.showToast(mContext, getString(R.string.contact_mphone_isnull), Toast.LENGTH_LONG);
			}
			else if(!CommonUtil.isValidMobiNumber(contactMphone))
			{
				CommonUtil.showToast(mContext, getString(R.string.contact_mphone_format_error), Toast.LENGTH_LONG);
			}
			else
			{
				editContactToServer(contactName,contactMphone);
			}
		}
		else if (id == R.id.contact_group)
		{
			groupSelectList();
		}
	}

	@Override
	protected void findViewById()
	{
		this.mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		this.contact_name = (EditText) findViewById(R.id.contact_name);
		this.contact_mphone = (EditText) findViewById(R.id.contact_mphone);
		this.contact_group = (EditText) findViewById(R.id.contact_group);
		this.edit_contact_btn = (Button) findViewById(R.id.edit_contact_btn);
	}

	private void initTitle()
	{
		mTitleBarView.setCommonTitle(0);
		int title = R.string.add_contact_title;
		if(contactId > 0)
		{
			title = R.string.edit_contact_title;
		}
		mTitleBarView.setTitleText(title);
		mTitleBarView.setTitleComeBack(0);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				comeBackFun();
			}
		});
	}

	@Override
	protected void loadViewLayout()
	{
		setContentView(R.layout.activity_edit_contact);
		mContext = this;

	}

	@Override
	protected void processLogic()
	{
		sp = SpUtil.getSharePerference(mContext);
		userId = sp.getInt("userId", 0);
		contactId = this.getIntent().getIntExtra("contactId", 0);
		contactName = this.getIntent().getStringExtra("contactName");
		contactMphone = this.getIntent().getStringExtra("contactMphone");
		contact_name.setText(contactName);
		contact_mphone.setText(contactMphone);
		if(contactId > 0)//修改联系人
		{
			Request request = new Request();
			request.jsonParser = new ContactGroupParser();
			TreeMap<String, Object> requestMap = new TreeMap<String, Object>();
			request.requestDataMap = requestMap;
			request.context = mContext;
			requestMap.put("contactId", ""+contactId);
			request.requestUrl = R.string.api_method_contact_groups;
			super.getDataFromServer(request, new DataCallback<List<ContactGroupVo>>()
			{

				@Override
				public void processData(List<ContactGroupVo> paramList, boolean paramBoolean)
				{

					if (paramList != null && paramList.size() > 0)
					{
						int size = paramList.size();
						// This local gids collects the group names for display, while
						// EditContactActivity.this.gids collects the ids; for groups (3,"A") and
						// (7,"B") the field shows "A,B" and gids becomes "3,7".
						String gids = "";
						for(int i = 0;i < size;i++)
						{
							ContactGroupVo cg = paramList.get(i);
							gids += cg.gname;
							EditContactActivity.this.gids += cg.gid;
							if(i != size -1)
							{
								gids += ",";
								EditContactActivity.this.gids += ",";
							}
						}
						contact_group.setText(gids);
					}
				}
			});
		}

		// initTitle runs last because it chooses the add or edit title from contactId, which is
		// read above.
		initTitle();
	}

	@Override
	protected void setListener()
	{
		edit_contact_btn.setOnClickListener(this);
		contact_group.setOnClickListener(this);
	}

	private void editContactToServer(String contactName,String contactMphone)
	{
		Request request = new Request();
		request.context = mContext;
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("name", contactName);
		map.put("mphone", contactMphone);
		//编辑联系人
		if(contactId > 0)
		{
			// Edit requests identify the contact by id; add requests carry the owner's userId
			// instead.
			map.put("id", ""+contactId);
		}
		else//添加联系人
		{
			map.put("userId", ""+userId);
		}
		// The groups key is left out entirely when no group is chosen.
		if(gids != null && !"".equals(gids))
		{
			map.put("groups", gids);
		}
		request.requestDataMap = map;
		request.jsonParser = new IntegerRtParser();
		request.requestUrl = R.string.api_method_contact_edit;
		super.getDataFromServer(request, new DataCallback<IntegerRtVo>()
		{

			@Override
			public void processData(IntegerRtVo paramT, boolean paramBoolean)
			{

				if (paramT != null)
				{
					// Only status 200 counts as success; any other status, or a null parse result,
					// shows an error toast and keeps the form as typed.
					if (200 == (int) paramT.status)
					{
						int msg = R.string.add_contact_ok;
						if(contactId == 0)
						{
							msg = R.string.add_contact_ok1;
						}
						CommonUtil.showToast(mContext, getString(msg), Toast.LENGTH_LONG);
						// After an edit the screen returns to JoinRoomActivity; after an add the
						// form is cleared so another contact can be entered.
						if(contactId > 0)
						{
							comeBackFun();
						}
						else
						{
							clearEditText();
						}
					}
					else
					{
						CommonUtil.showToast(mContext, getString(R.string.add_contact_error), Toast.LENGTH_LONG);
					}
				}
				else
				{
					CommonUtil.showToast(mContext, getString(R.string.get_data_from_fail), Toast.LENGTH_LONG);
				}
			}
		});
	}

	private void clearEditText()
	{
		contact_name.setText("");
		contact_mphone.setText("");
		contact_group.setText(R.string.contact_group_none);
		// Resetting gids keeps the next added contact from inheriting the previous one's groups.
		gids = "";
	}

	// 回退动作
	private void comeBackFun()
	{
		Intent intent = new Intent(mContext, JoinRoomActivity.class);
		intent.putExtra("TAG", "isFromEditContactComeBack");
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns true only for Back; other keys reach default handling. Only an initial Back press
		// navigates.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			comeBackFun();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private void groupSelectList()
	{
		// The field text is read now, before the request, so pre-checking reflects what was shown
		// when the field was tapped; if the server returns no groups, no dialog opens.
		final String selected = contact_group.getText().toString().trim();
		Request request = new Request();
		request.jsonParser = new ContactGroupParser();
		TreeMap<String, Object> requestMap = new TreeMap<String, Object>();
		request.requestDataMap = requestMap;
		request.context = mContext;
		requestMap.put("userId", "" + userId);
		request.requestUrl = R.string.api_method_contact_group_get;
		super.getDataFromServer(request, new DataCallback<List<ContactGroupVo>>()
		{

			@Override
			public void processData(List<ContactGroupVo> paramList, boolean paramBoolean)
			{

				if (paramList != null && paramList.size() > 0)
					initSelectDialog(selected,paramList);
			}
		});
	}

	private void initSelectDialog(String selected,final List<ContactGroupVo> groups)
	{
		final List<ContactGroupVo> multiChoice = new ArrayList<ContactGroupVo>();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.contact_group_selectitem_dialog);
		multiChoice.clear();
		// Three parallel arrays indexed by dialog position: the names shown, the initial checked
		// state, and the id used when that position is toggled.
		final String[] items = new String[groups.size()];
		final boolean[] isCheck = new boolean[groups.size()];
		final int [] itemIds = new int[groups.size()];
		for(int i = 0;i < groups.size() ;i++)
		{
			ContactGroupVo cg = groups.get(i);
			items[i] = cg.gname;
			itemIds[i] = cg.gid;
			isCheck[i] = false;
			// Pre-checks every group whose name equals one of the comma-separated names in the
			// field, and seeds multiChoice with a copy of it, so confirming without changes keeps
			// the current selection.
			if(selected != null && !"".equals(selected))
			{
				String []gnames = selected.split(",");
				if(gnames == null)
				{
					continue;
				}
				for(String gname:gnames)
				{
					if(cg.gname.equals(gname))
					{
						isCheck[i] = true;
						ContactGroupVo vo1 = new ContactGroupVo();
						vo1.gid = cg.gid;
						vo1.gname = cg.gname;
						multiChoice.add(vo1);
						break;
					}
				}
				
			}
		}
		builder.setTitle(R.string.contact_user_group_list_title);
		builder.setMultiChoiceItems(items, isCheck, new DialogInterface.OnMultiChoiceClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int pos, boolean paramBoolean)
			{
				
				ContactGroupVo vo = new ContactGroupVo();
				vo.gid = itemIds[pos];
				vo.gname = items[pos];
				
				// Unchecking removes the first entry with the same id; checking appends, so
				// multiChoice keeps the order in which items were checked.
				if(!paramBoolean)
				{
					for(ContactGroupVo cg:multiChoice)
					{
						if(cg.gid == vo.gid)
						{
							multiChoice.remove(cg);
							// Breaking right after remove stops the for-each before its iterator
							// advances again, which would otherwise throw
							// ConcurrentModificationException.
							break;
						}
					}
				}
				else
				{
					multiChoice.add(vo);
				}
			}

		});

		builder.setPositiveButton(R.string.contact_group_add_cfm, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// Rebuilds names and ids from multiChoice in its order; with nothing selected the
				// field shows the no-group text and gids is emptied.
				gids = "";
				int size = multiChoice.size();
				String gn = "";
				String gid = "";
				for(int i = 0;i < size;i++)
				{
					ContactGroupVo cg = multiChoice.get(i);
					gid += cg.gid;
					gn += cg.gname;
					if(i != size -1)
					{
						gid += ",";
						gn += ",";
					}
				}
				if(gn != null && !"".equals(gn))
				{
					contact_group.setText(gn);
					gids = gid;
				}
				else
				{
					contact_group.setText(R.string.contact_group_none);
					gids = "";
				}
			}
		});
		// Cancel only closes the dialog, leaving the field and gids as they were.
		builder.setNegativeButton(R.string.contact_group_add_cance, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.create().show();
	}

}
