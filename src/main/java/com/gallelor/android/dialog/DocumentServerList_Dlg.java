package com.gallelor.android.dialog;

import android.app.Dialog;
import android.widget.ListView;

import cn.com.lanrator.adapter.DocumentServerListAdapter;
import cn.com.lanrator.vo.Document;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.ActiveMeeting7.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 本会议室的文档列表：来自上传记录 ActiveMeeting7Activity.docUploadJson
 * （{会议号: {文件路径: {fileName, localPath, status, upload_percentage, nCurPage}}}，
 * 保存在 SharedPreferences 的 SPDOCINFO 键下），每次显示时重新读取。
 */
public class DocumentServerList_Dlg extends Dialog {

	/** 上传记录 docUploadJson 的保存键 */
	public static final String SPDOCINFO = "imm_doc_upload_info";

	private DocumentServerListAdapter mAdapter;

	public DocumentServerList_Dlg(ActiveMeeting7Activity context) {
		super(context);
		setTitle(R.string.imm_inmeeting_doc_title);
		ListView listView = new ListView(context);
		mAdapter = new DocumentServerListAdapter(context, new ArrayList<Document>());
		listView.setAdapter(mAdapter);
		setContentView(listView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mAdapter.setData(loadDocuments());
	}

	private List<Document> loadDocuments() {
		List<Document> docs = new ArrayList<Document>();
		JSONObject room = ActiveMeeting7Activity.docUploadJson.optJSONObject(ActiveMeeting7Activity.m_roomid);
		if (room == null) {
			return docs;
		}
		Iterator<String> keys = room.keys();
		while (keys.hasNext()) {
			String filePath = keys.next();
			JSONObject info = room.optJSONObject(filePath);
			if (info == null) {
				info = new JSONObject();
			}
			String fileName = info.optString("fileName", new File(filePath).getName());
			Document doc = new Document();
			doc.setFilePath(filePath);
			doc.setFileName(fileName);
			doc.setLocalPath(info.optString("localPath", filePath));
			int dot = fileName.lastIndexOf('.');
			doc.setFileType(dot >= 0 ? fileName.substring(dot) : "");
			doc.setStatus(info.optInt("status", 0));
			doc.setUpload_percentage(info.optInt("upload_percentage", 0));
			doc.setnCurPage(info.optInt("nCurPage", 0));
			docs.add(doc);
		}
		return docs;
	}
}
