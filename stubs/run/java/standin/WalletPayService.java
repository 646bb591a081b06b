// Stand-in for the pay service app (a billing service, not rebuilt here). It takes no payment:
// every request is answered unpaid, echoing the request's requestId, amount and userName.
package standin;

import com.huawei.android.hwpay.service.IHuaweiPayService;
import com.huawei.android.hwpay.service.IRemoteServiceCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPayService extends IHuaweiPayService.Stub {
	/** The answer's returnCode: the order was not paid. */
	public static final String UNPAID = "30000";

	@Override
	public String pay(Map params, IRemoteServiceCallback callback) {
		try {
			JSONObject result = new JSONObject();
			result.put("returnCode", UNPAID);
			result.put("errMsg", "unpaid: the pay service stand-in takes no payment");
			for (String key : new String[] {"requestId", "amount", "userName"}) {
				result.put(key, params.get(key));
			}
			return result.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void finishedPayAction() {
	}
}
