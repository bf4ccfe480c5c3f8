/*
 * Covers registration. fillRegistration() submits UserActivity's three fields and returns the
 * intent it starts, which must carry them to VarifyOTP with the occupation "Farmer". The success
 * test captures System.out while VarifyOTP opens and reads a four-digit code from a line "SMS to
 * <phone>: <code>". It enters that code, expects Login_Activity, and then logs in with the new
 * account.
 */
package com.app.wbuafs.muuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class RegisterTest extends TestSupport {
    static Intent fillRegistration(String phone, String pass, String name) {
        UserActivity user = open(UserActivity.class);
        ((EditText) user.findViewById(R.id.editText1)).setText(phone);
        ((EditText) user.findViewById(R.id.editText2)).setText(pass);
        ((EditText) user.findViewById(R.id.editText3)).setText(name);
        user.findViewById(R.id.button).performClick();
        return started(user);
    }

    static VarifyOTP verify(Intent intent, String code) {
        VarifyOTP verify = open(VarifyOTP.class, intent);
        ((EditText) verify.findViewById(R.id.editText1)).setText(code);
        verify.findViewById(R.id.button).performClick();
        return verify;
    }

    @Test
    public void codeFromSmsRegistersUser() throws Exception {
        Intent intent = fillRegistration("9877000001", "secret", "Ravi Roy");
        assertEquals(VarifyOTP.class.getName(), intent.getComponent().getClassName());
        assertEquals("9877000001", intent.getStringExtra("data_phone"));
        assertEquals("secret", intent.getStringExtra("data_pass"));
        assertEquals("Ravi Roy", intent.getStringExtra("data_name"));
        assertEquals("Farmer", intent.getStringExtra("data_occupasion"));

        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        // Autoflush is on, so each printed line reaches the buffer at once.
        System.setOut(new PrintStream(sms, true));
        Matcher code = Pattern.compile("SMS to 9877000001: (\\d{4})").matcher("");
        VarifyOTP verify;
        try {
            verify = open(VarifyOTP.class, intent);
            // The matcher is reset on the whole buffer at each poll, so a line that arrives in
            // pieces is still found once complete.
            waitFor(() -> code.reset(sms.toString()).find());
        } finally {
            // System.out is restored in finally, so a timeout doesn't leave it redirected for
            // later tests.
            System.setOut(out);
        }
        ((EditText) verify.findViewById(R.id.editText1)).setText(code.group(1));
        verify.findViewById(R.id.button).performClick();
        assertStarted(Login_Activity.class, verify);
        assertStarted(MainActivity.class, LoginTest.login("9877000001", "secret"));
        assertEquals("Ravi Roy", prefs().getString("dataKey", null));
    }

    @Test
    public void wrongOrEmptyCodeShowsToast() {
        Intent intent = new Intent().putExtra("data_phone", "9877000002").putExtra("data_pass", "p")
                .putExtra("data_name", "N").putExtra("data_occupasion", "Farmer");
        // An empty code is caught at once. "99999" has five digits, so it cannot equal a
        // four-digit code, and its toast is waited for.
        VarifyOTP verify = verify(intent, "");
        assertEquals(verify.getString(R.string.empty_otp), toast());
        VarifyOTP wrong = verify(intent, "99999");
        waitFor(() -> wrong.getString(R.string.wrong_otp).equals(toast()));
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void emptyFieldShowsToastAndFocusesIt() {
        UserActivity user = open(UserActivity.class);
        ((EditText) user.findViewById(R.id.editText1)).setText("9877000003");
        user.findViewById(R.id.button).performClick();
        // Only the phone is filled, so focus must move to the password, the first empty field.
        assertEquals("Fill all the details.", toast());
        assertTrue(user.findViewById(R.id.editText2).hasFocus());
        assertFalse(user.isFinishing());
    }
}
