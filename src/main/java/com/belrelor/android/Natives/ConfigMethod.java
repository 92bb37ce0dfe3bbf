/*
 * Static helpers that gather device and text information. They read the app version, find the
 * first non-loopback IPv4 address, derive MAC strings from network interfaces, decode server bytes
 * with a charset chosen from ConfigInfo, count CPU cores, copy bitmap pixels, and split or measure
 * strings. getLocalIpAddress feeds two callers: getBoolLocalIpAddress, which records the result in
 * ConfigInfo.m_ConfigisGetIpOK, and getLocalMacAddressFromIp, whose colon-separated output
 * LocalMacAddressToInt can turn into a number. Several helpers print their exceptions and return a
 * fallback value ("", null or 1) instead of throwing.
 */
package com.belrelor.android.Natives;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.FileFilter;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

public class ConfigMethod {
	/**
	 * Asks PackageManager for this package's info. Returns "" if the lookup throws, otherwise the
	 * versionName field.
	 */
	public static String getVersionName1(Activity context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pinfo = null;
		try {
			pinfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e1) {
			e1.printStackTrace();
			return "";
		}
		String version = pinfo.versionName;
		return version;
	}

	/**
	 * Calls getLocalIpAddress and sets the returned flag and ConfigInfo.m_ConfigisGetIpOK
	 * together. Both are true when an address exists and both are false when it is null.
	 */
	public static boolean getBoolLocalIpAddress() {
		boolean isGetLocalIpSuc = false;

		String hostIP = getLocalIpAddress();
		if(hostIP != null) {
			isGetLocalIpSuc = true;
			ConfigInfo.m_ConfigisGetIpOK = true;
		} else {
			isGetLocalIpSuc = false;
			ConfigInfo.m_ConfigisGetIpOK = false;
		}
		return isGetLocalIpSuc;
	}

	/**
	 * Decodes dataLen bytes of rcvBuf starting at index. If ConfigInfo.mbServerUtf8 is set, it
	 * uses UTF-8. Otherwise it reads the locale country from ConfigInfo.mContext, which a
	 * ConfigInfo constructor must already have set, and uses BIG-5 for "TW" and GBK for every
	 * other country.
	 */
	public static String getStringFromeServerString(byte[] rcvBuf, int index,
			int dataLen) throws UnsupportedEncodingException {

		String strSrc = null;
		if (ConfigInfo.mbServerUtf8) {
			strSrc = new String(rcvBuf, index, dataLen, "UTF-8");
		} else {
			String strCountry = ConfigInfo.mContext.getResources().getConfiguration().locale.getCountry();
			if ("TW".equals(strCountry)) {
				strSrc = new String(rcvBuf, index, dataLen, "BIG-5");
			} else {
				strSrc = new String(rcvBuf, index, dataLen, "GBK");
			}
		}
		return strSrc;
	}

