/*
 * Loads the submitted queries and their answers from the server and lists them in a RecyclerView.
 * onCreate shows a spinner dialog and starts a background thread that GETs a JSON array and
 * appends each object's fields to ten parallel lists at the same index. Once every object is read,
 * the UI thread builds the adapter from those lists and hides the dialog. Back starts MainActivity
 * and finishes this screen.
 */
package com.app.wbuafs.muuk;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryActivity extends AppCompatActivity {
    /**
     * The ten lists are parallel: index i in each holds a field of the i-th JSON object. Only the
     * worker thread fills them, before the adapter is built. mIcons gets the same img_url value as
     * mImage.
     */
    private ArrayList<String> mId = new ArrayList<>();
    private ArrayList<String> mPhone = new ArrayList<>();
    private ArrayList<String> mMessage = new ArrayList<>();
    private ArrayList<String> mImage = new ArrayList<>();
    private ArrayList<String> mSound = new ArrayList<>();
    private ArrayList<String> mDate = new ArrayList<>();
    private ArrayList<String> mMessageAns = new ArrayList<>();
    private ArrayList<String> mImageAns = new ArrayList<>();
    private ArrayList<String> mSoundAns = new ArrayList<>();
    private ArrayList<String> mIcons = new ArrayList<>();
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);
        // A SpotsDialog with the Custom style serves as the loading indicator while the request
        // runs.
        progressDialog = new SpotsDialog(this, R.style.Custom);
        doGetRequestQuery();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(QueryActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        this.finish();
    }

    private void doGetRequestQuery()
    {
        progressDialog.show();
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url("http://portal.example/AppData/get_query.php")
                        .build();
                try{
                    Response response=client.newCall(request).execute();
                    // The body must be a top-level JSON array; an object or any other text raises
                    // JSONException, which the handler below catches.
                    JSONArray jsonarray = new JSONArray(response.body().string());

                    int i;
                    // For a reply of two objects, each list ends with two entries and the adapter
                    // shows two rows. getString throws when a key is absent, which ends the loop
                    // before the list is shown.
                    for(i = 0;i < jsonarray.length() ; i++){

                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        mId.add(jsonobject.getString("id"));
                        mPhone.add(jsonobject.getString("phone"));
                        mMessage.add(jsonobject.getString("msg"));
                        mImage.add(jsonobject.getString("img_url"));
                        mSound.add(jsonobject.getString("snd_url"));
                        mDate.add(jsonobject.getString("date"));
                        mMessageAns.add(jsonobject.getString("msg_ans"));
                        mImageAns.add(jsonobject.getString("img_url_ans"));
                        mSoundAns.add(jsonobject.getString("snd_url_ans"));
                        mIcons.add(jsonobject.getString("img_url"));
                    }

                    // The adapter is built only after the loop, so it sees complete lists; view
                    // work then runs on the main thread.
                    QueryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initRecyclerView();
                            progressDialog.dismiss();
                        }
                    });
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // On either failure the spinner is dismissed and no adapter is set, so the
                    // screen shows no rows.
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
     * Called once after loading. The adapter receives the lists themselves in constructor order,
     * so their order must match Query_Special_Adapter's parameters.
     */
    public void initRecyclerView(){
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.myRecycler);
        Query_Special_Adapter adapter = new Query_Special_Adapter(mId, mPhone, mMessage, mImage, mSound, mDate,
                mMessageAns, mImageAns, mSoundAns, mIcons, QueryActivity.this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(QueryActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes will not change its own size, so it can skip
        // some relayout work.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }
}
