/*
 * Collects the sign-up details and passes them on for OTP verification. On submit, if phone,
 * password and name are all non-empty, it starts VarifyOTP with those three values and the
 * selected occupation as extras, then finishes. Otherwise it shows a toast and focuses the first
 * empty field.
 */
package com.app.wbuafs.muuk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class UserActivity extends AppCompatActivity {

    private Vibrator vibe;
    private Button submitButton;
    private TextView titleView;
    private EditText phoneField;
    private EditText fourthField;
    private EditText nameField;
    private EditText passwordField;
    private Spinner occupationSpinner;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        titleView = (TextView)findViewById(R.id.tv1);
        submitButton = (Button)findViewById(R.id.button);
        phoneField=(EditText)findViewById(R.id.editText1);
        passwordField=(EditText)findViewById(R.id.editText2);
        nameField=(EditText)findViewById(R.id.editText3);
        occupationSpinner=(Spinner)findViewById(R.id.spinner1);

        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/SolaimanLipi.ttf");
        titleView.setTypeface(custom_font);
        submitButton.setTypeface(custom_font);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                // Only emptiness is checked, so input made of spaces passes. The vibration happens
                // on every tap, whether or not the form is valid.
                if(!phoneField.getText().toString().equals("") && !passwordField.getText().toString().equals("")
                        && !nameField.getText().toString().equals("")) {
                    Intent intentVerify = new Intent(UserActivity.this, VarifyOTP.class);
                    intentVerify.putExtra("data_phone", phoneField.getText().toString());
                    intentVerify.putExtra("data_pass", passwordField.getText().toString());
                    intentVerify.putExtra("data_name", nameField.getText().toString());
                    intentVerify.putExtra("data_occupasion", occupationSpinner.getSelectedItem().toString());
                    // This Activity is finished after starting VarifyOTP, so back from there does
                    // not return to the form, and the typed values travel only in the extras.
                    startActivity(intentVerify);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    finish();
                }else{
                    Toast.makeText(UserActivity.this,"Fill all the details.", Toast.LENGTH_SHORT).show();
                    // Focus goes to the first empty field in the order phone, password, name. With
                    // phone filled and the other two empty, password gets focus; name is focused
                    // only once the first two are filled.
                    if(phoneField.getText().toString().equals("")){
                        phoneField.requestFocus();
                    }else if(passwordField.getText().toString().equals("")){
                        passwordField.requestFocus();
                    }else if(nameField.getText().toString().equals("")){
                        nameField.requestFocus();
                    }
                }

            }

        });
    }

}
