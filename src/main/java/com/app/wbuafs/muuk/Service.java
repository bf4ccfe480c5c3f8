/*
 * Acts as the service menu screen, with a navigation drawer, a toolbar options menu and two
 * tappable tiles that each open another screen. onCreate reads the saved user number from the
 * shared preferences, sets up the drawer toggle and fonts, and wires the tiles to Service_Clinical
 * and Service_Production with a "data_name" extra. Most menu and drawer choices start their target
 * and finish this Activity, so back from there does not come here. Logout posts the number to the
 * server on a background thread and, without waiting for it, clears the stored name and returns to
 * Login_Activity.
 */
package com.app.wbuafs.muuk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class Service extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private Vibrator vibe;
    private LinearLayout cowLayout;
    private LinearLayout sheepLayout;
    private MediaPlayer _mediaPlayer;
    private TextView textView1;
    private TextView textView2;
    SharedPreferences sharedpreferences;
    /**
     * Name is the key that logout removes, and UserNumber holds the number that onCreate reads and
     * logout sends.
     */
    public static final String mypreference = "com.app.wbuafs.muuk";
    public static final String Name = "dataKey";
    public static final String UserNumber = "dataNum";
    String phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        // Defaults to an empty string when no number was saved, so phone is never null; in that
        // case the logout request sends an empty phone field.
        phone = sharedpreferences.getString(UserNumber, "");

        vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's menu button to the drawer, and syncState makes its icon
        // match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        textView1 =(TextView)findViewById(R.id.myText1);
        textView2 =(TextView)findViewById(R.id.myText2);
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/SolaimanLipi.ttf");
        textView1.setTypeface(custom_font);
        textView2.setTypeface(custom_font);

        cowLayout = (LinearLayout) findViewById(R.id.cow);
        cowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                Intent intentSearch = new Intent(Service.this, Service_Clinical.class);
                // Both tiles pass a name through the same "data_name" key: the cow tile sends
                // "cow" to Service_Clinical and the sheep tile sends "bird" to Service_Production.
                // This Activity is not finished here, so back returns to it.
                intentSearch.putExtra("data_name", "cow");
                startActivity(intentSearch);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        sheepLayout = (LinearLayout) findViewById(R.id.sheep);
        sheepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibe.vibrate(100);
                Intent intentQuestion = new Intent(Service.this, Service_Production.class);
                intentQuestion.putExtra("data_name", "bird");
                startActivity(intentQuestion);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes it and returns early. Otherwise the default back
        // handling runs, then MainActivity is started with a reverse slide and this Activity is
        // finished.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        } else {
            super.onBackPressed();
        }
        Intent intent = new Intent(Service.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nav_drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled item vibrates first and returns true to mark the event consumed, while
        // unhandled ids fall through to the superclass. Opening the profile keeps this Activity,
        // but the mail item finishes it.
        if (id == R.id.action_user) {
            vibe.vibrate(100);
            Intent intentService = new Intent(Service.this, User_Profile.class);
            startActivity(intentService);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            return true;
        }
        if (id == R.id.action_mail) {
            vibe.vibrate(100);
            Intent intentUserProfile = new Intent(Service.this, FileImport.class);
            startActivity(intentUserProfile);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
            return true;
        }
        if (id == R.id.action_close) {
            vibe.vibrate(100);
            // The close item asks for confirmation first. The dialog can be dismissed by tapping
            // outside it, only the positive button finishes this Activity, and the negative one
            // just dismisses.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // set dialog message
            alertDialogBuilder
                    .setMessage("অ্যাপ্লিকেশান বন্ধ করা হচ্ছে??")
                    .setCancelable(true)
                    .setPositiveButton("হাঁ",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                            finish();
                        }
                    })
                    .setNegativeButton("না",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each drawer item opens its screen with a forward slide and, except for contribution,
        // finishes this Activity. Choosing service starts a fresh Service in place of this one,
        // and unknown ids open nothing but still close the drawer below.
        int id = item.getItemId();

        if (id == R.id.animal) {
            Intent intentAnimal = new Intent(Service.this, AnimalList.class);
            startActivity(intentAnimal);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        } else if (id == R.id.fish) {
            Intent intentFish = new Intent(Service.this, FishList.class);
            startActivity(intentFish);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        } else if (id == R.id.dairy) {
            Intent intentDairy = new Intent(Service.this, Dairy.class);
            startActivity(intentDairy);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        } else if (id == R.id.horticulture) {
            Intent intentAgriculture = new Intent(Service.this, AgricultureList.class);
            startActivity(intentAgriculture);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        } else if (id == R.id.kvk) {
            Intent intentKvk = new Intent(Service.this, ListKvk.class);
            startActivity(intentKvk);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        } else if (id == R.id.learning) {
            Intent intentLearning = new Intent(Service.this, Learning.class);
            startActivity(intentLearning);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        } else if (id == R.id.service) {
            Intent intentService = new Intent(Service.this, Service.class);
            startActivity(intentService);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        }  else if (id == R.id.prob) {
            Intent intentService = new Intent(Service.this, QueryActivity.class);
            startActivity(intentService);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        }  else if (id == R.id.future) {
            Intent intentService = new Intent(Service.this, FutureEvent.class);
            startActivity(intentService);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        }  else if (id == R.id.photo) {
            Intent intentService = new Intent(Service.this, Gallery.class);
            startActivity(intentService);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        }
        else if (id == R.id.contribution) {
            Intent intent = new Intent(Service.this, Contribution.class);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        } else if (id == R.id.contact) {
            Intent intent = new Intent(Service.this, Contact.class);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        }
        else if (id == R.id.logout) {
            // The status request runs on its own thread because Android does not allow network
            // calls on the main thread. Its response is closed unread and an IOException is only
            // printed, so logout goes ahead whatever the server answers.
            new Thread(new Runnable() {
                public void run() {
                    OkHttpClient client = new OkHttpClient();
                    MultipartBody.Builder buildernew = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM);
                    // phone was read once in onCreate and is sent as a multipart form field named
                    // "phone".
                    buildernew.addFormDataPart("phone",phone.toString());
                    MultipartBody requestBody = buildernew.build();

                    Request requestnew = new Request.Builder()
                            .url("http://farm-portal.example/AppData/get_status.php")
                            .post(requestBody)
                            .build();

                    try {
                        client.newCall(requestnew).execute().close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // Only the Name key is removed, and the saved number under UserNumber stays. commit
            // writes synchronously, so the change is stored before Login_Activity starts.
            sharedpreferences = getSharedPreferences(mypreference,
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor=sharedpreferences.edit();
            editor.remove(Name);
            editor.commit();
            Intent intentlogout = new Intent(Service.this, Login_Activity.class);
            startActivity(intentlogout);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            finish();
        }


        // This runs for every item, including those that have just finished the Activity, and true
        // is always returned so the item shows as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
