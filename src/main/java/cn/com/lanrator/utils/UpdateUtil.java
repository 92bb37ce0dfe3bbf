/*
 * Fetches an XML update descriptor over HTTP GET and pull-parses its versionCode, description and
 * apkUrl into an UpdateInfo. It also downloads a file to a local path while reporting cumulative
 * byte counts to a progress dialog of either type. testDNS checks whether a host name resolves
 * within one second by running the lookup on a helper thread and reading the result through
 * synchronized accessors.
 */
package cn.com.lanrator.utils;

import android.app.ProgressDialog;
import android.util.Xml;

import cn.com.lanrator.view.DownloadProgressDialog;
import cn.com.lanrator.vo.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

import org.xmlpull.v1.XmlPullParser;

public class UpdateUtil {
	/**
	 * Any exception, such as a bad URL, connect timeout or parse error, yields null. The finally
	 * block closes the stream both after the successful return value is computed and after a
	 * failure.
	 */
	public static UpdateInfo getUpdateInfo(String url) { 
		InputStream is = null;
		try {
		 URL myurl = new URL(url);
		 // 获得连接
		 HttpURLConnection conn = (HttpURLConnection) myurl
		 .openConnection();
		 // The 2000 ms limit covers only connecting; no read timeout is set here.
		 conn.setConnectTimeout(2000);// 设置超时时间
		 conn.setRequestMethod("GET");
		 // 获取到服务器状态码
		 conn.getResponseCode();
		// 获取到服务器的数据
		 is = conn.getInputStream();
		 // 将数据(xml)解析, 返回UpdateInfo
		 return getXmlToUpdateInfo(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		 
		}

		 return null;
	} 
		 
	// 将流解析成Updateinfo
	public static UpdateInfo getXmlToUpdateInfo(InputStream is)
		 
	throws Exception { // 得到xmlpull解析器
		UpdateInfo updateinfo = new UpdateInfo();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");// 第二个是采用的解码
			int event = xmlPullParser.getEventType(); // 拿到第一个事件
            while (event != XmlPullParser.END_DOCUMENT) { // 如果不是文档末尾
                switch (event) {
                case XmlPullParser.START_TAG: // 当前标签是开始标签
                        // Tags are matched by name at any depth, and nextText reads the element's
                        // text. A repeated tag overwrites the earlier value, and absent tags leave
                        // UpdateInfo's defaults; for example, <versionCode>3</versionCode> sets
                        // version "3".
                        if ("versionCode".equals(xmlPullParser.getName())) {
                        	String version = xmlPullParser.nextText();
                            updateinfo.setVersion(version);
                        } else if ("description".equals(xmlPullParser.getName())) {
                            updateinfo.setDes(xmlPullParser.nextText());
                        } else if ("apkUrl".equals(xmlPullParser.getName())) {
                            updateinfo.setUrl(xmlPullParser.nextText());
                        }
                        break;
                } 
                event = xmlPullParser.next();
            }
		return updateinfo;
}

	/**
	 * 得到下载的最新版本的apk 返回的是下载的文件
	 * @param path 下载地址
	 * @param filename 保存的文件路径
	 * @param pd 进度框
	 * @return 下载的文件，状态码不为200时返回null
	 * @throws Exception
	 */
	public static File getDownFile(String path, String filename, ProgressDialog pd) throws Exception {
		 // Reads may stall at most 5 s each; no connect timeout is set.
		 URL url = new URL(path);
		 
		 HttpURLConnection conn = (HttpURLConnection) url
		 .openConnection();
		 conn.setReadTimeout(5 * 1000);
		 conn.setRequestMethod("GET");// 可省略不写
		 InputStream is = conn.getInputStream();
		 // Only status 200 creates the file; any other status returns null before it is opened.
		 if(conn.getResponseCode() == 200) {
			 // getContentLength is -1 when the server sends no length, and that value goes
			 // straight to setMax.
			 int max = conn.getContentLength();
		 pd.setMax(max);
		 File file = new File(filename);
		 FileOutputStream fileOutputStream = new FileOutputStream(file);
		 try {
		 byte[] buffer = new byte[1024];
		 int len = 0;
		 int total = 0;
		 // Progress is the running byte total; for example, 2500 bytes read as 1024, 1024 and 452
		 // report 1024, 2048 and 2500.
		 while ((len = is.read(buffer)) != -1) {
		 fileOutputStream.write(buffer, 0, len);
		 total = total + len;
		 pd.setProgress(total);
		 }
		 fileOutputStream.flush();
		 } finally {
		 // Both streams are closed even if a write throws, and opening the FileOutputStream has
		 // already truncated any existing file.
		 fileOutputStream.close();
		 is.close();
		 }
		 return file;
		 }else {
		 return null;
		 }
		}
	
	/**
	 * 得到下载的最新版本的apk 返回的是下载的文件
	 * @param path 下载地址
	 * @param filename 保存的文件路径
	 * @param pd 进度框
	 * @return 下载的文件，状态码不为200时返回null
	 * @throws Exception
	 */
	public static File getDownFile(String path, String filename, DownloadProgressDialog pd) throws Exception {
		 // Same steps as the ProgressDialog overload; only the type receiving setMax and
		 // setProgress differs.
		 URL url = new URL(path);
		 
		 HttpURLConnection conn = (HttpURLConnection) url
		 .openConnection();
		 conn.setReadTimeout(5 * 1000);
		 conn.setRequestMethod("GET");// 可省略不写
		 InputStream is = conn.getInputStream();
		 if(conn.getResponseCode() == 200) {
			 int max = conn.getContentLength();
		 pd.setMax(max);
		 File file = new File(filename);
		 FileOutputStream fileOutputStream = new FileOutputStream(file);
		 try {
		 byte[] buffer = new byte[1024];
		 int len = 0;
		 int total = 0;
		 while ((len = is.read(buffer)) != -1) {
		 fileOutputStream.write(buffer, 0, len);
		 total = total + len;
		 pd.setProgress(total);
		 }
		 fileOutputStream.flush();
		 } finally {
		 fileOutputStream.close();
		 is.close();
		 }
		 return file;
		 }else {
		 return null;
		 }
		}
	
	// 在子线程中解析域名，最多等待1秒
	public static boolean testDNS(String szHost) {
		boolean rn = false;
		try {
			DNSResolver dns = new DNSResolver(szHost);
			Thread t = new Thread(dns);
			t.start();
			// Waits at most 1000 ms; a lookup finishing later does not change the returned value,
			// and any exception, including an interrupt, returns false.
			t.join(1000);
			InetAddress inetAddr = dns.get();
			rn = (inetAddr != null);
		} catch (Exception e) {
		}

		return rn;
	}
	
	/**
	 * Carries the lookup result between threads through synchronized set and get, so the waiting
	 * caller sees the address the resolving thread wrote; the result stays null on
	 * UnknownHostException.
	 */
	private static class DNSResolver implements Runnable {
		private String domain;
		private InetAddress inetAddr;

		public DNSResolver(String domain) {
			this.domain = domain;
		}

		@Override
		public void run() {
			try {
				InetAddress addr = InetAddress.getByName(domain);
				set(addr);
			} catch (UnknownHostException e) {
			}
		}

		public synchronized void set(InetAddress inetAddr) {
			this.inetAddr = inetAddr;
		}

		public synchronized InetAddress get() {
			return inetAddr;
		}
		
	}
}
