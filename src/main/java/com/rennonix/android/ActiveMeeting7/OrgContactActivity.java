/*
 * Hosts OrgContactFatherFragment in select mode so contacts can be picked while a room is being
 * created. The intent supplies the contacts already chosen, as an Integer-keyed map, and the
 * CreateRoomInfo under a separate key. Leaving through finish, including by the back key, starts
 * CreateOrgRoomActivity again with both values instead of returning a result. back() reopens that
 * activity with only the room info.
 */
package com.rennonix.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.utils.SpUtil;
import cn.com.weldetix.fragment.OrgContactFatherFragment;
import cn.com.weldetix.vo.CreateRoomInfo;
import cn.com.weldetix.vo.OrgContact;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 为创建会议提供组织连系人页面
 * 
 */
public class OrgContactActivity extends FragmentActivity {

    public static final String TAG = "OrgContactActivity";
    private Context mContext;
    private SharedPreferences sp;
    private int userId;
    OrgContactFatherFragment orgContactFatherFragment;
    CreateRoomInfo createRoomInfo;// 来自CreateOrgRoomActivity 的创建 界面信息
    private CreateRoomInfo roomInfo;
    private int roomStd = 384;
    private int roomType = 2;
    public Map<Integer, OrgContact> checkRecordsMap = new HashMap<Integer, OrgContact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_contact);
        mContext = this;
        sp = SpUtil.getSharePerference(mContext);
        userId = sp.getInt("userId", 0);

        // Must run before the fragment is built, because the fragment is handed the map that this
        // call assigns.
        getFromOrgContactData();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        orgContactFatherFragment = new OrgContactFatherFragment();
        orgContactFatherFragment.setComeFromSelect(true);
        orgContactFatherFragment.setCheckRecordsMap(checkRecordsMap);

        transaction.replace(R.id.fl_content, orgContactFatherFragment,
                "OrgContactFatherFragment");

        // commit is asynchronous, so the fragment is attached after this method returns, not at
        // once.
        transaction.commit();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event finishes the screen, and held-key repeats are ignored. Only
        // back is reported as handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {

            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public void getFromOrgContactData() {
        Intent intent = getIntent();

        // A missing extra yields null, which the check below replaces with an empty map so the
        // fragment never receives null.
        checkRecordsMap = (Map<Integer, OrgContact>) getIntent()
                .getSerializableExtra("imm.create.org_room.info_user");
        if (checkRecordsMap == null) {
            checkRecordsMap = new HashMap<Integer, OrgContact>();
        }
        createRoomInfo = (CreateRoomInfo) intent
                .getSerializableExtra("imm.create.org_room.info");
    }

    @Override
    public void finish() {
        // 数据是使用Intent返回
        Intent intent = new Intent(mContext, CreateOrgRoomActivity.class);

        // Reads the map from the fragment, so finish depends on onCreate having created it.
        intent.putExtra("imm.create.org_room.info_user", (Serializable) orgContactFatherFragment.checkRecordsMap);
        intent.putExtra("imm.create.org_room.info", createRoomInfo);
        startActivity(intent);

        super.finish();
    }

    public void back() {
        // 数据是使用Intent返回
        Intent intent = new Intent(mContext, CreateOrgRoomActivity.class);

        // Unlike finish, this puts no selection map, so CreateOrgRoomActivity receives only the
        // room info and the picks made on this screen are not passed on.
        intent.putExtra("imm.create.org_room.info", createRoomInfo);
        startActivity(intent);

        super.finish();
    }
}
