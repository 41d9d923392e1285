/*
 * Serves tests as the device's media store. Insert appends the DATA path to a static list that all
 * instances and tests share. Query ignores the uri, projection, selection and sort, and returns
 * those paths in a one-column cursor, last inserted first. Tests must clear IMAGES themselves
 * between runs.
 */
package com.bravonex.app.release;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The device's media store for the tests: the image files a test adds, newest first. */
public class FakeMediaStore extends ContentProvider {
    /**
     * Static, so the provider Robolectric registers and the test code see the same list; nothing
     * here ever empties it.
     */
    static final List<String> IMAGES = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        // Walking back from the last index gives newest first: adding a, b, c yields rows c, b, a.
        // An empty list gives a cursor with the column and no rows.
        for (int i = IMAGES.size() - 1; i >= 0; i--) {
            cursor.addRow(new Object[]{IMAGES.get(i)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        IMAGES.add(values.getAsString(MediaStore.Images.Media.DATA));
        // The uri passed in is returned as is; no per-row uri is built.
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
