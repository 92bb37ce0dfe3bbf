/*
 * Lets the user choose how meeting invitations are handled: agree_type 0 for notify only, 1 for
 * choosing each time. processLogic loads the ConfigEntity through ConfigService and shows the
 * matching check icon and tip. Each tap on an option updates agree_type, refreshes the icons and
 * saves the config at once. The title bar's back action saves again before finishing. configEntity
 * must be loaded before any tap, because onClick writes to it directly.
 */
package com.bravino.android.ActiveMeeting7;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lanrator.view.TitleBarView;

import com.gallelor.android.ActiveMeeting7.BaseActivity;
import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;

public class NotifyInvite extends BaseActivity {
	private TitleBarView mTitleBarView;
	RelativeLayout notify_only_layout;
	RelativeLayout notify_select_layout;
	ImageView notify_only_img;
	ImageView notify_select_img;
	TextView notify_tip;
	private ConfigEntity configEntity;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imm_notify_only_layout) {
			configEntity.agree_type = 0;
			setImgIcon(configEntity.agree_type);
			// Saving on every tap keeps the stored choice current even if the screen is left
			// without the title-bar back action.
			ConfigService.SaveConfig(context, configEntity);
		} else if (id == R.id.notify_select_layout) {
			configEntity.agree_type = 1;
			setImgIcon(configEntity.agree_type);
			ConfigService.SaveConfig(context, configEntity);
		}
	}

	@Override
	protected void findViewById() {
		mTitleBarView = (TitleBarView) this.findViewById(R.id.imm_title_bar);
		notify_only_layout = (RelativeLayout) this.findViewById(R.id.imm_notify_only_layout);
		notify_select_layout = (RelativeLayout) this.findViewById(R.id.notify_select_layout);
		notify_only_img = (ImageView) this.findViewById(R.id.imm_notify_only_img);
		notify_select_img = (ImageView) this.findViewById(R.id.imm_notify_select_img);
		notify_tip = (TextView) this.findViewById(R.id.imm_notify_tip);

		initTitle();
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.imm_activity_notify_invite);
	}

	@Override
	protected void processLogic() {
		configEntity = ConfigService.LoadConfig(context);
		// Shows the stored choice as soon as the screen opens, before the user taps anything.
		setImgIcon(configEntity.agree_type);

	}

	@Override
	protected void setListener() {
		notify_only_layout.setOnClickListener(this);
		notify_select_layout.setOnClickListener(this);
	}
	/**
	 * 初始化标题
	 */
	private void initTitle() {
		mTitleBarView.setCommonTitle(View.VISIBLE);
		mTitleBarView.setTitleText(R.string.imm_setting_notify_title);

		mTitleBarView.setTitleComeBack(View.VISIBLE);
		mTitleBarView.setComeBackOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves once more on leaving, writing the same entity the taps already saved.
				ConfigService.SaveConfig(context, configEntity);
				NotifyInvite.this.finish();
			}
		});
	}
	
	/**
	 * Description: 设置选项内容
	 */
	private void setImgIcon(int agreeType) {
		// Any value other than 0 shows the select state, so an unexpected stored value looks like
		// option 1.
		if(agreeType == 0){ //只通知 
			notify_only_img.setVisibility(View.VISIBLE);
			notify_select_img.setVisibility(View.GONE);
			notify_tip.setText(R.string.imm_setting_notify_only_tip);
		}else{ //自主选择
			notify_only_img.setVisibility(View.GONE);
			notify_select_img.setVisibility(View.VISIBLE);
			notify_tip.setText(R.string.imm_setting_notify_select_tip);
		}
	}
}
