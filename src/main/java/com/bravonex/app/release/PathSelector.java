/*
 * Lets the user walk the folder tree, starting from the stored save path. open() rebuilds the
 * folders list and the adapter's names together, so a clicked position maps straight to a File.
 * choose() stores and returns whatever folder open() last set as current.
 */
package com.bravonex.app.release;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravonex.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the folder saves go to: lists the sub-folders of the current folder ("..", to go up, first);
 * "OK" stores the current folder and returns it (extra "path"; the save dialog asks with request 52225).
 */
public class PathSelector extends ParentActivity {

    public static final int REQUEST_PATH = 52225;
    public static final String EXTRA_PATH = "path";

    private File current;
    private final List<File> folders = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_selector);
        pathView = findViewById(R.id.path_selector_current);
        ListView list = findViewById(R.id.path_selector_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // The position indexes folders, whose order matches the adapter's names, with ".." at 0
        // whenever the folder has a parent.
        list.setOnItemClickListener((parent, view, position, id) -> open(folders.get(position)));
        findViewById(R.id.path_selector_ok).setOnClickListener(v -> choose());
        File start = new File(PathUtils.getSavePath(this));
        // The stored path may name a folder that does not exist, so this climbs to the nearest one
        // that does; if none exists, it starts at external storage.
        while (start != null && !start.isDirectory()) {
            start = start.getParentFile();
        }
        open(start != null ? start : Environment.getExternalStorageDirectory());
    }

    private void open(File dir) {
        current = dir;
        pathView.setText(dir.getAbsolutePath());
        folders.clear();
        List<String> names = new ArrayList<>();
        File parent = dir.getParentFile();
        // A root folder has no parent, so it gets no ".." entry.
        if (parent != null) {
            folders.add(parent);
            names.add("..");
        }
        // listFiles returns null when the folder cannot be read, and the list then holds only
        // "..".
        File[] subs = dir.listFiles(File::isDirectory);
        if (subs != null) {
            Arrays.sort(subs);
            for (File sub : subs) {
                // Dot-named folders are left out of both lists, which keeps their indexes aligned.
                if (!sub.getName().startsWith(".")) {
                    folders.add(sub);
                    names.add(sub.getName());
                }
            }
        }
        adapter.clear();
        adapter.addAll(names);
    }

    private void choose() {
        // Storing the path first makes the next picker open at this folder.
        PathUtils.setSavePath(this, current.getAbsolutePath());
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, current.getAbsolutePath()));
        finish();
    }
}
