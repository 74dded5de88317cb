/*
 * Tests remembered accounts and logout as a player triggers them from MainActivity. setUp opens
 * the login activity with TestSdk.login and signs PHONE in by SMS, so every test starts with one
 * stored default account in DBOpenHelper. Tests log out with MainActivity's button3, reopen login
 * and check which page appears: the agreement after a logout, LoginStatePage with the remembered
 * masked name, or LoginMainPage once no account is left. act always holds the latest login
 * activity, and the helpers read its views by resource name.
 */
package com.branefen.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.branefen.TestSdk;
import com.branefen.activity.PlatformActivity;
import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelper;
import com.branefen.lib.GamePlatform;
import com.branefen.lib.MainActivity;
import com.branefen.utils.Utils;
import com.mivino.ceshi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Remembered accounts and logout, as a player runs them from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class RememberedAccountTest {
    private static final String PHONE = "13900001111";
    private static final String PHONE2 = "13900002222";
    private MainActivity main;
    /**
     * Reassigned by every TestSdk.login, so the helpers always read the newest login activity.
     */
    private PlatformActivity act;
    private DBOpenHelper db;

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        main = TestSdk.launchAndInit();
        act = TestSdk.login(main);
        db = DBOpenHelper.getInstace(act);
        TestSdk.smsLogin(main, act, PHONE);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void defaultAccountLogsInByCookieAtTheNextLogin() {
        UserInfo before = db.selectDefaultUser();
        act = TestSdk.login(main);
        // The cookie login is done when the stored cookie changes; the token is renewed with it
        // and matches the platform's.
        TestSdk.await(() -> !before.getCookie().equals(db.selectDefaultUser().getCookie()));
        UserInfo after = db.selectDefaultUser();
        assertEquals(PHONE, after.getUserName());
        assertEquals(after.getToken(), GamePlatform.getInstance().getToken());
        assertNotEquals(before.getToken(), after.getToken());
    }

    @Test
    public void expiredLoginAlertLeadsBackToTheLoginPages() {
        StandInServer.start(TestSdk.PORT); // the server no longer knows the cookie
        act = TestSdk.login(main);
        // The expired-login alert appears as soon as login opens.
        TestSdk.await(() -> TestSdk.isAlert(ShadowDialog.getLatestDialog()));
        assertEquals("登录状态已经失效，请重新登录", TestSdk.text(TestSdk.view(ShadowDialog.getLatestDialog(), "gamesdk_alert_first_text")));
        // Its positive button leads to LoginMainPage, identified by the guest button.
        TestSdk.alertClick("gamesdk_alert_positive");
        assertShown("gamesdk_login_useguest");

        // From LoginStatePage's quick login the close button goes back to it.
        logoutAndAccept();
        TestSdk.click(act, "gamesdk_login");
        TestSdk.await(() -> TestSdk.isAlert(ShadowDialog.getLatestDialog()));
        // close returns to LoginStatePage, while a second try's positive button goes on to
        // LoginMainPage.
        TestSdk.alertClick("gamesdk_alert_close");
        assertShown("gamesdk_select_username");
        TestSdk.click(act, "gamesdk_login");
        TestSdk.await(() -> TestSdk.isAlert(ShadowDialog.getLatestDialog()));
        TestSdk.alertClick("gamesdk_alert_positive");
        assertShown("gamesdk_login_useguest");
    }

    @Test
    public void userListSwitchesQuickLoginAndDeletes() {
        logoutAndAccept();
        // relogin opens the login form so a second number can sign in.
        TestSdk.click(act, "gamesdk_relogin");
        TestSdk.smsLogin(main, act, PHONE2);
        logoutAndAccept();
        String shown = TestSdk.text(TestSdk.view(act, "gamesdk_select_username"));
        // Names are shown masked, 139*****111 for PHONE and 139*****222 for PHONE2; other is
        // whichever one is not shown now.
        String other = shown.equals("139*****111") ? "139*****222" : "139*****111";

        TestSdk.click(act, "gamesdk_state_unfold");
        ListView list = rows();
        assertEquals(2, list.getChildCount());
        int pick = row(list, other);
        // Clicking the other row makes it the selected account on LoginStatePage.
        list.performItemClick(list.getChildAt(pick), pick, pick);
        TestSdk.idle();
        assertShown("gamesdk_select_username");
        assertEquals(other, TestSdk.text(TestSdk.view(act, "gamesdk_select_username")));
        TestSdk.click(act, "gamesdk_login");
        TestSdk.await(() -> shadowOf(main).peekNextStartedActivity() != null); // its real-name check
        // The stored default is now the picked account, compared by its masked name.
        assertEquals(other, db.selectDefaultUser().getCrypticUserName());

        logoutAndAccept();
        TestSdk.click(act, "gamesdk_state_unfold");
        // Deleting one of two accounts keeps the list open with one left; deleting the last leaves
        // LoginMainPage.
        delete(rows(), 0);
        assertShown("gamesdk_user_list");
        assertEquals(1, db.selectUserCount());
        delete(rows(), 0);
        assertEquals(0, db.selectUserCount());
        assertShown("gamesdk_login_useguest");
        assertTrue(TestSdk.page() instanceof LoginMainPage);
    }

    @Test
    public void logoutClearsTheAccountAndAsksTheAgreementFirst() {
        TestSdk.click(main.findViewById(R.id.button3));
        // Logout clears both the default user and the platform token.
        assertNull(db.selectDefaultUser());
        assertNull(GamePlatform.getInstance().getToken());
        act = TestSdk.login(main);
        // After logout, login first shows the agreement loaded from the local server.
        assertShown("gamesdk_user_agree_accept");
        assertEquals("http://127.0.0.1:8090/user/agreement",
                shadowOf((android.webkit.WebView) TestSdk.view(act, "gamesdk_user_agreements_webview")).getLastLoadedUrl());
        TestSdk.click(act, "gamesdk_user_agree_accept");
        assertShown("gamesdk_select_username");
        assertEquals("139*****111", TestSdk.text(TestSdk.view(act, "gamesdk_select_username")));
        act = TestSdk.login(main); // asked once only
        assertShown("gamesdk_select_username");
    }

    @Test
    public void refusingTheAgreementAsksToQuit() {
        TestSdk.click(main.findViewById(R.id.button3));
        act = TestSdk.login(main);
        TestSdk.click(act, "gamesdk_user_agree_refuse");
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏?", shadowOf(quit).getMessage().toString());
        // The negative answer to the quit question only closes it, leaving the agreement page.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSdk.idle();
        assertFalse(quit.isShowing());
        assertShown("gamesdk_user_agree_accept");
    }

    private void logoutAndAccept() {
        TestSdk.click(main.findViewById(R.id.button3));
        act = TestSdk.login(main);
        TestSdk.click(act, "gamesdk_user_agree_accept");
        assertShown("gamesdk_select_username");
    }

    private ListView rows() {
        ListView list = (ListView) TestSdk.view(act, "gamesdk_user_list");
        // ListView creates its rows only during layout, so it is measured and laid out at 1000 by
        // 1000 before getChildAt is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /**
     * Returns the index of the row whose name view shows name, scanning from the first row.
     */
    private int row(ListView list, String name) {
        int i = 0;
        while (!name.equals(TestSdk.text(list.getChildAt(i).findViewById(id("gamesdk_user_item_name"))))) {
            i++;
        }
        return i;
    }

    private void delete(ListView list, int i) {
        TestSdk.click(list.getChildAt(i).findViewById(id("gamesdk_user_item_delete")));
        // The account is removed after the alert's negative button, as the count checks confirm.
        TestSdk.alertClick("gamesdk_alert_negative");
    }

    private int id(String name) {
        // Resolves a view id by its resource name in act's package.
        return Utils.findResID(act, name, "id");
    }

    /** The page showing the named view is the one displayed. */
    private void assertShown(String viewName) {
        View v = TestSdk.view(act, viewName);
        assertTrue(viewName, v != null && v.isShown());
    }
}
