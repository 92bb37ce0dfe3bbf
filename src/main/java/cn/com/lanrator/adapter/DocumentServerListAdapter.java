/*
 * Shows documents in a list with per-row upload, share and delete controls, driven by each
 * Document's status code. getView picks a type icon from the extension, shows or hides the
 * controls and a progress line by status, and stores the row index as a string tag on each
 * clickable view. Three shared click listeners read that tag back to find the Document, then call
 * into the hosting activity or, for delete, remove the file, its entry in the activity's static
 * upload JSON and the list row. The upload flag and room id on ActiveMeeting7Activity are shared
 * state read here.
 */
package cn.com.lanrator.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lanrator.utils.SpUtil;
import cn.com.lanrator.vo.Document;

import com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity;
import com.gallelor.android.ActiveMeeting7.R;
import com.gallelor.android.ActiveMeeting7.UserStatus;
import com.gallelor.android.dialog.DocumentServerList_Dlg;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentServerListAdapter extends BaseAdapter{
	private ActiveMeeting7Activity mContext;
	private List<Document> list;

	public DocumentServerListAdapter(ActiveMeeting7Activity mContext, List<Document> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}
	public List<Document> getList(){
		return this.list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Clears first, then copies, keeping the same list instance that getList returns; passing that
	 * same instance in would therefore leave the list empty.
	 */
	public void setData(List<Document> data) {
		this.list.clear();
		this.list.addAll(data);
		this.notifyDataSetChanged();
	}
	class Holder{
		TextView imm_file_name;
		TextView imm_file_upload_status;
		ImageView imm_doc_type;
		LinearLayout imm_doc_upload_layout;
		ImageView imm_doc_upload;
		LinearLayout imm_doc_share_layout;
		ImageView imm_doc_share;
		LinearLayout imm_doc_delete_layout;
		ImageView imm_doc_delete;
	}
	/**
	 * While the activity's upload flag is set, taps do nothing; otherwise the row's file path and
	 * name go to the activity.
	 */
	private View.OnClickListener UpLoadFileClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if(ActiveMeeting7Activity.m_UpLoadFile)
				return;
			String position = (String) v.getTag(R.string.imm_TAG_Position);
			int p = Integer.valueOf(position);
			Document doc = list.get(p);
			mContext.SetYunDuanZhuanHuan(doc.getFilePath(),doc.getFileName());
		}
	};
	
	private View.OnClickListener deleteFileClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String position = (String) v.getTag(R.string.imm_TAG_Position);
			int p = Integer.valueOf(position);
			Document doc = list.get(p);
			// Statuses 1 and 2 block deletion, matching the disabled delete icon getView shows for
			// them.
			if(doc.getStatus()==1||doc.getStatus()==2){
				return;
			}
			File file = new File(doc.getFilePath());
			if(file.exists()){
				file.delete();
			}
			// Only the JSON for the current room id is touched; when the file path is a key there,
			// the entry is removed and the whole upload JSON, for all rooms, is written back to
			// preferences.
			if(ActiveMeeting7Activity.docUploadJson.has(ActiveMeeting7Activity.m_roomid)){
				try {
					JSONObject json = ActiveMeeting7Activity.docUploadJson.getJSONObject(ActiveMeeting7Activity.m_roomid);
					if(json.has(doc.getFilePath())){
						json.remove(doc.getFilePath());
						SpUtil.setStringSharedPerference(ActiveMeeting7Activity.sp, DocumentServerList_Dlg.SPDOCINFO, ActiveMeeting7Activity.docUploadJson.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Removing by int index shifts later rows down, so their position tags stay stale
			// until notifyDataSetChanged makes getView set them again.
			list.remove(p);
			DocumentServerListAdapter.this.notifyDataSetChanged();
	
		}
	};
	private View.OnClickListener ShareFileClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			String position = (String) v.getTag(R.string.imm_TAG_Position);
			int p = Integer.valueOf(position);
			Document doc = list.get(p);
			// Only status 3 can be shared, and it is shared by its local path rather than its file
			// path.
			if(doc.getStatus()!=3){
				return;
			}
			mContext.ShareFile(doc.getLocalPath());
		}
	};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Document Document = list.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.imm_layout_document_server_adapter,null);
			holder = new Holder();
			holder.imm_file_name = (TextView) convertView.findViewById(R.id.imm_file_name);
			holder.imm_file_upload_status = (TextView) convertView.findViewById(R.id.imm_file_upload_status);
			holder.imm_doc_type = (ImageView) convertView.findViewById(R.id.imm_doc_type);
			holder.imm_doc_upload_layout = (LinearLayout) convertView.findViewById(R.id.imm_doc_upload_layout);
			holder.imm_doc_upload = (ImageView) convertView.findViewById(R.id.imm_doc_upload);
			holder.imm_doc_share_layout = (LinearLayout) convertView.findViewById(R.id.imm_doc_share_layout);
			holder.imm_doc_share = (ImageView) convertView.findViewById(R.id.imm_doc_share);
			holder.imm_doc_delete_layout = (LinearLayout) convertView.findViewById(R.id.imm_doc_delete_layout);
			holder.imm_doc_delete = (ImageView) convertView.findViewById(R.id.imm_doc_delete);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.imm_file_name.setText(Document.getFileName());
		// Extensions are compared exactly, dot and case included, so for example ".PDF" or ".png"
		// both fall through to the picture icon.
		if(Document.getFileType().equals(".doc")||Document.getFileType().equals(".docx")){
			holder.imm_doc_type.setImageResource(R.drawable.imm_doc_type_word);
		}else if(Document.getFileType().equals(".xls") || Document.getFileType().equals(".xlsx")){
			holder.imm_doc_type.setImageResource(R.drawable.imm_doc_type_excel);
		}else if(Document.getFileType().equals(".ppt") || Document.getFileType().equals(".pptx")){
			holder.imm_doc_type.setImageResource(R.drawable.imm_doc_type_ppt);
		}else if(Document.getFileType().equals(".pdf")){
			holder.imm_doc_type.setImageResource(R.drawable.imm_doc_type_pdf);
		}else{
			holder.imm_doc_type.setImageResource(R.drawable.imm_doc_type_pic);
		}
		// The upload control is made unclickable while the upload flag is set, matching the same
		// check in the upload listener.
		if(ActiveMeeting7Activity.m_UpLoadFile){
			holder.imm_doc_upload_layout.setClickable(false);
		}else{
			holder.imm_doc_upload_layout.setClickable(true);
		}
		// A recycled row may still show an earlier row's controls, so these parts are hidden first
		// and each status branch shows only what it needs; a status outside 0 to 4 leaves all
		// three hidden and the delete icon unchanged.
		holder.imm_file_upload_status.setVisibility(View.GONE);
		holder.imm_doc_share_layout.setVisibility(View.GONE);
		holder.imm_doc_upload_layout.setVisibility(View.GONE);
		if(Document.getStatus()==0){
			holder.imm_doc_upload_layout.setVisibility(View.VISIBLE);
			holder.imm_doc_delete.setImageResource(R.drawable.imm_doc_delete);
			holder.imm_file_upload_status.setVisibility(View.GONE);
		}else if(Document.getStatus()==1){
			holder.imm_file_upload_status.setVisibility(View.VISIBLE);
			holder.imm_doc_delete.setImageResource(R.drawable.imm_doc_delete_disable);
			// The progress line is the label followed by the number and a percent sign, so a value
			// of 40 gives the label then "40%".
			holder.imm_file_upload_status.setText(mContext.getString(R.string.imm_doc_server_upload_now)+Document.getUpload_percentage()+"%");
		}else if(Document.getStatus()==2){
			holder.imm_file_upload_status.setVisibility(View.VISIBLE);
			holder.imm_doc_delete.setImageResource(R.drawable.imm_doc_delete_disable);
            if (Document.getUpload_percentage() == 0) {
                //文件部按页上传时    转换状态按原显示
                holder.imm_file_upload_status.setText(mContext.getString(R.string.imm_doc_server_change_now));
            } else {
                //显示文件转换的进度
                holder.imm_file_upload_status.setText(mContext.getString(R.string.imm_doc_server_change_now)+ Document.getnCurPage()+"/"+Document.getUpload_percentage());
            }
		}else if(Document.getStatus()==3){
			// Sharing is offered when the user is speaker without admin control, or under admin
			// control with the course running and no speaker present, or outside admin mode with
			// no speaker or admin present.
			if ((UserStatus.bSpeaker && !UserStatus.isAdminControl())
                     || (UserStatus.isAdminControl() && UserStatus.bRun_course && !ActiveMeeting7Activity.mUserList.HaveSpeaker())
                    || (!UserStatus.bAdminMode && !ActiveMeeting7Activity.mUserList.HaveSpeakerOrAdmin())) {
				holder.imm_doc_share_layout.setVisibility(View.VISIBLE);
			}
			holder.imm_doc_delete.setImageResource(R.drawable.imm_doc_delete);
		}else if(Document.getStatus()==4){
			holder.imm_file_upload_status.setVisibility(View.VISIBLE);
			holder.imm_doc_upload_layout.setVisibility(View.VISIBLE);
			holder.imm_doc_delete.setImageResource(R.drawable.imm_doc_delete);
			holder.imm_file_upload_status.setText(mContext.getString(R.string.imm_doc_server_change_fail));
			holder.imm_doc_delete.setClickable(true);
		}
		// Tags are set on every call, not only on inflation, because a recycled view must point at
		// its new row; the listeners parse these strings back with Integer.valueOf.
		holder.imm_doc_share_layout.setTag(R.string.imm_TAG_Position, position+"");
		holder.imm_doc_delete.setTag(R.string.imm_TAG_Position, position+"");
		holder.imm_doc_upload_layout.setTag(R.string.imm_TAG_Position, position+"");
		holder.imm_file_name.setTag(R.string.imm_TAG_Position, position+"");
		holder.imm_doc_share_layout.setOnClickListener(ShareFileClickListener);
		holder.imm_doc_upload_layout.setOnClickListener(UpLoadFileClickListener);
		holder.imm_doc_delete.setOnClickListener(deleteFileClickListener);
		return convertView;
	}


}
