/*
 * Tests registration and the steps after a login, all on the login PlatformActivity opened by
 * GamePlatform.login. setUp launches and initializes the SDK. Each test opens login with a
 * callback that records {code, user} into results, then drives pages by view name through TestSdk,
 * reading SMS codes and captchas back from StandInServer. Results arrive asynchronously, so
 * awaitResult waits until the n-th entry exists. Successful tests check the default user that
 * DBOpenHelper saved and that the activity finishes; refused ones check the toast, the page shown
 * and that results stays empty.
 */
package com.branefen.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.branefen.TestSdk;
import com.branefen.activity.PlatformActivity;
import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelper;
import com.branefen.lib.GamePlatform;
import com.branefen.lib.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Phone registration, name registration and what follows a login (real-name check, bind prompt). */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndAfterLoginTest {
    private static final String ID = "110101199003071234"; // an adult's ID number
    /**
     * Each entry is {code, user} from one login callback, in arrival order; awaitResult(n) reads
     * entry n-1.
     */
    private final List<Object[]> results = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        main = TestSdk.launchAndInit();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** GamePlatform.login with a callback that records (code, user); the login activity. */
    private PlatformActivity openLogin() {
        GamePlatform.getInstance().login(main, (code, msg, user) -> results.add(new Object[]{code, user}));
        return TestSdk.nextPlatform(main);
    }

    private Object[] awaitResult(int count) {
        // Waits until at least count results exist, then returns the count-th one (1-based), so
        // awaitResult(2) is the second callback.
        TestSdk.awaitTime(() -> results.size() >= count);
        return results.get(count - 1);
    }

    private static String smsCode(PlatformActivity a, String phone) {
        // BindPhonePage has its own phone field id while the other pages share the login phone
        // field; the get-code button id is the same on both.
        TestSdk.type(a, TestSdk.page() instanceof BindPhonePage ? "gamesdk_bind_phone" : "gamesdk_login_phone", phone);
        View getCode = TestSdk.view(a, "gamesdk_login_getcode");
        TestSdk.click(getCode);
        TestSdk.awaitTime(() -> !getCode.isEnabled()); // sent: the countdown runs
        TestSdk.idleFor(1000); // past its first tick
        // The code comes from the server's record for this phone, not from the UI.
        return StandInServer.lastSmsCode(phone);
    }

    private static void fillPhoneReg(PlatformActivity a, String phone) {
        // Starts from the login page: the register link opens phone registration first.
        TestSdk.click(a, "gamesdk_login_usereg");
        TestSdk.type(a, "gamesdk_login_phone_vcode", smsCode(a, phone));
        TestSdk.type(a, "gamesdk_phonereg_password", "secret1");
        TestSdk.type(a, "gamesdk_phonereg_repassword", "secret1");
        TestSdk.type(a, "gamesdk_phonereg_person_name", "张三");
        TestSdk.type(a, "gamesdk_phonereg_person_code", ID);
        // Ticking the agreement last is what enables the register button, as assertInvalid checks.
        TestSdk.click(a, "gamesdk_reg_useragreecheck");
    }

    private static void fillNameReg(PlatformActivity a, String name) {
        TestSdk.click(a, "gamesdk_login_usereg");
        // text1 switches from the phone form to the name form.
        TestSdk.click(a, "gamesdk_login_text1");
        TestSdk.type(a, "gamesdk_reg_username", name);
        TestSdk.type(a, "gamesdk_reg_password", "secret1");
        TestSdk.type(a, "gamesdk_reg_repwd", "secret1");
        TestSdk.type(a, "gamesdk_reg_person_name", "李四");
        TestSdk.type(a, "gamesdk_reg_person_code", ID);
        TestSdk.click(a, "gamesdk_reg_useragreecheck");
    }

    /** Registers by name and waits for the bind prompt. */
    private PlatformActivity registerByNameToBindPage(String name) {
        PlatformActivity a = openLogin();
        fillNameReg(a, name);
        TestSdk.click(a, "gamesdk_register");
        // Name registration ends on the bind prompt, detected when its bind button exists.
        TestSdk.awaitTime(() -> TestSdk.view(a, "gamesdk_bind_user") != null);
        return a;
    }

    @Test
    public void phoneRegistrationLogsIn() {
        PlatformActivity a = openLogin();
        fillPhoneReg(a, "13800000001");
        TestSdk.click(a, "gamesdk_phonereg");
        Object[] r = awaitResult(1);
        assertEquals(0, r[0]);
        assertEquals("13800000001", ((UserInfo) r[1]).getUserName());
        UserInfo saved = DBOpenHelper.getInstace(a).selectDefaultUser();
        assertEquals("13800000001", saved.getUserName());
        // Phone registration stores country code 86 and isBind 0.
        assertEquals("86", saved.getCountryCode());
        assertEquals(0, saved.getIsBind());
        assertTrue(a.isFinishing());
    }

    @Test
    public void phoneRegistrationRetriesWithTheCaptchaAfterAWrongCode() {
        PlatformActivity a = openLogin();
        fillPhoneReg(a, "13800000008");
        String code = StandInServer.lastSmsCode("13800000008");
        // Picks a code that surely differs from the real one: 1111 if the real code is 0000,
        // otherwise 0000.
        TestSdk.type(a, "gamesdk_login_phone_vcode", code.equals("0000") ? "1111" : "0000");
        TestSdk.click(a, "gamesdk_phonereg");
        TestSdk.await(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        TestSdk.type(a, "gamesdk_login_phone_vcode", code);
        // Retrying with the right code goes through GraphicCodePage; the wait also needs its image
        // loaded before the server's last captcha is typed.
        TestSdk.click(a, "gamesdk_phonereg");
        TestSdk.await(() -> TestSdk.page() instanceof GraphicCodePage
                && ((ImageView) TestSdk.view(a, "gamesdk_img_code")).getDrawable() != null);
        TestSdk.type(a, "gamesdk_edt_code", StandInServer.lastCaptcha());
        TestSdk.click(a, "gamesdk_code_ok");
        assertEquals(0, awaitResult(1)[0]);
        assertEquals("13800000008", DBOpenHelper.getInstace(a).selectDefaultUser().getUserName());
    }

    @Test
    public void failedRealNameCheckShowsTheLoginPageAgain() {
        PlatformActivity a = openLogin();
        TestSdk.click(a, "gamesdk_login_user");
        TestSdk.type(a, "gamesdk_login_phone_vcode", smsCode(a, "13800000009"));
        TestSdk.click(a, "gamesdk_login");
        TestSdk.awaitTime(() -> TestSdk.view(a, "gamesdk_skip_setpwd") != null);
        StandInServer.start(TestSdk.PORT); // the server forgets the new login's token
        // Skipping the password starts the real-name check with a token the restarted server no
        // longer knows, so the login page returns with no callback.
        TestSdk.click(a, "gamesdk_skip_setpwd");
        TestSdk.await(() -> "登录已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestSdk.view(a, "gamesdk_login_user").isShown());
        assertTrue(results.isEmpty());
    }

    @Test
    public void nameRegistrationLogsIn() {
        PlatformActivity a = registerByNameToBindPage("player01");
        // entergame passes the bind prompt and completes the login.
        TestSdk.click(a, "gamesdk_bind_entergame");
        Object[] r = awaitResult(1);
        assertEquals(0, r[0]);
        assertEquals("player01", ((UserInfo) r[1]).getUserName());
        UserInfo saved = DBOpenHelper.getInstace(a).selectDefaultUser();
        assertEquals("player01", saved.getUserName());
        assertEquals(UserInfo.USER_TYPE_GENERAL, saved.getType());
        assertTrue(a.isFinishing());
    }

    @Test
    public void afterLoginWelcomesThenBindsPhone() {
        ShadowChoreographer.setPaused(true); // animations move only with the test's clock
        PlatformActivity a = openLogin();
        fillNameReg(a, "player02");
        TestSdk.click(a, "gamesdk_register");
        // A welcome page naming the new user comes first; the bind prompt follows it.
        TestSdk.awaitTime(() -> TestSdk.view(a, "gamesdk_loginsuccess_username") != null);
        assertEquals("player02", TestSdk.text(TestSdk.view(a, "gamesdk_loginsuccess_username")));
        TestSdk.awaitTime(() -> TestSdk.view(a, "gamesdk_bind_user") != null);
        TestSdk.click(a, "gamesdk_bind_user");
        assertTrue(TestSdk.page() instanceof BindPhonePage);
        TestSdk.type(a, "gamesdk_login_phone_vcode", smsCode(a, "13800000002"));
        TestSdk.click(a, "gamesdk_bind_btn");
        Object[] r = awaitResult(1);
        assertEquals(0, r[0]);
        assertEquals("player02", ((UserInfo) r[1]).getUserName());
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
        UserInfo saved = DBOpenHelper.getInstace(a).selectDefaultUser();
        assertEquals("player02", saved.getUserName());
        // The stored record still has isBind 0 after the bind.
        assertEquals(0, saved.getIsBind());
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerButtonsWaitForValidFieldsAndTheAgreement() {
        PlatformActivity a = openLogin();
        fillPhoneReg(a, "13800000005");
        assertEquals(View.VISIBLE, TestSdk.view(a, "gamesdk_linearlayout_person_code").getVisibility());
        String code = StandInServer.lastSmsCode("13800000005");
        // Each row is {field, bad, good}: a 3-character code, a 15-character password, an empty
        // name, a 14-digit ID and a 3-digit phone each disable the button.
        assertInvalid(a, "gamesdk_phonereg", new String[][]{{"gamesdk_login_phone_vcode", "123", code},
                {"gamesdk_phonereg_password", "123456789012345", "secret1"}, {"gamesdk_phonereg_person_name", "", "张三"},
                {"gamesdk_phonereg_person_code", "11010119900307", ID}, {"gamesdk_login_phone", "138", "13800000005"}});
        // the code button waits out its countdown whatever is typed
        View getCode = TestSdk.view(a, "gamesdk_login_getcode");
        assertFalse(getCode.isEnabled());
        // After 60 seconds of test clock the countdown is over and the button is enabled, but
        // typing the invalid phone 138 disables it again.
        TestSdk.idleFor(60000);
        assertTrue(getCode.isEnabled());
        TestSdk.type(a, "gamesdk_login_phone", "138");
        assertFalse(getCode.isEnabled());

        // prev leaves the phone form so fillNameReg can open registration again and switch to the
        // name form.
        TestSdk.click(a, "gamesdk_template_prev");
        fillNameReg(a, "player03");
        // Usernames of 5 and 14 characters are both refused, bounding the length on each side; a
        // repeat password that differs also disables the button.
        assertInvalid(a, "gamesdk_register", new String[][]{{"gamesdk_reg_username", "playr", "player03"},
                {"gamesdk_reg_username", "player03456789x", "player03"}, {"gamesdk_reg_repwd", "secret12", "secret1"},
                {"gamesdk_reg_person_name", "", "李四"}, {"gamesdk_reg_person_code", "11010119900307", ID}});
    }

    /** The button is enabled by the filled form, and disabled by each bad value and by unticking the agreement. */
    private static void assertInvalid(PlatformActivity a, String button, String[][] badAndGood) {
        View b = TestSdk.view(a, button);
        assertTrue(b.isEnabled());
        // Each bad value is undone before the next, so only one field is ever wrong at a time.
        for (String[] field : badAndGood) {
            TestSdk.type(a, field[0], field[1]);
            assertFalse(field[0] + "=" + field[1], b.isEnabled());
            TestSdk.type(a, field[0], field[2]);
            assertTrue(b.isEnabled());
        }
        // The agreement is toggled twice, leaving the form as it was found.
        TestSdk.click(a, "gamesdk_reg_useragreecheck");
        assertFalse(b.isEnabled());
        TestSdk.click(a, "gamesdk_reg_useragreecheck");
        assertTrue(b.isEnabled());
    }

    @Test
    public void agreementLinksShowEachAgreementAndComeBack() {
        PlatformActivity a = openLogin();
        TestSdk.click(a, "gamesdk_login_usereg");
        for (String next : new String[]{"gamesdk_login_text1", null}) { // PhoneRegPage, then UserRegisterPage
            String[][] links = {{"gamesdk_reg_useragree", "/user/userAgree"}, {"gamesdk_reg_userprivacy", "/user/userPrivacy"},
                    {"gamesdk_reg_children", "/user/userChildPrivacy"}};
            for (String[] link : links) {
                Page reg = TestSdk.page();
                TestSdk.click(a, link[0]);
                assertTrue(TestSdk.page() instanceof UserAgreePage);
                // Each link loads its agreement path from the local server into the agreement web
                // view.
                String url = shadowOf((android.webkit.WebView) TestSdk.view(a, "gamesdk_user_agreements_webview")).getLastLoadedUrl();
                assertEquals("http://127.0.0.1:8090" + link[1], url);
                TestSdk.click(a, "gamesdk_user_agree_confirm");
                // Confirming returns to the registration page that was showing before the link.
                assertEquals(reg, TestSdk.page());
            }
            // After the phone form's links, text1 switches to the name form for the second round;
            // the null entry ends the loop there.
            if (next != null) {
                TestSdk.click(a, next);
            }
        }
        assertTrue(TestSdk.page() instanceof UserRegisterPage);
    }

    @Test
    public void registrationRefusesBadValues() {
        PlatformActivity a = openLogin();
        fillPhoneReg(a, "13800000007");
        String code = StandInServer.lastSmsCode("13800000007");
        // Each case is {field, bad value, expected toast, good value}: a Latin name, an ID ending
        // in letters, a different repeat password and a wrong SMS code.
        String[][] cases = {{"gamesdk_phonereg_person_name", "Zhang", "真实姓名格式错误", "张三"},
                {"gamesdk_phonereg_person_code", "1101011990030712AB", "身份证号格式错误", ID},
                {"gamesdk_phonereg_repassword", "secret2", "两次输入密码不一致", "secret1"},
                {"gamesdk_login_phone_vcode", code.equals("0000") ? "1111" : "0000", "短信验证码错误", code}};
        refuse(a, "gamesdk_phonereg", cases);
        TestSdk.click(a, "gamesdk_template_prev");
        fillNameReg(a, "player07");
        // An all-digit username is refused, alongside a mismatched repeat password and a Latin
        // name.
        refuse(a, "gamesdk_register", new String[][]{{"gamesdk_reg_username", "12345678", "用户名不能是纯数字", "player07"},
                {"gamesdk_reg_repwd", "secret2", "两次输入密码不一致", "secret1"},
                {"gamesdk_reg_person_name", "Li", "真实姓名格式错误", "李四"}});
        assertTrue(results.isEmpty());
    }

    /** Each bad value is refused with its toast and the page stays; the good value is typed back. */
    private static void refuse(PlatformActivity a, String button, String[][] cases) {
        Page page = TestSdk.page();
        for (String[] c : cases) {
            TestSdk.type(a, c[0], c[1]);
            // Clearing the toast makes the await wait for this click's refusal rather than an
            // earlier toast.
            ShadowToast.reset();
            TestSdk.click(a, button);
            TestSdk.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // The page must stay the same after each refusal.
            assertEquals(page, TestSdk.page());
            TestSdk.type(a, c[0], c[3]);
        }
    }

    @Test
    public void numberBoundToAnotherAccountIsRefused() {
        PlatformActivity first = openLogin();
        fillPhoneReg(first, "13800000003");
        TestSdk.click(first, "gamesdk_phonereg");
        // The first account is now registered and bound to this phone.
        awaitResult(1);
        // the next player, on another device
        DBOpenHelper db = DBOpenHelper.getInstace(main);
        // Without removing it, openLogin would log the saved account back in by cookie instead of
        // offering registration.
        db.deleteUser(db.selectDefaultUser());
        PlatformActivity a = registerByNameToBindPage("player04");
        TestSdk.click(a, "gamesdk_bind_user");
        TestSdk.type(a, "gamesdk_login_phone_vcode", smsCode(a, "13800000003"));
        TestSdk.click(a, "gamesdk_bind_btn");
        // Binding a number already bound elsewhere shows a dialog naming that number.
        TestSdk.await(() -> TestSdk.view(ShadowDialog.getLatestDialog(), "gamesdk_dialog_bind_phone") != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("13800000003", TestSdk.text(TestSdk.view(alert, "gamesdk_dialog_bind_phone")));
        TestSdk.click(TestSdk.view(alert, "gamesdk_alert_positive"));
        // Accepting closes the dialog and leaves BindPhonePage showing; results still holds only
        // the first account's login.
        assertFalse(alert.isShowing());
        assertTrue(TestSdk.page() instanceof BindPhonePage);
        assertEquals(1, results.size());
    }

    @Test
    public void notRealNamedAccountGoesToUserCenterThenFails() throws Exception {
        PlatformActivity a = openLogin();
        TestSdk.click(a, "gamesdk_login_user");
        TestSdk.type(a, "gamesdk_login_phone_vcode", smsCode(a, "13800000006"));
        TestSdk.click(a, "gamesdk_login");
        TestSdk.awaitTime(() -> TestSdk.view(a, "gamesdk_skip_setpwd") != null);
        // On an account with no real name, skipping the password opens the user center in a second
        // PlatformActivity.
        TestSdk.click(a, "gamesdk_skip_setpwd");
        PlatformActivity center = TestSdk.nextPlatform(main);
        assertTrue(TestSdk.page() instanceof WebPage);
        TestSdk.click(center, "gamesdk_footerbar_close");
        Object[] r = awaitResult(1);
        // Closing it without real-naming reports -1, leaves no default user and finishes both
        // activities.
        assertEquals(-1, r[0]);
        assertNull(DBOpenHelper.getInstace(a).selectDefaultUser());
        assertTrue(a.isFinishing() && center.isFinishing());

        // next time the player real-names in the user center and gets in
        PlatformActivity again = openLogin();
        assertTrue(TestSdk.page() instanceof LoginStatePage); // stored, no longer the default
        TestSdk.click(again, "gamesdk_login");
        center = TestSdk.nextPlatform(main);
        // Real-names the account directly on the server with the current token, so the next close
        // of the user center passes the check.
        TestSdk.http("http://127.0.0.1:" + TestSdk.PORT + "/user/sdklogin",
                "action=saveIdCard&token=" + GamePlatform.getInstance().getToken()
                + "&realname=" + URLEncoder.encode("王五", "UTF-8") + "&idcard=" + ID);
        TestSdk.click(center, "gamesdk_footerbar_close");
        r = awaitResult(2);
        // The second callback reports success with the phone as the user name, which is saved as
        // the default again.
        assertEquals(0, r[0]);
        assertEquals("13800000006", ((UserInfo) r[1]).getUserName());
        assertEquals("13800000006", DBOpenHelper.getInstace(a).selectDefaultUser().getUserName());
    }

    @Test
    public void bindPromptNotShownTwiceOnOneDay() {
        PlatformActivity a = registerByNameToBindPage("player05");
        // Once the toggle is clicked, the next login does not show the bind prompt.
        TestSdk.click(a, "gamesdk_bind_toggle");
        TestSdk.click(a, "gamesdk_bind_entergame");
        assertEquals(0, awaitResult(1)[0]);
        // the saved account logs in again by its cookie, without the prompt
        PlatformActivity again = openLogin();
        // The second login completes with no clicks at all.
        Object[] r = awaitResult(2);
        assertEquals(0, r[0]);
        assertEquals("player05", ((UserInfo) r[1]).getUserName());
        assertNull(TestSdk.view(again, "gamesdk_bind_user"));
        assertTrue(again.isFinishing());
    }
}
