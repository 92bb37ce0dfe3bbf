/*
 * Shows the signed-in user's settings screen: onCreateView inflates the layout, findViewById binds
 * the views and fills them from the SharedPreferences returned by SpUtil, and setListener wires
 * each row to an activity or action. The preferences object sp is shared by every step. onResume
 * rereads loginname and nickname from it, so changes written while the screen was hidden show on
 * return. The exit row removes the stored login keys from it, then starts WhatActivity and
 * finishes the host activity. A positive userType switches to a reduced layout that shows an
 * organisation number instead of the room and recharge rows.
 */
package cn.com.weldetix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;

import com.rennonix.android.ActiveMeeting7.NotifyInvite;
import com.rennonix.android.ActiveMeeting7.R;
import com.rennonix.android.ActiveMeeting7.RechargeActivity;
import com.rennonix.android.ActiveMeeting7.RechargeSearchActivity;
import com.rennonix.android.ActiveMeeting7.RoomInfoSettingActivity;
import com.rennonix.android.ActiveMeeting7.UserInfoSettingActivity;
import com.rennonix.android.ActiveMeeting7.WhatActivity;

public class UserSettingFragment extends Fragment{
	private Context mContext;
	private View mBaseView;

	private TextView nickname_tv;
    private TextView username_tv;
    private TextView orgnumber_tv;
	private RelativeLayout user_info_rl;
	private RelativeLayout room_info_rl;
	private LinearLayout exit_rl;
	private RelativeLayout recharge_rl;
	private RelativeLayout recharge_record_rl;
	private RelativeLayout notify_setting;
	private View lineView1;
	private View lineView2;
	private View lineView3;
	private TextView tv_login_version;
	TextView company_service_line;

    private IRoomFragmentListener mIRoomFragmentListener;

    /**
     * Countdown of taps on the version label. It starts at 5 and drops by one on every tap, so the
     * test flag is first written on the sixth tap.
     */
    private int version_click_time = 5;

    private String username;
    private String nickname;
    private String usernumber;

