/*
 * Holds one meeting document's source path, name, converted local path and upload or conversion
 * state for the document list. Accessors assign without checks, so callers keep the status range 0
 * to 4 and the meaning of the two counters.
 */
package cn.com.lanrator.vo;

/**
 * 会议文档：本地文件及其上传、转换状态。
 * status: 0 本地，1 上传中，2 转换中，3 转换完成（可共享），4 转换失败。
 */
public class Document {
	/** 文件路径（上传记录docUploadJson的键） */
	private String filePath;
	private String fileName;
	/** 转换后的本地文件路径（共享时打开） */
	private String localPath;
	/** 扩展名，带点，如".pdf" */
	private String fileType;
	private int status;
	/** 上传中为上传百分比，转换中为总页数 */
	private int upload_percentage;
	/** 转换中的当前页 */
	private int nCurPage;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Read as a percentage while status is 1 and as the total page count while status is 2, so
	 * check status before showing it.
	 */
	public int getUpload_percentage() {
		return upload_percentage;
	}

	public void setUpload_percentage(int upload_percentage) {
		this.upload_percentage = upload_percentage;
	}

	public int getnCurPage() {
		return nCurPage;
	}

	public void setnCurPage(int nCurPage) {
		this.nCurPage = nCurPage;
	}
}
