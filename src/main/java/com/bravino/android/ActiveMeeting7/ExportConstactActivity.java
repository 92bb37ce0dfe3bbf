/*
 * Shows a screen with cancel and export buttons: cancel opens JoinRoomActivity, export opens
 * LocalConstactActivity, and each then finishes this activity so it does not stay underneath.
 * onCreate sets the layout and mContext before looking up views, because findViewById loads the
 * entry animation with that context and starts it on the table body. The title and listeners are
 * set only afterwards, once the views they use have been found.
 */
package com.bravino.android.ActiveMeeting7;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentActivity;

import cn.com.lanrator.view.TitleBarView;

public class ExportConstactActivity extends FragmentActivity{

	private Context mContext;
	private TitleBarView mTitleBarView;

	private Button btn_cancel;
	private Button btn_export_constact;
	private TableLayout export_constact_body;

	private View.OnClickListener cancelClickClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(mContext, JoinRoomActivity.class);
			startActivity(intent);
			ExportConstactActivity.this.finish();
		}
	};

	private View.OnClickListener exportClickClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			Intent intent = new Intent(mContext, LocalConstactActivity.class);
			startActivity(intent);
			ExportConstactActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imm_activity_export_constact);
		mContext = this;
		findViewById();
		initTitle();
		setListener();
		processLogic();
	}

	private void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.imm_title_bar);
		btn_cancel = (Button) findViewById(R.id.imm_btn_cancel);
		btn_export_constact = (Button) findViewById(R.id.imm_btn_export_constact);
		export_constact_body = (TableLayout) findViewById(R.id.imm_export_constact_body);

		// setFillAfter keeps the body in the animation's end state once it completes instead of
		// snapping back.
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.imm_login_anim);
		animation.setFillAfter(true);
		export_constact_body.startAnimation(animation);
	}

	private void setListener() {
		btn_cancel.setOnClickListener(cancelClickClickListener);
		btn_export_constact.setOnClickListener(exportClickClickListener);
	}

	private void initTitle() {
		mTitleBarView.setCommonTitle(0);
		mTitleBarView.setTitleText(R.string.imm_export_constact_title);
	}

	private void processLogic() {
	}

}
