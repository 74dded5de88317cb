/*
 * Drives the login flows end to end against the local StandInServer: the entry page, SMS login
 * with password setup, name and phone password logins, captchas, the country code list and button
 * enabling. Tests share one MainActivity and open the login as a PlatformActivity from its
 * buttons. Helpers build stored accounts by SMS login followed by logout, which later tests need
 * for the logged-out entry path. SMS codes and captchas are read back from the server rather than
 * typed blind, and nextAction consumes each started activity in order.
 */
package com.branefen.pages;

import static com.branefen.TestSdk.await;
import static com.branefen.TestSdk.click;
import static com.branefen.TestSdk.page;
import static com.branefen.TestSdk.type;
import static com.branefen.TestSdk.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.branefen.TestSdk;
import com.branefen.activity.PlatformActivity;
import com.branefen.bean.CountryCodePair;
import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelper;
import com.branefen.lib.GamePlatform;
import com.branefen.lib.MainActivity;
import com.mivino.ceshi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The login entry, SMS login, password logins, the captcha and the country code. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
    /**
     * Every account here uses this number; StandInServer.lastSmsCode looks codes up by it.
     */
    private static final String PHONE = "13800138000";
    /**
     * newAccount sets this password, so later password logins with PWD succeed and any other text
     * fails.
     */
    private static final String PWD = "secret123";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        // Each test starts from a fresh reset with an initialised MainActivity, which openLogin
        // and nextAction use.
        main = TestSdk.launchAndInit();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void j3LoginOpensMainPageOrStatePage() {
        PlatformActivity p = openLogin();
        assertTrue(page() instanceof LoginMainPage);
        // The agreement must have loaded during init.
        assertTrue(GamePlatform.getInstance().getUserAgreement() != null);
        // With the switch loaded, the user-switch and guest icons show and the gap view stays
        // hidden.
        assertEquals(View.VISIBLE, view(p, "gamesdk_login_userswtch").getVisibility());
        assertEquals(View.GONE, view(p, "gamesdk_login_userswtch_gap").getVisibility());
        assertEquals(View.VISIBLE, view(p, "gamesdk_login_useguest").getVisibility());
        click(p, "gamesdk_template_close");
        // Closing the login page without logging in reports a cancel toast.
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());

        newAccount(PHONE);
        p = openLogin(); // the agreement after the logout, then the stored account
        click(p, "gamesdk_user_agree_accept");
        click(p, "gamesdk_template_close");
        p = openLogin();
        assertTrue(page() instanceof LoginStatePage);
        // The stored number is masked: the first three and last three digits of 13800138000 are
        // kept and the middle five become asterisks.
        assertEquals("138*****000", text(p, "gamesdk_select_username"));
    }

    @Test
    public void switchOffHidesLoginIcons() throws Exception {
        // A second reset followed by stopping the server makes the switch request fail during
        // init.
        TestSdk.reset();
        StandInServer.stop(); // the switch cannot load: init falls back
        main = TestSdk.launch();
        click(main.findViewById(R.id.button0));
        // Waits until init has filled mSwtch anyway, which is the fallback the assertions below
        // inspect.
        TestSdk.awaitTime(() -> GamePlatform.getInstance().mSwtch != null);
        // The server comes back before the login opens, so only the switch is affected.
        StandInServer.start(TestSdk.PORT);
        PlatformActivity p = openLogin();
        assertEquals(View.GONE, view(p, "gamesdk_login_userswtch").getVisibility());
        assertEquals(View.VISIBLE, view(p, "gamesdk_login_userswtch_gap").getVisibility());
        assertEquals(View.GONE, view(p, "gamesdk_login_useguest").getVisibility());
        click(p, "gamesdk_login_user");
        // The tab row is the grandparent of the phone tab; the whole row is hidden under the
        // fallback switch.
        View tabs = (View) view(p, "gamesdk_login_with_phone").getParent().getParent();
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void j4SmsLoginNewNumberSetsPassword() {
        PlatformActivity p = openLogin();
        click(p, "gamesdk_login_user");
        sendCode(p, PHONE);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        // The send-code button stays disabled while its countdown runs.
        assertFalse(view(p, "gamesdk_login_getcode").isEnabled());
        // Sixty seconds of idle time let the countdown run out, after which the button re-enables
        // with the resend label.
        TestSdk.idleFor(60000);
        assertEquals("重新获取", text(p, "gamesdk_login_getcode"));
        assertTrue(view(p, "gamesdk_login_getcode").isEnabled());
        type(p, "gamesdk_login_phone_vcode", StandInServer.lastSmsCode(PHONE));
        click(p, "gamesdk_login");
        // A number with no account goes to SettingPasswordPage after the SMS login.
        await(() -> page() instanceof SettingPasswordPage);
        type(p, "gamesdk_password", PWD);
        type(p, "gamesdk_password2", PWD);
        click(p, "gamesdk_login");
        assertEquals("usercenter", nextAction()); // logged in, not real-named yet
        UserInfo user = DBOpenHelper.getInstace(p).selectDefaultUser();
        assertEquals(PHONE, user.getUserName());
        // No country was picked, so the stored account carries the default 86.
        assertEquals("86", user.getCountryCode());
        // Type 0 marks an account logged in by phone; the name login in j5 stores 3.
        assertEquals(0, user.getType());
        // The stored token must match the one GamePlatform holds after login.
        assertEquals(GamePlatform.getInstance().getToken(), user.getToken());
    }

    @Test
    public void j5NameAndPasswordLogin() {
        newAccount(PHONE);
        PlatformActivity p = loginAfterLogout();
        click(p, "gamesdk_login_with_pwd");
        type(p, "gamesdk_login_username", PHONE);
        type(p, "gamesdk_login_user_password", PWD);
        click(p, "gamesdk_login");
        assertEquals("usercenter", nextAction());
        UserInfo user = DBOpenHelper.getInstace(p).selectDefaultUser();
        assertEquals(PHONE, user.getUserName());
        assertEquals(3, user.getType());
        assertEquals(GamePlatform.getInstance().getToken(), user.getToken());
    }

    @Test
    public void j6PhoneAndPasswordLogin() {
        newAccount(PHONE);
        // The cookie from the first login is kept so the check below can see that a new login
        // stored a new one.
        String oldCookie = DBOpenHelper.getInstace(main).selectFirstUser().getCookie();
        PlatformActivity p = loginAfterLogout();
        click(p, "gamesdk_login_text1");
        assertTrue(page() instanceof PhonePwdLoginPage);
        type(p, "gamesdk_login_phone", PHONE);
        type(p, "gamesdk_login_phone_password", PWD);
        click(p, "gamesdk_login");
        assertEquals("usercenter", nextAction());
        UserInfo user = DBOpenHelper.getInstace(p).selectDefaultUser();
        assertEquals(PHONE, user.getUserName());
        assertEquals(0, user.getType());
        assertFalse(oldCookie.equals(user.getCookie()));
        assertEquals(GamePlatform.getInstance().getToken(), user.getToken());
    }

    @Test
    public void j12CaptchaForASecondSmsThenSkipPassword() {
        PlatformActivity p = openLogin();
        click(p, "gamesdk_login_user");
        sendCode(p, PHONE);
        TestSdk.idleFor(60000);
        click(p, "gamesdk_login_getcode"); // the first code is unused: the server asks a captcha
        answerCaptcha(p);
        // The countdown only starts once the answered captcha let the second code go out.
        await(() -> counting(p));
        // lastSmsCode returns the newest code, so the second code is typed, not the first.
        type(p, "gamesdk_login_phone_vcode", StandInServer.lastSmsCode(PHONE));
        click(p, "gamesdk_login");
        await(() -> page() instanceof SettingPasswordPage);
        // Skipping the password still completes the login.
        click(p, "gamesdk_skip_setpwd");
        assertEquals("usercenter", nextAction());
        assertEquals(PHONE, DBOpenHelper.getInstace(p).selectDefaultUser().getUserName());
    }

    @Test
    public void j12CaptchaOfCookieLoginIsRetried() {
        newAccount(PHONE);
        PlatformActivity p = loginAfterLogout();
        click(p, "gamesdk_login_getcode"); // an unused SMS code: the number now needs a captcha
        await(() -> counting(p));
        // Two steps back leave the SMS page and the login page and return to the stored-account
        // page.
        click(p, "gamesdk_template_prev");
        click(p, "gamesdk_template_prev");
        assertTrue(page() instanceof LoginStatePage);
        click(p, "gamesdk_login"); // cookie login of the stored account
        // The cookie login is refused for a captcha first; after the answer the login is retried
        // and succeeds without another click.
        answerCaptcha(p);
        assertEquals("usercenter", nextAction());
        UserInfo user = DBOpenHelper.getInstace(p).selectDefaultUser();
        assertEquals(PHONE, user.getUserName());
        assertEquals(GamePlatform.getInstance().getToken(), user.getToken());
    }

    @Test
    public void j13CountryCodePickReturnsToPage() {
        PlatformActivity p = openLogin();
        click(p, "gamesdk_login_user");
        click(p, "gamesdk_country_code_select");
        assertTrue(page() instanceof CountryCodePage);
        ListView list = (ListView) view(p, "gamesdk_country_code_list");
        // The list holds seven entries with China and 86 first.
        assertEquals(7, list.getCount());
        CountryCodePair first = (CountryCodePair) list.getItemAtPosition(0);
        assertEquals("中国", first.getCountry());
        assertEquals("86", first.getCode());
        // Picking the second entry returns to the login page and shows 852 as the code.
        shadowOf(list).performItemClick(1);
        TestSdk.idle();
        assertTrue(page() instanceof UserLoginPage);
        assertEquals("852", text(p, "gamesdk_country_code_txt"));
    }

    @Test
    public void buttonsStayDisabledUntilFieldsAreValid() {
        PlatformActivity p = openLogin();
        click(p, "gamesdk_login_user");
        View login = view(p, "gamesdk_login");
        View getCode = view(p, "gamesdk_login_getcode");
        assertFalse(login.isEnabled() || getCode.isEnabled());
        // A three-digit number keeps the send-code button off; the full number with a three-digit
        // code enables it, and login needs a four-digit code.
        type(p, "gamesdk_login_phone", "138");
        assertFalse(getCode.isEnabled());
        type(p, "gamesdk_login_phone", PHONE);
        type(p, "gamesdk_login_phone_vcode", "123");
        assertTrue(getCode.isEnabled());
        assertFalse(login.isEnabled());
        type(p, "gamesdk_login_phone_vcode", "1234");
        assertTrue(login.isEnabled());
        sendCode(p, PHONE);
        TestSdk.idleFor(1000); // the first tick
        // Editing the number while the countdown runs must not re-enable the send-code button.
        type(p, "gamesdk_login_phone", "13800138001"); // typing during the countdown
        assertFalse(getCode.isEnabled());

        click(p, "gamesdk_login_with_pwd");
        assertFalse(login.isEnabled());
        // On the name tab a three-character name is refused even with a four-character password;
        // four characters enable login.
        type(p, "gamesdk_login_username", "abc");
        type(p, "gamesdk_login_user_password", "1234");
        assertFalse(login.isEnabled());
        type(p, "gamesdk_login_username", "abcd");
        assertTrue(login.isEnabled());

        click(p, "gamesdk_login_with_phone");
        click(p, "gamesdk_login_text1");
        View pwdLogin = view(p, "gamesdk_login");
        assertFalse(pwdLogin.isEnabled());
        // On the phone password page the short number 1380 is accepted; only the password length,
        // 3 against 4, decides here.
        type(p, "gamesdk_login_phone", "1380");
        type(p, "gamesdk_login_phone_password", "123");
        assertFalse(pwdLogin.isEnabled());
        type(p, "gamesdk_login_phone_password", "1234");
        assertTrue(pwdLogin.isEnabled());

        // Back on the SMS page with the full number, the code sent earlier by sendCode is still
        // valid.
        click(p, "gamesdk_template_prev");
        type(p, "gamesdk_login_phone", PHONE);
        type(p, "gamesdk_login_phone_vcode", StandInServer.lastSmsCode(PHONE));
        click(p, "gamesdk_login");
        await(() -> page() instanceof SettingPasswordPage);
        View set = view(p, "gamesdk_login");
        assertFalse(set.isEnabled());
        // Five characters are refused, and so are passwords of unequal length, 6 and 7.
        type(p, "gamesdk_password", "12345");
        type(p, "gamesdk_password2", "12345");
        assertFalse(set.isEnabled());
        type(p, "gamesdk_password", "123456");
        type(p, "gamesdk_password2", "1234567");
        assertFalse(set.isEnabled());
        type(p, "gamesdk_password2", "654321");
        // Equal lengths enable the button, so only the click can catch the different text.
        click(set); // same lengths, other text
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof SettingPasswordPage);
    }

    @Test
    public void wrongPasswordIsRefused() {
        newAccount(PHONE);
        PlatformActivity p = loginAfterLogout();
        click(p, "gamesdk_login_with_pwd");
        type(p, "gamesdk_login_username", PHONE);
        type(p, "gamesdk_login_user_password", "wrongpass");
        click(p, "gamesdk_login");
        // The refusal keeps the user on the login page.
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page() instanceof UserLoginPage);

        click(p, "gamesdk_login_with_phone");
        click(p, "gamesdk_login_text1");
        // A number with no account is refused with the same message as a wrong password.
        type(p, "gamesdk_login_phone", "13900139000");
        type(p, "gamesdk_login_phone_password", PWD);
        // Clears the toast shown earlier so the await below can only match the new refusal, not
        // the old one.
        ShadowToast.reset();
        click(p, "gamesdk_login");
        await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page() instanceof PhonePwdLoginPage);
        // A refused login stores no default user and starts no activity in the host.
        assertNull(DBOpenHelper.getInstace(p).selectDefaultUser());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        PlatformActivity p = openLogin();
        click(p, "gamesdk_login_user");
        sendCode(p, PHONE);
        // Picks whichever of 0000 and 1111 differs from the code sent, so the typed code is always
        // wrong.
        type(p, "gamesdk_login_phone_vcode", "0000".equals(StandInServer.lastSmsCode(PHONE)) ? "1111" : "0000");
        click(p, "gamesdk_login");
        await(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page() instanceof UserLoginPage);
        // No user row is written by a failed SMS login.
        assertEquals(0, DBOpenHelper.getInstace(p).selectUserCount());
    }

    @Test
    public void captchaDemandedAndAnswered() {
        newAccount(PHONE);
        PlatformActivity p = loginAfterLogout();
        click(p, "gamesdk_login_getcode"); // an unused SMS code: the number now needs a captcha
        await(() -> counting(p));
        click(p, "gamesdk_login_with_pwd");
        type(p, "gamesdk_login_username", PHONE);
        type(p, "gamesdk_login_user_password", PWD);
        click(p, "gamesdk_login");
        // The name login is stopped for a captcha because of the unused SMS code.
        awaitCaptcha(p);
        type(p, "gamesdk_edt_code", "12ab"); // digits only
        click(p, "gamesdk_code_ok");
        assertTrue(page() instanceof GraphicCodePage);
        // Appending 9 keeps the answer digits only but makes it wrong.
        type(p, "gamesdk_edt_code", StandInServer.lastCaptcha() + "9");
        click(p, "gamesdk_code_ok");
        await(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page() instanceof UserLoginPage); // a wrong captcha is not asked again
        // Logging in again brings up a fresh captcha, which is answered correctly this time.
        click(p, "gamesdk_login");
        answerCaptcha(p);
        assertEquals("usercenter", nextAction());
        assertEquals(3, DBOpenHelper.getInstace(p).selectDefaultUser().getType());

        // The host's third button logs out, as newAccount also does.
        click(main.findViewById(R.id.button3));
        PlatformActivity p2 = loginAfterLogout(); // on the name tab now: the last login was by name
        click(p2, "gamesdk_login_with_phone");
        // Another unused code on the phone tab leaves the number needing a captcha for the phone
        // password login too.
        sendCode(p2, PHONE);
        click(p2, "gamesdk_login_text1");
        type(p2, "gamesdk_login_phone", PHONE);
        type(p2, "gamesdk_login_phone_password", PWD);
        click(p2, "gamesdk_login");
        answerCaptcha(p2);
        assertEquals("usercenter", nextAction());
        // The phone password login stores type 0 again, replacing the 3 of the name login.
        assertEquals(0, DBOpenHelper.getInstace(p2).selectDefaultUser().getType());
    }

    /**
     * The host's login button starts a PlatformActivity; nextPlatform returns it.
     */
    private PlatformActivity openLogin() {
        click(main.findViewById(R.id.button1));
        return TestSdk.nextPlatform(main);
    }

    /** After a logout: accepts the agreement, then from the stored account on to UserLoginPage. */
    private PlatformActivity loginAfterLogout() {
        // Opening the login after a logout shows the agreement first, then the stored-account
        // page, whose relogin button leads to the login tabs.
        PlatformActivity p = openLogin();
        click(p, "gamesdk_user_agree_accept");
        click(p, "gamesdk_relogin");
        click(p, "gamesdk_login_user");
        return p;
    }

    /** Makes an account by SMS login with password PWD, then logs out: stored, none default. */
    private void newAccount(String phone) {
        // Any code typed must come from the server, so the code is read back after it is sent.
        PlatformActivity p = openLogin();
        click(p, "gamesdk_login_user");
        sendCode(p, phone);
        type(p, "gamesdk_login_phone_vcode", StandInServer.lastSmsCode(phone));
        click(p, "gamesdk_login");
        await(() -> page() instanceof SettingPasswordPage);
        type(p, "gamesdk_password", PWD);
        type(p, "gamesdk_password2", PWD);
        click(p, "gamesdk_login");
        assertEquals("usercenter", nextAction());
        // Logs out so the account stays stored but none is the default.
        click(main.findViewById(R.id.button3));
    }

    private void sendCode(PlatformActivity p, String phone) {
        type(p, "gamesdk_login_phone", phone);
        click(p, "gamesdk_login_getcode");
        // Waiting for the countdown confirms the server accepted the request and has a code for
        // the number.
        await(() -> counting(p));
    }

    /** The send-code button counts down after a code was sent. */
    private static boolean counting(PlatformActivity p) {
        // Only the countdown label ends in s; the resend label does not, so this tells the two
        // states apart.
        return text(p, "gamesdk_login_getcode").endsWith("s");
    }

    private void awaitCaptcha(PlatformActivity p) {
        // Waits for the image as well as the page, so the server has issued the captcha and
        // lastCaptcha refers to the one shown.
        await(() -> page() instanceof GraphicCodePage
                && ((ImageView) view(p, "gamesdk_img_code")).getDrawable() != null);
    }

    private void answerCaptcha(PlatformActivity p) {
        awaitCaptcha(p);
        type(p, "gamesdk_edt_code", StandInServer.lastCaptcha());
        click(p, "gamesdk_code_ok");
    }

    /**
     * Waits for the host to start its next activity, then takes that intent so the next call sees
     * the one after it.
     */
    private String nextAction() {
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity().getStringExtra("action");
    }

    private static String text(PlatformActivity p, String name) {
        return TestSdk.text(view(p, name));
    }
}
