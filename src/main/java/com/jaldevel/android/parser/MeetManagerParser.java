/*
 * Parses a JSON reply into a MeetManagerVo, discarding the first 18 characters before parsing. It
 * copies "address" and "method" only when each is present and not null, and returns null for blank
 * input.
 */
package com.jaldevel.android.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.lanrator.utils.CommonUtil;

import com.jaldevel.android.vo.MeetManagerVo;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetManagerParser extends BaseParser<MeetManagerVo> {

	@Override
	public MeetManagerVo parseJSON(String json) throws JSONException {
		if (!CommonUtil.isBlank(json)) {
			MeetManagerVo vo = new MeetManagerVo();
			// Input that is not blank but has fewer than 18 characters throws
			// StringIndexOutOfBoundsException.
			json = json.substring(18, json.length());
			JSONObject jsonObject = new JSONObject(json);
			if (!jsonObject.isNull("address")) {
				vo.address = jsonObject.getString("address");
			}
			if (!jsonObject.isNull("method")) {
				vo.method = jsonObject.getInt("method");
			}
			return vo;
		}
		return null;
	}

}
