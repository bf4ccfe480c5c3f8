/*
 * Finishes registration with a one-time code. It reads the phone, password, name and occupation
 * from the starting intent and, as onCreate ends, posts the phone to send_otp.php. The verify
 * button posts all four values with the entered code to register.php. A reply containing "OK"
 * opens Login_Activity, and any other reply shows the wrong-code message. Both requests go through
 * post, which runs them on a background thread.
 */
package com.app.wbuafs.muuk;

import android.content.Context;
import android.content.Intent;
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

public class VarifyOTP extends AppCompatActivity {
    private Vibrator vibe;
    private EditText codeField;
    /**
     * Filled from the intent extras; the key for occupation is spelled "data_occupasion" and must
     * match the key used by the starting screen.
     */
    String phone, pass, name, occupation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_varify_otp);
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // getExtras is null when the intent carries no extras, and these calls then throw; the
        // starting screen must supply all four keys.
        Bundle extras = getIntent().getExtras();
        phone = extras.getString("data_phone");
        pass = extras.getString("data_pass");
        name = extras.getString("data_name");
        occupation = extras.getString("data_occupasion");

        codeField = (EditText) findViewById(R.id.editText1);
        Button verifyButton = (Button) findViewById(R.id.button);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                // Only emptiness is checked here; whether the code is correct is decided by the
                // reply from register.php.
                if (codeField.getText().toString().equals("")) {
                    Toast.makeText(VarifyOTP.this, getResources().getString(R.string.empty_otp), Toast.LENGTH_SHORT).show();
                    codeField.requestFocus();
                } else {
                    post("register.php", new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("phone", phone)
                            .addFormDataPart("pass", pass)
                            .addFormDataPart("name", name)
                            .addFormDataPart("occupation", occupation)
                            .addFormDataPart("otp", codeField.getText().toString())
                            .build(), true);
                }
            }
        });

        // Runs each time onCreate runs, after the button is wired; register is false, so its reply
        // is read but not checked.
        post("send_otp.php", new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("phone", phone)
                .build(), false);
    }

    /**
     * page is appended to the fixed base path; register decides whether the reply is examined and
     * acted on.
     */
    private void post(final String page, final MultipartBody requestBody, final boolean register) {
        new Thread(new Runnable() {
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("http://portal.example/AppData/" + page)
                        .post(requestBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // The body is read in both cases, which also finishes the response, even
                    // though only registration uses it.
                    final String responseBody = response.body().string();
                    if (register) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A substring test, so "OK", "OK\n" or "Status: OK" all count as
                                // success; a reply of "FAIL" shows the wrong-code toast and keeps
                                // the screen open for another try.
                                if (responseBody.contains("OK")) {
                                    startActivity(new Intent(VarifyOTP.this, Login_Activity.class));
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    finish();
                                } else {
                                    Toast.makeText(VarifyOTP.this, getResources().getString(R.string.wrong_otp), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    // Network errors only print the stack trace, so a failed registration shows no
                    // message.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
