/*
 * Runs the cloud branch end to end. writeCloudFiles puts a cid file and a Base64 AuthInfo file
 * that names the relay on StandInServer, and initWithKey inits with an access key. Logins and
 * payments then go out as messages through MessageUtil to the relay and come back. sendResults
 * turns MessageUtil's log lines into a string of send outcomes. Without the files, as in
 * notInCloudTakesPhonePath, the same init leaves cloud mode off.
 */
package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.branefen.TestSdk;
import com.branefen.bean.DevInfo;
import com.branefen.pages.LoginMainPage;
import com.branefen.pages.PayMainPage;
import com.branefen.pages.WebPage;
import com.veltefen.messagesdk.MessageHandler;
import com.veltefen.messagesdk.entity.MessageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.StandInServer;

/** Cloud login and pay through MessageUtil, MessageSDK and the stand-in relay. */
@RunWith(RobolectricTestRunner.class)
public class CloudMessageTest {

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        // The cloud files live on external storage, which must report itself mounted before it can
        // be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void cloudLoginPayRegisterExit() throws Exception {
        writeCloudFiles();
        MainActivity main = initWithKey();
        assertTrue(MessageUtil.getInstance().isRunningCloud());
        // Starts at 1, so it can only become 0 if the callback reports code 0.
        int[] login = {1};
        GamePlatform.getInstance().login(main, (code, msg, user) -> login[0] = code);
        Activity loginPages = TestSdk.nextPlatform(main);
        // In cloud mode the wx icon sends a login message to the relay instead of needing the app.
        TestSdk.click(loginPages, "gamesdk_login_usewx");
        // The relay's code logs in a new account; it is real-named in the user center, then enters the game.
        TestSdk.awaitTime(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The requested activity is the user center, which shows a WebPage.
        TestSdk.nextPlatform(main);
        assertTrue(TestSdk.page() instanceof WebPage);
        // The token identifies the new account to the saveIdCard form POST, which real-names it on
        // the server the way the web page would.
        String token = GamePlatform.getInstance().getToken();
        TestSdk.http("http://127.0.0.1:" + TestSdk.PORT + "/user/sdklogin", "action=saveIdCard&token=" + token
                + "&realname=" + URLEncoder.encode("张三", "UTF-8") + "&idcard=110101199001011237");
        TestSdk.click(TestSdk.page().getContext(), "gamesdk_footerbar_close");
        // Page.forward makes LoginMainPage current again after it started BindPage: look for the view.
        TestSdk.awaitTime(() -> TestSdk.view(loginPages, "gamesdk_bind_entergame") != null);
        TestSdk.click(loginPages, "gamesdk_bind_entergame");
        assertEquals(0, login[0]);
        assertTrue(GamePlatform.getInstance().getUserName().startsWith("wx_"));

        // The relay's default pay answer produces the cancel toast; after setRelayPayResult(false,
        // "fail") the next answer produces the failure toast.
        assertEquals("支付取消", pay(main, "pay_zhifubao"));
        StandInServer.setRelayPayResult(false, "fail");
        assertEquals("支付失败", pay(main, "pay_weixin"));

        MessageUtil.getInstance().register("wx", true);
        // Four t and no f: every send up to and including register succeeded.
        TestSdk.awaitTime(() -> sendResults().equals("tttt"));
        // A payment sent just before exit gets no answer: polling and sending have stopped.
        TestSdk.click(main.findViewById(com.mivino.ceshi.R.id.button4));
        // button4 opens PayMainPage; this payment's send still succeeds, which adds a fifth t.
        TestSdk.click(TestSdk.nextPlatform(main), "pay_zhifubao");
        TestSdk.awaitTime(() -> sendResults().equals("ttttt"));
        GamePlatform.getInstance().exit();
        // Thirty rounds give a late answer 6 s of virtual time, with real sleeps in between, to
        // finish PayMainPage; the asserts below show that it never does.
        for (int i = 0; i < 30; i++) {
            TestSdk.idleFor(200);
            Thread.sleep(20);
        }
        assertTrue(TestSdk.page() instanceof PayMainPage);
        assertFalse(TestSdk.page().getContext().isFinishing());
        // After exit the register send fails and is logged as f.
        MessageUtil.getInstance().register("wx", true);
        TestSdk.await(() -> sendResults().equals("tttttf"));
    }

