/*
 * Signs a user in with a phone number and password. On start it goes straight to MainActivity if a
 * name is already stored under Name in the shared preference file; otherwise it shows the form.
 * The login button checks that both fields are non-empty, then doLogin posts them as multipart
 * form data on a background thread. Back on the UI thread, it either reports the exact reply
 * "ERROR" or stores the returned name and the phone and opens MainActivity. The register button
 * opens UserActivity instead.
 */
package com.app.wbuafs.muuk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Login_Activity extends AppCompatActivity {
    /**
     * MainActivity and User_Profile declare the same file name and keys; all three must stay equal
     * so they share one login state.
     */
    public static final String mypreference = "com.app.wbuafs.muuk";
    SharedPreferences sharedpreferences;
    public static final String Name = "dataKey";
    public static final String UserNumber = "dataNum";
    private Vibrator vibe;
    private EditText phoneField;
    private EditText passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        // A stored Name is the logged-in marker, and MainActivity's logout removes it. The return
        // keeps the rest of onCreate from inflating the form for an activity that is already
        // finishing.
        if (sharedpreferences.contains(Name)) {
            startActivity(new Intent(Login_Activity.this, MainActivity.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        phoneField = (EditText) findViewById(R.id.editText1);
        passwordField = (EditText) findViewById(R.id.editText2);

        Button loginButton = (Button) findViewById(R.id.button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                // The check is against the empty string only, so a field holding just spaces
                // counts as filled.
                if (!phoneField.getText().toString().equals("") && !passwordField.getText().toString().equals("")) {
                    doLogin(phoneField.getText().toString(), passwordField.getText().toString());
                } else {
                    Toast.makeText(Login_Activity.this, "Fill all the details.", Toast.LENGTH_SHORT).show();
                    // Focus goes to the phone field when it is empty, otherwise to the password
                    // field, which must then be the empty one.
                    if (phoneField.getText().toString().equals("")) {
                        phoneField.requestFocus();
                    } else {
                        passwordField.requestFocus();
                    }
                }
            }
        });

        Button registerButton = (Button) findViewById(R.id.register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                startActivity(new Intent(Login_Activity.this, UserActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }
        });
    }

    /**
     * OkHttp's execute blocks until the reply arrives, so the call runs on a new thread to keep
     * the main thread free; phone and pass are final so the Runnable can capture them.
     */
    private void doLogin(final String phone, final String pass) {
        new Thread(new Runnable() {
            public void run() {
                OkHttpClient client = new OkHttpClient();
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("phone", phone)
                        .addFormDataPart("pass", pass)
                        .build();
                Request request = new Request.Builder()
                        .url("http://portal.example/AppData/login.php")
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // Trimming removes trailing whitespace or a newline so that a reply of
                    // "ERROR\n" still matches. Any other text, including an empty reply, is stored
                    // as the user's name.
                    final String name = response.body().string().trim();
                    // Toasts, preference writes tied to navigation, and starting activities are
                    // done back on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (name.equals("ERROR")) {
                                Toast.makeText(Login_Activity.this, getResources().getString(R.string.wrong_login), Toast.LENGTH_SHORT).show();
                            } else {
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString(Name, name);
                                editor.putString(UserNumber, phone);
                                // commit writes synchronously, so the values are on disk before
                                // MainActivity and User_Profile read them.
                                editor.commit();
                                startActivity(new Intent(Login_Activity.this, MainActivity.class));
                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                finish();
                            }
                        }
                    });
                } catch (IOException e) {
                    // A network failure only prints the stack trace; no message is shown, and the
                    // button can be tapped again.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
