package com.peldalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.peldalix.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

/** Test helper: drives the app the way a user does, from MainActivity on. */
final class AppFlow {

    private AppFlow() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static MainActivity main() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Stand-in for the device's media provider, which the host lacks: Android asks it to scan a
     * camera's file:// output, and this scan leaves the Uri as it is.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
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

    /** Taps the drawer entry and returns the view of the page it shows. */
    static View page(MainActivity main, int page) {
        AdapterView<?> drawer = (AdapterView<?>) main.findViewById(R.id.lv_left_menu);
        drawer.performItemClick(null, page, page);
        idle();
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Writes, as a camera or album app would, a JPEG of that size under external storage; 0 writes an empty file. */
    static File picture(String path, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (width > 0) {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
        return file;
    }

    /** Starts, the way the system would, the activity that from asked for last. */
    static <T extends Activity> T started(Activity from, Class<T> kind) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(kind, intent).setup().get();
        idle();
        return activity;
    }
}
