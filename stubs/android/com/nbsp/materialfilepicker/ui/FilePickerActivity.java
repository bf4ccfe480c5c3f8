// Stand-in for the MaterialFilePicker library's picker screen: a plain list of the files under
// external storage whose path matches the filter; tapping one returns its path.
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FilePickerActivity extends Activity {
    public static final String ARG_FILTER = "arg_filter";
    public static final String RESULT_FILE_PATH = "result_file_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Pattern filter = (Pattern) getIntent().getSerializableExtra(ARG_FILTER);
        final List<String> paths = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), filter, paths);

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, paths.get(position)));
                finish();
            }
        });
        setContentView(list);
    }

    private static void collect(File dir, Pattern filter, List<String> paths) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, filter, paths);
            } else if (filter.matcher(file.getPath()).matches()) {
                paths.add(file.getPath());
            }
        }
    }
}
