/*
 * Checks the user-center entry through the host's user-center button and through
 * GamePlatform.enterUserCenter. Each test logs in, opens a PlatformActivity, reads the URL its
 * WebPage loaded, and replays that URL against the local StandInServer to prove the signature
 * holds. The second test also checks that a close link finishes the page and reports code 0 to the
 * caller's callback.
 */
package com.branefen.pages;

import static com.branefen.TestSdk.click;
import static com.branefen.TestSdk.idle;
import static com.branefen.TestSdk.nextPlatform;
import static com.branefen.TestSdk.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;

import com.branefen.TestSdk;
import com.branefen.activity.PlatformActivity;
import com.branefen.lib.GamePlatform;
import com.branefen.lib.MainActivity;
import com.mivino.ceshi.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** enterUserCenter opens the signed user-center page in WebPage. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
    }

    @After
    public void tearDown() {
        // Stops the StandInServer that every request in these tests goes to.
        StandInServer.stop();
    }

    @Test
    public void userCenterButtonOpensTheSignedPageAndCloses() throws Exception {
        MainActivity main = TestSdk.launchAndInit();
        // Before any login, the button only shows a toast and starts no activity.
        click(main.findViewById(R.id.button5));
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());

        PayMainPageTest.login(main);
        click(main.findViewById(R.id.button5));
        PlatformActivity p = nextPlatform(main);
        WebPage web = (WebPage) page();
        String url = shadowOf(web.webView).getLastLoadedUrl();
        // The WebPage must load the sign-in page of the local server on port 8090, with the
        // addUserIdCard action among its parameters.
        assertTrue(url, url.startsWith("http://127.0.0.1:8090/user/sdklogin?") && url.contains("action=addUserIdCard"));
        // Fetching the same URL again checks the server side: only a correctly signed address
        // returns the page containing saveIdCard.
        assertTrue("the server refused the signed address", TestSdk.http(url, null).contains("saveIdCard"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.webView.getSettings().getMixedContentMode());
        click(p, "gamesdk_footerbar_close");
        assertTrue(p.isFinishing());
    }

    @Test
    public void extraParametersAreSignedAndTheCloseLinkReportsZero() throws Exception {
        MainActivity main = TestSdk.launchAndInit();
        PayMainPageTest.login(main);
        List<Integer> codes = new ArrayList<>();
        JSONObject prms = new JSONObject();
        prms.put("action", "upgrade");
        prms.put("note", "a b+c&d=中");
        // codes::add collects every result code the SDK reports, so the final check can tell one
        // report of 0 from none or several.
        GamePlatform.getInstance().enterUserCenter(codes::add, prms);
        PlatformActivity p = nextPlatform(main);
        WebPage web = (WebPage) page();
        String url = shadowOf(web.webView).getLastLoadedUrl();
        assertTrue(TestSdk.http(url, null).contains("账号升级"));
        // Prefixing the note value with x leaves its signature stale; the sign error proves note
        // is covered by the signature even though it holds a space, plus, ampersand, equals sign
        // and a non-ASCII character.
        assertTrue(TestSdk.http(url.replace("&note=", "&note=x"), null).contains("签名错误"));
        // Feeds the close link to the WebViewClient as if the page had navigated there, with
        // isclose=1.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView,
                "http://127.0.0.1:8090/user/close?isclose=1");
        // Runs the main looper so the finish and the callback queued by the close link happen
        // before the checks.
        idle();
        assertTrue(p.isFinishing());
        assertEquals(List.of(0), codes);
    }
}
