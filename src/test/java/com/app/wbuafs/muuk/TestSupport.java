/*
 * Base for the app's Robolectric tests. It starts the backend once per test class and pauses the
 * choreographer before each test. waitFor() is the core tool: it alternates 50 ms of main-looper
 * time with 50 ms of real sleep, so posted tasks and the app's own threads both move on, and it
 * fails after ten seconds. started() and assertStarted() use it to catch activities started from
 * threads. open() builds an activity through setup, and fetch() and get() read backend URLs over
 * HTTP.
 */
package com.app.wbuafs.muuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import server.PortalServer;

/** Starts the backend stand-in, and waits for the app's own threads as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    @BeforeClass
    public static void startBackend() throws Exception {
        PortalServer.start();
    }

    @Before
    public void pauseSpinners() {
        ShadowChoreographer.setPaused(true);
    }

    static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock, because the main looper's clock only moves when it is
        // idled.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before the first check, so work already posted runs even when
            // the condition is checked only once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that turns true at the
            // last moment still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen that the activity starts, once its threads have started it. */
    static Intent started(Activity activity) {
        // peek leaves the intent queued and get then removes it, so each started activity is
        // returned once and the next call waits for a new one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertStarted(Class<?> expected, Activity activity) {
        assertEquals(expected.getName(), started(activity).getComponent().getClassName());
    }

    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> activity) {
        // The default intent names the activity explicitly, as an ordinary in-app start does.
        return open(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    static String toast() {
        // Only the latest toast is read; it is null when none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    static SharedPreferences prefs() {
        // The tests read and write login data through this preferences file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.app.wbuafs.muuk", Context.MODE_PRIVATE);
    }

    static byte[] fetch(String url) throws Exception {
        // The whole response body is read into memory; fetch does not check the status code.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    static String get(String url) throws Exception {
        return new String(fetch(url), StandardCharsets.UTF_8);
    }
}
