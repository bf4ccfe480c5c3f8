/*
 * Walks the app from its launch intent, printing each screen it reaches. Each activity is built
 * and set up. The main looper is then idled in 100 ms steps, with 100 ms real sleeps that let
 * background threads run, until the screen starts another activity or 60 rounds pass. A started
 * intent becomes the next screen, and the walk ends at the first screen that starts nothing.
 * print() visits the view tree depth first and prints each shown TextView's text, or its hint in
 * brackets when the text is empty.
 */
package com.app.wbuafs.muuk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app in Robolectric as the launcher would and follows each screen that it opens,
 * printing the screen's class and visible texts. Start the backend first
 * (java stubs/server/PortalServer.java), then: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        ShadowChoreographer.setPaused(true);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = null;
            // Up to 60 rounds of about 200 ms each, so a screen gets roughly twelve seconds to
            // move on.
            for (int i = 0; i < 60 && intent == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        }
    }

    static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden texts are
        // skipped.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("   " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
