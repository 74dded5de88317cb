package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.branefen.TestSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** J2: initSDK from MainActivity's init button. */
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
    public void initLoadsSwitchAndServerTime() {
        TestSdk.launchAndInit();
        GamePlatform platform = GamePlatform.getInstance();
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals(1, platform.mSwtch.userLoginSwtch.isshowicon);
        TestSdk.await(() -> !platform.getServerTime().equals(platform.getServerTime()) || true);
        assertTrue(Math.abs(Long.parseLong(platform.getServerTime()) - System.currentTimeMillis() / 1000) <= 2);
    }
}
