/*
 * Tests the payment flow. After an SMS login, a PayOrder goes to GamePlatform.userPay, which opens
 * a PlatformActivity showing PayMainPage. Each test clicks a payment row, then checks the code
 * handed to the userPay callback and the latest toast. The codes list collects callback codes in
 * call order, so a test that runs several payments reads them by index. Setup resets TestSdk
 * before each test and teardown stops StandInServer. The card-pay path drives WebPayPage by
 * fetching its address over HTTP and passing the server's answer back to the page's WebViewClient.
 */
package com.branefen.pages;

import static com.branefen.TestSdk.await;
import static com.branefen.TestSdk.click;
import static com.branefen.TestSdk.idle;
import static com.branefen.TestSdk.nextPlatform;
import static com.branefen.TestSdk.page;
import static com.branefen.TestSdk.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.branefen.TestSdk;
import com.branefen.activity.PlatformActivity;
import com.branefen.bean.DevInfo;
import com.branefen.lib.GamePlatform;
import com.branefen.lib.MainActivity;
import com.branefen.pay.PayOrder;
import com.branefen.utils.Utils;
import com.mivino.ceshi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** userPay and PayMainPage against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PayMainPageTest {
    private static final String PHONE = "13800138000";
    /**
     * Result codes from userPay callbacks, in arrival order; JUnit builds a new instance for each
     * test, so the list starts empty every time.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** SMS login of a new number through MainActivity's login button, skipping the password. */
    static void login(MainActivity main) {
        // button1 starts the login activity, which nextPlatform returns so smsLogin can drive it.
        click(main.findViewById(R.id.button1));
        TestSdk.smsLogin(main, nextPlatform(main), PHONE);
        // A non-empty token proves the login finished before any payment; the last test shows
        // userPay being refused without one.
        assertTrue(!Utils.isEmptyOrNull(GamePlatform.getInstance().getToken()));
        // the user center the login opened: this test leaves it aside
        shadowOf(main).clearNextStartedActivities();
    }

    /**
     * Builds a one-cent order and starts userPay, appending each callback code to codes; it
     * returns the payment activity that call started.
     */
    private PlatformActivity pay(MainActivity main) {
        PayOrder po = new PayOrder();
        po.setAmount(0.01f);
        po.setPayTitle("10元宝");
        po.setPaytype("00");
        po.setServerId("90000001");
        po.setExt("");
        GamePlatform.getInstance().userPay(main, po, (code, order) -> codes.add(code));
        return nextPlatform(main);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void payButtonAfterLoginPaysWithAlipayAndHearsUnpaid() {
        MainActivity main = TestSdk.launchAndInit();
        login(main);
        click(main.findViewById(R.id.button4));
        PlatformActivity p = nextPlatform(main);
        assertTrue(page() instanceof PayMainPage);
        assertEquals("10元宝", TestSdk.text(view(p, "pay_gamename")));
        // The order amount 0.01f is displayed as the text 0.01.
        assertEquals("0.01", TestSdk.text(view(p, "pay_amont")));
        // This test never calls setNextResultStatus, so the Alipay path ends with the activity
        // finishing and the cancel toast.
        click(p, "pay_zhifubao");
        await(p::isFinishing);
        assertEquals("支付取消", toast());
    }

    @Test
    public void alipayResultCodesMapToPayCallBack() {
        MainActivity main = TestSdk.launchAndInit();
        login(main);
        // Worked mapping: 9000, 8000 and 4001 give code 0, 6001 gives 1 and 4000 gives 2; each
        // round opens a fresh payment, so codes.get(i) is round i's callback.
        String[] statuses = {"9000", "8000", "4001", "6001", "4000"};
        int[] expected = {0, 0, 0, 1, 2};
        for (int i = 0; i < statuses.length; i++) {
            PlatformActivity p = pay(main);
            // The status must be set before the click, because the click runs the payment.
            PayTask.setNextResultStatus(statuses[i]);
            click(p, "pay_zhifubao");
            await(p::isFinishing);
            // The status string is the failure message, so a failing assert names the case that
            // broke.
            assertEquals(statuses[i], expected[i], (int) codes.get(i));
        }
    }

    @Test
    public void weChatWithoutTheAppFailsAndCloseCancels() {
        MainActivity main = TestSdk.launchAndInit();
        login(main);
        PlatformActivity p = pay(main);
        // With launchAndInit's setup and a login the WeChat row is visible; the last test shows it
        // GONE without them.
        assertEquals(View.VISIBLE, view(p, "pay_weixin_board").getVisibility());
        click(p, "pay_weixin");
        await(p::isFinishing);
        // Without the WeChat app the payment finishes with callback code 2 and the not-installed
        // toast.
        assertEquals("未安装“微信”，无法进行授权", toast());
        p = pay(main);
        // Closing the page finishes it at once and reports code 1, so codes reads 2 then 1.
        click(p, "pay_close");
        assertTrue(p.isFinishing());
        assertEquals(List.of(2, 1), codes);
    }

    /** Opens the card page, fetches its signed address and submits the form: the page's next link. */
    private static String cardPay(PlatformActivity p) throws Exception {
        click(p, "pay_chongzhika");
        String url = shadowOf(((WebPayPage) page()).webView).getLastLoadedUrl();
        // The card page loads a signed webpay address on the local server at port 8090.
        assertTrue(url, url.startsWith("http://127.0.0.1:8090/sdk/webpay?"));
        // Fetching that address returns a form whose orderid field carries the order number; no
        // match means the server rejected the signature.
        Matcher m = Pattern.compile("name=\"orderid\" value=\"(\\d+)\"").matcher(TestSdk.http(url, null));
        assertTrue("the server refused the signed address", m.find());
        // The card form's answer is a path, so the host is prefixed to make a link the page can
        // follow.
        return "http://127.0.0.1:8090" + TestSdk.http("http://127.0.0.1:8090/sdk/webpay",
                "action=cardpay&orderid=" + m.group(1) + "&cardno=1&cardpwd=2");
    }

    private static void follow(String url) {
        WebPayPage web = (WebPayPage) page();
        // Handing the link to shouldOverrideUrlLoading is how the page learns the payment status;
        // idle runs the UI work that follows.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, url);
        idle();
    }

    @Test
    public void cardPayOpensSignedWebPayAndFollowsItsStatus() throws Exception {
        MainActivity main = TestSdk.launchAndInit();
        login(main);
        PlatformActivity p = pay(main);
        String unpaid = cardPay(p);
        // A link with status=1 leads to the failure toast, leaves PayMainPage showing and makes no
        // callback.
        assertTrue(unpaid, unpaid.contains("status=1"));
        follow(unpaid);
        assertEquals("支付失败", toast());
        assertTrue(page() instanceof PayMainPage);
        assertTrue(codes.isEmpty());

        // Once the server treats card payments as paid, a second card order's link finishes the
        // activity and reports code 0.
        StandInServer.setCardPaid(true);
        follow(cardPay(p));
        assertTrue(p.isFinishing());
        assertEquals(List.of(0), codes);
    }

    @Test
    public void withoutWeChatAppIdOrLoginTheRowHidesAndTheRefusalShows() {
        // launch rather than launchAndInit, so this test supplies its own DevInfo and never logs
        // in.
        MainActivity main = TestSdk.launch();
        DevInfo dev = new DevInfo();
        dev.setAppId("YOUR_APP_ID");
        dev.setAppKey("YOUR_APP_KEY");
        dev.setDebug(true);
        GamePlatform.getInstance().initSDK(main, dev, null);
        // userPay is only called after initSDK has set mSwtch.
        await(() -> GamePlatform.getInstance().mSwtch != null);
        PlatformActivity p = pay(main);
        // With this DevInfo and no login, the WeChat row is GONE.
        assertEquals(View.GONE, view(p, "pay_weixin_board").getVisibility());
        click(p, "pay_zhifubao");
        // The Alipay click is refused with the login-first toast; no callback fires and the
        // payment page stays open.
        await(() -> "请先登录".equals(toast()));
        assertTrue(codes.isEmpty());
        assertTrue(!p.isFinishing());
    }
}
