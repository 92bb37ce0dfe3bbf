package com.rennonix.android.ActiveMeeting7;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.weldetix.view.TitleBarView;

import com.gallelor.android.ActiveMeeting7.BaseActivity;
import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;

/**
 * Lets the user choose agree_type: 0 is the notify-only option, 1 is the select option. The choice
 * is saved as soon as it is made, and again by the title bar back button.
 */
public class NotifyInvite extends BaseActivity {

	RelativeLayout notify_only_layout;
	RelativeLayout notify_select_layout;
	ImageView notify_only_img;
	ImageView notify_select_img;

	TextView notify_tip;
	private TitleBarView mTitleBarView;
	private ConfigEntity configEntity;

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.notify_only_layout) {
			// The choice is written to storage at once, not only when the title bar back runs.
			configEntity.agree_type = 0;
			setImgIcon(configEntity.agree_type);
			ConfigService.SaveConfig(context, configEntity);
		} else if (id == R.id.notify_select_layout) {
			configEntity.agree_type = 1;
			setImgIcon(configEntity.agree_type);
			ConfigService.SaveConfig(context, configEntity);
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		notify_only_layout = (RelativeLayout) findViewById(R.id.notify_only_layout);
		notify_select_layout = (RelativeLayout) findViewById(R.id.notify_select_layout);
		notify_only_img = (ImageView) findViewById(R.id.notify_only_img);
		notify_select_img = (ImageView) findViewById(R.id.notify_select_img);
		notify_tip = (TextView) findViewById(R.id.notify_tip);

		initTitle();

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_notify_invite);

	}

	@Override
	protected void processLogic() {
		// Loads the stored choice so the screen opens showing the current setting.
		configEntity = ConfigService.LoadConfig(context);
		setImgIcon(configEntity.agree_type);
	}

	@Override
	protected void setListener() {
		notify_only_layout.setOnClickListener(this);
		notify_select_layout.setOnClickListener(this);
	}

	private void initTitle() {

		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.setting_notify_title);
		mTitleBarView.setTitleComeBack(0);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The choice is saved once more before the screen closes.
				ConfigService.SaveConfig(context, configEntity);
				finish();
			}
		});
	}

	/**
	 * Any value other than 0 is shown as the select option.
	 */
	private void setImgIcon(int agree) {
		if (agree == 0) {
			notify_only_img.setVisibility(View.VISIBLE);
			notify_select_img.setVisibility(View.GONE);
			notify_tip.setText(R.string.setting_notify_only_tip);
		} else {
			notify_only_img.setVisibility(View.GONE);
			notify_select_img.setVisibility(View.VISIBLE);
			notify_tip.setText(R.string.setting_notify_select_tip);
		}
	}

}
