package com.peldalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.peldalix.app.R;

import org.robolectric.Robolectric;

/** Test helper: drives the app the way a user does, from MainActivity on. */
final class AppFlow {

    private AppFlow() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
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

    /** Starts, the way the system would, the activity that from asked for last. */
    static <T extends Activity> T started(Activity from, Class<T> kind) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(kind.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(kind, intent).setup().get();
        idle();
        return activity;
    }
}
