// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: no registry serves it. A billing
// stand-in: it never pays; every payV2 answers unpaid (resultStatus "6001", user cancelled) unless a
// test's own call to setNextResultStatus set another answer for the next payV2 only.
// Only the members PayMainPage calls (it calls payV2 off the main thread).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static String nextResultStatus = null;

	public PayTask(Activity activity) {
	}

	/** For tests: the resultStatus of the next payV2 call only; later calls answer "6001" again. */
	public static synchronized void setNextResultStatus(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	private static synchronized String takeResultStatus() {
		String status = nextResultStatus;
		nextResultStatus = null;
		return status == null ? "6001" : status;
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		String status = takeResultStatus();
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", status);
		result.put("result", "");
		result.put("memo", "6001".equals(status) ? "用户取消" : "");
		return result;
	}
}
