/*
 * Home screen with a toolbar and a navigation drawer. Each drawer entry opens a section screen,
 * and most entries also finish this activity; those sections rebuild it from their own Back
 * handler. The toolbar menu opens the profile, opens FileImport, or asks before closing. Logout
 * posts the stored phone number on a background thread, removes the stored name so Login_Activity
 * shows its form again, and switches to the login screen. The phone number is read from
 * preferences once in onCreate and kept in ph for that request.
 */
package com.app.wbuafs.muuk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Must match Login_Activity's file name and keys, since this activity reads what that screen
     * stored and removes the login marker.
     */
    public static final String mypreference = "com.app.wbuafs.muuk";
    SharedPreferences sharedpreferences;
    public static final String Name = "dataKey";
    public static final String UserNumber = "dataNum";
    /**
     * The phone number saved at login, or "" when none is stored; it is read once in onCreate and
     * sent only by logout.
     */
    String ph;
    private Vibrator vibe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        ph = (sharedpreferences.getString(UserNumber, ""));
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation icon; the two strings are
        // accessibility descriptions for the open and close actions.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The toggle must receive drawer slide events to animate its icon; syncState then matches
        // the icon to the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        // The first Back closes an open drawer; only when the drawer is already closed does the
        // default handling finish the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nav_drawer,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_user) {
            // The profile screen is opened without finishing this one, so the default Back in
            // User_Profile returns here.
            Intent new_window = new Intent(MainActivity.this,User_Profile.class);
            startActivity(new_window);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            return true;
        } else if (id == R.id.action_mail) {

            vibe.vibrate(100);
            // This activity finishes here; FileImport's Back handler starts a fresh MainActivity.
            Intent new_window2 = new Intent(MainActivity.this, FileImport.class);
            startActivity(new_window2);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
            return true;
        } else if (id == R.id.action_close) {
            vibe.vibrate(100);
            // Cancelable, so Back or a tap outside the dialog dismisses it just as the negative
            // button does.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            alertDialogBuilder.setMessage("অ্যাপ্লিকেশান বন্ধ করা হচ্ছে??");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("হাঁ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                    // Only this activity is finished; any other activities still in the task stay.
                    MainActivity.this.finish();
                }
            });
            alertDialogBuilder.setNegativeButton("না", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return true;
        }

        // Ids not handled above go to the default handling, which returns false for items it does
        // not know.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each branch starts one section and, in most cases, finishes this activity, so the
        // section's Back creates a new MainActivity instead of returning to an old one.
        if (id == R.id.animal) {
            startActivity(new Intent(MainActivity.this,AnimalList.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.fish) {
            startActivity(new Intent(MainActivity.this,FishList.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.dairy) {
            startActivity(new Intent(MainActivity.this,Dairy.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.horticulture) {
            startActivity(new Intent(MainActivity.this,AgricultureList.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.kvk) {
            startActivity(new Intent(MainActivity.this,ListKvk.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.learning) {
            startActivity(new Intent(MainActivity.this,Learning.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.service) {
            startActivity(new Intent(MainActivity.this,Service.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.prob) {
            startActivity(new Intent(MainActivity.this,QueryActivity.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.future) {
            startActivity(new Intent(MainActivity.this,FutureEvent.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.photo) {
            startActivity(new Intent(MainActivity.this,Gallery.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.contribution) {
            startActivity(new Intent(MainActivity.this,Contribution.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }else if (id == R.id.contact) {
            startActivity(new Intent(MainActivity.this,Contact.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.logout) {
            // The request runs on its own thread because execute blocks; the reply is ignored, and
            // the thread is not joined, so it keeps running after this activity finishes.
            Thread tr = new Thread(new Runnable() {
                public void run() {

                    OkHttpClient client=new OkHttpClient();

                    MultipartBody.Builder buildernow = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM);
                    // ph was captured in onCreate; when no number was stored it is "", and that
                    // empty value is posted.
                    buildernow.addFormDataPart("phone",ph.toString());


                    MultipartBody requestBody = buildernow.build();

                    Request request=new Request.Builder()
                            .url("http://portal.example/AppData/get_status.php")
                            .post(requestBody)
                            .build();
                    try
                    {
                        // close releases the connection without reading the body, since nothing in
                        // the reply is used.
                        client.newCall(request).execute().close();
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }});
            tr.start();

            // The login marker is removed right away, without waiting for the logout request to
            // finish or succeed.
            sharedpreferences = getSharedPreferences(mypreference,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // Only Name is removed; UserNumber stays stored, but Login_Activity checks only Name,
            // so the login form appears next time.
            editor.remove(Name);
            editor.commit();
            startActivity(new Intent(MainActivity.this,Login_Activity.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        }

        // The drawer is closed on every selection, including those that have just finished this
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled and shows it as selected.
        return true;
    }
}
