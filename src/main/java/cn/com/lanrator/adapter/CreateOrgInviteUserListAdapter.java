/*
 * Backs the participant list used while creating an organisation meeting, mixing header rows with
 * user rows. The rows are built from the values of the selected-users map: an "invited" header (id
 * -1) followed by the already-invited users is placed first when that list is non-empty, and a
 * "not invited" header (id -2) comes before the selected users. getView shows either the header
 * part or the user part of one shared layout. The delete button either hands an invited user to
 * CreateOrgRoomUserListActivity or drops a selected user from both the map and the rows. The
 * current user's id is read from shared preferences so that user's own invited entry is not
 * deleted.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.OrgContact;

import com.bravino.android.ActiveMeeting7.CreateOrgRoomUserListActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** 创建组织会议时参加人员列表信息适配器类 */
public class CreateOrgInviteUserListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Keyed by user id; the constructor and updateData keep the caller's map itself, so deletions
	 * here also change the caller's map.
	 */
	public Map<Integer,OrgContact> checkRecordsMap = new TreeMap<Integer,OrgContact>();//选择人员列表数据对象的Map，key=checkid(被选择人员列表数据对象的ID)，value=被选择人员列表数据对象
	/**
	 * Rows in display order; headers carry negative ids and isItemTitle, e.g. 2 invited and 3
	 * selected give [-1, inv1, inv2, -2, sel1, sel2, sel3].
	 */
	ArrayList<OrgContact> checkRecordsList;//选择人员列表数据对象的List，eg：小人1，小人2，...等
	List<OrgContact> hasPremList;
	LinearLayout org_constact_user_null=null;//无选择
	private int userId;
	private SharedPreferences sp;
	
	/**
	 * 创建组织会议时参加人员列表信息适配器构造函数
	 * @param context 上下文环境
	 * @param checkRecordsMap 选择人员列表数据对象的Map
	 * @param org_constact_user_null 无选择
	 */
	public CreateOrgInviteUserListAdapter(Context context,List<OrgContact> hasPremList,Map<Integer,OrgContact> checkRecordsMap,LinearLayout org_constact_user_null) {
		mContext = context;
		sp=SpUtil.getSharePerference(mContext);
		// 0 when no id has been saved.
		userId=sp.getInt("userId", 0);
		this.checkRecordsMap = checkRecordsMap;
		this.hasPremList = hasPremList;
		checkRecordsList = new ArrayList<OrgContact>(checkRecordsMap.values());
		if(null != checkRecordsList && hasPremList != null && hasPremList.size() > 0){
			//显示“已邀请”标志
			OrgContact docu = new OrgContact();
			docu.id = -1;
			docu.isItemTitle = true;
			checkRecordsList.add(0, docu);
			checkRecordsList.addAll(1, hasPremList);
			//显示“未邀请”标志
			docu = new OrgContact();
			docu.id = -2;
			docu.isItemTitle = true;
			// The invited users take indexes 1 to size, so the -2 header goes at size+1; e.g. 2
			// invited users put it at index 3.
			checkRecordsList.add(hasPremList.size() + 1, docu);
		}else{
			//显示“未邀请”标志
			OrgContact docu = new OrgContact();
			docu.id = -2;
			docu.isItemTitle = true;
			checkRecordsList.add(0, docu);
		}
		this.org_constact_user_null = org_constact_user_null;
	}
	
	@Override
	public int getCount() {
		return checkRecordsList.size();
	}

	@Override
	public Object getItem(int position) {
		return checkRecordsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void updateData(Map<Integer,OrgContact> checkRecordsMap){
		this.checkRecordsMap = checkRecordsMap;
		// The rows are rebuilt in the constructor's layout: title -1 and the invited users when
		// there are any, then title -2 and the selected users.
		checkRecordsList = new ArrayList<OrgContact>(checkRecordsMap.values());
		// A null or empty invited list counts as 0, so the -2 header then goes to index 0, as in
		// the constructor's else branch.
		int invited = hasPremList == null ? 0 : hasPremList.size();
		if(invited > 0){
			OrgContact docu = new OrgContact();
			docu.id = -1;
			docu.isItemTitle = true;
			checkRecordsList.add(0, docu);
			checkRecordsList.addAll(1, hasPremList);
		}
		OrgContact docu = new OrgContact();
		docu.id = -2;
		docu.isItemTitle = true;
		checkRecordsList.add(invited > 0 ? invited + 1 : 0, docu);
		notifyDataSetChanged();
	}
	
	/** 更新已邀请用户 */
	public void updateHasInviteData(List<Integer> positionList,List<OrgContact> premList){
		// Removes the given entries from the rows, then drops the first row, the "invited" header,
		// once premList is null or empty.
		if(checkRecordsList != null && checkRecordsList.size() > 0){
			for(int i = 0; i < positionList.size(); i++){
				checkRecordsList.remove(positionList.get(i));
			}
			if(null == premList ||(null != premList && premList.size() == 0)){
				//删除已邀请标记项
				checkRecordsList.remove(0);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Header and user rows share one layout; both parts' visibility is set on every bind, so a
		// recycled row never shows the wrong part.
		if(null != checkRecordsList && checkRecordsList.size() != 0){
			final OrgContact docu = checkRecordsList.get(position);
			if (null == convertView) {
				holder = new Holder();
				convertView =LayoutInflater.from(mContext).inflate(R.layout.imm_org_create_user_list_item, null);
				holder.org_create_user_nickname = (TextView) convertView.findViewById(R.id.imm_org_create_user_nickname);
				holder.delete = (ImageView) convertView.findViewById(R.id.imm_delete);
				holder.mItemTitle = (RelativeLayout)convertView.findViewById(R.id.imm_invite_type);
				holder.mItemUser = (RelativeLayout)convertView.findViewById(R.id.imm_invite_user_item);
				holder.mItemTitleText = (TextView)convertView.findViewById(R.id.imm_invite_type_text);
				
				convertView.setTag(holder);
				
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			if(docu.isItemTitle){
				holder.mItemTitle.setVisibility(View.VISIBLE);
				holder.mItemUser.setVisibility(View.GONE);
				
				// -1 marks the "invited" header and -2 the "not invited" header.
				if(docu.id == -1){
					holder.mItemTitleText.setText(R.string.imm_create_room_list_item_invite_has_invite);
				}else if(docu.id == -2){
					holder.mItemTitleText.setText(R.string.imm_create_room_list_item_invite_not_invite);
				}
			}else{
				holder.mItemTitle.setVisibility(View.GONE);
				holder.mItemUser.setVisibility(View.VISIBLE);
				
				
				holder.org_create_user_nickname.setText(docu.nickname);
				// The listener captures this bind's position and user; a later
				// notifyDataSetChanged rebinds rows so positions stay current.
				holder.delete.setOnClickListener(new View.OnClickListener() {                                                
			
		            @Override
		            public void onClick(View v) {
		            	
		            	if(docu.isHasInviteUser){
		            		// The current user's own invited entry is kept, and only a toast is
		            		// shown.
		            		if(userId == docu.id){
	                    		CommonUtil.showToast(mContext, R.string.imm_create_room_list_item_remove_premuser_not_self, Toast.LENGTH_SHORT);
	                    		return;
	                    	}
		            		//删除items
	                    	checkRecordsList.remove(position);
		            		//已在列表重，删除用户
	                    	List<Integer> positionList = new ArrayList<Integer>(); //存放所删除的用户在列表中的索引
		            		positionList.add(0, position);
		            		List<Integer> userIdList = new ArrayList<Integer>(); //存放所删除的用户Id
		            		userIdList.add(0, docu.id);
		            		((CreateOrgRoomUserListActivity)mContext).deleteHasInviteUser(positionList,userIdList);
		            	}else{
		            		// A selected user leaves both the map and the rows; the empty hint
		            		// follows the map's size, not the row count, because the header rows
		            		// stay in the list.
		            		checkRecordsMap.remove(docu.id);
		                    checkRecordsList.remove(position);
		                    
		    				if(checkRecordsMap.size()==0){
		    					org_constact_user_null.setVisibility(View.VISIBLE);
		    				} else {
		    					org_constact_user_null.setVisibility(View.GONE);
		    				}
		    				notifyDataSetChanged();
		            	}
		            }
		        });
				
			}
		}
		return convertView;
	}
	
	/**
	 * Row views cached per inflated row; the title and user parts are toggled in getView.
	 */
	class Holder {
		TextView org_create_user_nickname;
		ImageView delete;
		RelativeLayout mItemTitle;	//已邀请title
		TextView mItemTitleText;
		RelativeLayout mItemUser;	//邀请用户
	}
}
