/*
 * Feeds an adapter view with one row per RechargeInfoVo, showing its time, a type label, the
 * amount and the balance. getView reuses convertView rows and caches their four TextViews in a
 * Holder stored as the view tag, so findViewById runs only when a row is first inflated.
 */
package cn.com.weldetix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.weldetix.vo.RechargeInfoVo;

import com.rennonix.android.ActiveMeeting7.R;

import java.util.List;

public class RechargeInfoAdapter  extends BaseAdapter{

	private List<RechargeInfoVo> lists;
	private Context mContext;
	
	public RechargeInfoAdapter(Context mContext, List<RechargeInfoVo> lists) {
		this.lists = lists;
		this.mContext = mContext;
	}



	
	@Override
	public int getCount() {
		// A null list reports zero rows.
		if(lists!=null){
			return lists.size();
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
		RechargeInfoVo vo = lists.get(position);
		Holder holder;
		if (convertView == null) {
			convertView=View.inflate(mContext, R.layout.activity_recharge_list_item,null);
			holder = new Holder();
			holder.recharge_time = (android.widget.TextView) convertView
					.findViewById(R.id.recharge_time);
			holder.recharge_type = (android.widget.TextView) convertView
					.findViewById(R.id.recharge_type);
			holder.recharge_money = (android.widget.TextView) convertView
					.findViewById(R.id.recharge_money);
			holder.recharge_balance =(android.widget.TextView) convertView
					.findViewById(R.id.recharge_balance);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.recharge_time.setText(vo.rechareTime);
		int  type = vo.rechareType;
		int typeId = 0;
		// Types 1 to 5 each map to their own string resource; any other value leaves typeId at 0.
		switch(type){
		case 1:
			typeId = R.string.setting_recharge_type_1;
			break;
		case 2:
			typeId = R.string.setting_recharge_type_2;
			break;
		case 3:
			typeId = R.string.setting_recharge_type_3;
			break;
		case 4:
			typeId = R.string.setting_recharge_type_4;
			break;
		case 5:
			typeId = R.string.setting_recharge_type_5;
			break;

		}
		holder.recharge_type.setText(typeId);
		
		
		// Appending "" makes these numbers strings, so setText shows them as text rather than
		// reading them as resource ids.
		holder.recharge_money.setText(vo.rechareMoney+"");
		holder.recharge_balance.setText(vo.rechareBalance+"");
		return convertView;
	}
	

	/**
	 * Row cache kept in the view tag so recycled rows skip the four lookups.
	 */
	class Holder{
		 android.widget.TextView recharge_time,recharge_type,recharge_money,recharge_balance;
	}

}
