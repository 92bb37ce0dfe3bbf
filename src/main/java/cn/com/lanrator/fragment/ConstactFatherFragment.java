/*
 * Hosts a contact picker with two tabs swapped into one content frame: the app's contact groups
 * and the phone's local contacts. A bottom bar acts on the combined selection. Callers configure
 * it through the setters before its view is created, because view setup reads the select limit and
 * the first tab is built at once from the group list and mode flag. Each tab's selection lives in
 * its own list, replaced through setCheckContactList and setLocalCheckContactList, and setButton
 * then refreshes the bar. Pressing the bar returns the selection to the caller, opens the
 * room-creation screen, or, when a select limit is set, starts the meeting and posts the invitees
 * to the server.
 */
package cn.com.lanrator.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SOAServiceUtils;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.utils.StartMeeting;
import cn.com.lanrator.view.BadgeView;
import cn.com.lanrator.view.TitleBarView;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.MeetingInfo;
import cn.com.lanrator.vo.Request;
import cn.com.lanrator.vo.TelPhoneGroup;

import com.bravino.android.ActiveMeeting7.ContactRrightMemu;
import com.bravino.android.ActiveMeeting7.CreateRoomActivity;
import com.bravino.android.ActiveMeeting7.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ConstactFatherFragment extends Fragment {
    protected static final String TAG = "ConstactFatherFragment";
    /**
     * Recreated on every tab click, so it points at the most recently shown left tab; the left tab
     * is shown during initTitleView, so it is set once the view exists.
     */
    ConstactFragment constactFragment;
    /**
     * Null until the right tab has been opened at least once, which is why select-all only reaches
     * it when titleBtnType is 1.
     */
    PhoneConstactFragment phoneConstactFragment;
    private LinearLayout ll_contact;
    private FrameLayout fl_contact;
    private Button select_contact_btn;

    private Context mContext;
    private View mBaseView;
    private LinearLayout ll_create_room_contact;
    private Button create_room_contact_btn;
    public static final String TAG_CHECK_CONTACT = "fragment.check.contact";
    public static final String TAG_LOCAL_CHECK_CONTACT = "fragment.local.check.contact";
    /**
     * Selects the result-returning mode: the bar finishes the activity with the selection instead
     * of launching a screen, and it also picks the bar layout and badge text format.
     */
    private boolean isComefromSelect = false;
    private ArrayList<Contact> checkedContactList = new ArrayList<Contact>();// 已选中的联系人列表
    private ArrayList<Contact> localCheckedContactList = new ArrayList<Contact>();// 已选中的本地联系人列表
    private TitleBarView mTitleBarView;
    private List<TelPhoneGroup> groupList;
    /**
     * 0 means the contact-group tab is showing, 1 the local-phone tab; it decides which list
     * getCheckContactList copies and which child receives select-all.
     */
    private int titleBtnType = 0;
    private Button selectall1;
    private MeetingInfo meetingInfo;
    /**
     * Zero or below means no limit; above zero it caps selection through isAllowSelect and turns
     * the bar into a join-meeting action.
     */
    private int limitSelectCount = -1;
    /**
     * Numbers merged into the already-checked list given to each new tab, so invited people start
     * out checked.
     */
    private ArrayList<String> invitedList;

    private int userId = 0;
    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        mBaseView = inflater.inflate(R.layout.imm_activity_constact_father, null);

        findView();
        initTitleView();
        return mBaseView;
    }

    private void clearData() {

        checkedContactList.clear();
        localCheckedContactList.clear();
    }

    private void findView() {
        mTitleBarView = mBaseView.findViewById(R.id.imm_title_bar);
        create_room_contact_btn = (Button) mBaseView.findViewById(R.id.imm_create_room_contact_btn);
        ll_create_room_contact = (LinearLayout) mBaseView.findViewById(R.id.imm_ll_create_room_contact);
        fl_contact = (FrameLayout) mBaseView.findViewById(R.id.imm_rl_content);
        ll_contact = (LinearLayout) mBaseView.findViewById(R.id.imm_ll_contact);
        selectall1 = (Button) mBaseView.findViewById(R.id.imm_selectall1);
        select_contact_btn = (Button) mBaseView.findViewById(R.id.imm_select_contact_btn);

        create_room_contact_btn.setOnClickListener(selectContactListen);
        select_contact_btn.setOnClickListener(selectContactListen);
        // Toggles select-all on whichever tab is current, then recounts the selection so the badge
        // and button text follow.
        selectall1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (titleBtnType == 1) {
                    phoneConstactFragment.setSelectBtn();
                } else {
                    constactFragment.setSelectBtn();
                }
                setButton();
            }
        });
        // Read only here, so setLimitSelectCount must be called before the view is created for the
        // join label to appear.
        if (limitSelectCount > 0) {
            if (create_room_contact_btn != null) {
                create_room_contact_btn.setText(R.string.imm_create_room_join);
                create_room_contact_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.imm_bg_start_room));
            }
        }

        sp = SpUtil.getSharePerference(mContext);
        // Defaults to 0 when no user has been stored; it is sent as the userId parameter of the
        // invite request.
        userId = sp.getInt("userId", 0);

    }

    /**
     * Shared by both bottom buttons, the select-mode one and the create-room one.
     */
    private OnClickListener selectContactListen = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The select and create-room path runs in select mode or when no limit is set;
            // otherwise the bar means "join this meeting".
            if (isComefromSelect || limitSelectCount <= 0) {
                ArrayList<Contact> checkCList = getAllCheckContactList();
                if (checkCList.size() == 0) {
                    CommonUtil.showToast(mContext, getString(R.string.imm_select_user_create_user_profile), Toast.LENGTH_LONG);
                    return;
                }
                String callNumbers = "";
                StringBuilder sb = new StringBuilder();
                // Numbers are space-joined; for two contacts 100 and 200 the builder holds "100
                // 200 ", and the substring below drops the trailing space to give "100 200".
                for (Contact contact : checkCList) {
                    sb.append(contact.contactNumber);
                    sb.append(" ");
                }
                callNumbers = sb.toString();
                if (callNumbers.length() > 1) {
                    Intent mIntent = new Intent(mContext, CreateRoomActivity.class);
                    mIntent.putExtra("contacts.imm", callNumbers.substring(0, callNumbers.length() - 1));
                    // The two raw per-tab lists are sent alongside the number string, not the
                    // deduplicated merge.
                    mIntent.putParcelableArrayListExtra(TAG_CHECK_CONTACT, checkedContactList);
                    mIntent.putParcelableArrayListExtra(TAG_LOCAL_CHECK_CONTACT, localCheckedContactList);
                    if (isComefromSelect) {
                        // Result code 1 carries the selection back to the activity that opened
                        // this picker.
                        getActivity().setResult(1, mIntent);
                        getActivity().finish();
                    } else {
                        startActivity(mIntent);
                    }
                }

            } else {
                if (meetingInfo != null) {
                    startMeeting();
                } else {
                    CommonUtil.showToast(mContext, getString(R.string.imm_create_join_room_fail), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Shows or hides the bottom bar and pads the content frame by the same height so the list's
     * last rows are not covered by the bar; select mode uses a different bar container than create
     * mode.
     */
    private void initButton(int status, int height) {
        if (isComefromSelect) {
            ll_contact.setVisibility(status);
            fl_contact.setPadding(0, 0, 0, height);
        } else {
            if (ll_create_room_contact != null) {
                ll_create_room_contact.setVisibility(status);
            }
            if (fl_contact != null) {
                fl_contact.setPadding(0, 0, 0, height);
            }
        }
    }

    /**
     * Builds a fresh contact-group tab each time, seeding it with the group list, the mode flag
     * and the numbers already checked there plus any invited ones.
     */
    private OnClickListener titleLeftBtnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            titleBtnType = 0;
            mTitleBarView.setCenterBtnSelected(titleBtnType);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            constactFragment = new ConstactFragment();
            constactFragment.setInvited(getCheckMphoneList(checkedContactList));
            constactFragment.setContact(groupList);
            constactFragment.setComeFromSelect(isComefromSelect);
            fragmentTransaction.replace(R.id.imm_rl_content, constactFragment, "leftFragment");
            // Each tab switch replaces the frame; every switch after the first also pushes a
            // back-stack entry under the same name.
            if (fragmentManager.findFragmentById(R.id.imm_rl_content) != null) {
                fragmentTransaction.addToBackStack("FatherContact");
            }
            // 事务提交
            fragmentTransaction.commit();
        }
    };
    /**
     * Builds a fresh local-phone tab without its own title and marks it as hosted here; this path
     * pushes a back-stack entry on every switch.
     */
    private OnClickListener titleRightBtnListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            titleBtnType = 1;
            mTitleBarView.setCenterBtnSelected(titleBtnType);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            phoneConstactFragment = new PhoneConstactFragment();
            phoneConstactFragment.setShowTitle(false);
            phoneConstactFragment.setFromFatherContact(true);
            phoneConstactFragment.setExistCheckList(getCheckMphoneList(localCheckedContactList));
            fragmentTransaction.replace(R.id.imm_rl_content, phoneConstactFragment, "rightFragment");
            fragmentTransaction.addToBackStack("FatherContact");
            // 事务提交
            fragmentTransaction.commit();
        }
    };

    /**
     * Collects the contacts' numbers in order, then appends invited numbers not yet present;
     * contacts [100, 200] with invited [200, 300] give [100, 200, 300]. Repeats inside contactList
     * itself are kept.
     */
    private ArrayList<String> getCheckMphoneList(ArrayList<Contact> contactList) {
        ArrayList<String> list = new ArrayList<String>();
        if (contactList != null) {
            for (Contact contact : contactList) {
                list.add(contact.contactNumber);
            }
        }
        if (invitedList != null && invitedList.size() > 0) {
            for (String mphone : invitedList) {
                if (!list.contains(mphone)) {
                    list.add(mphone);
                }
            }

        }
        return list;
    }

    private OnClickListener titleMemuListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The left tab is asked first, before checkedContactList is packed into the intent for
            // the right-hand menu screen.
            constactFragment.getCheckedContact();
            Intent mIntent = new Intent(mContext, ContactRrightMemu.class);
            mIntent.putParcelableArrayListExtra("contacts.checked.ids", checkedContactList);
            startActivity(mIntent);
        }
    };

    private void initTitleView() {
        // 设置顶部标题栏
        mTitleBarView.setVisibility(View.VISIBLE);
        mTitleBarView.setTitleMemu(0);
        mTitleBarView.setCenterBtn(0);
        mTitleBarView.setCenterLeftBtnText(R.string.imm_contact_title_left_btn);
        mTitleBarView.setCenterRightBtnText(R.string.imm_contact_title_right_btn);
        mTitleBarView.setCenterBtnSelected(0);
        mTitleBarView.setCenterLeftBtnOnclickListener(titleLeftBtnListener);
        mTitleBarView.setCenterRightBtnOnclickListener(titleRightBtnListener);
        mTitleBarView.setTitleMemuOnclickListener(titleMemuListener);
        // The simulated click runs titleLeftBtnListener, so the contact-group tab is in the frame
        // as soon as the view is returned.
        mTitleBarView.getCenterBtnLeft().performClick();
    }

    /**
     * Used as bottom padding, which setPadding takes in pixels.
     */
    final int bottomHeight = 90;
    /**
     * A single badge, created on the first setButtonInfo and attached to the view passed then;
     * later calls restyle the same badge.
     */
    BadgeView badge = null;

    /**
     * In select mode the bar stays visible even with nothing checked. The badge counts the merged
     * selection, but the select-all label follows only the current tab: it shows cancel when that
     * tab has any checks.
     */
    public void setSelectButton() {
        int checkCount = getAllCheckContactList().size();
        int currentCheckCount = getCheckContactList().size();
        initButton(View.VISIBLE, bottomHeight);
        if (checkCount > 0) {
            setButtonInfo(select_contact_btn, checkCount);
        } else if (badge != null) {
            badge.hide();
        }
        if (currentCheckCount > 0) {
            selectall1.setText(R.string.imm_cancel);
        } else {
            selectall1.setText(R.string.imm_selectall);
        }

    }

    /**
     * Outside select mode the bar is hidden when nothing is checked, unless a limit is set; with a
     * limit it stays visible at zero so the join action remains available.
     */
    public void setButton() {
        if (isComefromSelect) {
            setSelectButton();
        } else {
            int count = getAllCheckContactList().size();
            if (count > 0 || limitSelectCount > 0) {
                initButton(View.VISIBLE, bottomHeight);
                if (count > 0) {
                    setButtonInfo(create_room_contact_btn, count);
                } else {
                    if (badge != null) {
                        badge.hide();
                    }
                }
            } else {
                initButton(View.GONE, 0);
            }
        }
    }

    public void setButtonInfo(View view, int count) {
        if (badge == null) {
            badge = new BadgeView(mContext, view);
        }

        // For a count of 3 this gives "已选择：3位", or "(3)" in select mode.
        String info = "已选择：" + count + "位";
        if (isComefromSelect) {
            info = "(" + count + ")";
        }

        badge.setText(info);
        badge.setTextColor(Color.WHITE);
        badge.setBadgeBackgroundColor(Color.RED);
        badge.setBadgePosition(2);
        if (isComefromSelect) {
            badge.setBadgeMargin(0, 0);
            badge.setTextSize(10);
        } else {
            badge.setBadgeMargin(30, 30);
            badge.setTextSize(12);
        }
        // Slides the badge in from 100 pixels to the left, bouncing into place over one second.
        TranslateAnimation animation = new TranslateAnimation(-100, 0, 0, 0);
        animation.setInterpolator(new BounceInterpolator());
        animation.setDuration(1000);
        badge.show(animation);

        badge.setOnClickListener(badgeListener);
    }

    private OnClickListener badgeListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            CommonUtil.showToast(mContext, "badge", Toast.LENGTH_LONG);

        }
    };

    /**
     * Empties the list before copying in the new selection, so a null argument leaves it empty;
     * the same list object is kept because it is handed to intents later.
     */
    public void setCheckContactList(ArrayList<Contact> getCheckedContactList) {
        checkedContactList.clear();
        if (getCheckedContactList != null) {
            checkedContactList.addAll(getCheckedContactList);
        }

    }

    public void setLocalCheckContactList(ArrayList<Contact> getCheckedContactList) {
        localCheckedContactList.clear();
        if (getCheckedContactList != null) {
            localCheckedContactList.addAll(getCheckedContactList);
        }

    }

    /**
     * Returns a copy of only the current tab's selection, unlike getAllCheckContactList.
     */
    private ArrayList<Contact> getCheckContactList() {
        ArrayList<Contact> list = new ArrayList<Contact>();
        if (titleBtnType == 1) {
            if (localCheckedContactList != null) {
                list.addAll(localCheckedContactList);
            }
        } else {
            if (checkedContactList != null) {
                list.addAll(checkedContactList);
            }
        }
        return list;
    }

    /**
     * Merges both tabs, keeping the first contact seen for each number and taking the group
     * contacts first. Checked [A:100] and local [B:100, C:200] give [A, C]. HashMap accepts a null
     * key, so only the first contact without a number survives.
     */
    private ArrayList<Contact> getAllCheckContactList() {
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        ArrayList<Contact> list = new ArrayList<Contact>();
        if (checkedContactList != null) {
            for (Contact contact : checkedContactList) {
                String num = contact.contactNumber;
                if (map.get(num) == null) {
                    list.add(contact);
                    map.put(num, true);
                }
            }
        }

        if (localCheckedContactList != null) {
            for (Contact contact : localCheckedContactList) {
                String num = contact.contactNumber;
                if (map.get(num) == null) {
                    list.add(contact);
                    map.put(num, true);
                }
            }
        }
        return list;
    }

    /**
     * Does nothing before the view, and therefore the title bar, has been created.
     */
    public void setFatherTitleMemu(int show) {
        if (mTitleBarView != null) {
            mTitleBarView.setTitleMemu(show);
        }
    }

    public void setComeFromSelect(boolean comeFromSelect) {
        this.isComefromSelect = comeFromSelect;
    }

    public void setContact(List<TelPhoneGroup> groupList) {
        this.groupList = groupList;
    }

    public void setInvited(ArrayList<String> mIdlist) {
        invitedList = mIdlist;
    }

    /**
     * With no limit it is always true; with a limit of 3 it is true at 2 merged selections and
     * false at 3.
     */
    public boolean isAllowSelect() {
        return limitSelectCount<=0||getAllCheckContactList().size() < limitSelectCount;
    }

    public void setLimitSelectCount(int select) {
        limitSelectCount = select;
    }

    public void setMeetingInfo(MeetingInfo meetingInfo) {
        this.meetingInfo = meetingInfo;
    }

    /**
     * Starts or joins the meeting on the calling thread, then posts the invitee list from a
     * background thread.
     */
    private void startMeeting() {
        //直接加入或创建会议
        new StartMeeting().start(getActivity(), meetingInfo);
        // 向服务器发送已选联系人列表
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The merged list is read when the thread runs, not when the meeting was started.
                ArrayList<Contact> checkCList = getAllCheckContactList();
                if (checkCList != null && checkCList.size() > 0) {

                    int length = checkCList.size();
                    String callNumbers = "";
                    for (int i = 0; i < length; i++) {
                        // Comma-joined without a trailing comma: for numbers 100 and 200 the loop
                        // builds "100,200".
                        callNumbers += checkCList.get(i).contactNumber;
                        if (i != length - 1) {
                            callNumbers += ",";
                        }
                    }

                    Request request = new Request();
                    request.context = mContext;
                    request.requestUrl = R.string.imm_api_method_invite;
                    request.jsonParser = new IntegerParser();
                    // A TreeMap keeps the request parameters ordered by key.
                    Map<String, String> params = new TreeMap();
                    params.put("attendees", callNumbers);
                    params.put("roomId", meetingInfo.roomId + "");
                    params.put("userId", userId + "");

                    request.requestDataMap = params;

                    // The reply is ignored; neither the returned integer nor the response code is
                    // checked.
                    new SOAServiceUtils().getDataFromServer(request, new SOAServiceUtils.DataCallback<Integer>() {

                        @Override
                        public void processData(Integer paramObject, int rspCode, String msg) {
                        }
                    });
                }
            }
        }.start();
    }

}
