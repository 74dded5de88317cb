/*
 * Drives the SDK from Robolectric tests: reset wipes the SDK singletons and starts StandInServer
 * on PORT, the launch helpers build MainActivity and the PlatformActivity it asks for, and click,
 * type and view find widgets by their id names. Main-looper tasks run only when idle or idleFor is
 * called. await mixes short real sleeps with idle passes, so replies from HTTP threads can post to
 * the main looper and be handled. Each test calls reset first and StandInServer.stop when it ends.
 */
package com.branefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import com.branefen.pages.SettingPasswordPage;
import com.mivino.ceshi.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helper: a fresh SDK and stand-in server per test, and the waits that HTTP on other threads needs. */
public final class TestSdk {
    /**
     * The port given to StandInServer.start; the URLs written out in the tests must match it.
     */
    public static final int PORT = 8090;

    private TestSdk() {
    }

    /** Clears the SDK's process-wide singletons and starts a fresh stand-in server. */
    public static void reset() throws Exception {
        // A static field whose type is its own class is taken as the singleton instance; nulling
        // it drops the previous test's instance, so no state carries over between tests.
        for (Class<?> c : new Class<?>[]{GamePlatform.class, DBOpenHelper.class, MessageUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Cleared as well, so page() cannot report a page left over from an earlier test.
        PlatformActivity.currentPage = null;
        StandInServer.start(PORT);
    }

    public static MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Presses init and waits until the login switch is loaded. */
    public static MainActivity launchAndInit() {
        MainActivity main = launch();
        // button0 is the init button; init counts as done once mSwtch is set, which depends on a
        // server reply arriving on another thread, hence the await.
        click(main.findViewById(R.id.button0));
        await(() -> GamePlatform.getInstance().mSwtch != null);
        return main;
    }

    /** Opens the PlatformActivity that the given activity asked for last. */
    public static PlatformActivity nextPlatform(Activity from) {
        // peek leaves the intent queued and getNextStartedActivity then removes it, so each start
        // is opened once and later calls only see newer starts.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(PlatformActivity.class, intent).setup().get();
    }

    public static void click(View v) {
        assertNotNull(v);
        // Fails on a disabled view, which a user could not press, instead of clicking it anyway.
        assertTrue("not clickable: " + v, v.isEnabled());
        v.performClick();
        // Runs the tasks the click posted before the caller goes on.
        idle();
    }

    public static View view(Activity a, String name) {
        // Resolves the id name at run time in the activity's package, so tests need no R field for
        // SDK views.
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
        // Runs the tasks that are due now without moving the looper clock; delayed tasks wait for
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Moves the looper clock forward, so postDelayed tasks that fall inside the span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, because the work being waited on runs on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs whatever the HTTP threads have posted so far; the sleep then gives those
            // threads time to do more.
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass, so tasks posted together with the state change also run before the caller
        // continues.
        idle();
    }

    /** A view of a dialog (an Alert) by id name. */
    public static View view(Dialog d, String name) {
        return d.findViewById(d.getContext().getResources().getIdentifier(name, "id", d.getContext().getPackageName()));
    }

    /** Presses MainActivity's login button, dropping activities asked for before. */
    public static PlatformActivity login(MainActivity main) {
        // Without clearing, an older queued start, such as a user center, would be opened instead
        // of the login pages.
        clearStarted(main);
        click(main.findViewById(R.id.button1));
        return nextPlatform(main);
    }

    /** Drops the activities the given activity asked for so far. */
    public static void clearStarted(Activity from) {
        // Each call removes one intent from the queue; the empty body keeps looping until none are
        // left.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // e.g. the user center of a login's real-name check
        }
    }

    /** Logs in by SMS from LoginMainPage (a new number skips setting a password); waits for the activity it starts. */
    public static void smsLogin(MainActivity main, PlatformActivity p, String phone) {
        click(p, "gamesdk_login_user");
        type(p, "gamesdk_login_phone", phone);
        click(p, "gamesdk_login_getcode");
        await(() -> text(view(p, "gamesdk_login_getcode")).endsWith("s")); // the answer came: the countdown runs
        // The code is taken from what StandInServer recorded for this phone, which is there once
        // the countdown shows.
        type(p, "gamesdk_login_phone_vcode", StandInServer.lastSmsCode(phone));
        click(p, "gamesdk_login");
        await(() -> page() instanceof SettingPasswordPage);
        click(p, "gamesdk_skip_setpwd");
        // not real-named: the login opens the user center
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
    }

    /** Runs the main looper with its clock moving on (100 ms a round) until the condition holds. */
    public static void awaitTime(BooleanSupplier condition) {
        // Each poll moves virtual time on by 100 ms, so a task delayed by 1000 ms runs within
        // about ten rounds; await's 10 s real-time limit still applies.
        await(() -> {
            idleFor(100);
            return condition.getAsBoolean();
        });
    }

    /** GET, or a form POST when form is not null, without following redirects: a 302's Location, else the 200's body. */
    public static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            // Setting doOutput and writing a body makes HttpURLConnection send a POST instead of a
            // GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        // Any other status fails the test, with the URL as the failure message.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A showing Alert dialog. */
    public static boolean isAlert(Dialog d) {
        // The first_text view is what tells an Alert apart from other dialogs.
        return d != null && d.isShowing() && view(d, "gamesdk_alert_first_text") != null;
    }

    /** Clicks the named button of the latest dialog. */
    public static void alertClick(String name) {
        // Only the most recently created dialog is searched.
        click(view(ShadowDialog.getLatestDialog(), name));
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
