/*
 * Checks that the server can be reached before moving on to login. onCreate hides the offline
 * message and the retry button, then a background thread opens a GET connection to http_url and
 * sleeps three seconds. With no exception it starts Login_Activity and finishes; otherwise it sets
 * flag and reveals the message and button on the UI thread. The retry button restarts this same
 * screen, which repeats the check.
 */
package com.app.wbuafs.muuk;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Splash extends AppCompatActivity {
    TextView tv1;
    TextView tvConnection;
    TextView tvMessage;
    String http_url="http://farm-portal.example/AppData/get_cow.php";
    private Button but;
    /**
     * Stays 0 until the check fails; only the worker thread sets it and reads it in its finally
     * block.
     */
    int flag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        tv1 = (TextView)findViewById(R.id.tView1);
        but =(Button)findViewById(R.id.button);
        tvConnection =(TextView)findViewById(R.id.noConnection);
        tvMessage= (TextView)findViewById(R.id.conMessage);
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/BenSenHandwriting.ttf");
        tv1.setTypeface(custom_font);
        but.setTypeface(custom_font);
        tvConnection.setTypeface(custom_font);
        tvConnection.setVisibility(View.INVISIBLE);
        tvMessage.setTypeface(custom_font);
        tvMessage.setVisibility(View.INVISIBLE);
        but.setVisibility(View.INVISIBLE);

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(Splash.this, Splash.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }
        });

        new Thread() {
            public void run() {
                try {
                    URL url = new URL(http_url);
                    exeReq(url);
                    // The sleep follows a successful connection, so the splash stays up for the
                    // connection time plus three seconds. A failure skips the sleep and shows the
                    // retry views right away.
                    sleep(3000);
                } catch (Exception e) {
                    flag=1;
                } finally {
                    if(flag==0){
                        Intent intent= new Intent(Splash.this, Login_Activity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        finish();
                    }else{
                        // views may only be touched on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvConnection.setVisibility(View.VISIBLE);
                                tvMessage.setVisibility(View.VISIBLE);
                                but.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                }
            }
        }.start();
    }


    /**
     * Only opens and closes the connection without reading a response, so a server that accepts
     * the connection within the 3 s connect timeout counts as reachable. A timeout or an
     * unreachable host throws IOException to the caller, which sets flag.
     */
    private void exeReq(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection)
                url.openConnection();
        conn.setReadTimeout(2000);
        conn.setConnectTimeout(3000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        conn.disconnect();
    }

}
