/*
 * Checks that Utils.getSign and the StandInServer agree on one signing rule. A send-SMS request
 * signed with the SDK's key gets errornu 0 and leaves a code on the server. The same request
 * signed with another key gets 1001 and leaves none. The parameters include spaces, an ampersand
 * and non-ASCII text, so the rule is tested together with URL encoding.
 */
package com.branefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.branefen.TestSdk;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The sign rule every job rests on: the server answers what Utils.getSign signed, and no other sign. */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void serverAnswersSdkSignAndRefusesWrongOne() throws Exception {
        // Only the correctly signed request makes the server store a code for its number.
        assertEquals(0, sendSms("13800000001", "YOUR_APP_KEY").getInt("errornu"));
        assertNotNull(StandInServer.lastSmsCode("13800000001"));
        assertEquals(1001, sendSms("13800000002", "OTHER_KEY").getInt("errornu"));
        assertNull(StandInServer.lastSmsCode("13800000002"));
    }

    private static JSONObject sendSms(String mobile, String appKey) throws Exception {
        HttpParams params = new HttpParams();
        params.put("action", "sendsmscode");
        params.put("mobile", mobile);
        params.put("areaCode", "+86"); // values are signed raw and sent encoded
        params.put("channel", "渠道 a&b");
        params.put("appid", "YOUR_APP_ID");
        // The sign is computed over the parameters added above, before sign itself is added.
        params.put("sign", Utils.getSign(params, appKey));
        // A one-element array lets the callback lambda store the answer, since a local variable it
        // captures cannot be reassigned.
        String[] answer = new String[1];
        HttpClient.defaultClient().httpGet(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + TestSdk.PORT + "/sdk/sdklogin", params, (code, content) -> answer[0] = content);
        // Blocks until the callback has run, then parses its body.
        TestSdk.await(() -> answer[0] != null);
        return new JSONObject(answer[0]);
    }
}