    /**
     * Assigned in findViewById, so onResume and every listener rely on onCreateView having run
     * first.
     */
    private SharedPreferences sp;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for building intents and dialogs in the listeners. findViewById must run before
        // setListener because the listeners attach to the views it binds, including
        // company_service_line, which is looked up last.
        mContext=getActivity();
        mBaseView = inflater.inflate(R.layout.fragment_setting, null);
        findViewById();
        setListener();
        return mBaseView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume, so a name written to the preferences while this screen was
        // hidden appears without recreating the view.
        username = sp.getString("loginname", "");
        nickname = sp.getString("nickname", "");
        nickname_tv.setText(nickname);
        username_tv.setText(username);
    }
    
    private void findViewById() {
    	nickname_tv = (TextView) mBaseView.findViewById(R.id.nickname);
        username_tv = (TextView) mBaseView.findViewById(R.id.username);
        orgnumber_tv = (TextView) mBaseView.findViewById(R.id.orgnumber);
        user_info_rl = (RelativeLayout) mBaseView.findViewById(R.id.user_info_rl);
        exit_rl = (LinearLayout) mBaseView.findViewById(R.id.exit_rl);
        room_info_rl = (RelativeLayout) mBaseView.findViewById(R.id.room_info_rl);
        recharge_rl = (RelativeLayout) mBaseView.findViewById(R.id.recharge_rl);
        recharge_record_rl = (RelativeLayout) mBaseView.findViewById(R.id.recharge_record_rl);
        notify_setting=(RelativeLayout) mBaseView.findViewById(R.id.notify_setting);
        lineView1 = mBaseView.findViewById(R.id.lineView1);
        lineView2 = mBaseView.findViewById(R.id.lineView2);
        lineView3 = mBaseView.findViewById(R.id.lineView3);
        tv_login_version = (TextView)mBaseView.findViewById(R.id.tv_login_version);
        sp = SpUtil.getSharePerference(mContext);
    	// An absent key yields an empty string, so the text views show blank rather than null.
    	username = sp.getString("loginname", "");
        nickname = sp.getString("nickname", "");
        usernumber = sp.getString("usernumber", "");
        nickname_tv.setText(nickname);
        username_tv.setText(username);
        // A missing userType reads as 0 and takes the else branch. Any positive value hides the
        // username, room, recharge and divider views and shows the formatted user number instead.
        if (sp.getInt("userType", 0) > 0) {
            username_tv.setVisibility(View.GONE);
            room_info_rl.setVisibility(View.GONE);
            recharge_rl.setVisibility(View.GONE);
            recharge_record_rl.setVisibility(View.GONE);
            lineView1.setVisibility(View.GONE);
            lineView2.setVisibility(View.GONE);
            lineView3.setVisibility(View.GONE);
            // Replace the first '0' after the prefix with a spaced " 0 " for display
            if(usernumber.indexOf("0",0) > 0) {
                usernumber = usernumber.substring(0, usernumber.indexOf("0",0))+" 0 "+usernumber.substring(usernumber.indexOf("0",0)+1, usernumber.length());
            }
            orgnumber_tv.setText(getString(R.string.setting_userinfo_liveucname) + usernumber);
        } else {
            orgnumber_tv.setVisibility(View.GONE);

        }

        // The version text is the setting_version label followed directly by the app's version
        // name from CommonUtil.
        tv_login_version.setText(mContext.getString(R.string.setting_version)+CommonUtil.getAppVersionName(mContext));
		company_service_line = (TextView)mBaseView.findViewById(R.id.company_service_line);
    }
    
    private void setListener() {
    	user_info_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserInfoSettingActivity.class);
				startActivity(intent);
			}
		});
    	room_info_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,RoomInfoSettingActivity.class);
				startActivity(intent);
			}
		});
    	exit_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Because the dialog is not cancelable, back presses do not close it and the user
				// must pick a button. The negative button has no listener and only closes the
				// dialog.
				new AlertDialog.Builder(mContext).setTitle(R.string.setting_exit).setMessage(getString(R.string.setting_exit_cfg)).setCancelable(false).setPositiveButton(R.string.setting_exit_btn, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The login keys are removed before the next activity is started, so they
						// are already gone when it reads the preferences.
						removeLoginInfo();
						gotoLogout();
					}
				}).setNegativeButton(R.string.contact_btn_cance, null).create().show();
			}

		});
    	recharge_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RechargeActivity.class);
				startActivity(intent);
			}
		});
    	recharge_record_rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RechargeSearchActivity.class);
				startActivity(intent);
			}
		});

		company_service_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonUtil.callCompanyTel(mContext);
			}
		});

		notify_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, NotifyInvite.class);
				startActivity(intent);
			}
		});
		// Repeated taps on the version label enable the update test mode
		tv_login_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				version_click_time --;
				// The counter keeps decreasing after it passes zero, so every tap from the sixth
				// on rewrites the flag and shows the toast again.
				if(version_click_time < 0) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("UPDATE_TEST_TAG"	,true);
					// commit writes synchronously, so the flag is stored before the toast appears.
					editor.commit();
					CommonUtil.showToast(mContext,R.string.server_update_test_info, Toast.LENGTH_SHORT);
				}
			}
		});

    }
    
    /**
     * Removes each listed login-related key, including the cached notification room JSON. Keys not
     * named here stay in the preferences.
     */
    private void removeLoginInfo() {
        SpUtil.removeSharedPerference(sp, "userId");
        SpUtil.removeSharedPerference(sp, "username");
        SpUtil.removeSharedPerference(sp, "password");
        SpUtil.removeSharedPerference(sp, "email");
        SpUtil.removeSharedPerference(sp, "mphone");
        SpUtil.removeSharedPerference(sp, "enterprisename");
        SpUtil.removeSharedPerference(sp, "loginname");
        SpUtil.removeSharedPerference(sp, "nickname");
        SpUtil.removeSharedPerference(sp, "orgloginname");
        SpUtil.removeSharedPerference(sp, "orgnumber");
        SpUtil.removeSharedPerference(sp, "usernumber");
        SpUtil.removeSharedPerference(sp, "userType");
        SpUtil.removeSharedPerference(sp, "loged.notify.room.infos.storage.json");
    }
    
    private void gotoLogout() {
        Intent intent = new Intent(mContext, WhatActivity.class);
        startActivity(intent);
        // Finishing the host activity means pressing back from the new activity does not return to
        // this screen.
        getActivity().finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Stores the host as IRoomFragmentListener when it implements that interface.
            // Otherwise the failed cast is caught and the field stays null.
            mIRoomFragmentListener = ((IRoomFragmentListener) activity);
        } catch (Exception e) {
        }
    }

}
