/*
 * Lists organisation contacts as one mixed list of department rows (type 0) and user rows (type
 * 1), reusing views through a ViewHolder in each view's tag. The adapter keeps its own ArrayList
 * and copies entries into it from the constructor or setLists, so later changes to a caller's list
 * are not seen until setLists runs again. A department or user row flagged as a section head also
 * shows a title and a divider line above it.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lanrator.vo.OrgContact;

import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 科室部门适配器
 */
public class OrgContactGroupAdapter extends BaseAdapter {
    
    private Context mContext;
    private List<OrgContact> lists;
    
    public OrgContactGroupAdapter(Context mContext) {
        this.mContext = mContext;
        lists = new ArrayList<OrgContact>();
    }
    
    public OrgContactGroupAdapter(Context mContext,List<OrgContact> lists) {
        this.mContext = mContext;
        this.lists = new ArrayList<OrgContact>();
        this.lists.addAll(lists);
    }
    
    /**
     * Replaces the contents and redraws; the null branch matters only if lists were ever null,
     * since both constructors create it.
     */
    public void setLists(List<OrgContact> lists) {
        if(this.lists != null){
            this.lists.clear();
            this.lists.addAll(lists);
        }else{
            this.lists = new ArrayList<OrgContact>();
            this.lists.addAll(lists);
        }
        
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(lists != null){
            return lists.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(lists != null){
            return lists.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    
    
    public class ViewHolder {
        private TextView tv_deptName;
        private TextView tv_title;
        private ImageView img_deptInfo;
        private ImageView img_userIcon;
        private ImageView img_userSelect;

        private View line;
        /**
         * Set from the row that first inflated this view and not updated when the view is reused
         * for another row.
         */
        public int type;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrgContact org;
        try {
            // A position past the end returns whatever view was passed in, which may be null; any
            // exception while reading the entry returns null.
            if (position > getCount() - 1) {
                return convertView;
            }
            org = lists.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        ViewHolder holder;
        if (convertView == null ) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.imm_activity_contact_org_listitem, null);
            holder.tv_deptName = (TextView) convertView.findViewById(R.id.imm_tv_contact_org_deptName);
            holder.tv_title = (TextView) convertView.findViewById(R.id.imm_contact_title);
            holder.img_deptInfo = (ImageView) convertView.findViewById(R.id.imm_img_contact_org_deptInfo);
            holder.img_userIcon = (ImageView) convertView.findViewById(R.id.imm_img_departuserIcon);
            holder.img_userSelect = (ImageView) convertView.findViewById(R.id.imm_img_contact_org_deptuser_select);
            holder.line = (View) convertView.findViewById(R.id.imm_line);
            holder.type = org.type;
            convertView.setTag(holder);
            
        } else {
            holder  = (ViewHolder) convertView.getTag();
        }
        // Each visible part is set again in every branch because views are recycled; an entry
        // whose type is neither 0 nor 1 changes nothing, so its view keeps the previous row's
        // content.
        if (org.type==0) {
            // Only the department row flagged as head shows the department title and divider; the
            // others also clear the title text.
            if(org.isDepartHead){
                holder.tv_title.setVisibility(View.VISIBLE);
                holder.tv_title.setText(R.string.imm_contact_depart);
                holder.line.setVisibility(View.VISIBLE);
            }else{
                holder.tv_title.setVisibility(View.GONE);
                holder.tv_title.setText("");
                holder.line.setVisibility(View.GONE);                    
            }
            holder.tv_deptName.setVisibility(View.VISIBLE);
            holder.img_deptInfo.setVisibility(View.VISIBLE);
            holder.img_userIcon.setVisibility(View.GONE);
            holder.img_userSelect.setVisibility(View.GONE);
            holder.tv_deptName.setText(org.name);
            
        } else if(org.type==1) {
            // The user section header appears on the flagged user row in the same way as the
            // department header.
            if(org.isSetUserHead){
                holder.tv_title.setVisibility(View.VISIBLE);
                holder.tv_title.setText(R.string.imm_contact_depart_user);
                holder.line.setVisibility(View.VISIBLE);
            }else{
                holder.tv_title.setVisibility(View.GONE);
                holder.tv_title.setText("");
                holder.line.setVisibility(View.GONE);
                holder.img_deptInfo.setVisibility(View.GONE);
            }
            holder.tv_deptName.setVisibility(View.VISIBLE);
            holder.img_userIcon.setVisibility(View.VISIBLE);
            holder.img_userSelect.setVisibility(View.VISIBLE);
            holder.img_deptInfo.setVisibility(View.GONE);
            // User rows show nickname rather than name, and the select icon's selected state
            // mirrors isChecked.
            holder.tv_deptName.setText(org.nickname);
            holder.img_userSelect.setSelected(org.isChecked);
            
        }
        
        return convertView;
    }


    
}
