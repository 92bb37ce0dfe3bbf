/*
 * Reads the fee reply into a FeeInfo. returnCode is always set, and only a 200 reply fills the
 * other fields from the nested "feeInfo" object, each of which is required.
 */
package cn.com.lanrator.parser;

import cn.com.lanrator.vo.FeeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeParser extends BaseParser<FeeInfo>{

	@Override
	public FeeInfo parseJSON(String strJson) throws JSONException {
		if (strJson != null) {
			FeeInfo feeInfo = new FeeInfo();
            // 设置返回数据
        	JSONObject obj = new JSONObject(strJson);
        	feeInfo.returnCode = obj.getInt("return");
            if(feeInfo.returnCode == 200)
            {
            	JSONObject feeObj = obj.getJSONObject("feeInfo");
                feeInfo.userId = feeObj.getInt("userId");
                // Amounts are narrowed from double to float, which keeps about seven significant
                // digits; 0.1, for example, is stored as 0.100000001490116.
                feeInfo.userBalance = (float)feeObj.getDouble("userBalance");
                feeInfo.currentFee = (float)feeObj.getDouble("currentFee");
                feeInfo.price = (float)feeObj.getDouble("price");
                feeInfo.priceUnit = feeObj.getString("priceUnit");
                feeInfo.afterFeeBalance = (float)feeObj.getDouble("afterFeeBalance");
            }
            return feeInfo;
        }
        return null;
	}

}
