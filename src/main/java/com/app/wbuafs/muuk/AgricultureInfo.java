/*
 * Shows question, answer and image entries for one of two topics, chosen by the "data_name" extra,
 * with a toolbar menu and a navigation drawer. onCreate reads the stored phone number, creates the
 * progress dialog and calls one of two fetch methods. Each fetch runs a blocking HTTP GET on a
 * worker thread and parses a JSON array into three parallel lists. It then posts to the UI thread,
 * where initRecyclerView binds those lists to the RecyclerView. Drawer items replace this screen
 * with another activity, and logout posts the phone number in the background while clearing the
 * login key locally.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgricultureInfo extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Name of the private preferences file; AgricultureList uses the same name, so both screens
     * read and write the same stored values.
     */
    public static final String mypreference = "com.app.wbuafs.muuk";
    SharedPreferences sharedpreferences;
    /**
     * Key whose removal on logout marks the user as logged out; the phone number stored under
     * UserNumber is left in place.
     */
    public static final String Name = "dataKey";
    public static final String UserNumber = "dataNum";
    String ph;
    private Vibrator vibe;
    /**
     * Three parallel lists filled by the fetch methods: index i of each holds the question, answer
     * and image URL of the i-th JSON object, so they must always grow together.
     */
    private ArrayList<String> mQues = new ArrayList<>();
    private ArrayList<String> mAns = new ArrayList<>();
    private ArrayList<String> mImage = new ArrayList<>();
    private AlertDialog progressDialog;
    String dataName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agriculture_info);
        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        // Empty string when no number is stored; this value is what the logout request sends.
        ph = (sharedpreferences.getString(UserNumber, ""));
        vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Created here, before either fetch method is called, because both show it as their first
        // step.
        progressDialog = new SpotsDialog(this, R.style.Custom);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            dataName = extras.getString("data_name");
            // Only "agriculture" and "horticulture" start a fetch; any other value leaves the
            // three lists empty and no list is bound.
            switch (dataName) {
                case "agriculture":
                    doGetRequestAgriculture();
                    break;
                case "horticulture":
                    doGetRequestHorticulture();
                    break;
                default:
                    break;
            }
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The toggle ties the toolbar's drawer icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and stops there; otherwise the default back handling
        // runs, then the topic chooser is started and this screen finished.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        } else {
            super.onBackPressed();
        }

        startActivity(new Intent(AgricultureInfo.this,AgricultureList.class));
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.nav_drawer,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar menu actions; any id not matched here falls through to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_user) {
            // The profile opens on top of this screen without finishing it, so back returns here,
            // unlike the mail action below.
            Intent new_window = new Intent(AgricultureInfo.this,User_Profile.class);
            startActivity(new_window);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            return true;
        } else if (id == R.id.action_mail) {

            vibe.vibrate(100);
            Intent new_window2 = new Intent(AgricultureInfo.this, FileImport.class);
            startActivity(new_window2);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
            return true;
        } else if (id == R.id.action_close) {
            vibe.vibrate(100);
            // Asks for confirmation; the positive button finishes only this activity, while the
            // negative button or a tap outside (cancelable) just dismisses the dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AgricultureInfo.this);
            alertDialogBuilder.setMessage("অ্যাপ্লিকেশান বন্ধ করা হচ্ছে??");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("হাঁ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                    AgricultureInfo.this.finish();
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

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each drawer item starts its screen and finishes this one so it is not left on the back
        // stack.
        int id = item.getItemId();

        if (id == R.id.animal) {
            startActivity(new Intent(AgricultureInfo.this,AnimalList.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.fish) {
            startActivity(new Intent(AgricultureInfo.this,FishList.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.dairy) {
            startActivity(new Intent(AgricultureInfo.this,Dairy.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.horticulture) {
            startActivity(new Intent(AgricultureInfo.this,AgricultureList.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.kvk) {
            startActivity(new Intent(AgricultureInfo.this,ListKvk.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.learning) {
            startActivity(new Intent(AgricultureInfo.this,Learning.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.service) {
            startActivity(new Intent(AgricultureInfo.this,Service.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.prob) {
            startActivity(new Intent(AgricultureInfo.this,QueryActivity.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.future) {
            startActivity(new Intent(AgricultureInfo.this,FutureEvent.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.photo) {
            startActivity(new Intent(AgricultureInfo.this,Gallery.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.contribution) {
            // Unlike the other items, this one does not finish the current screen, so back from
            // the contribution screen returns here.
            startActivity(new Intent(AgricultureInfo.this,Contribution.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }else if (id == R.id.contact) {
            startActivity(new Intent(AgricultureInfo.this,Contact.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        } else if (id == R.id.logout) {
            // The logout POST runs on its own thread because OkHttp's execute blocks; its result
            // is not awaited, and the local logout below proceeds whether or not it succeeds.
            Thread tr = new Thread(new Runnable() {
                public void run() {

                    OkHttpClient client=new OkHttpClient();

                    MultipartBody.Builder buildernow = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM);
                    // Sent as the multipart form field "phone"; with no stored number this is an
                    // empty string.
                    buildernow.addFormDataPart("phone",ph.toString());


                    MultipartBody requestBody = buildernow.build();

                    Request request=new Request.Builder()
                            .url("http://portal.example/AppData/get_status.php")
                            .post(requestBody)
                            .build();
                    try
                    {
                        // The response is only closed to release the connection; its body is
                        // ignored.
                        client.newCall(request).execute().close();
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }});
            tr.start();

            sharedpreferences = getSharedPreferences(mypreference,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            // Removing only Name clears the login marker; commit writes synchronously, so the key
            // is gone before Login_Activity starts.
            editor.remove(Name);
            editor.commit();
            startActivity(new Intent(AgricultureInfo.this,Login_Activity.class));
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            this.finish();
        }

        // Reached after every branch, including unmatched ids, so the drawer always closes and the
        // item is reported as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the progress dialog, then on a worker thread runs a blocking GET and appends one entry
     * per JSON object to the parallel lists, and finally binds the list on the UI thread.
     */
    private void doGetRequestAgriculture()
    {
        progressDialog.show();
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("http://portal.example/AppData/get_agriculture.php")
                        .build();
                try{
                    Response response=client.newCall(request).execute();
                    // The body must be a JSON array of objects each holding "question", "answer"
                    // and "img_url". A missing key throws JSONException, which stops the loop;
                    // entries already added stay in the lists, but no list is bound. For example,
                    // an array of 3 valid objects leaves each list with 3 items at indices 0 to 2.
                    JSONArray jsonarray = new JSONArray(response.body().string());

                    int i;
                    for(i = 0;i < jsonarray.length() ; i++){

                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        mQues.add(jsonobject.getString("question"));
                        mAns.add(jsonobject.getString("answer"));
                        mImage.add(jsonobject.getString("img_url"));
                    }

                    // RecyclerView must be touched on the UI thread, so the adapter setup and the
                    // dialog dismissal are posted there; only the Runnable's run method is used
                    // and the Thread is never started.
                    AgricultureInfo.this.runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            initRecyclerView();
                            progressDialog.dismiss();
                        }
                    }));
                }
                catch (IOException e)
                {
                    // On a network failure the dialog is dismissed and no list is bound.
                    e.printStackTrace();
                    progressDialog.dismiss();

                }
                catch (JSONException e) {
                    // On a parse failure the dialog is likewise dismissed and initRecyclerView is
                    // never reached.
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        });
        mThread.start();
    }

    /**
     * Same steps as doGetRequestAgriculture against the horticulture endpoint, filling the same
     * three lists.
     */
    private void doGetRequestHorticulture()
    {
        progressDialog.show();
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("http://portal.example/AppData/get_horticulture.php")
                        .build();
                try{
                    Response response=client.newCall(request).execute();
                    JSONArray jsonarray = new JSONArray(response.body().string());

                    int i;
                    for(i = 0;i < jsonarray.length() ; i++){

                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        mQues.add(jsonobject.getString("question"));
                        mAns.add(jsonobject.getString("answer"));
                        mImage.add(jsonobject.getString("img_url"));
                    }

                    AgricultureInfo.this.runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            initRecyclerView();
                            progressDialog.dismiss();
                        }
                    }));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    progressDialog.dismiss();

                }
                catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        });
        mThread.start();
    }

    /**
     * Builds a vertical list over the three parallel lists; it must run on the UI thread after
     * they are filled, which the fetch methods arrange.
     */
    public void initRecyclerView(){
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.myRecycler);
        Agriculture_Adapter adapter = new Agriculture_Adapter(mQues,mAns,mImage, AgricultureInfo.this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AgricultureInfo.this);
        recyclerView.setLayoutManager(layoutManager);
        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }
}
