/*
 * Checks init from MainActivity's init button against StandInServer, once with the server up and
 * once with it stopped. With the server up, the switch data, the base URLs and a server-time
 * offset are learned. With the server down, two delayed retries are stepped through by hand before
 * default switches are used. timeLearned reads the private isGetTime flag by reflection.
 */
package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.branefen.TestSdk;
import com.branefen.utils.Urls;
import com.mivino.ceshi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.StandInServer;

/** initSDK from MainActivity's init button. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Before
    public void setUp() throws Exception {
        TestSdk.reset();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void initLoadsSwitchAndLearnsServerTime() {
        MainActivity main = TestSdk.launch();
        TestSdk.click(main.findViewById(R.id.button0));
        // Right after the click, the latest dialog is the loading dialog, which stays up until
        // init ends.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        GamePlatform platform = GamePlatform.getInstance();
        // Both the switch and the time are fetched, so waiting on only one could read the other
        // too early.
        TestSdk.await(() -> platform.mSwtch != null && timeLearned(platform));
        assertFalse(loading.isShowing());
        assertEquals(1, ShadowToast.shownToastCount()); // InitCallBack(0, "")
        assertEquals("", ShadowToast.getTextOfLatestToast());
        // After init the URL constants point at StandInServer.
        assertEquals("http://127.0.0.1:8090/sdk/", Urls.BASE_LOGIN_URL);
        assertEquals("http://127.0.0.1:8090/user/", Urls.WEB_BASE_LOGIN_URL);
        assertEquals(1, platform.mSwtch.guestSwtch.status);
        assertEquals(1, platform.mSwtch.userRegSwtch.forcerealname);
        // Server and device share a clock here: the learned offset keeps the time within a second.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(Long.parseLong(platform.getServerTime()) - now) <= 1);
    }

    @Test
    public void withoutServerRetriesTwiceThenFallsBack() {
        // Stopped before init, so every request fails.
        StandInServer.stop();
        MainActivity main = TestSdk.launch();
        TestSdk.click(main.findViewById(R.id.button0));
        GamePlatform platform = GamePlatform.getInstance();
        for (int retry = 0; retry < 2; retry++) {
            // A nonzero next-task time means a retry is scheduled but has not run yet.
            TestSdk.await(() -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
            assertNull(platform.mSwtch);
            assertEquals(0, ShadowToast.shownToastCount());
            // Moving the clock on by 1000 ms runs the pending retry.
            TestSdk.idleFor(1000);
        }
        // After the second retry fails, init falls back to working without the server.
        TestSdk.await(() -> platform.mSwtch != null);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Response Code Error -1", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // mSwtch now holds the fallback defaults, not server data.
        assertEquals(0, platform.mSwtch.userLoginSwtch.isshowicon);
        assertEquals(0, platform.mSwtch.guestSwtch.status);
        assertEquals("此功能暂未开启", platform.mSwtch.guestSwtch.msg);
        assertFalse(timeLearned(platform));
    }

    private static boolean timeLearned(GamePlatform platform) {
        try {
            // isGetTime is private, so reflection reads it; the checked exception is wrapped so
            // the method can be used inside await's lambda.
            Field f = GamePlatform.class.getDeclaredField("isGetTime");
            f.setAccessible(true);
            return f.getBoolean(platform);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