	/**
	 * Finds the interface that owns getLocalIpAddress's address and formats that interface's
	 * hardware address with byte2hex. If the interface or its hardware address is missing, the
	 * resulting exception is printed and "" is returned.
	 */
	public static String getLocalMacAddressFromIp() {
		String strMacAddr = "";
		try {
			InetAddress ip = InetAddress.getByName(getLocalIpAddress());
			NetworkInterface netWorkInterface = NetworkInterface.getByInetAddress(ip);
			byte[] macAddr = netWorkInterface.getHardwareAddress();
			strMacAddr = byte2hex(macAddr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strMacAddr;
	}

	/**
	 * Writes each byte as two lowercase hex digits, joined by colons. Masking with 0xFF first maps
	 * negative bytes into 0–255, so {0x0A, (byte)0xFF} gives "0a:ff". An empty array gives "".
	 */
	public static String byte2hex(byte[] b)// 二进制转字符串
	{
		StringBuffer sb = new StringBuffer(b.length);
		String stmp = "";
		int nlen = b.length;
		for (int i = 0; i < nlen; i++) {
			stmp = Integer.toHexString(b[i] & 0xFF);

			if (stmp.length() == 1)
				sb.append("0" + stmp);
			else
				sb.append(stmp);
			if (i < nlen - 1)
				sb.append(":");
		}
		return sb.toString();
	}

	/**
	 * Allocates 4 bytes per pixel, so a 2 by 3 bitmap gets 24 bytes, then copies the pixels in. If
	 * the copy throws, for example because the buffer is smaller than the pixel data, the
	 * exception is printed and the array is returned as it stands.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm, int nWidth, int nHight) {
		byte[] buff = new byte[nWidth * nHight * 4];
		ByteBuffer buf = ByteBuffer.wrap(buff);
		try {
			bm.copyPixelsToBuffer(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buf.array();
	}

	/**
	 * Joins the last three of six colon-separated parts and parses them as hex. For example,
	 * "00:11:22:aa:bb:cc" gives 0xaabbcc, which is 11189196. Null input or any other part count
	 * returns 0, and non-hex parts throw NumberFormatException.
	 */
	public static int LocalMacAddressToInt(String macAddress) {
		if (macAddress == null) {
			return 0;
		}
		int nMacId = 0;
		String[] strMacs = macAddress.split(":");
		if (strMacs.length == 6) {
			nMacId = Integer.parseInt(strMacs[3] + strMacs[4] + strMacs[5], 16);
		}
		return nMacId;
	}

	/**
	 * Walks the interfaces and their addresses in enumeration order and returns the first
	 * non-loopback IPv4 address as dotted text. Returns null if there is none or if listing the
	 * interfaces throws SocketException.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
						.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return null;
	}
	/**
	 * Counts the entries in /sys/devices/system/cpu whose name is "cpu" followed by one digit, so
	 * at most ten (cpu0 to cpu9) are counted. If the directory cannot be listed, listFiles returns
	 * null, the length access throws, and 1 is returned.
	 */
	public static int getNumCores() {
		/**
		 * Gets the number of cores available in this device, across all
		 * processors. Requires: Ability to peruse the filesystem at
		 * "/sys/devices/system/cpu"
		 * 
		 * @return The number of cores, or 1 if failed to get result
		 */
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit
				// number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// Return the number of cores (virtual CPU devices)
			return files.length;
		} catch (Exception e) {
			// Default to return 1 core
			e.printStackTrace();
			return 1;
		}
	}
    /**
     * 获取Mac地址
     *
     * @return
     */
    public static String getLocalEthernetMacAddress() {
        // Uses the first interface whose display name is exactly "eth0" and formats its hardware
        // address with convertToMac. Stays null if there is no such interface or if listing the
        // interfaces throws SocketException.
        String result = null;
        try {
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                final NetworkInterface nif = interfaces.nextElement();
                final String name = nif.getDisplayName();
                if (name == null || !name.equals("eth0"))
                    continue;
                result = convertToMac(nif.getHardwareAddress());
                if ((result != null) && (result.startsWith("0:"))) {// 前补零
                    result = '0' + result;
                }
                break;
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return result;
    }

	/**
	 * Adds 256 to negative bytes (so -1 becomes 255, written "ff") and pads values below 0x10 with
	 * a leading zero. For the same bytes, the output matches byte2hex.
	 */
	private static String convertToMac(byte[] macBytes) {
		String result;
		StringBuilder builder = new StringBuilder();
		int n;
		for (int i = 0; i < macBytes.length; i++) {
			n = macBytes[i];
			if ((n >= 0) && (n < 0x10)) {
				builder.append('0' + Integer.toHexString(n));
			} else if (n >= 0x10) {
				builder.append(Integer.toHexString(n));
			} else {
				n += 256;
				builder.append(Integer.toHexString(n));
			}
			if (i != (macBytes.length - 1)) {
				builder.append(':');
			}
		}
		result = builder.toString();
		return result;
    }

    /**
     * 获取本机的wifi Mac地址
     *
     * @param ctx
     * @param defValue 如果获取不了的话，使用默认值
     * @return
     */
    private static String getWifiMacAddr(Context ctx, String defValue) {
        // Returns the MAC address from the Wi-Fi connection info. Falls back to defValue when the
        // info or its MAC is null.
        WifiManager wifi_service = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        String ret = null;
        WifiInfo wifiinfo = wifi_service.getConnectionInfo();
        if (wifiinfo != null) {
            ret = wifiinfo.getMacAddress();
            if (ret != null) {
                return ret;
            }
        }
        return defValue;
    }

	/**
	 * Adds one per char, plus one more for each char at or above 0x80. For example, "ab中" gives 4.
	 */
	public static int getStrlength(String str_text) {
		if (str_text  == null) {
			return 0;
		}
		int count=0;
		char[] Ch2=str_text.toCharArray();
		for(int i=0;i<Ch2.length;i++) {
			count++;
				if (!isLetter(Ch2[i])) {
					count++;
				}

		}

		return count;
	}
	/**
	 * Integer division by 0x80 is 0 exactly when c is below 0x80. So this returns true for every
	 * char in that range, including digits and punctuation.
	 */
	public static boolean isLetter(char c) {
		int k = 0x80;
		return c / k == 0 ? true : false;
	}

	/**
	 * Splits text at each occurrence of token. For example, "a,b,c" with "," gives ["a","b","c"].
	 * An empty piece between adjacent tokens is kept, as in "a,,b", but a trailing token adds no
	 * piece. Null text returns null, and "" returns an empty array.
	 */
	public static String[] getNode(String text, String token) {
		String[] str = null;
		if (text == null) {
			return str;
		}
		Vector<Object> vecStr = new Vector<Object>();
		int position = 0;
		int toksize;

		toksize = token.length();

		// Only a match at an index above 0 continues the loop. A token at the very start of text
		// ends the loop at once and returns the whole text as a single element. After the first
		// split, position is above 0, so every later match qualifies.
		while (text.indexOf(token, position) > 0) {
			int n = text.indexOf(token, position);
			String str2 = text.substring(position, n);
			vecStr.addElement(str2);
			position = n + toksize;
		}

		if (position < text.length()) {
			String str2 = text.substring(position);
			vecStr.addElement(str2);
		}
		str = new String[vecStr.size()];
		for (int i = 0; i < vecStr.size(); ++i) {
			str[i] = (String) vecStr.elementAt(i);
		}
		return str;
	}
}
