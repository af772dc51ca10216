/*
 * Robolectric tests of the main screen: the page shown at launch, the drawer opening and closing,
 * drawer entries switching pages, and back finishing the activity. Each test builds a fresh
 * MainActivity through launch. settle advances the drawer's slide by stepping the main looper and
 * the drawer's scroll together.
 */
package com.peldalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;

import com.peldalix.app.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @Test
    public void launchShowsMaterialPageAndDrawer() {
        MainActivity activity = launch();
        String[] pages = activity.getResources().getStringArray(R.array.left_menu);
        // The first title is the text of left_menu entry 0, which ties the launch page to index 0.
        assertEquals(pages[0], activity.getTitle().toString());
        ListView menu = (ListView) activity.findViewById(R.id.lv_left_menu);
        // Four entries, matching the four page classes checked in the next test.
        assertEquals(4, menu.getAdapter().getCount());
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof MaterialList);

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The home button toggles the drawer: the first press opens it and the second closes it.
        // settle runs the slide after each press so the open and visible states are final when
        // checked.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(menu));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        // isDrawerVisible, unlike isDrawerOpen, is false only once the drawer has fully slid off
        // screen.
        assertFalse(drawer.isDrawerVisible(menu));
    }

    /** Runs the drawer's slide the way frames drawn over a second would. */
    private static void settle(DrawerLayout drawer) {
        // 60 steps of 16 ms, about one second. Calling computeScroll at each step advances the
        // slide the way a drawn frame would.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerEntrySwitchesPageTitleAndMenu() {
        MainActivity activity = launch();
        String[] pages = activity.getResources().getStringArray(R.array.left_menu);
        Class<?>[] kinds = {MaterialList.class, MaterialHistoryList.class, MaterialSiTuList.class, MyWorks.class};
        ListView menu = (ListView) activity.findViewById(R.id.lv_left_menu);
        // Visits 1, 2 and 3, then returns to 0, so every page is both entered and left, including
        // the first.
        for (int page : new int[] {1, 2, 3, 0}) {
            menu.performItemClick(null, page, page);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[page], activity.getTitle().toString());
            Fragment shown = null;
            for (Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (!fragment.isHidden()) {
                    // A second fragment that is not hidden fails here, so each switch must hide
                    // the previous page.
                    assertEquals(null, shown);
                    shown = fragment;
                }
            }
            assertEquals(kinds[page], shown.getClass());
            MenuItem local = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_local);
            // The local menu item is visible only on pages 0 and 2.
            assertEquals(page == 0 || page == 2, local.isVisible());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        MainActivity activity = launch();
        // Both presses use the same event and no time passes between them. The first press shows a
        // toast and leaves the activity running; the second press finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
