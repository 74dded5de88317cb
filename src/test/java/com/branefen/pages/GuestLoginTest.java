/*
 * Covers guest login from LoginMainPage and what follows it: the first-time warning, the prompt to
 * upgrade a guest account, and the alerts for guests whose account was bound to a phone or
 * upgraded. Server state is set up directly through server, a signed GET like the SDK's own, with
 * guestAccount and bind on top of it and upgrades sent the way the web page sends them. Results
 * are read from the latest dialog, the current page and the default user stored by DBOpenHelper.
 * Each test starts on LoginMainPage after init and login.
 */
package com.branefen.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import com.babaltime.rsaencrypt.RSAEncrypt;
import com.branefen.TestSdk;
import com.branefen.activity.PlatformActivity;
import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelper;
import com.branefen.http.HttpParams;
import com.branefen.lib.GamePlatform;
import com.branefen.lib.MainActivity;
import com.branefen.utils.DeviceUuidFactory;
import com.branefen.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Guest login and WeChat login from LoginMainPage's icons. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
    private MainActivity main;
    private PlatformActivity act;

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        main = TestSdk.launchAndInit();
        // act is the PlatformActivity showing LoginMainPage.
        act = TestSdk.login(main);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void guestLogsInAsType1AfterTheFirstTimeWarning() throws Exception {
        TestSdk.click(act, "gamesdk_login_useguest");
        assertEquals("游客登录不能保证账号安全，确定要用游客登录吗？", alertText());
        // In this warning the negative button goes ahead with the guest login and the positive
        // button cancels it.
        TestSdk.alertClick("gamesdk_alert_negative");
        UserInfo guest = awaitDefaultUser();
        assertEquals(UserInfo.USER_TYPE_GUEST, guest.getType());
        // The server gives this device the same guest account every time, so a second reg names
        // the user who just logged in.
        assertEquals(guestAccount().getString("username"), guest.getUserName());
        assertEquals(guest.getToken(), GamePlatform.getInstance().getToken());
    }

    @Test
    public void warningIsShownOnlyOnceAndCancelSendsNothing() {
        TestSdk.click(act, "gamesdk_login_useguest");
        Dialog warning = dialog();
        // Cancel: nothing is stored, which is checked after half a second of virtual time.
        TestSdk.alertClick("gamesdk_alert_positive");
        TestSdk.idleFor(500);
        assertNull(DBOpenHelper.getInstace(act).selectDefaultUser());
        TestSdk.click(act, "gamesdk_login_useguest");
        awaitDefaultUser();
        // The latest dialog is either still the old warning or not an Alert at all, so no second
        // warning was shown.
        assertTrue(dialog() == warning || !TestSdk.isAlert(dialog()));
    }

    @Test
    public void fastUserUpgradesInWebUpgradePageAtTheNextLogin() throws Exception {
        TestSdk.click(act, "gamesdk_login_useguest");
        TestSdk.alertClick("gamesdk_alert_negative");
        UserInfo guest = awaitDefaultUser();
        // Waits for the real-name user center, so the next login's start is not mixed up with it.
        TestSdk.await(() -> shadowOf(main).peekNextStartedActivity() != null); // its real-name check
        act = TestSdk.login(main);
        // A guest's next login shows the alert asking to upgrade the account.
        TestSdk.await(() -> TestSdk.isAlert(dialog()));
        assertEquals("游客登录信息丢失后，角色信息无法找回。请尽快完成账号升级。", alertText());
        Dialog fastUser = dialog();
        TestSdk.alertClick("gamesdk_alert_positive");
        WebUpgradePage upgrade = (WebUpgradePage) TestSdk.page();
        Uri url = Uri.parse(shadowOf(upgrade.webView).getLastLoadedUrl());
        assertEquals("/user/sdklogin", url.getPath());
        assertEquals(guest.getUserName(), url.getQueryParameter("username"));
        assertEquals("upgrade", url.getQueryParameter("action"));
        String token = url.getQueryParameter("token");
        // Closing the page brings the alert back.
        TestSdk.click(act, "gamesdk_footerbar_close");
        // The same dialog object comes back, so its button is pressed directly.
        assertTrue(fastUser.isShowing());
        TestSdk.click(TestSdk.view(fastUser, "gamesdk_alert_positive"));
        upgrade = (WebUpgradePage) TestSdk.page();
        // The player fills in the page's form; its answer links back with isUpgrade=1.
        assertTrue(server("user/sdklogin", "action", "saveUpgrade", "token", token,
                "username", "player01", "password", "secret01").contains("/user/close?isUpgrade=1"));
        // Drops earlier starts, so the peek below only sees this login's start.
        TestSdk.clearStarted(main);
        // Acts as if the page followed the close link that the answer contains.
        upgrade.webView.getWebViewClient().shouldOverrideUrlLoading(upgrade.webView,
                "http://127.0.0.1:8090/user/close?isUpgrade=1");
        TestSdk.idle();
        assertTrue(TestSdk.page() instanceof LoginMainPage);
        // The login goes on to the real-name check, which opens the user center.
        TestSdk.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("usercenter", shadowOf(main).getNextStartedActivity().getStringExtra("action"));
    }

    @Test
    public void boundGuestIsSentToSmsLogin() throws Exception {
        JSONObject guest = guestAccount();
        // The phone is bound on the server before the guest logs in.
        bind(guest.getString("username"), "13800001111");
        TestSdk.click(act, "gamesdk_login_useguest");
        TestSdk.alertClick("gamesdk_alert_negative");
        TestSdk.await(() -> TestSdk.isAlert(dialog()) && TestSdk.view(dialog(), "gamesdk_alert_guestbindphone") != null);
        // 13800001111 is masked to 138*****111: the first three and last three digits are kept,
        // with five stars in between.
        assertEquals("138*****111", TestSdk.text(TestSdk.view(dialog(), "gamesdk_alert_guestbindphone")));
        TestSdk.alertClick("gamesdk_alert_positive");
        assertTrue(TestSdk.page() instanceof UserLoginPage);
        assertTrue(TestSdk.view(act, "gamesdk_login_phone").isShown());
        assertEquals("138*****111", TestSdk.text(TestSdk.view(act, "gamesdk_login_phone")));
    }

    @Test
    public void upgradedGuestIsSentToPasswordLoginThenToldOnceBound() throws Exception {
        JSONObject guest = guestAccount();
        // passlogin with the RSA-encrypted guest password returns the token that saveUpgrade needs
        // to rename the account to player02.
        JSONObject login = new JSONObject(server("sdk/sdklogin", "type", "u", "action", "passlogin",
                "username", guest.getString("username"),
                "password", new RSAEncrypt(act).encrypt(guest.getString("password"))));
        server("user/sdklogin", "action", "saveUpgrade", "token", login.getString("token"),
                "username", "player02", "password", "secret02");
        TestSdk.click(act, "gamesdk_login_useguest");
        TestSdk.alertClick("gamesdk_alert_negative");
        TestSdk.await(() -> TestSdk.isAlert(dialog()) && TestSdk.view(dialog(), "gamesdk_alert_set_username") != null);
        assertEquals("player02", TestSdk.text(TestSdk.view(dialog(), "gamesdk_alert_set_username")));
        TestSdk.alertClick("gamesdk_alert_positive");
        assertTrue(TestSdk.page() instanceof UserLoginPage);
        assertTrue(TestSdk.view(act, "gamesdk_login_username").isShown());
        assertEquals("player02", TestSdk.text(TestSdk.view(act, "gamesdk_login_username")));

        // Back to LoginMainPage; binding player02 to a phone changes how the next guest login
        // ends.
        TestSdk.click(act, "gamesdk_template_prev");
        bind("player02", "13800002222");
        Dialog before = dialog();
        // No first-time warning this time, because it was already answered earlier in this test.
        TestSdk.click(act, "gamesdk_login_useguest");
        TestSdk.await(() -> dialog() != before && TestSdk.isAlert(dialog()));
        assertEquals("您的游客账号已经升级为正式账号", alertText());
        TestSdk.alertClick("gamesdk_alert_positive");
        assertFalse(dialog().isShowing());
        // Nothing is stored as the default user.
        assertNull(DBOpenHelper.getInstace(act).selectDefaultUser());
    }

    @Test
    public void weChatLoginWithoutWeChatOnlyToasts() {
        TestSdk.click(act, "gamesdk_login_usewx");
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        TestSdk.idleFor(1000);
        assertTrue(TestSdk.page() instanceof LoginMainPage);
        // LoginMainPage is still current and visible after a second of virtual time.
        assertEquals(View.VISIBLE, ((LoginMainPage) TestSdk.page()).rootView.getVisibility());
    }

    private UserInfo awaitDefaultUser() {
        DBOpenHelper db = DBOpenHelper.getInstace(act);
        // The default user appears once the login's HTTP reply has been handled.
        TestSdk.await(() -> db.selectDefaultUser() != null);
        return db.selectDefaultUser();
    }

    /** This device's guest account, as the server hands it out. */
    private JSONObject guestAccount() throws Exception {
        // Uses the same device id the SDK sends, so the account matches this device.
        return new JSONObject(server("sdk/guestuser", "action", "reg",
                "deviceid", DeviceUuidFactory.getUUID(act).toString()));
    }

    /** Binds a phone to the account, as BindPhonePage does. */
    private void bind(String username, String mobile) throws Exception {
        server("sdk/sdklogin", "action", "sendbindcode", "mobile", mobile, "areaCode", "86");
        // Reads the code that StandInServer recorded for the sendbindcode request above.
        server("sdk/sdklogin", "action", "bindphone", "username", username, "mobile", mobile,
                "smscode", StandInServer.lastSmsCode(mobile), "areaCode", "86");
    }

    /** A signed GET to the stand-in server, as another client or the web pages send it. */
    private static String server(String path, String... kv) throws Exception {
        HttpParams p = new HttpParams();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        // appid is added before p is passed to getSign, so it is part of what the sign is computed
        // from; sign itself is added last.
        p.put("appid", "YOUR_APP_ID");
        p.put("sign", Utils.getSign(p, "YOUR_APP_KEY"));
        // With no form, TestSdk.http sends a GET to the joined URL and returns the body or a 302's
        // Location.
        return TestSdk.http(Utils.jointUrl("http://127.0.0.1:8090/" + path, p), null);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String alertText() {
        return TestSdk.text(TestSdk.view(dialog(), "gamesdk_alert_first_text"));
    }
}
