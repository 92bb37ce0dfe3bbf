/*
 * Dialog that shows this meeting room's documents and adds local files to them. Its rows come from
 * ActiveMeeting7Activity.docUploadJson under the current m_roomid, and are rebuilt on every start
 * and every refresh. The add button opens a file picker through the activity, whose result reaches
 * onFilePicked; that copies the file into files/documents and records it. Engine packets reach the
 * same record through onDocumentStatus. Every write goes through setDocumentStatus, which also
 * sets m_UpLoadFile and saves the whole JSON to SharedPreferences.
 */
package com.gallelor.android.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.lanrator.adapter.DocumentServerListAdapter;
import cn.com.lanrator.utils.CommonUtil;
import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Document;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.ActiveMeeting7.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本会议室的文档列表：来自上传记录 ActiveMeeting7Activity.docUploadJson
 * （{会议号: {文件路径: {fileName, localPath, status, upload_percentage, nCurPage}}}，
 * 保存在 SharedPreferences 的 SPDOCINFO 键下），每次显示时重新读取。
 * “添加本地文档”选择一个文件，复制到本机的文档目录后记入上传记录（状态 0，可上传）。
 */
public class DocumentServerList_Dlg extends Dialog implements View.OnClickListener {

	/** 上传记录 docUploadJson 的保存键 */
	public static final String SPDOCINFO = "imm_doc_upload_info";
	/** 选择本地文件的请求码，结果由 ActiveMeeting7Activity.onActivityResult 交给 onFilePicked */
	public static final int REQUEST_ADD_DOC = 31;

	private ActiveMeeting7Activity mContext;
	private DocumentServerListAdapter mAdapter;

	public DocumentServerList_Dlg(ActiveMeeting7Activity context) {
		// A dialog theme with a title bar: the activity's NoActionBar theme would hide the title.
		super(context, android.R.style.Theme_Material_Light_Dialog);
		// The activity is kept as its own type because the picker must be started from it, so the
		// result lands in its onActivityResult.
		mContext = context;
		setTitle(R.string.imm_inmeeting_doc_title);
		setContentView(R.layout.imm_dialog_document_server_list);
		ListView listView = (ListView) findViewById(R.id.imm_doc_list);
		mAdapter = new DocumentServerListAdapter(context, new ArrayList<Document>());
		listView.setAdapter(mAdapter);
		// The empty view appears whenever the room has no recorded documents.
		listView.setEmptyView(findViewById(R.id.imm_doc_empty));
		findViewById(R.id.imm_doc_add).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding on each start picks up upload and conversion changes made while the dialog
		// was closed.
		refresh();
	}

