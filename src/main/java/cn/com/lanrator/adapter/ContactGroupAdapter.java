/*
 * Lists contact groups, one row per group with its name and edit and remove controls, and applies
 * edits and removals through dialogs and background server calls. getView wires each row's buttons
 * and their surrounding layouts to editLister or removeLister with that group's gid. The dialogs
 * then start EditTask or RemoveTask. Each task sends its request off the UI thread and, back on
 * the UI thread, changes the shared lists entry only when the reply stored in res is 200, then
 * calls notifyDataSetChanged. lists stays null until setLists or the two-argument constructor
 * supplies it, and getCount reports 0 meanwhile.
 */
package cn.com.lanrator.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.vo.ContactGroupVo;
import cn.com.lanrator.vo.Request;

import com.bravino.android.ActiveMeeting7.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** 联系人分组列表适配器类 */
public class ContactGroupAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Null after the one-argument constructor until setLists first runs; getItem and getView read
	 * it without a check, relying on getCount returning 0 while it is null.
	 */
	private List<ContactGroupVo> lists;

	/**
	 * 联系人分组列表构造函数
	 * @param mContext 上下文环境
	 */
	public ContactGroupAdapter(Context mContext) {
		this.mContext=mContext;
	}

	/**
	 * 联系人分组列表构造函数
	 * @param mContext 上下文环境
	 * @param list 联系人分组列表
	 */
	public ContactGroupAdapter(Context mContext, List<ContactGroupVo> list) {
		this.lists = list;
		this.mContext = mContext;
	}
	
	/**
	 * 设置联系人分组列表
	 * @param vo 联系人分组Vo
	 */
	public void setLists(ContactGroupVo vo){
		// Creates the list on first use so the one-argument constructor can be followed by
		// repeated appends; each call adds one group and does not refresh the view.
		if(lists==null){
			lists=new ArrayList<ContactGroupVo>();
		}
		lists.add(vo);
	}
	
	@Override
	public int getCount() {
		if (lists != null) {
			return lists.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// gid and gname are captured as finals so the listeners below act on this row's group; the
		// listeners are set again on every bind, so a recycled row replaces its previous group's
		// handlers.
		final ContactGroupVo vo = lists.get(position);
		final int gid=vo.gid;
		final String gname=vo.gname;
		final Holder holder;
		if (convertView == null) {
			// Inflated only for a new row; the Holder kept as the view's tag spares repeated
			// findViewById calls when the view is recycled.
			convertView =View.inflate(mContext, R.layout.imm_activity_contact_group_item, null);
			holder = new Holder();
			
			holder.contact_group_name=(TextView)convertView.findViewById(R.id.imm_contact_group_name);
			holder.contact_group_edit=(ImageButton)convertView.findViewById(R.id.imm_contact_group_edit);
			holder.contact_group_remove=(ImageButton)convertView.findViewById(R.id.imm_contact_group_remove);
			holder.contact_group_edit_ll=(LinearLayout)convertView.findViewById(R.id.imm_contact_group_edit_ll);
			holder.contact_group_remove_ll=(LinearLayout)convertView.findViewById(R.id.imm_contact_group_remove_ll);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		//分组名称
		holder.contact_group_name.setText(vo.gname);
		//编辑
		holder.contact_group_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editLister(gid, gname);
			}
		});
		//编辑布局
		holder.contact_group_edit_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editLister(gid, gname);
			}
		});
		//删除
		holder.contact_group_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeLister(gid);
			}
		});
		//删除布局
		holder.contact_group_remove_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeLister(gid);
			}
		});
		
		return convertView;
	}
	
	/** 编辑按钮和编辑布局事件 */
	private void editLister(final int gid, String groupName){
		//弹出编辑框
    	final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	View editView=LayoutInflater.from(mContext).inflate(R.layout.imm_activity_contact_group_add, null);
    	final EditText group_name=(EditText)editView.findViewById(R.id.imm_group_name);
    	TextView title=(TextView)editView.findViewById(R.id.imm_title);
		title.setText(R.string.imm_contact_group_edit_title);
		// Pre-filled with the current name so the user edits it rather than retyping it.
		group_name.setText(groupName);
		
    	builder.setView(editView);
      	builder.setPositiveButton(mContext.getString(R.string.imm_contact_group_add_cfm), new DialogInterface.OnClickListener(){
      	     public void onClick(DialogInterface dialog, int which) {
        	    // Trimmed, so a name of only spaces counts as empty and is rejected.
        	    String s1=group_name.getText().toString().trim();
        	    if(s1==null || "".equals(s1)){
        	    	CommonUtil.showToast(mContext, mContext.getString(R.string.imm_contact_group_add_name), Toast.LENGTH_LONG);
        	    	// Passing false keeps the dialog on screen after the click so the user can
        	    	// enter a name; see dismisDialog.
        	    	dismisDialog(dialog, false);
        	    } else {
        	    	editGroup(gid, s1);
        	    	// Restoring true lets the dialog close after this click, even if an earlier
        	    	// empty attempt had set the flag to false.
        	    	dismisDialog(dialog, true);
        	    }
        	}
       	}); 
      	builder.setNegativeButton(mContext.getString(R.string.imm_contact_group_add_cance), new DialogInterface.OnClickListener(){
         	public void onClick(DialogInterface dialog, int which) {
         		// Cancel also restores true, so the dialog closes even after an empty-name
         		// attempt.
         		dismisDialog(dialog, true);
         	} 
        }); 
      	builder.create().show();
	}
	
	/** 删除按钮和删除布局事件 */
	private void removeLister(final int gid){
		//弹出删除确认框
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
      	builder.setTitle(R.string.imm_contact_group_remove_title); 
      	
      	builder.setMessage(R.string.imm_contact_group_remove_message);
        
      	builder.setPositiveButton(mContext.getString(R.string.imm_contact_group_add_cfm), new DialogInterface.OnClickListener(){
      	     public void onClick(DialogInterface dialog, int which) {
      	    	// Removal starts only on confirmation; the negative button does nothing and the
      	    	// dialog closes as usual.
      	    	removeGroup(gid);
        	}
       	}); 
      	builder.setNegativeButton(mContext.getString(R.string.imm_contact_group_add_cance), new DialogInterface.OnClickListener(){
         	public void onClick(DialogInterface dialog, int which) {
         		
         	} 
        }); 
      	builder.create().show();
	}
	
	/** 对话框关闭状态 */
	private void dismisDialog(DialogInterface dialog, boolean flag){
		try {
 			// Sets mShowing, declared on the dialog's parent class, through reflection; while it
 			// is false the dialog's dismissal does nothing, so it stays open. A failed lookup or
 			// access is only printed, and the dialog then closes as usual.
 			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing"); 
 			field.setAccessible(true); 
 			field.set(dialog, flag); 
 		} catch (Exception e) {
 			e.printStackTrace(); 
 		}
	}
	
	/** 编辑联系人分组 */
	private void editGroup(int gid, String name){
		// Packs the gid as decimal text with the new name, e.g. gid 12 and "Sales" become
		// {"12","Sales"}; EditTask returns this same array so onPostExecute knows which row to
		// update.
		String[] ss=new String[2];
		ss[0]=""+gid;
		ss[1]=name;
		new EditTask().execute(ss);
	}
	
	/** 编辑联系人分组AsyncTask异步线程 */
	private class EditTask extends AsyncTask<String, Integer, String[]> {
		/**
		 * Reply code written by the data callback; it stays 0 unless a non-null integer comes
		 * back, and only 200 counts as success.
		 */
		int res=0;//结果
		
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String[] doInBackground(String... ss) {
			SOAServiceUtils sOAServiceUtils = new SOAServiceUtils();
			Request request = new Request();
			request.context=mContext;
			// 请求url的key
			request.requestUrl = R.string.imm_api_method_contact_group_edit;
			request.jsonParser = new IntegerParser();
			// 请求参数
			TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
			request.requestDataMap =requestDataMap;
			requestDataMap.put("gid", ss[0]);
			requestDataMap.put("name", ss[1]);
			// The callback stores the parsed integer in res, and onPostExecute reads res later, so
			// the row changes only if the callback has run before doInBackground returns.
			sOAServiceUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {
				@Override
				public void processData(Integer paramObject, int classify, String msg) {
					if(paramObject!=null){
						res=paramObject;
					}
				}
			});
			return ss;
		}
		
		@Override
		protected void onPostExecute(String[] ss) {
			super.onPostExecute(ss);
			// Runs on the UI thread, where the ListView reads lists; e.g. with {"12","Sales"} and
			// res 200, the first group whose gid is 12 is renamed Sales.
			if(200 == res){
				int id=Integer.parseInt(ss[0]);
				String name=ss[1];
				// Only the first match is renamed; if none matches, the list is unchanged but the
				// view is still refreshed.
				for (ContactGroupVo vo : lists) {
					if (vo.gid == id) {
						vo.gname=name;
						break;
					}
				}
				notifyDataSetChanged();
			}
		}
		
	}
	
	/** 删除联系人分组 */
	private void removeGroup(int gid){
		// The gid is boxed here and handed back to onPostExecute as the task's result.
		new RemoveTask().execute(gid);
	}
	
	/** 删除联系人分组AsyncTask异步线程 */
	private class RemoveTask extends AsyncTask<Integer, Integer, Integer> {
		int res=0;//结果
		
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Integer... integer) {
			SOAServiceUtils sOAServiceUtils = new SOAServiceUtils();
			Request request = new Request();
			request.context=mContext;
			request.requestUrl = R.string.imm_api_method_contact_group_remove;
			request.jsonParser = new IntegerParser();
			// 请求参数
			TreeMap<String, String> requestDataMap = new TreeMap<String, String>();
			request.requestDataMap =requestDataMap;
			requestDataMap.put("gid", integer[0].toString());
			sOAServiceUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {
				@Override
				public void processData(Integer paramObject, int classify, String msg) {
					if(paramObject!=null){
						res=paramObject;
					}
				}
			});
			return integer[0];
		}
		
		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if(200 == res){
				int id=integer;
				int index=-1;
				// Linear search for the first group with this gid; index stays -1 when none
				// matches, and the bounds check below then skips removal.
				for (int i = 0 ; i< lists.size(); i++) {
					ContactGroupVo vo = lists.get(i);
					if (vo.gid == id) {
						index=i;
						break;
					}
				}
				if(index>=0 && index<lists.size()){
					lists.remove(index);
				}
				notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Row views found once per inflated row and reused while the row is recycled.
	 */
	class Holder {
		TextView contact_group_name;			//分组名称
		ImageButton contact_group_edit;			//编辑
		ImageButton contact_group_remove;		//删除
		LinearLayout contact_group_edit_ll;		//编辑布局
		LinearLayout contact_group_remove_ll;	//删除布局
	}
}
