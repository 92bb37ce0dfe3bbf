/*
 * Shows and edits the meeting's video and network settings in a dialog. The constructor loads a
 * ConfigEntity, binds the views and fills them. setData narrows the size and bitrate lists to what
 * the camera and the activity's bandwidth allow. Each row click cycles or picks one value, writes
 * it into the shared configEntity, and saves it at once. Closing the dialog by any route runs
 * dismiss, which applies the H.265 choice, stores the codec type in preferences, and posts message
 * 1066 with configEntity to the activity's handler.
 */
package com.gallelor.android.ActiveMeeting7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.utils.AppMessage;

import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;

import java.util.ArrayList;
import java.util.List;

public class SettingDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Resolution strings in "width*height" form. setData narrows them with filterUnsupported, and
	 * the size chooser and its index search both read this array.
	 */
	private String[] listSize;
    /**
     * Quality labels kept in step with listSize by index, one label from getViewBySize for each
     * size.
     */
    private String[] listSizeView;
	/**
	 * Bitrate entries whose leading number, up to the first space, is the rate that
	 * configEntity.flow holds.
	 */
	private String[] listFlow;

	private String[] listTcpUdp_Array;// tcp、upd 数组

	private String[] listTcpUdp_Arrayrcv;// 接收 tcp、upd 数组
	private String[] listhardware_expedite_array;
	private String[] listVideoFps;
	private String[] listShowVideoInfo;

	public int m_ncompact_array = 0;
	public int m_nVideoFps = 0;
	public int m_nlistSize = 0;
	public int m_nlistQuality = 0;
	public int m_nlistFlow = 0;

	public int m_expedite_array = 0;
	/**
	 * Index into listhardware_expedite_array; the default is replaced from the config in setData.
	 */
	private int m_openhardsolution = 1;
	public int m_opengl = 0;
	/**
	 * Stays -1 unless setData shows the H.265 row, after which it holds 0 or 1; Cancel and dismiss
	 * both test it.
	 */
	public int m_h265 = -1;
    /**
     * Static copy of the activity's H.265 flag, taken in the constructor and set again each time
     * dismiss runs.
     */
    public static boolean m_setisUseEncodeH265 = false;
	/**
	 * Held as 0/1 indexes for display; saveConfig turns only the value 1 into true.
	 */
	public int upnet = 1;
	public int downnet = 1;
	private TextView m_imm_tv_upnettv = null;
	private TextView m_imm_tv_downnettv = null;
	public LinearLayout m_linear2 = null;// 帧率布局
	public LinearLayout m_linear3 = null;// 分辨率布局
	public LinearLayout m_linear5 = null;// 码流
	public LinearLayout linearLayoutsettcpudp = null;// tcp/udp布局
	public LinearLayout linearLayoutsettcpudprcv = null;// tcp/udp 接收按钮
	public Button m_linear9 = null;

	public Button m_setOK = null;// 确定按钮
	public Button m_setCancel = null;// 取消按钮

	public LinearLayout linearLayoutsethard_solution = null;
	public TextView tv_setting_hard_solution = null;// 硬件解码

	public TextView imm_tv_setting_opengl = null;// opengl渲染

	LinearLayout imm_setting_context_layout = null; // 内容视图
	LinearLayout imm_linearLayoutsetdownnet = null;// 下行信道
	LinearLayout imm_linearLayoutsetupnet = null;// 上行信道

	LinearLayout imm_linearLayoutopengl = null;// 是否启用opengl光栅化
	LinearLayout imm_linearLayoutencodeh265 = null;
	public TextView imm_tv_setting_encodeh265 = null;

	private TextView tv_tcpudp;
	private TextView tv_tcpudprcv;
	private TextView m_tv_showvedioinfo;// 是否显示视频信息
	private TextView m_tvVideoFps = null;
	private TextView m_tvlistSize = null;
	private TextView m_tvlistFlow = null;

	public LinearLayout m_linearshowvideo = null;// 显示视频信息
	private ConfigEntity configEntity;
	ActiveMeeting7Activity m_context = null;
	public  SharedPreferences sp;
	/**
	 * The order matters: views must be found by InitViewPager before setData writes text into
	 * them.
	 */
	public SettingDialog(Context context, int theme) {

		super(context, theme);

		// The context must be an ActiveMeeting7Activity, or this cast throws ClassCastException.
		m_context = (ActiveMeeting7Activity) context;
		m_setisUseEncodeH265  = ActiveMeeting7Activity.m_isUseEncodeH265;
		setContentView(R.layout.imm_setting_dialog_main);

		// Every row handler edits this one instance, and the same instance is saved and sent to
		// the handler.
		configEntity = ConfigService.LoadConfig(context);

		InitTextView();
		InitViewPager();
		setData();
	}

	/**
	 * Uses the same "width*height" format as the resource array, so filterUnsupported can match
	 * the strings exactly.
	 */
	private static List<String> sizeListToStringList(List<Camera.Size> sizes) {
		ArrayList<String> list = new ArrayList<String>();
		for (Camera.Size size : sizes) {
			list.add(String.format("%d*%d", size.width, size.height));
		}
		return list;
	}

	/**
	 * Keeps, in listSize order, only the sizes found in supported; a null or empty list leaves
	 * listSize as it is. Example: listSize {320*240, 352*288, 640*480} and supported {320*240,
	 * 352*288} give {320*240, 352*288}, and then 320*240 is removed.
	 */
	public void filterUnsupported(List<String> supported) {
		if (supported == null || supported.size() <= 0) {
			return;
		}
		ArrayList<String> resolutionList = new ArrayList<String>();
		int find240 = -1;
		int find288 = -1;
		for (int i = 0, length = listSize.length; i < length; i++) {

			if (supported.indexOf(listSize[i]) >= 0) {
				resolutionList.add(listSize[i]);
				if (resolutionList.get(resolutionList.size() - 1).equals(
						"320*240")) {
					find240 = resolutionList.size() - 1;

				}
				if (resolutionList.get(resolutionList.size() - 1).equals(
						"352*288")) {
					find288 = resolutionList.size() - 1;
				}
			}
		}

		// When both low sizes survive, only 352*288 is kept; getViewBySize gives both the same
		// label.
		if (find240 >= 0 && find288 >= 0) {
			resolutionList.remove(find240);
		}

		listSize = resolutionList.toArray(new String[resolutionList.size()]);

	}

	/**
	 * 初始化数据
	 */
	public void setData() {
		listTcpUdp_Array = new String[] { "TCP", "UDP" };
		listTcpUdp_Arrayrcv = new String[] {
				"TCP",
				"UDP",
				m_context.getResources().getString(
						R.string.imm_protocol_multicast) };
		listSize = m_context.getResources().getStringArray(
				R.array.imm_sdk_camara_setting_size_array);
		// Without camera parameters the full resource list is offered unfiltered.
		if (VidEncWindow.mParameters != null) {
			filterUnsupported(sizeListToStringList(VidEncWindow.mParameters
					.getSupportedPreviewSizes()));
		}
		listFlow = m_context.getResources().getStringArray(
				R.array.imm_sdk_camara_setting_flow_array);
		List<String> tempFlows = new ArrayList<String>();
		// Keeps leading entries whose rate is within m_MaxBandWidth, or all entries when it is 0,
		// and stops at the first one that exceeds it. Example: {256 kbps, 512 kbps, 1024 kbps}
		// with a limit of 600 keeps 256 and 512.
		for (int j = tempFlows.size(); j < listFlow.length; j++) {
			if (((Integer.parseInt((listFlow[j]).substring(0,
					(listFlow[j]).indexOf(' '))) <= ActiveMeeting7Activity.m_MaxBandWidth) || (ActiveMeeting7Activity.m_MaxBandWidth == 0)))
				tempFlows.add(listFlow[j]);
			else{
				// If even the first entry is over the limit, it is kept anyway so the list is
				// never empty.
				if(tempFlows.size() == 0){
					tempFlows.add(listFlow[j]);
				}
				break;
			}
		}
		listFlow = new String[tempFlows.size()];
		for (int j = 0; j < tempFlows.size(); j++) {
			listFlow[j] = tempFlows.get(j).toString();
		}
		// Caps the saved rate at the last kept entry; with the example above, a saved 800 becomes
		// 512.
		if (configEntity.flow > Integer.parseInt((listFlow[listFlow.length - 1])
				.substring(0, (listFlow[listFlow.length - 1]).indexOf(' '))))
			configEntity.flow = Integer.parseInt((listFlow[listFlow.length - 1])
					.substring(0, (listFlow[listFlow.length - 1]).indexOf(' '))); // 码流不超过列表中的最大值
		listSizeView = new String[listSize.length];
		for (int j = 0; j < listSize.length; j++) {
			String temp = listSize[j];
			listSizeView[j] = getViewBySize(temp);
		}
		listVideoFps = m_context.getResources().getStringArray(
				R.array.imm_setting_video_fps_array);
		listhardware_expedite_array = m_context.getResources()
				.getStringArray(
						R.array.imm_setting_video_hardware_expedite_array);

		m_tvVideoFps.setText("" + configEntity.frameRate);
		m_tvlistSize.setText(configEntity.previewSize);
		m_tvlistFlow.setText(configEntity.flow + " kbps");

		if (configEntity.protocol == 0)
			tv_tcpudprcv.setText("TCP");
		else if (configEntity.protocol == 1)
			tv_tcpudprcv.setText("UDP");
		else if (configEntity.protocol == 2)
			tv_tcpudprcv.setText(m_context.getResources().getString(
					R.string.imm_protocol_multicast));

		if (configEntity.protocolsend == 0)
			tv_tcpudp.setText("TCP");
		else
			tv_tcpudp.setText("UDP");
		listShowVideoInfo = m_context.getResources().getStringArray(
				R.array.imm_setting_show_video);
		// 硬件解码
		m_openhardsolution = configEntity.open_hard_solution;
		// The stored value is used directly as an array index, so it must lie within
		// listhardware_expedite_array.
		tv_setting_hard_solution.setText(listhardware_expedite_array[m_openhardsolution]);

		if (configEntity.isShowVideoInfo)
			m_tv_showvedioinfo.setText(listShowVideoInfo[0]);
		else
			m_tv_showvedioinfo.setText(listShowVideoInfo[1]);
		// 渲染
		m_opengl = configEntity.open_gl;
		imm_tv_setting_opengl.setText(listhardware_expedite_array[m_opengl] + "");
		// The H.265 row appears only for room type 1 on a server without UTF-8 when the device can
		// encode H.265; otherwise m_h265 stays -1.
		if (ActiveMeeting7Activity.m_roomtype == 1 && !ActiveMeeting7Activity.mbServerUtf8
				&& ActiveMeeting7Activity.m_isCanEncodeH265) {
			imm_linearLayoutencodeh265.setVisibility(View.VISIBLE);
			m_h265 = ActiveMeeting7Activity.m_isUseEncodeH265?1:0;
			imm_tv_setting_encodeh265.setText(listhardware_expedite_array[m_h265]);
		}else{
			imm_linearLayoutencodeh265.setVisibility(View.GONE);
		}
		upnet = configEntity.isupnet?1:0;
		downnet = configEntity.isdownnet?1:0;

		m_imm_tv_upnettv.setText(listhardware_expedite_array[upnet]);
		m_imm_tv_downnettv.setText(listhardware_expedite_array[downnet]);
	}

	private void InitTextView() {
	}

	public void SetStream(int m_nCurStreamID) {
	}

	/**
	 * Sizes not listed here, 1920*1080 for example, fall to the super-high-vision label.
	 */
	public String getViewBySize(String size) {
		String comp = m_context.getResources().getString(R.string.imm_set_dlg_standard_definition);
		if (size.equals("352*288") || size.equals("320*240")) {
			comp = this.m_context.getResources().getString(
					R.string.imm_set_dlg_standard_definition);
		} else if (size.equals("640*480")) {
			comp = this.m_context.getResources().getString(
					R.string.imm_set_dlg_high_definition);
		} else if (size.equals("1280*720")) {
			comp = this.m_context.getResources().getString(
					R.string.imm_set_dlg_super_clear);
		} else {
			comp = this.m_context.getResources().getString(
					R.string.imm_set_dlg_super_high_vision);
		}
		return comp;
	}

	/**
	 * Not an exact reverse of getViewBySize: the standard label always gives 352*288, never
	 * 320*240, and an unknown label gives 640*480.
	 */
	public String getSzieByView(String view) {
		String comp = "640*480";
		if (view.equals(this.m_context.getResources().getString(
				R.string.imm_set_dlg_standard_definition))) {
			comp = "352*288";
		} else if (view.equals(this.m_context.getResources().getString(
				R.string.imm_set_dlg_high_definition))) {
			comp = "640*480";
		} else if (view.equals(this.m_context.getResources().getString(
				R.string.imm_set_dlg_super_clear))) {
			comp = "1280*720";
		} else if (view.equals(this.m_context.getResources().getString(
				R.string.imm_set_dlg_super_high_vision))) {
			comp = "1920*1080";
		}
		return comp;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.imm_linearLayoutsethard_solution) {// 硬件解码
			// Each toggle row steps to the next entry and wraps around by the modulo, so with two
			// entries it flips between 0 and 1.
			m_openhardsolution = (m_openhardsolution + 1)
					% listhardware_expedite_array.length;
			tv_setting_hard_solution
					.setText(listhardware_expedite_array[m_openhardsolution] + "");
			configEntity.open_hard_solution = m_openhardsolution;

		} else if (v.getId() == R.id.imm_linearLayoutsetupnet) {// 上行信道
			upnet = (upnet + 1) % listhardware_expedite_array.length;
			m_imm_tv_upnettv.setText(listhardware_expedite_array[upnet] + "");
		} else if (v.getId() == R.id.imm_linearLayoutsetdownnet) {// 下行信道
			downnet = (downnet + 1) % listhardware_expedite_array.length;
			m_imm_tv_downnettv.setText(listhardware_expedite_array[downnet] + "");
		} else if (v.getId() == R.id.imm_linearLayoutsetshowvideo) {// 是否显示视频信息
			// The label index is 0 when the info is shown and 1 when it is hidden.
			int showvideoID = 0;
			if (configEntity.isShowVideoInfo) {
				configEntity.isShowVideoInfo = false;
				showvideoID = 1;
			} else {
				configEntity.isShowVideoInfo = true;
				showvideoID = 0;
			}
			m_tv_showvedioinfo.setText(listShowVideoInfo[showvideoID]);
		} else if (v.getId() == R.id.imm_linearLayoutopengl) {// opengl是否渲染设置
			m_opengl = (m_opengl + 1) % listhardware_expedite_array.length;
			imm_tv_setting_opengl.setText(listhardware_expedite_array[m_opengl]
					+ "");
			configEntity.open_gl = m_opengl;
		} else if (v.getId() == R.id.imm_linearLayoutencodeh265) {// H.265编码设置
			// Reached only when the row is visible, so m_h265 is already 0 or 1 here; it is
			// applied to the codec only in dismiss.
			m_h265 = (m_h265 + 1) % listhardware_expedite_array.length;
			imm_tv_setting_encodeh265.setText(listhardware_expedite_array[m_h265]
					+ "");
		} else if (v.getId() == R.id.imm_linearLayoutsettcpudp) {// 传输协议,tcp/udp设置
			// Any value other than 0 goes back to 0.
			if (configEntity.protocolsend == 0) {
				configEntity.protocolsend = 1;
			} else
				configEntity.protocolsend = 0;
			tv_tcpudp.setText(listTcpUdp_Array[configEntity.protocolsend]);
		} else if (v.getId() == R.id.imm_linearLayoutsettcpudprcv) {
			// The receive protocol cycles TCP, UDP, multicast, then back to TCP.
			if (configEntity.protocol == 0)
				configEntity.protocol = 1;
			else if (configEntity.protocol == 1)
				configEntity.protocol = 2;
			else if (configEntity.protocol == 2)
				configEntity.protocol = 0;
			tv_tcpudprcv.setText(listTcpUdp_Arrayrcv[configEntity.protocol]);
		} else if (v.getId() == R.id.imm_linearLayoutset2) {// 帧率设置
			int nlen = listVideoFps.length;
			int index = 0;
			for (int n = 0; n < nlen; n++) {

				if ((("" + configEntity.frameRate)).equals(listVideoFps[n])) {
					index = n;
					break;

				}
			}

			// Moves frameRate to the next list entry, wrapping at the end. Example: list {10, 15,
			// 20} with frameRate 20 gives index 3, which wraps to 0, so the rate becomes 10. A
			// rate not in the list is left unchanged.
			for (int i = 0; i < listVideoFps.length; i++) {
				if ((configEntity.frameRate == Integer
						.parseInt(listVideoFps[i]))) {
					index = i + 1;
					if (index == listVideoFps.length)
						index = 0;

					configEntity.frameRate = Integer.parseInt(listVideoFps[index]);

					m_tvVideoFps.setText(configEntity.frameRate + "");

					// continue scanning after the newly selected entry
					i = index;
				}

			}

		} else if (v.getId() == R.id.imm_linearLayoutset3) {// 窗口大小设置

			// The chooser opens on the current size, or on the first entry when the current size
			// is not in the list.
			int len = listSize.length;
			int index = 0;
			for (int i = 0; i < len; i++) {

				if (configEntity.previewSize.equals(listSize[i])) {
					index = i;

					break;
				}
				if (i == len - 1) {
					index = 0;
					break;
				}
			}

			// The trailing saveConfig below runs as the chooser opens, before any pick, so the
			// size picked here is written only by a later save.
			new AlertDialog.Builder(m_context)
					.setTitle("请选择")
					.setSingleChoiceItems(listSize, index,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									configEntity.previewSize = listSize[whichButton];
									m_tvlistSize.setText(configEntity.previewSize);
									dialog.dismiss();
								}
							}).show();
		} else if (v.getId() == R.id.imm_linearLayoutset5) {// 码流

			// Steps the rate to the next entry, wrapping around. Example: {256, 512} with rate 512
			// goes to 256. A rate not in the list leaves the value unchanged.
			int flen = listFlow.length;

			for (int fi = 0; fi < flen; fi++) {
				int tem = listFlow[fi].indexOf(" ");
				if (Integer.parseInt(listFlow[fi].substring(0, tem)) == configEntity.flow) {
					int index = fi + 1;
					if (index == listFlow.length)
						index = 0;

					int productindex = listFlow[index].indexOf(" ");
					configEntity.flow = Integer.parseInt(listFlow[index]
							.substring(0, productindex));
					m_tvlistFlow.setText(configEntity.flow + " kbps");
					break;
				}

			}
		} else if (v.getId() == R.id.imm_set_layout1_ok) {
			// OK and Cancel return here. Every other branch falls through to the save at the end,
			// so each toggle is written immediately.
			saveConfig();
			dismiss();
			return;
		} else if (v.getId() == R.id.imm_set_layout1_cancel) {
			// Cancel closes without saving: what is not saved yet (the size chosen from the
			// chooser, the H.265 row that dismiss writes) is dropped, and dismiss sends the saved
			// settings.
			configEntity = ConfigService.LoadConfig(m_context);
			if (m_h265 != -1)
				m_h265 = ActiveMeeting7Activity.m_isUseEncodeH265 ? 1 : 0;
			dismiss();
			return;
		}
		saveConfig();		
	}

	/**
	 * Saves, closes, then posts message 1066. dismiss has already posted one, so this route sends
	 * the message twice.
	 */
	public void saveConfig1() {
		saveConfig();
		dismiss();
		Message msg = AppMessage
				.GetMessage(ActiveMeeting7Activity.mHandler, 1066,
						configEntity);
		ActiveMeeting7Activity.mHandler.sendMessage(msg);
	}

	/** 初始化控件并设置点击监听 */
	private void InitViewPager() {
		// Must run before setData and before any click; every view field used later is assigned
		// here, and each row gets this dialog as its click listener.
		imm_linearLayoutsetupnet = (LinearLayout) findViewById(R.id.imm_linearLayoutsetupnet);
		imm_linearLayoutsetdownnet = (LinearLayout) findViewById(R.id.imm_linearLayoutsetdownnet);
		imm_setting_context_layout = (LinearLayout) findViewById(R.id.imm_setting_context_layout);
		imm_linearLayoutopengl = (LinearLayout) findViewById(R.id.imm_linearLayoutopengl);

		imm_linearLayoutencodeh265 = (LinearLayout) findViewById(R.id.imm_linearLayoutencodeh265);
		m_tvVideoFps = (TextView) findViewById(R.id.imm_tv_camara_fps);
		m_tvlistSize = (TextView) findViewById(R.id.imm_setting_camara_size);

		m_tvlistFlow = (TextView) findViewById(R.id.imm_setting_camara_flow);
		imm_tv_setting_opengl = (TextView) findViewById(R.id.imm_tv_setting_opengl);
		imm_tv_setting_encodeh265 = (TextView) findViewById(R.id.imm_tv_setting_encodeh265);
		m_linear2 = (LinearLayout) findViewById(R.id.imm_linearLayoutset2);
		m_linear3 = (LinearLayout) findViewById(R.id.imm_linearLayoutset3);
		m_linear5 = (LinearLayout) findViewById(R.id.imm_linearLayoutset5);
		m_linearshowvideo = (LinearLayout) findViewById(R.id.imm_linearLayoutsetshowvideo);
		tv_tcpudp = (TextView) findViewById(R.id.imm_tv_tcpudp);
		tv_tcpudprcv = (TextView) findViewById(R.id.imm_tv_tcpudprcv);
		tv_setting_hard_solution = (TextView) findViewById(R.id.imm_tv_setting_hard_solution);
		m_tv_showvedioinfo = (TextView) findViewById(R.id.imm_tv_showvedioinfo);
		linearLayoutsethard_solution = (LinearLayout) findViewById(R.id.imm_linearLayoutsethard_solution);
		linearLayoutsettcpudp = (LinearLayout) findViewById(R.id.imm_linearLayoutsettcpudp);
		linearLayoutsettcpudprcv = (LinearLayout) findViewById(R.id.imm_linearLayoutsettcpudprcv);
		m_imm_tv_upnettv = ((TextView) findViewById(R.id.imm_tv_upnettv));
		m_imm_tv_downnettv = ((TextView) findViewById(R.id.imm_tv_downnettv));
		m_setOK = (Button) findViewById(R.id.imm_set_layout1_ok);
		m_setCancel = (Button) findViewById(R.id.imm_set_layout1_cancel);

		linearLayoutsethard_solution.setOnClickListener(this);

		imm_linearLayoutsetupnet.setOnClickListener(this);
		imm_linearLayoutsetdownnet.setOnClickListener(this);

		m_linear2.setOnClickListener(this);
		m_linear3.setOnClickListener(this);
		m_linear5.setOnClickListener(this);
		linearLayoutsettcpudp.setOnClickListener(this);
		m_linearshowvideo.setOnClickListener(this);
		imm_linearLayoutopengl.setOnClickListener(this);
		linearLayoutsettcpudprcv.setOnClickListener(this);
		imm_linearLayoutencodeh265.setOnClickListener(this);
		m_setOK.setOnClickListener(this);
		m_setCancel.setOnClickListener(this);
	}

	private void saveConfig(){
		// Converts the 0/1 display indexes back into the booleans stored in the config before
		// writing it.
		configEntity.isupnet = upnet == 1;
		configEntity.isdownnet = downnet == 1;
		ConfigService.SaveConfig(m_context, configEntity);
	}
	@Override
	public void dismiss() {
		// Every way of closing comes here, including Cancel and OK, so the steps below always run
		// after the window closes.
		super.dismiss();
        try {
            if (ActiveMeeting7Activity.m_isCanEncodeH265) {
                sp = m_context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE); //创建操作SharedPreference对象
                SharedPreferences.Editor editor = sp.edit();

                // When the row was hidden, m_h265 is -1 and falls to the H.264 branch, storing
                // codec type 3. Value 10 is stored for H.265.
                if(m_h265 == 1){
                    ActiveMeeting7Activity.m_MySurfaceList.get(0).m_h265="H.265 ";
                    m_setisUseEncodeH265 = true;
                    editor.putInt("encodeCodeType",10);
                    editor.commit();
                }else {
                    ActiveMeeting7Activity.m_MySurfaceList.get(0).m_h265="H.264 ";
                    m_setisUseEncodeH265 = false;
                    editor.putInt("encodeCodeType", 3);
                    editor.commit();
                }
            }
        }catch (Exception e) {}
		// Sends the current configEntity to the activity whether or not it was saved. After Cancel
		// this is the freshly reloaded copy.
		Message msg = AppMessage
				.GetMessage(ActiveMeeting7Activity.mHandler, 1066,
						configEntity);
		ActiveMeeting7Activity.mHandler.sendMessage(msg);

	}
}
