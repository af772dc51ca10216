/*
 * Tests of the works page, page 3 of the drawer. It lists the JPEGs saved in the app's folder
 * under external storage, hides the grid when there are none, and opens a work in a viewer. A long
 * press enters multi-choice mode, where the checked works can be shared or deleted. Files are
 * written with AppFlow.picture before the MainActivity that reads them is built.
 */
package com.peldalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Checkable;
import android.widget.GridView;

import com.android.internal.view.menu.MenuItemImpl;
import com.peldalix.app.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {

    private static GridView works(MainActivity main) {
        return (GridView) AppFlow.page(main, 3).findViewById(R.id.gv_my_works);
    }

    @Test
    public void worksPageListsSavedWorksAndOpensOne() throws Exception {
        // With no works, the grid is gone and the empty text is shown.
        View empty = AppFlow.page(AppFlow.main(), 3);
        assertEquals(View.GONE, empty.findViewById(R.id.gv_my_works).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_no_data).getVisibility());

        // Of these three files, only the one that decodes and sits directly in the folder is
        // listed. The empty broken.jpg and the picture in the .shared subfolder are left out.
        File saved = AppFlow.picture("peldalix/sky_2026-01-01-00-00-00.jpg", 8, 8);
        AppFlow.picture("peldalix/broken.jpg", 0, 0);
        AppFlow.picture("peldalix/.shared/share.jpg", 8, 8);
        MainActivity main = AppFlow.main();
        GridView grid = works(main);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(saved), view.getData());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void longPressSelectsWorksToShareOrDelete() throws Exception {
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
            AppFlow.picture("peldalix/" + name, 8, 8);
        }
        MainActivity main = AppFlow.main();
        GridView grid = works(main);
        Uri[] shown = new Uri[3];
        for (int i = 0; i < 3; i++) {
            shown[i] = (Uri) grid.getAdapter().getItem(i);
        }
        View cell = grid.getChildAt(0);
        // A long press is made by holding ACTION_DOWN past the long press timeout on the looper's
        // clock before sending ACTION_UP. This starts the grid's multi-choice action mode with the
        // pressed cell checked.
        long now = SystemClock.uptimeMillis();
        float x = cell.getLeft() + 5;
        float y = cell.getTop() + 5;
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppFlow.idle();
        // The action mode is read from the grid's private field, because the test has no other
        // reference to it.
        ActionMode mode = ReflectionHelpers.getField(grid, "mChoiceActionMode");
        // The subtitle gives the checked count after a fixed prefix: 1 after the long press, 2
        // after tapping cell 2.
        assertEquals("X 1", mode.getSubtitle().toString());
        assertTrue(((Checkable) cell).isChecked());
        // In choice mode a tap checks the cell instead of opening the viewer.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("X 2", mode.getSubtitle().toString());

        Menu menu = mode.getMenu();
        ((MenuItemImpl) menu.getItem(0)).invoke();
        // Item 0 shares. The chooser wraps an ACTION_SEND_MULTIPLE intent, read back from
        // EXTRA_INTENT, that carries the checked Uris in grid order.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        Object checked = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        Object uris = new ArrayList<Uri>(Arrays.asList(shown[0], shown[2]));
        assertEquals(uris, checked);

        ((MenuItemImpl) menu.getItem(1)).invoke();
        // Item 1 deletes the checked files and shows a toast. The unchecked middle work stays and
        // is left as the only cell.
        AppFlow.idle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(shown[0].getPath()).exists());
        assertTrue(new File(shown[1].getPath()).exists());
        assertFalse(new File(shown[2].getPath()).exists());
        assertEquals(1, grid.getAdapter().getCount());
    }
}
