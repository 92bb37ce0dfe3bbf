/*
 * Wraps one TextView from the URL layout so that it can be shown underlined and clicked like a
 * link. Both the text and the click handling are passed on to that inner view, so the two setters
 * act on it rather than on this layout.
 */
package cn.com.lanrator.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravino.android.ActiveMeeting7.R;

public class TextURLView extends LinearLayout{
	
	private TextView url;
	private Context mContext;

	public TextURLView(Context context) {
		super(context);
		this.mContext=context;
		initView();
	}
	public TextURLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		initView();
	}

	private void initView() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.common_url_textview, this);
		url=(TextView)findViewById(R.id.tv_url_view);
	}
		
	/**
	 * Takes a string resource id. The underline flag is added to the paint's existing flags,
	 * keeping the others.
	 */
	public void setText(int text){
		url.setPaintFlags(url.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		url.setText(text);
	}
	
	/**
	 * The listener is attached to the inner TextView, so taps elsewhere in this layout do not
	 * trigger it.
	 */
	public void setUrlOnclickListener(OnClickListener onclickListener) {
		url.setOnClickListener(onclickListener);
	}

}
