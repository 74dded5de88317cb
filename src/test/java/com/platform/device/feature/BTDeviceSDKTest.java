/*
 * Tests BTDeviceSDK as a game uses it: init on MainActivity with a listener, then layout passes
 * and changes to the display cutout. The listener's booleans are collected in heard, so each test
 * checks both the values and how often they changed. Window insets are pushed through the view
 * root's insets controller, and the main looper is idled after each step. NotchDevice makes the
 * framework report a built-in cutout, and the tests compare the SDK's resolutions and danger sizes
 * with and without it. Setup replaces the SDK singleton so each test starts with no state from
 * earlier tests.
 */
package com.platform.device.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;

import com.branefen.lib.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A game's BTDeviceSDK.init on MainActivity, then notch state, resolutions and danger sizes. */
@RunWith(RobolectricTestRunner.class)
public class BTDeviceSDKTest {
    /**
     * The notch states the listener reports, in order; a layout pass that changes nothing adds no
     * entry.
     */
    private final List<Boolean> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Replaces the static instance through reflection so getInstance returns a new object in
        // every test.
        Field f = BTDeviceSDK.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, new BTDeviceSDK()); // a fresh process
    }

    @Test
    @Config(shadows = NotchDevice.class)
    public void gameHearsNotchStateAndReadsMetrics() {
        Activity a = launch();
        BTDeviceSDK sdk = BTDeviceSDK.getInstance();
        assertEquals(Arrays.asList(true), heard); // first layout pass: no cutout in the window
        a.getWindow().getDecorView().requestLayout();
        idle();
        assertEquals(Arrays.asList(true), heard); // no flip, nothing heard
        // A top safe inset of 120 places a cutout in the window, and the listener hears the flip
        // to false.
        cutout(a, Insets.of(0, 120, 0, 0));
        assertEquals(Arrays.asList(true, false), heard);
        // With NotchDevice the framework declares a built-in cutout, so the device counts as
        // supporting a notch.
        assertTrue(sdk.isSupportNotch());
        assertFalse(sdk.isHideNotch());
        // The window is 320 by 470; with the cutout shown, the display resolution is the full
        // window.
        assertEquals(new Point(320, 470), sdk.getResolution());
        assertEquals(new Point(320, 470), sdk.getDisplayResolution());
        assertEquals(24, sdk.getStatusBarHeight());
        assertEquals(48, sdk.getNavigationBarHeight());
        // The top danger equals the 120 pixel safe inset.
        assertEquals(120, sdk.getTopDangerHeigth());
        assertEquals(100, sdk.getBottomDangerHeight()); // capped
        assertEquals(0, sdk.getLeftDangerWidth());
        assertEquals(0, sdk.getRightDangerWidth());
        // With bottomDanger off, the bottom danger drops to 0.
        bottomDangerOff();
        assertEquals(0, sdk.getBottomDangerHeight());
        cutout(a, Insets.NONE);
        assertEquals(Arrays.asList(true, false, true), heard);
        assertEquals(new Point(320, 446), sdk.getDisplayResolution()); // less the status bar
        assertEquals(0, sdk.getTopDangerHeigth());
    }

    @Test
    @Config(qualifiers = "land", shadows = NotchDevice.class)
    public void landscapeDangerIsLeftAndRight() {
        Activity a = launch();
        BTDeviceSDK sdk = BTDeviceSDK.getInstance();
        // In landscape the window is 470 by 320, and the display resolution is 24 narrower, at
        // 446.
        assertEquals(new Point(470, 320), sdk.getResolution());
        assertEquals(new Point(446, 320), sdk.getDisplayResolution());
        cutout(a, Insets.of(80, 0, 0, 0));
        assertEquals(Arrays.asList(true, false), heard);
        assertEquals(0, sdk.getTopDangerHeigth());
        assertEquals(0, sdk.getBottomDangerHeight());
        assertEquals(80, sdk.getLeftDangerWidth());
        // The right danger mirrors the left inset of 80.
        assertEquals(80, sdk.getRightDangerWidth());
        bottomDangerOff();
        // Turning bottomDanger off also clears the right side in landscape.
        assertEquals(0, sdk.getRightDangerWidth());
    }

    @Test
    public void withoutBuiltInCutoutNoDanger() {
        Activity a = launch();
        BTDeviceSDK sdk = BTDeviceSDK.getInstance();
        // With no NotchDevice shadow, the listener still hears the window cutout, but the device
        // reports no notch and no danger.
        cutout(a, Insets.of(0, 80, 0, 0));
        assertEquals(Arrays.asList(true, false), heard);
        assertFalse(sdk.isSupportNotch());
        assertEquals(0, sdk.getTopDangerHeigth());
        assertEquals(0, sdk.getBottomDangerHeight());
        cutout(a, Insets.NONE);
        // With no built-in cutout, the status bar is not taken off, so the height stays 470 rather
        // than 446.
        assertEquals(new Point(320, 470), sdk.getDisplayResolution());
    }

    @Test
    @Config(shadows = NotchDevice.class)
    public void vivoComparesScreenSizes() {
        ShadowBuild.setManufacturer("vivo");
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // 494 is the 470 window plus the 24 pixel status bar.
        display.setRealHeight(494); // the window is a status bar shorter: notch hidden
        Activity a = launch();
        BTDeviceSDK sdk = BTDeviceSDK.getInstance();
        assertEquals(Arrays.asList(true), heard);
        assertEquals(new Point(320, 494), sdk.getResolution());
        assertEquals(new Point(320, 470), sdk.getDisplayResolution());
        assertEquals(0, sdk.getTopDangerHeigth());
        assertEquals(0, sdk.getBottomDangerHeight());
        // 542 is 470 plus 24 plus 48, the status and navigation bars.
        display.setRealHeight(542); // short by both bars: the display size counts
        layout(a);
        assertEquals(Arrays.asList(true, false), heard);
        assertEquals(new Point(320, 470), sdk.getResolution());
        // Both dangers come from the 24 pixel status bar: 24*27/32 gives 20 at the top and
        // 24*24/32 gives 18 at the bottom, in integer division.
        assertEquals(24 * 27 / 32, sdk.getTopDangerHeigth());
        assertEquals(24 * 24 / 32, sdk.getBottomDangerHeight());
    }

    /** Starts MainActivity with the game's init in onCreate, through its first layout pass. */
    private Activity launch() {
        // init runs after create and before start, so the first layout pass, which reports true,
        // is heard.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        Activity a = c.get();
        BTDeviceSDK.getInstance().init(a, a.getWindow().getDecorView(), heard::add);
        c.start().resume().visible();
        idle();
        return a;
    }

    /** Hands the window a display cutout with these safe insets, as the window manager does. */
    private static void cutout(Activity a, Insets safe) {
        ViewRootImpl root = a.getWindow().getDecorView().getViewRootImpl();
        // Copies the controller's current state so only the cutout changes.
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayCutout(new DisplayCutout(safe, null, null, null, null));
        // Feeds the new state to the controller, which lays the window out again.
        root.getInsetsController().onStateChanged(state);
        idle();
    }

    private static void layout(Activity a) {
        a.getWindow().getDecorView().requestLayout();
        idle();
    }

    /** What a device.json with "bottomDanger": false leaves. */
    private static void bottomDangerOff() {
        try {
            Field f = BTDeviceSDK.class.getDeclaredField("isBottomDanger");
            f.setAccessible(true);
            f.set(BTDeviceSDK.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void idle() {
        // Runs queued main looper work, such as layout passes and listener calls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device whose framework config declares a built-in display cutout. */
    @Implements(Resources.class)
    public static class NotchDevice extends ShadowResources {
        /**
         * The Resources instance this shadow stands behind, used to look up the cutout id and to
         * fall back to the real lookup.
         */
        @RealObject
        private Resources real;

        /**
         * Returns a cutout path for the framework's built-in cutout string and the normal string
         * for any other id.
         */
        @Implementation
        protected String getString(int id) {
            if (id == real.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android")) {
                return "M -60,0 L 60,0 L 60,80 L -60,80 Z";
            }
            // The reflector calls the framework's own getString, which does not come back into
            // this shadow and so cannot recurse.
            return reflector(ResourcesReflector.class, real).getString(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        String getString(int id);
    }
}
