/*
 * Shows the signed-in user's name and phone number from the shared preference file that
 * Login_Activity writes to. Each field shows empty text when its key is absent.
 */
package com.app.wbuafs.muuk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class User_Profile extends AppCompatActivity {
    /**
     * These must match Login_Activity's file name and keys, or both fields read as empty.
     */
    public static final String mypreference = "com.app.wbuafs.muuk";
    SharedPreferences sharedpreferences;
    public static final String Name = "dataKey";
    public static final String UserNumber = "dataNum";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user__profile);
        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.myText1)).setText(sharedpreferences.getString(Name, ""));
        ((TextView) findViewById(R.id.myText2)).setText(sharedpreferences.getString(UserNumber, ""));
    }
}