	/** 按上传记录重新显示列表（上传进度、转换状态变化后调用） */
	public void refresh() {
		// loadDocuments builds a fresh list each time, and the adapter is given the whole list.
		mAdapter.setData(loadDocuments());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imm_doc_add) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			try {
				mContext.startActivityForResult(intent, REQUEST_ADD_DOC);
			} catch (ActivityNotFoundException e) {
				// No app on the device handles GET_CONTENT, so a toast is shown instead.
				Toast.makeText(mContext, R.string.imm_doc_add_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 选中的本地文件：复制到本机的文档目录（删除文档时删的是这份副本），记为本会议室的新文档 */
	public void onFilePicked(Uri uri) {
		String name = displayName(uri);
		File dir = new File(mContext.getFilesDir(), "documents");
		// The copy is named after the display name, so picking another file with the same name
		// overwrites the earlier copy. Because the record is keyed by this path, that entry is
		// also reset to status 0.
		File file = new File(dir, name);
		InputStream in = null;
		OutputStream out = null;
		try {
			dir.mkdirs();
			in = mContext.getContentResolver().openInputStream(uri);
			if (in == null) {
				throw new IOException("no stream for " + uri);
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, R.string.imm_doc_add_failed, Toast.LENGTH_SHORT).show();
			return;
		} finally {
			close(in);
			close(out);
		}
		// Status 0 with zero value and total writes neither a percentage nor a page, and leaves
		// m_UpLoadFile as it was.
		setDocumentStatus(file.getPath(), name, 0, 0, 0);
		refresh();
	}

	private String displayName(Uri uri) {
		String name = null;
		// Only content URIs are asked for DISPLAY_NAME; other schemes go straight to the last path
		// segment.
		if ("content".equals(uri.getScheme())) {
			Cursor c = null;
			try {
				c = mContext.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null,
						null);
				if (c != null && c.moveToFirst()) {
					name = c.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		if (CommonUtil.isBlank(name)) {
			name = uri.getLastPathSegment();
		}
		if (CommonUtil.isBlank(name)) {
			name = "document";
		}
		// Keeps only the part after the last '/'. For example "docs/a.pdf" becomes "a.pdf", and a
		// name with no slash is kept whole (lastIndexOf gives -1, plus 1 is 0). This keeps the
		// copy directly in the documents directory.
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * Errors while closing are dropped; the copy has already either finished or failed.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 引擎报告的文档状态（ConfigInfo.CNT_SEND_FILE）：[状态][值][总数][路径长度][路径 UTF-8]，整数为 4 字节小端。
	 * 状态 1 上传中（值为百分比），2 转换中（值为当前页，总数为页数），3 转换完成（总数为页数），4 失败。
	 * 记入本会议室的上传记录；上传或转换进行时 m_UpLoadFile 为 true（每次只上传一个文档）。
	 */
	public static void onDocumentStatus(byte[] buf, int len) {
		// Sixteen bytes are the four header ints; a shorter packet is ignored.
		if (len < 16) {
			return;
		}
		// Wrapping only len bytes keeps anything past len in buf from being read. For example,
		// status 2, value 3, total 10 and pathLen 12 need len of at least 28.
		ByteBuffer bb = ByteBuffer.wrap(buf, 0, len).order(ByteOrder.LITTLE_ENDIAN);
		int status = bb.getInt();
		int value = bb.getInt();
		int total = bb.getInt();
		int pathLen = bb.getInt();
		// A negative path length, or one longer than the bytes left, drops the packet before new
		// byte[] or get could throw.
		if (pathLen < 0 || pathLen > bb.remaining()) {
			return;
		}
		byte[] path = new byte[pathLen];
		bb.get(path);
		// fileName null means a path this room never recorded is ignored rather than added.
		setDocumentStatus(new String(path, Charset.forName("UTF-8")), null, status, value, total);
	}

	/** 改写一个文档的上传记录并保存；fileName 为 null 时保留原名 */
	public static void setDocumentStatus(String filePath, String fileName, int status, int value, int total) {
		try {
			// The room object is created on the first write for that room.
			JSONObject room = ActiveMeeting7Activity.docUploadJson.optJSONObject(ActiveMeeting7Activity.m_roomid);
			if (room == null) {
				room = new JSONObject();
				ActiveMeeting7Activity.docUploadJson.put(ActiveMeeting7Activity.m_roomid, room);
			}
			JSONObject doc = room.optJSONObject(filePath);
			if (doc == null) {
				if (fileName == null) {
					// 不是本会议室记录的文档
					return;
				}
				doc = new JSONObject();
				room.put(filePath, doc);
			}
			if (fileName != null) {
				doc.put("fileName", fileName);
			}
			doc.put("localPath", filePath);
			doc.put("status", status);
			// Mapping example: status 2 with value 3 and total 10 stores nCurPage 3 and
			// upload_percentage 10, so the percentage field holds the page count. Status 3 with
			// total 10 stores 10 in both fields, and status 4 stores only the status.
			if (status == 1) {
				doc.put("upload_percentage", value);
			} else if (status == 2) {
				doc.put("nCurPage", value);
				doc.put("upload_percentage", total);
			} else if (status == 3) {
				doc.put("nCurPage", total);
				doc.put("upload_percentage", total);
			}
			// Status 1 or 2 sets the flag true, and any other non-zero status sets it false.
			// Status 0 from a new local file leaves it as it was.
			if (status != 0) {
				ActiveMeeting7Activity.m_UpLoadFile = status == 1 || status == 2;
			}
			// The JSON for all rooms is rewritten on every call, not just this room's entry.
			SpUtil.setStringSharedPerference(ActiveMeeting7Activity.sp, SPDOCINFO,
					ActiveMeeting7Activity.docUploadJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
			// Missing fields fall back to values from the key. For example, key "/x/b.doc" gives
			// the name "b.doc" and the same path as localPath, and the numbers default to 0.
			String fileName = info.optString("fileName", new File(filePath).getName());
			Document doc = new Document();
			doc.setFilePath(filePath);
			doc.setFileName(fileName);
			doc.setLocalPath(info.optString("localPath", filePath));
			int dot = fileName.lastIndexOf('.');
			// The type keeps its dot: "a.pdf" gives ".pdf", and a name with no dot gives "".
			doc.setFileType(dot >= 0 ? fileName.substring(dot) : "");
			doc.setStatus(info.optInt("status", 0));
			doc.setUpload_percentage(info.optInt("upload_percentage", 0));
			doc.setnCurPage(info.optInt("nCurPage", 0));
			docs.add(doc);
		}
		return docs;
	}
}
