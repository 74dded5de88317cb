/*
 * Opens the agreement in two ways after init: from MainActivity's agreement button and through
 * GamePlatform.openAgreement with a JSON type. Both rely on the agreement info that opening the
 * login pages fetches, so each test presses login first.
 */
package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.branefen.TestSdk;
import com.branefen.activity.PlatformActivity;
import com.mivino.ceshi.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** openAgreement from MainActivity's agreement button and from a game's own call. */
@RunWith(RobolectricTestRunner.class)
public class OpenAgreementTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
        // Every test starts after init, so the switch and the URLs are known.
        main = TestSdk.launchAndInit();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void agreementButtonShowsPrivacyOnceALoginFetchedTheAgreement() {
        TestSdk.click(main.findViewById(R.id.button6));
        // Half a second of virtual time gives any delayed start a chance to happen; none does.
        TestSdk.idleFor(500);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Opening the login pages is what fetches the agreement.
        TestSdk.click(main.findViewById(R.id.button1));
        TestSdk.nextPlatform(main);

        TestSdk.click(main.findViewById(R.id.button6));
        PlatformActivity act = TestSdk.nextPlatform(main);
        assertEquals("http://127.0.0.1:8090/user/userPrivacy",
                shadowOf((WebView) TestSdk.view(act, "gamesdk_user_agreements_webview")).getLastLoadedUrl());
        // Opened from the button, the agreement shows only confirm and no accept button.
        assertFalse(TestSdk.view(act, "gamesdk_user_agree_accept").isShown());
        // The agreement's WebView refuses mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((WebView) TestSdk.view(act, "gamesdk_user_agreements_webview")).getSettings().getMixedContentMode());
        TestSdk.click(act, "gamesdk_user_agree_confirm");
        assertTrue(act.isFinishing());
    }

    @Test
    public void typeSelectsUserAgreementOrTheGeneralOne() throws Exception {
        TestSdk.click(main.findViewById(R.id.button1));
        TestSdk.nextPlatform(main);
        // The type userAgree picks the user agreement; any other type, empty included, picks the
        // general agreement.
        assertEquals("http://127.0.0.1:8090/user/userAgree", open("userAgree"));
        assertEquals("http://127.0.0.1:8090/user/agreement", open("other"));
        assertEquals("http://127.0.0.1:8090/user/agreement", open(""));
    }

    private String open(String type) throws Exception {
        // openAgreement starts the activity straight away, so the intent can be read without
        // idling.
        GamePlatform.getInstance().openAgreement(new JSONObject().put("type", type));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("agree", intent.getStringExtra("action"));
        return intent.getStringExtra("agreeUrl");
    }
}
