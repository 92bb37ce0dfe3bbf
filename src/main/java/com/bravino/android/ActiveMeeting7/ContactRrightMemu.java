/*
 * Shows a contact menu over the contacts list that the launching screen passed in. Each item
 * either opens another screen and closes this one, or acts on those contacts. Edit needs exactly
 * one contact. Delete needs at least one and asks for confirmation before it sends the
 * comma-joined ids to the server. The shared mContext is set in loadViewLayout and used by every
 * listener. A touch that reaches the activity itself closes the menu.
 */
package com.bravino.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.lanrator.parser.IntegerParser;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.vo.Contact;
import cn.com.lanrator.vo.Request;

import com.gallelor.android.ActiveMeeting7.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * @ClassName: ContactRrightMemu
 * @Description: 联系人右键菜单
 */
public class ContactRrightMemu extends BaseActivity {
    /**
     * The root layout and the clickable menu rows, looked up in findViewById from the
     * imm_contact_right_memu layout.
     */
    private LinearLayout mainDialogLayout;
    private LinearLayout memu_export;
    private LinearLayout memu_add;
    private LinearLayout memu_edit;
    private LinearLayout memu_delete;
    private LinearLayout memu_contact_group;

    /**
     * The contacts the caller selected. This is null when the intent carries no such extra, and
     * each handler checks it before use.
     */
    private ArrayList<Contact> contactList;
    private Context mContext;

    @Override
    protected void findViewById() {
        mainDialogLayout = (LinearLayout) findViewById(R.id.imm_main_dialog_layout);
        memu_export = (LinearLayout) findViewById(R.id.imm_memu_export);
        memu_add = (LinearLayout) findViewById(R.id.imm_memu_add);
        memu_edit = (LinearLayout) findViewById(R.id.imm_memu_edit);
        memu_delete = (LinearLayout) findViewById(R.id.imm_memu_delete);
        memu_contact_group = (LinearLayout) findViewById(R.id.imm_memu_contact_group);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.imm_contact_right_memu);
        mContext = this;
    }

    @Override
    protected void processLogic() {
        // The extra key is "contacts.checked.ids", but it holds parcelable Contact objects rather
        // than ids.
        contactList = getIntent().getParcelableArrayListExtra("contacts.checked.ids");
    }

    @Override
    protected void setListener() {

        //外部布局空白区域监听
        mainDialogLayout.setOnClickListener(new View.OnClickListener() {

            // Giving the root layout a listener makes it clickable, so touches on it are consumed
            // there and never reach onTouchEvent, which would close the menu.
            @Override
            public void onClick(View v) {
            }
        });

        memu_export.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation items only start their target screen and finish this menu; they
                // ignore contactList.
                Intent i = new Intent(mContext, LocalConstactActivity.class);
                startActivity(i);
                ContactRrightMemu.this.finish();
            }
        });

        memu_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, EditContactActivity.class);
                startActivity(i);
                ContactRrightMemu.this.finish();
            }
        });

        memu_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null or empty selection falls to the "not checked" toast below. More than one
                // contact triggers the "not one" toast; in both cases the menu stays open.
                if (contactList != null && contactList.size() != 0) {
                	if(contactList.size() > 1){
                		CommonUtil.showToast(
                				mContext,
                				getString(R.string.imm_contact_edit_not_one),
                				Toast.LENGTH_LONG);
                		return;
                	}

					Contact contact = contactList.get(0);
                    int contactId = 0;
                    String contactName = "";
                    String contactMphone = "";
					// If the single list entry is null, the editor still opens, but it receives id
					// 0 and empty name and phone strings.
					if (null != contact) {
						contactId = contact.contactId;
						contactName = contact.contactName;
						contactMphone = contact.contactNumber;
					}

					Intent i = new Intent(mContext, EditContactActivity.class);
					i.putExtra("contactId", contactId);
					i.putExtra("contactName", contactName);
					i.putExtra("contactMphone", contactMphone);
					startActivity(i);
					ContactRrightMemu.this.finish();

				}else{
					CommonUtil.showToast(mContext,
							getString(R.string.imm_contact_edit_notchecked),Toast.LENGTH_LONG);
					return;
				}
            }
        });

        memu_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contactList != null && contactList.size() != 0) {
                    // The dialog cannot be dismissed by back or outside touch. Only the positive
                    // button triggers removal; the negative button just closes the dialog.
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.imm_contact_delete_cfm_title)
                            .setMessage(getString(R.string.imm_contact_delete_cfm))
                            .setCancelable(false)
                            .setPositiveButton(R.string.imm_contact_btn,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                          ContactRrightMemu.this.removeContact();
                                        }
                                    })
                            .setNegativeButton(R.string.imm_contact_btn_cance, null)
                            .create()
                            .show();
                }else{
                    CommonUtil.showToast(mContext,
                            getString(R.string.imm_contact_delete_notchecked),Toast.LENGTH_LONG);
                }
            }
        });

        memu_contact_group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ContactGroupActivity.class);
                startActivity(i);
                ContactRrightMemu.this.finish();
            }
        });
    }

    /**
     * After a successful delete, this leaves the menu for JoinRoomActivity.
     */
    private void gotoConstact() {
        Intent i = new Intent(mContext, JoinRoomActivity.class);
        startActivity(i);
        ContactRrightMemu.this.finish();
    }

    /**
     * Joins every selected id with commas, for example ids 3 and 7 give "3,7," and then "3,7" once
     * the trailing comma is cut. It is only reached from the delete dialog, after the list was
     * checked to be non-empty.
     */
    private void removeContact() {
        String ids = "";
        Iterator<Contact> iterator = contactList.iterator();
        while (iterator.hasNext()) {
            ids = ids + iterator.next().contactId + ",";
        }
        // This guard only skips trimming when nothing was appended. Any single id already makes
        // the string at least two characters long, for example "5,".
        if (ids.length() > 1) {
            ids = ids.substring(0, ids.length() - 1);
        }

        Request req = new Request();
        req.context = mContext;
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("ids", ids);
        req.requestDataMap = params;
        req.jsonParser = new IntegerParser();
        // The request URL is given as a string resource id rather than a literal address.
        req.requestUrl = R.string.imm_api_method_contact_remove;

        getDataFromServer(req, new DataCallback<Integer>() {
            @Override
            public void processData(Integer paramObject, boolean paramBoolean) {
                // Only a parsed value of exactly 200 counts as success. A null result or any other
                // code shows the error toast and keeps the menu open.
                if (paramObject != null && 200 == paramObject.intValue()) {
                    CommonUtil.showToast(mContext, getString(R.string.imm_add_contact_ok), Toast.LENGTH_LONG);
                    gotoConstact();
                    ContactRrightMemu.this.finish();
                } else {
                    CommonUtil.showToast(mContext, getString(R.string.imm_add_contact_error), Toast.LENGTH_LONG);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity close the menu; returning true marks the event as
        // handled.
        this.finish();
        return true;
    }

    @Override
    public void onClick(View v) {

    }


}
