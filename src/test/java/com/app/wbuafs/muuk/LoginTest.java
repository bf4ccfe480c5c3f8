/*
 * Exercises Login_Activity against the backend through login(), which fills phone and password and
 * clicks the button. A right password stores name and number in preferences, marks the number
 * online and starts MainActivity. After that, a fresh login screen goes straight home. A wrong
 * password shows a toast and changes nothing, and an empty field is caught with a toast and focus
 * on it.
 */
package com.app.wbuafs.muuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;

import server.PortalServer;

public class LoginTest extends TestSupport {
    static Login_Activity login(String phone, String pass) {
        Login_Activity login = open(Login_Activity.class);
        ((EditText) login.findViewById(R.id.editText1)).setText(phone);
        ((EditText) login.findViewById(R.id.editText2)).setText(pass);
        login.findViewById(R.id.button).performClick();
        return login;
    }

    @Test
    public void rightPasswordStoresUserAndOpensHome() {
        Login_Activity login = login("9800000001", "krishi123");
        assertStarted(MainActivity.class, login);
        assertEquals("Anita Das", prefs().getString("dataKey", null));
        assertEquals("9800000001", prefs().getString("dataNum", null));
        assertTrue(PortalServer.online.contains("9800000001"));
        // With a login stored, a freshly opened Login_Activity must start MainActivity by itself.
        assertStarted(MainActivity.class, open(Login_Activity.class));
    }

    @Test
    public void wrongPasswordShowsToastAndStays() {
        Login_Activity login = login("9800000001", "wrong");
        // The wrong-password toast comes only after the backend replies, so the test waits for it.
        waitFor(() -> toast() != null);
        assertEquals(login.getString(R.string.wrong_login), toast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().contains("dataKey"));
    }

    @Test
    public void emptyFieldShowsToastAndFocusesIt() {
        Login_Activity login = login("9800000001", "");
        // There is no wait here: the empty-field toast must already be shown when the click
        // returns.
        assertEquals("Fill all the details.", toast());
        assertTrue(login.findViewById(R.id.editText2).hasFocus());
        login.findViewById(R.id.register).performClick();
        assertStarted(UserActivity.class, login);
    }
}
