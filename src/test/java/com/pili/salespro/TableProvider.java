/*
 * Serves fixed rows to any query on the authority it is registered under. Tests put column names
 * and rows into the static fields; gallery() also writes the picture files those rows point to and
 * registers this class as media. Writes change nothing: insert gives null, delete and update give
 * 0. The fields are static, so a later setup's rows replace earlier ones.
 */
package com.pili.salespro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/**
 * The phone's contacts or pictures, which are empty under Robolectric: every query answers the
 * rows a test sets, in the columns it names (or the ones asked for).
 */
public class TableProvider extends ContentProvider {
    static String[] columns;
    /**
     * Starts empty so a query before any setup gives a cursor with no rows.
     */
    static Object[][] rows = {};

    /** A gallery of n small picture files (0.png, 1.png...) in the app's files folder. */
    static void gallery(Context c, int n) throws Exception {
        columns = new String[]{MediaStore.Images.Media.DATA};
        rows = new Object[n][];
        for (int i = 0; i < n; i++) {
            File f = new File(c.getFilesDir(), i + ".png");
            // Three bytes are enough: the files only need to exist at the paths the rows give.
            Files.write(f.toPath(), new byte[]{1, 2, 3});
            rows[i] = new Object[]{f.getPath()};
        }
        Robolectric.setupContentProvider(TableProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // With no columns set the caller's projection names them; each row must have as many
        // values as there are names, or addRow throws.
        MatrixCursor c = new MatrixCursor(columns != null ? columns : projection);
        for (Object[] row : rows) c.addRow(row);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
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
