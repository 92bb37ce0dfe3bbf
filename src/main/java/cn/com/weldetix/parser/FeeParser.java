/*
 * Reads a fee reply into a FeeInfo carrying the return code. On 200, the nested feeInfo object
 * supplies the user id, balances, current fee, price and price unit. A null input yields null.
 */
package cn.com.weldetix.parser;

import cn.com.lanrator.parser.BaseParser;
import cn.com.weldetix.vo.FeeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeParser extends BaseParser<FeeInfo> {

    @Override
    public FeeInfo parseJSON(String strJson) throws JSONException {

        if (strJson != null) {
            FeeInfo feeInfo = new FeeInfo();
            JSONObject datajson = new JSONObject(strJson);
            feeInfo.returnCode = datajson.getInt("return");
            if (feeInfo.returnCode == 200) {
                JSONObject feeInfojson = datajson.getJSONObject("feeInfo");
                feeInfo.userId = feeInfojson.getInt("userId");
                // getDouble values are narrowed to float, which keeps about seven significant
                // digits; for example 123456789.12 becomes 123456792.
                feeInfo.userBalance = (float)feeInfojson.getDouble("userBalance");
                feeInfo.currentFee = (float)feeInfojson.getDouble("currentFee");
                feeInfo.price = (float)feeInfojson.getDouble("price");
                feeInfo.priceUnit = feeInfojson.getString("priceUnit");
                feeInfo.afterFeeBalance = (float)feeInfojson.getDouble("afterFeeBalance");
            }
            return feeInfo;
        }
        return null;
    }
}
