/*
 * Feeds a list view of recharge records, one row per entry showing its time, its type as a
 * localized label, its amount and the balance after it. getView reuses rows through a Holder kept
 * in the view's tag, so each row looks up its four text views only once.
 */
package cn.com.lanrator.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lanrator.vo.RechargeInfoVo;

import com.bravino.android.ActiveMeeting7.R;

import java.util.List;

public class RechargeInfoAdapter extends BaseAdapter{
	private Context mContext;
	private List<RechargeInfoVo> lists;
	
	public RechargeInfoAdapter(Context mContext, List<RechargeInfoVo> lists){
		this.lists = lists;
		this.mContext = mContext;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows and never asks getView for one.
		if(lists!=null){
			return lists.size();
		}else{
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
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		RechargeInfoVo rechargeInfoVo = lists.get(position);
		if(view==null){
			view = View.inflate(mContext, R.layout.imm_activity_recharge_list_item, null);
			holder = new Holder();
			holder.recharge_time = (TextView) view.findViewById(R.id.imm_recharge_time);
			holder.recharge_type = (TextView) view.findViewById(R.id.imm_recharge_type);
			holder.recharge_money = (TextView) view.findViewById(R.id.imm_recharge_money);
			holder.recharge_balance = (TextView) view.findViewById(R.id.imm_recharge_balance);
			view.setTag(holder);
		}else{
			holder = (Holder) view.getTag();
		}
		
		holder.recharge_time.setText(rechargeInfoVo.rechareTime);
		
		int rechare_type =0;
		
		// Type codes 1 to 5 each pick a string resource; setText below receives that resource id,
		// not the text itself.
		switch (rechargeInfoVo.rechareType) {
		case 1:
			rechare_type = R.string.imm_setting_recharge_type_1;
			break;
		case 2:
			rechare_type = R.string.imm_setting_recharge_type_2;
			break;
		case 3:
			rechare_type = R.string.imm_setting_recharge_type_3;
			break;
		case 4:
			rechare_type = R.string.imm_setting_recharge_type_4;
			break;
		case 5:
			rechare_type = R.string.imm_setting_recharge_type_5;
			break;

		default:
			break;
		}
		holder.recharge_type.setText(rechare_type);
		// Concatenating with an empty string hands setText a String, so the value is shown as
		// written.
		holder.recharge_money.setText(""+rechargeInfoVo.rechareMoney);
		holder.recharge_balance.setText(""+rechargeInfoVo.rechareBalance);
		return view;
	}
	

	class Holder{
		
		TextView recharge_time;
		TextView recharge_type;
		TextView recharge_money;
		TextView recharge_balance;
		
	}

}
