/*
 * Holds one video frame's source, channel, timing, size and data buffer as a single mutable
 * object. SetParse fills all ten fields in one call, while each getter and setter reads or
 * replaces one field.
 */
package cn.com.lanrator.vo;

public class ParseVideoutil {

public int	videoindex;
public long dwSrcID;//用户ID
public int nChannel;//通道,0
public int nIndex;//帧类型
public int nTimeInterval;//时间戳
public int nWidth;//宽
public int nHeight;//高
public byte[] lpData;//数据
public int nOffset;//开始读取的下标
public int nLen;//解析的数据量

/**
 * Assigns the array reference itself, not a copy, so the caller's buffer and this object share the
 * same bytes. nOffset and nLen are stored as given and are never checked against lpData's length.
 */
public void SetParse(int videoindex,long dwSrcID,int nChannel,int nIndex,int nTimeInterval,int nWidth,int nHeight,byte[] lpData,int nOffset,int nLen){
	this.videoindex=videoindex;
	this.dwSrcID=dwSrcID;
	this.nChannel=nChannel;
	this.nIndex=nIndex;
	this.nTimeInterval=nTimeInterval;
	this.nWidth=nWidth;
	this.nHeight=nHeight;
	this.lpData=lpData;
	this.nOffset=nOffset;
	this.nLen=nLen;
}

public int getVideoindex() {
	return videoindex;
}

public void setVideoindex(int videoindex) {
	this.videoindex = videoindex;
}

public long getDwSrcID() {
	return dwSrcID;
}
public void setDwSrcID(long dwSrcID) {
	this.dwSrcID = dwSrcID;
}
public int getnChannel() {
	return nChannel;
}
public void setnChannel(int nChannel) {
	this.nChannel = nChannel;
}
public int getnIndex() {
	return nIndex;
}
public void setnIndex(int nIndex) {
	this.nIndex = nIndex;
}
public int getnTimeInterval() {
	return nTimeInterval;
}
public void setnTimeInterval(int nTimeInterval) {
	this.nTimeInterval = nTimeInterval;
}
public int getnWidth() {
	return nWidth;
}
public void setnWidth(int nWidth) {
	this.nWidth = nWidth;
}
public int getnHeight() {
	return nHeight;
}
public void setnHeight(int nHeight) {
	this.nHeight = nHeight;
}
/**
 * Returns the shared buffer, so writes through it change the bytes every other holder sees.
 */
public byte[] getLpData() {
	return lpData;
}
public void setLpData(byte[] lpData) {
	this.lpData = lpData;
}
public int getnOffset() {
	return nOffset;
}
public void setnOffset(int nOffset) {
	this.nOffset = nOffset;
}
public int getnLen() {
	return nLen;
}
public void setnLen(int nLen) {
	this.nLen = nLen;
}

}
