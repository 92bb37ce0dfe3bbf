/*
 * Fills a list view with contact groups and lets the user rename or delete each one. Each row
 * shows the group name, and its edit and remove controls open dialogs. Confirming starts EditTask
 * or RemoveTask, which send the request through SOAServiceUtils in the background. Back on the UI
 * thread, a task changes lists only when the parsed result is 200, then calls notifyDataSetChanged
 * so the rows are bound again. lists is the state every part shares, and it stays null until
 * setLists or the two-argument constructor supplies it.
 */
package cn.com.weldetix.adapter;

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
import cn.com.lanrator.vo.Request;
import cn.com.weldetix.utils.SOAServiceUtils;
import cn.com.weldetix.vo.ContactGroupVo;

import com.rennonix.android.ActiveMeeting7.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ContactGroupAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * getCount reads null as empty, so the list view asks for no rows; getItem and getView index
     * it without a null check.
     */
    private List<ContactGroupVo> lists ;

    public ContactGroupAdapter(Context mContext){
        this.mContext = mContext;
    }

    public ContactGroupAdapter(Context mContext, List<ContactGroupVo> lists){
        this.lists = lists;
        this.mContext = mContext;
    }

    /**
     * Appends one group, creating the list on first use. It does not refresh the view, so new rows
     * show only after notifyDataSetChanged runs.
     */
    public void setLists(ContactGroupVo groupVo) {
        if(lists == null){
            lists = new ArrayList<ContactGroupVo>();
        }
        lists.add(groupVo);
    }

    @Override
    public int getCount() {
        if(lists != null){
            return	lists.size();
        }
        return 0;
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
        Holder holder ;
        // gid and gname are copied into final locals when the row is bound, so the listeners below
        // act on this row's group. After a rename, the refresh binds the row again and captures
        // the new name.
        final ContactGroupVo vo = lists.get(position);
        final int gid = vo.gid;
        final String gname = vo.gname;
        // A recycled row reuses the views cached in its tag instead of searching the layout again.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.activity_contact_group_item,null);
            holder = new Holder();
            holder.contact_group_name= (TextView) convertView.findViewById(R.id.contact_group_name);
            holder.contact_group_edit = (ImageButton) convertView.findViewById(R.id.contact_group_edit);
            holder.contact_group_remove = (ImageButton) convertView.findViewById(R.id.contact_group_remove);
            holder.contact_group_edit_ll = (LinearLayout) convertView.findViewById(R.id.contact_group_edit_ll);
            holder.contact_group_remove_ll = (LinearLayout) convertView.findViewById(R.id.contact_group_remove_ll);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        holder.contact_group_name.setText(vo.gname);
        // Listeners are set again on every bind because a recycled row may still carry listeners
        // for another group. The button and its enclosing layout both lead to the same action, so
        // either one can be tapped.
        holder.contact_group_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLister(gid,gname);
            }
        });
        holder.contact_group_edit_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editLister(gid,gname);
            }
        });
        holder.contact_group_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLister(gid);
            }
        });
        holder.contact_group_remove_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLister(gid);
            }
        });
        return convertView;
    }

    /**
     * Reuses the add-group layout with an edit title and the current name filled in; the confirm
     * handler decides whether the dialog may close.
     */
    private void editLister(final int gid, final String gname) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.activity_contact_group_add,null);
        final EditText group_name = (EditText) view.findViewById(R.id.group_name);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.contact_group_edit_title);
        group_name.setText(gname);
        builder.setView(view);
        builder.setPositiveButton(mContext.getString(R.string.contact_group_add_cfm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = group_name.getText().toString().trim();
                // A name that is empty after trimming shows a toast and keeps the dialog open
                // through dismisDialog(false). A valid name starts the edit and lets the dialog
                // close. The list itself is changed later, by EditTask, once the server answers.
                if(name == null || "".equals(name)){
                    CommonUtil.showToast(mContext,mContext.getString(R.string.contact_group_add_name), Toast.LENGTH_LONG);
                    dismisDialog(dialog,false);
                }else{
                    editGroup(gid,name);
                    dismisDialog(dialog,true);
                }
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.contact_group_add_cance), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passing true here lets a dialog that was kept open by an earlier empty submit
                // close again.
                dismisDialog(dialog,true);
            }
        });
        builder.create().show();
    }

    /**
     * Asks for confirmation before deleting; the negative handler is empty, so that button only
     * closes the dialog.
     */
    private void removeLister(final int gid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.contact_group_remove_title);
        builder.setMessage(R.string.contact_group_remove_message);
        builder.setPositiveButton(mContext.getString(R.string.contact_group_add_cfm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeGroup(gid);
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.contact_group_add_cance), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * 反射调节弹出框显示
     */
    private void dismisDialog(DialogInterface dialog, boolean bool){
       // Writes the private mShowing flag declared on the dialog's superclass. With false, the
       // dismiss that follows a button tap sees the dialog as already closed and leaves it on
       // screen; with true, it closes normally. For example, an empty name then OK sets false and
       // the dialog stays; a typed name then OK sets true and it closes. If the lookup fails, the
       // exception is only printed and the flag is left unchanged.
       try {
          Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
          field.setAccessible(true);
          field.set(dialog,bool);
       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    /**
     * AsyncTask takes one parameter type, so the id travels as text beside the name and is parsed
     * back in onPostExecute.
     */
    private void editGroup(final int gid,final String name){
        String[] params = new String[]{""+gid,name};
        new EditTask().execute(params);
    }

    private void removeGroup(final int gid){
        Integer[] gids = new Integer[]{gid};
        new RemoveTask().execute(gids);
    }

    private class EditTask extends AsyncTask<String,Integer,String[]>{
        /**
         * Written by the server callback and read in onPostExecute. It stays 0, and no change is
         * applied, unless a non-null result has been delivered by then.
         */
        int res = 0;
        @Override
        protected String[] doInBackground(String... params) {
            SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
            Request request = new Request();
            request.context=mContext;
            request.requestUrl=R.string.api_method_contact_group_edit;
            request.jsonParser=new IntegerParser();
            request.requestDataMap = new TreeMap<String, String>();
            request.requestDataMap.put("gid", params[0]);
            request.requestDataMap.put("name", params[1]);
            soaServiceUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {
                @Override
                public void processData(Integer paramObject, int serverCode, String message) {
                    if(paramObject != null){
                        res = paramObject;
                    }
                }
            });
            // Returns the inputs unchanged so onPostExecute knows which group to rename and to
            // what name.
            return params;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String[] strings) {
            super.onPostExecute(strings);
            // Runs on the UI thread, so changing lists here does not race getView. Any result
            // other than 200 leaves the list as it was and shows no message.
            if(200 == (res) ){
                int gId  = Integer.parseInt(strings[0]);
                String name = strings[1];
                // Renames the first group with a matching id and stops; if no id matches, nothing
                // changes, but the view is still refreshed.
                for (ContactGroupVo vo:lists){
                    if(vo.gid == gId){
                        vo.gname = name;
                        break;
                    }
                }
                ContactGroupAdapter.this.notifyDataSetChanged();
            }
        }
    }

    private class RemoveTask extends  AsyncTask<Integer,Integer,Integer>{

        int res = 0;

        @Override
        protected Integer doInBackground(Integer... params) {
           SOAServiceUtils soaServiceUtils = new SOAServiceUtils();
            Request request = new Request();
            request.context=mContext;
            request.requestUrl=R.string.api_method_contact_group_remove;
            request.jsonParser=new IntegerParser();
            request.requestDataMap = new TreeMap<String, String>();
            request.requestDataMap.put("gid", params[0].toString());
            soaServiceUtils.getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {
                @Override
                public void processData(Integer paramObject, int serverCode, String message) {
                    if(paramObject != null){
                        res = paramObject;
                    }
                }
            });
            return params[0];
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if(200 == (res) ){
                int group_id  = integer;
                int position = -1;
                // Finds the row by group id, not by the position the user tapped. For example, ids
                // [4, 7, 9] with 7 removed give position 1 and leave [4, 9]. If the id is already
                // gone, position stays -1 and the bounds check skips the removal.
                for (int i = 0; i < lists.size(); i++) {
                    if(lists.get(i).gid == group_id){
                        position = i ;
                        break;
                    }
                }
                if(position >=0  && position < lists.size()){
                    lists.remove(position);
                }
                ContactGroupAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Row views found once when the row is inflated and then kept in its tag.
     */
    class Holder{
        TextView contact_group_name;
        LinearLayout contact_group_edit_ll;
        LinearLayout contact_group_remove_ll;
        ImageButton contact_group_edit;
        ImageButton contact_group_remove;
    }
}
