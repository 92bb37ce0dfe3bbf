/*
 * Holds an available app version, its download link and its description, filled and read through
 * plain accessors with no checks on the values.
 */
package cn.com.lanrator.vo;

/**
 * 版本更新信息：版本号、下载地址、更新说明
 */
public class UpdateInfo {
	private String version;
	private String url;
	private String des;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
