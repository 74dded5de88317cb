/*
 * Walks from LoginMainPage to the name tab's forgotten-password link and through its three
 * entries. The phone and email reset entries open WebPage with the appid from init, and the
 * service entry opens WebQiyeQQPage. url reads the last URL loaded by the current page's WebView;
 * it also works while WebQiyeQQPage is showing, so that page is a WebPage.
 */
package com.branefen.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.branefen.TestSdk;
import com.branefen.activity.PlatformActivity;
import com.branefen.lib.MainActivity;
import com.mivino.ceshi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The forgotten-password entries of UserLoginPage's name tab. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void threeEntriesOpenTheirPagesWithTheAppId() {
        MainActivity main = TestSdk.launchAndInit();
        TestSdk.click(main.findViewById(R.id.button1));
        PlatformActivity act = TestSdk.nextPlatform(main);
        // user opens UserLoginPage, with_pwd opens its name tab, and text1 is the
        // forgotten-password link.
        TestSdk.click(act, "gamesdk_login_user");
        TestSdk.click(act, "gamesdk_login_with_pwd");
        TestSdk.click(act, "gamesdk_login_text1");
        assertTrue(TestSdk.page() instanceof ForGetPassWordPage);

        TestSdk.click(act, "gamesdk_resetpwd_phone");
        assertEquals("http://127.0.0.1:8090/user/resetpwdPhone?appid=YOUR_APP_ID", url());
        // The page's close link (isclose=1) goes back to the entries.
        WebPage web = (WebPage) TestSdk.page();
        // Calls the WebViewClient directly, as if the page had followed its close link; idle then
        // runs whatever that posted.
        web.webView.getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://127.0.0.1:8090/user/close?isclose=1");
        TestSdk.idle();
        assertTrue(TestSdk.page() instanceof ForGetPassWordPage);

        TestSdk.click(act, "gamesdk_resetpwd_email");
        assertEquals("http://127.0.0.1:8090/user/resetpwdEmail?appid=YOUR_APP_ID", url());
        // The footer close goes back to the entries before the third one is tried.
        TestSdk.click(act, "gamesdk_footerbar_close");
        TestSdk.click(act, "gamesdk_resetpwd_service");
        assertTrue(TestSdk.page() instanceof WebQiyeQQPage);
        // Only the end of the URL is checked; on failure the message shows the whole URL.
        assertTrue(url(), url().endsWith("/service/customerService?appid=YOUR_APP_ID"));
    }

    private static String url() {
        return shadowOf(((WebPage) TestSdk.page()).webView).getLastLoadedUrl();
    }
}
