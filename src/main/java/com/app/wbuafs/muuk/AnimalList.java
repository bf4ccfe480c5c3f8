/*
 * Shows a fixed animal list layout; Back opens MainActivity with the pull_in_left/push_out_right
 * transition and finishes this screen instead of popping the back stack.
 */
package com.app.wbuafs.muuk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AnimalList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animal_list);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AnimalList.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
}
