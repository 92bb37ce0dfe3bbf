/*
 * Spinner adapter for String items; it only passes the context to its parent.
 */
package cn.com.lanrator.adapter;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}
}
