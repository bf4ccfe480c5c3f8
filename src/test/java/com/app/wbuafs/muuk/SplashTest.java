/*
 * Checks the splash screen's connection check. With the backend up, it starts Login_Activity and
 * the retry button stays invisible. With the backend stopped, it shows the retry button and both
 * no-connection views, and retry starts Splash again.
 */
package com.app.wbuafs.muuk;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import server.PortalServer;

public class SplashTest extends TestSupport {
    @Test
    public void reachableBackendOpensLogin() {
        Splash splash = open(Splash.class);
        assertStarted(Login_Activity.class, splash);
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.button).getVisibility());
    }

    @Test
    public void unreachableBackendOffersRetry() throws Exception {
        PortalServer.stop();
        try {
            Splash splash = open(Splash.class);
            View retry = splash.findViewById(R.id.button);
            // The failure shows up asynchronously, so the test waits for the button before
            // checking the other views.
            waitFor(() -> retry.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, splash.findViewById(R.id.noConnection).getVisibility());
            assertEquals(View.VISIBLE, splash.findViewById(R.id.conMessage).getVisibility());
            retry.performClick();
            assertStarted(Splash.class, splash);
        } finally {
            // The server is restarted in finally, so later tests keep a backend even if this one
            // fails.
            PortalServer.start();
        }
    }
}
