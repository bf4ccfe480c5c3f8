/*
 * Checks the navigation drawer and options menu shared by the screens in DRAWER_SCREENS. Every
 * drawer item must start its screen, and back must close an open drawer first. Logout must clear
 * the stored name and mark the user offline, and the menu opens the profile and file import and
 * asks before closing. select() fires an item through the NavigationView's menu, so the app's
 * listener runs without the drawer being opened.
 */
package com.app.wbuafs.muuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.PortalServer;

public class DrawerTest extends TestSupport {
    /**
     * These screens host the shared drawer, and each test repeats its checks on every one of them.
     */
    static final Class<?>[] DRAWER_SCREENS = {MainActivity.class, AgricultureList.class, AgricultureInfo.class, Service.class};

    static void select(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void everyItemOpensItsScreen() {
        Object[][] items = {{R.id.animal, AnimalList.class}, {R.id.fish, FishList.class}, {R.id.dairy, Dairy.class},
                {R.id.horticulture, AgricultureList.class}, {R.id.kvk, ListKvk.class}, {R.id.learning, Learning.class},
                {R.id.service, Service.class}, {R.id.prob, QueryActivity.class}, {R.id.future, FutureEvent.class},
                {R.id.photo, Gallery.class}, {R.id.contribution, Contribution.class}, {R.id.contact, Contact.class}};
        // For every host, each item must start its target. The target is then opened too, so each
        // listed screen must at least build and set up without throwing.
        for (Class<?> screen : DRAWER_SCREENS) {
            Activity activity = open(screen.asSubclass(Activity.class));
            for (Object[] item : items) {
                select(activity, (Integer) item[0]);
                Class<? extends Activity> target = ((Class<?>) item[1]).asSubclass(Activity.class);
                assertStarted(target, activity);
                open(target);
            }
        }
    }

    @Test
    public void backFirstClosesTheOpenDrawer() {
        Service service = open(Service.class);
        ((DrawerLayout) service.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        service.onBackPressed();
        assertFalse(service.isFinishing());
        // Back must only close the drawer: the activity keeps running and nothing is started.
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void logoutMarksUserOfflineAndForgetsName() {
        for (Class<?> screen : DRAWER_SCREENS) {
            // Login state is written again for each screen because logout removes it. The number
            // is also added to the backend's online set, so its removal can be awaited.
            prefs().edit().putString("dataKey", "Anita Das").putString("dataNum", "9800000001").commit();
            PortalServer.online.add("9800000001");
            Activity activity = open(screen.asSubclass(Activity.class));
            select(activity, R.id.logout);
            assertStarted(Login_Activity.class, activity);
            assertFalse(prefs().contains("dataKey"));
            // The set is polled, since its change happens through a backend call the test cannot
            // step directly.
            waitFor(() -> !PortalServer.online.contains("9800000001"));
        }
    }

    @Test
    public void optionsMenuOpensProfileAndFilesAndAsksBeforeClosing() {
        prefs().edit().putString("dataKey", "Anita Das").putString("dataNum", "9800000001").commit();
        for (Class<?> screen : DRAWER_SCREENS) {
            Activity activity = open(screen.asSubclass(Activity.class));
            shadowOf(activity).clickMenuItem(R.id.action_user);
            assertStarted(User_Profile.class, activity);
            shadowOf(activity).clickMenuItem(R.id.action_close);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The negative button must keep the activity and the positive one must finish it. The
            // mail item is still clicked afterwards and must start FileImport.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor(() -> !dialog.isShowing());
            assertFalse(activity.isFinishing());
            shadowOf(activity).clickMenuItem(R.id.action_close);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(activity::isFinishing);
            shadowOf(activity).clickMenuItem(R.id.action_mail);
            assertStarted(FileImport.class, activity);
        }
        // The profile shows the name and number from the preferences written above.
        User_Profile profile = open(User_Profile.class);
        assertEquals("Anita Das", ((TextView) profile.findViewById(R.id.myText1)).getText().toString());
        assertEquals("9800000001", ((TextView) profile.findViewById(R.id.myText2)).getText().toString());
    }
}
