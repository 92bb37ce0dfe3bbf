/*
 * Interface of two void callbacks, each receiving a single int.
 */
package cn.com.lanrator.fragment;

public interface IRoomFragmentListener {
	
	void setBarButtonView(int single);
	
	void setRpLoginOrSetting(int resID);

}
