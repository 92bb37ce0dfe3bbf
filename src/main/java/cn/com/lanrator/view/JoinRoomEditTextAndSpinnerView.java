/*
 * Combines a room-number field, a password field and a drop-down arrow in one layout, where
 * choosing a row from a popup list fills both fields. Callers load the choices with either
 * setItemAdapter overload, from a string-array resource or from a JSON array of rooms. Both
 * overloads append to itemList and then select the requested index through setItem. Clicking the
 * arrow opens the popup under the room field, and the row the user picks comes back through
 * onItemClick to the same setItem. getText, getSecordText and getItemPostion read the current
 * choice.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.lanrator.adapter.AbstractSpinerAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.List;

public class JoinRoomEditTextAndSpinnerView extends LinearLayout implements View.OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener{

	private EditText spinner_value,join_room_edit_pass;
	/**
	 * The popup gets this same list object in initView, and every setItemAdapter call appends to
	 * it, so repeated calls add rows rather than replace them.
	 */
	private List<String> itemList=new ArrayList<String>();
	private ImageButton spinnerDropDown;
	private LinearLayout ll_spinner_dropdown;
	private SpinerPopWindow mSpinerPopWindow;
	private Context mContext;
	/**
	 * Slot i holds the password of JSON entry i. It stays null for the resource-array overload,
	 * which makes setItem clear the password field.
	 */
	private String[] roomPassArr=null;
	/**
	 * This is the index last applied by setItem, and it stays -1 until a valid index is applied.
	 */
	private int pos=-1;

	
	public JoinRoomEditTextAndSpinnerView(Context context) {
		super(context);
		this.mContext=context;
		initView();
	}
	
	public JoinRoomEditTextAndSpinnerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		initView();
	}

	public void setItemAdapter(int xmlId, int selectorPos){
		String[] strArray = this.getResources().getStringArray(xmlId);
		for (int i = 0; i < strArray.length; i++) {
			itemList.add(strArray[i]);
		}
		setItem(selectorPos);
	}
	
	public void setItemAdapter(JSONArray array, int selectorPos){
		if (array!=null) {
			// Sized to this JSON array alone, so slot i lines up with row i only when itemList was
			// empty before the call.
			roomPassArr=new String[array.size()];
			for (int i = 0; i < array.size(); i++) {
				JSONObject jo=array.getJSONObject(i);
				try{
					// rooms on other servers are listed as ##serverip##room_id
					if (jo.getString("serverip")!=null && !jo.getString("serverip").equals("master.liveuc.net")) {
						String serverIp=jo.getString("serverip");
						// For example, serverip "srv" with room_id 8001 gives the row
						// "##srv##8001".
						itemList.add("##" + serverIp + "##" + String.valueOf(jo.getIntValue("room_id")));
						roomPassArr[i]=jo.getString("room_pwd");
					}else {
						itemList.add(String.valueOf(jo.getIntValue("room_id")));
						roomPassArr[i]=jo.getString("room_pwd");
					}
				}catch (Exception e) {
					itemList.add(String.valueOf(jo.getIntValue("room_id")));
					roomPassArr[i]=jo.getString("room_pwd");
				}
			}
			setItem(selectorPos);
		}
	}
	
	private void initView() {
		
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.join_room_edittext_spinner, this);
		spinner_value=(EditText)findViewById(R.id.spinner_value);
		join_room_edit_pass=(EditText)findViewById(R.id.join_room_edit_pass);
		spinnerDropDown=(ImageButton)findViewById(R.id.spinner_dropdown);
		ll_spinner_dropdown=(LinearLayout)findViewById(R.id.ll_spinner_dropdown);
		spinnerDropDown.setOnClickListener(this);
		ll_spinner_dropdown.setOnClickListener(this);
		
		mSpinerPopWindow = new SpinerPopWindow(mContext);
		mSpinerPopWindow.refreshData(itemList, 0);
		
		mSpinerPopWindow.setItemListener(this);
		
		pos=-1;
	}
	
	
	
	private void setItem(int position){
		// An empty list, a negative index or an index past the end leaves both fields and pos
		// unchanged. For example, setItem(3) on a two-item list does nothing.
		if (itemList.size()>0 && position>=0 && position<itemList.size()) {
			String text=itemList.get(position);
			spinner_value.setText(text);
			// Rows from the resource array have no passwords, so the password field is cleared for
			// them.
			join_room_edit_pass.setText(roomPassArr!=null && position<roomPassArr.length ? roomPassArr[position] : "");
			pos=position;
		}
	}
	
	public String getText() {
		return spinner_value.getText()!=null ? spinner_value.getText().toString().trim():"";
	}
	
	public String getSecordText() {
		return join_room_edit_pass.getText()!=null ? join_room_edit_pass.getText().toString().trim():"";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.rl_spinner:
			
			showSpinWindow();
			break;
		case R.id.spinner_dropdown:
			showSpinWindow();

			break;
			
		case R.id.ll_spinner_dropdown:
			showSpinWindow();
			
			break;

		default:
			break;
		}
	}



	@Override
	public void onItemClick(int pos) {
		setItem(pos);
	}
	
	private void showSpinWindow(){
		
		// The width is read each time the popup opens, so the list matches the room field's
		// current on-screen width.
		mSpinerPopWindow.setWidth(spinner_value.getWidth());
		mSpinerPopWindow.showAsDropDown(spinner_value);
	}
	
	/**
	 * This setter and the ones below it act only on the room-number field, not on the whole
	 * layout.
	 */
	public void setBackgroud(int resid) {
		spinner_value.setBackgroundResource(resid);
	}
	
	public void setHint(int resid) {
		spinner_value.setHint(resid);
	}
	
	public void setInputType(int id) {
		spinner_value.setInputType(id);
	}
	
	public void setTextSize(float resid) {
		spinner_value.setTextSize(resid);
	}

	public void setWidth(int args0) {
		spinner_value.setWidth(args0);
	}

	public void setHeight(int args0) {
		spinner_value.setHeight(args0);
	}
	
	public void setText(String str) {
		spinner_value.setText(str);
	}
	
	/**
	 * This replaces this view as the click listener, so the popup opens only if the new listener
	 * opens it.
	 */
	public void setSpinnerOnclickListener(OnClickListener listener) {
		spinnerDropDown.setOnClickListener(listener);
		ll_spinner_dropdown.setOnClickListener(listener);
		
	}
	
	public int getItemPostion() {
		return pos;
	}
	
	final int baseWidth=480;
	/**
	 * When the value is 480 or less, the password field is set to a width of 240 and both fields
	 * get text size 12. Larger values change nothing.
	 */
	public void setEditTextWidth(int args) {
		if(args<=baseWidth){
			join_room_edit_pass.getLayoutParams().width=240;
			setTextSize(12);
			join_room_edit_pass.setTextSize(12);
		}
	}
}
