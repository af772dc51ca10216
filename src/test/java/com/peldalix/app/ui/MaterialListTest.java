/*
 * Tests of the bundled material page and the history page. Tapping a cell on either grid starts
 * InnerMaterialMaker. Opening a material records its asset name, and the history page later lists
 * those names without duplicates.
 */
package com.peldalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.peldalix.app.R;
import com.peldalix.app.util.HistoryUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MaterialListTest {

    @Test
    public void bundledMaterialOpensMakerAndJoinsHistory() throws Exception {
        MainActivity main = AppFlow.main();
        GridView grid = (GridView) AppFlow.page(main, 0).findViewById(R.id.grid_material);
        String[] assets = main.getAssets().list("material");
        // One cell for each file under the material assets folder.
        assertEquals(assets.length, grid.getAdapter().getCount());

        // Tapping position 1 must open the maker on assets[1]. The maker shows a drawable and
        // hides ll_custom.
        grid.performItemClick(null, 1, 1);
        InnerMaterialMaker maker = AppFlow.started(main, InnerMaterialMaker.class);
        assertNotNull(((ImageView) maker.findViewById(R.id.iv_material)).getDrawable());
        assertEquals(View.GONE, maker.findViewById(R.id.ll_custom).getVisibility());
        // After one open, the history holds exactly that name; it is read with the maker as the
        // context.
        assertEquals(Collections.singletonList(assets[1]), HistoryUtil.getHistoryFiles(maker));
    }

    @Test
    public void historyPageListsUsedMaterialsNewestFirst() throws Exception {
        // Uses its own controller rather than AppFlow.main, so MainActivity can be paused and
        // resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View history = AppFlow.page(main, 1);
        // With no history yet, the page shows its empty text.
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_no_data).getVisibility());

        String[] assets = main.getAssets().list("material");
        GridView materials = (GridView) AppFlow.page(main, 0).findViewById(R.id.grid_material);
        // Opens assets 0, 2 and 0. The expected [2, 0] with a count of 2 means a repeat is neither
        // added again nor moved to the front, and names are listed newest first by their first
        // use.
        for (int i : new int[] {0, 2, 0}) {
            materials.performItemClick(null, i, i);
            AppFlow.started(main, InnerMaterialMaker.class).finish();
        }
        // Pauses and resumes MainActivity before the page is read again, so the list reflects the
        // opens made in the makers.
        controller.pause().resume();
        GridView grid = (GridView) AppFlow.page(main, 1).findViewById(R.id.grid_material);
        assertEquals(View.VISIBLE, grid.getVisibility());
        List<Object> shown = Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1));
        assertEquals(Arrays.asList(assets[2], assets[0]), shown);
        assertEquals(2, grid.getAdapter().getCount());

        // Tapping the first history cell reopens assets[2], which the maker receives as the
        // fileName extra.
        grid.performItemClick(null, 0, 0);
        InnerMaterialMaker maker = AppFlow.started(main, InnerMaterialMaker.class);
        assertEquals(assets[2], maker.getIntent().getStringExtra("fileName"));
    }
}