    @Test
    public void repliesMessageUtilDrops() throws Exception {
        writeCloudFiles();
        initWithKey();
        List<String> got = new ArrayList<>();
        MessageUtil util = MessageUtil.getInstance();
        util.wxLogin(code -> got.add("login"), "YOUR_WX_APP_ID");
        util.aliPay(code -> got.add("ali " + code), "order", "1");
        // Reaches MessageUtil's private messageSDK and then its messageHandler by reflection, so
        // incoming messages can be fed in directly.
        Field f = MessageUtil.class.getDeclaredField("messageSDK");
        f.setAccessible(true);
        Object sdk = f.get(util);
        Field h = sdk.getClass().getDeclaredField("messageHandler");
        h.setAccessible(true);
        MessageHandler handler = (MessageHandler) h.get(sdk);
        // Login without Content, pay of an unknown type, pay without eventType: no callback.
        handler.onReceiveMessage(new MessageInfo("m1", "{\"eventScene\":\"login\",\"eventType\":2,\"eventResult\":true}"));
        handler.onReceiveMessage(new MessageInfo("m2", "{\"eventScene\":\"pay\",\"eventType\":3,\"eventResult\":true,\"Content\":{}}"));
        handler.onReceiveMessage(new MessageInfo("m3", "{\"eventScene\":\"pay\",\"eventResult\":false,\"eventDes\":\"cancel\"}"));
        assertTrue(got.isEmpty());
        // The real wxLogin and aliPay requests are still answered by the relay later, while
        // virtual time moves on, in the order they were sent.
        TestSdk.awaitTime(() -> got.size() == 2);
        assertEquals("[login, ali 1]", got.toString());
    }

    @Test
    public void notInCloudTakesPhonePath() throws Exception {
        MainActivity main = initWithKey();
        // No cloud files were written, so cloud mode stays off even with the access key.
        assertFalse(MessageUtil.getInstance().isRunningCloud());
        TestSdk.click(main.findViewById(com.mivino.ceshi.R.id.button1));
        TestSdk.click(TestSdk.nextPlatform(main), "gamesdk_login_usewx");
        // The phone path needs the wx app, which is not installed here, so it only shows a toast.
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSdk.page() instanceof LoginMainPage);
    }

    /** The cloud host's files for this package: cid file and the AuthInfo naming the relay. */
    private static void writeCloudFiles() throws Exception {
        // mkdirs creates both hmcp-apkinfos and AuthInfo, so the cid file's parent folder exists
        // too.
        File dir = new File(Environment.getExternalStorageDirectory(), "hmcp-apkinfos/AuthInfo");
        dir.mkdirs();
        // Named after the package; its three fields match CidInfo's fake, platformId and builder,
        // and platformId host-7 is the prefix of the AuthInfo file name below.
        Files.writeString(new File(dir.getParentFile(), "com.mivino.ceshi-cid").toPath(), "fake,host-7,builder");
        // authUrl sends relay traffic to StandInServer's /relay path, and clientType and payStr
        // match PayStrInfo; the JSON is stored Base64-encoded as the file body.
        String auth = "{\"authUrl\":\"http://127.0.0.1:" + TestSdk.PORT + "/relay\",\"clientType\":0,\"payStr\":\"\"}";
        Files.writeString(new File(dir, "host-7-AuthInfo.info").toPath(),
                Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
    }

    /** MainActivity's init values plus an access key, which turns cloud messaging on. */
    private static MainActivity initWithKey() {
        MainActivity main = TestSdk.launch();
        DevInfo devInfo = new DevInfo();
        devInfo.setAppId("YOUR_APP_ID");
        devInfo.setAppKey("YOUR_APP_KEY");
        devInfo.setWxAppId("YOUR_WX_APP_ID");
        devInfo.setChannel("zyxphone");
        devInfo.setMediaId("");
        devInfo.setDebug(true);
        devInfo.setmMessageAccessKeyID("key-1");
        GamePlatform.getInstance().initSDK(main, devInfo, (code, msg) -> { });
        // Init counts as complete once mSwtch is set.
        TestSdk.await(() -> GamePlatform.getInstance().mSwtch != null);
        return main;
    }

    /** Pays from MainActivity's pay button with the given PayMainPage button; the callback's toast. */
    private static String pay(MainActivity main, String button) {
        TestSdk.click(main.findViewById(com.mivino.ceshi.R.id.button4));
        TestSdk.click(TestSdk.nextPlatform(main), button);
        // Waits, with the looper clock moving, until the pay activity finishes, then reads the
        // toast shown with the result.
        TestSdk.awaitTime(() -> TestSdk.page().getContext().isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** MessageUtil's SendListener results so far, t or f each. */
    private static String sendResults() {
        StringBuilder b = new StringBuilder();
        // ShadowLog keeps entries in order, so the string lists outcomes in send order, for
        // example tttttf for five successes and then a failure.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MessageUtil")) {
            if (item.msg.startsWith("sendResult success=")) {
                b.append(item.msg.startsWith("sendResult success=true") ? 't' : 'f');
            }
        }
        return b.toString();
    }

}
