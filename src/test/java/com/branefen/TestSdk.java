package com.branefen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branefen.activity.PlatformActivity;
import com.branefen.db.DBOpenHelper;
import com.branefen.lib.GamePlatform;
import com.branefen.lib.MainActivity;
import com.branefen.lib.MessageUtil;
import com.branefen.pages.Page;
import com.mivino.ceshi.R;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helper: a fresh SDK and stand-in server per test, and the waits that HTTP on other threads needs. */
public final class TestSdk {
    public static final int PORT = 8090;

    private TestSdk() {
    }

    /** Clears the SDK's process-wide singletons and starts a fresh stand-in server. */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{GamePlatform.class, DBOpenHelper.class, MessageUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        PlatformActivity.currentPage = null;
        StandInServer.start(PORT);
    }

    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses init and waits until the login switch is loaded. */
    public static MainActivity launchAndInit() {
        MainActivity main = launch();
        click(main.findViewById(R.id.button0));
        await(() -> GamePlatform.getInstance().mSwtch != null);
        return main;
    }

    /** Opens the PlatformActivity that the given activity asked for last. */
    public static PlatformActivity nextPlatform(Activity from) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(PlatformActivity.class, intent).setup().get();
    }

    public static void click(View v) {
        assertNotNull(v);
        assertTrue("not clickable: " + v, v.isEnabled());
        v.performClick();
        idle();
    }

    public static View view(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    public static void type(Activity a, String name, String text) {
        ((TextView) view(a, name)).setText(text);
        idle();
    }

    public static void click(Activity a, String name) {
        click(view(a, name));
    }

    public static Page page() {
        return PlatformActivity.currentPage;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /** A view of a dialog (an Alert) by id name. */
    public static View view(android.app.Dialog d, String name) {
        return d.findViewById(d.getContext().getResources().getIdentifier(name, "id", d.getContext().getPackageName()));
    }
}
