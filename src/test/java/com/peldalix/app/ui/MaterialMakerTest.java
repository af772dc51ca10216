/*
 * Tests of the maker screen: adding text boxes over the material through the add menu's dialog,
 * dragging and styling the box touched last, deleting boxes, the add menu's guard before any
 * material exists, and the prompt before leaving with unsaved text. openBundledMaterial and
 * addText are also used by PhotoTest. addText expects a material to be shown already, because
 * without one the add menu only shows a toast.
 */
package com.peldalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldalix.app.R;
import com.peldalix.app.util.DisplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaterialMakerTest {

    /**
     * Reaches the maker as a user would, by tapping the first bundled material on page 0.
     */
    static InnerMaterialMaker openBundledMaterial() {
        MainActivity main = AppFlow.main();
        ((android.widget.GridView) AppFlow.page(main, 0).findViewById(R.id.grid_material)).performItemClick(null, 0, 0);
        return AppFlow.started(main, InnerMaterialMaker.class);
    }

    /**
     * Types into the latest alert dialog and confirms with its positive button, then idles so the
     * added box is in place before the caller checks it.
     */
    static void addText(MaterialMaker maker, String text) {
        shadowOf(maker).clickMenuItem(R.id.menu_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_enter_text)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textsFollowEachControl() {
        InnerMaterialMaker maker = openBundledMaterial();
        FrameLayout material = (FrameLayout) maker.findViewById(R.id.fl_material);
        // Blank text adds nothing: the layout still has only the one child it started with.
        addText(maker, "  ");
        assertEquals(1, material.getChildCount());
        addText(maker, "first");
        addText(maker, "second");
        assertEquals(3, material.getChildCount());
        // Child 1 is the first added box, so boxes are appended after the existing child in the
        // order they are added.
        TextView first = (TextView) material.getChildAt(1);
        // The default size is 15 sp, which is 30 px under the xhdpi qualifier.
        assertEquals(DisplayUtil.sp2px(maker, 15), first.getTextSize(), 0f);

        // Dragging from (10,10) to (50,30) moves the margins by the same (40,20), so the box
        // starts at margin 0,0.
        AppFlow.touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        AppFlow.touch(first, MotionEvent.ACTION_MOVE, 50, 30);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) first.getLayoutParams();
        assertEquals(40, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        // A move far outside clamps the box inside fl_material: the left margin becomes 0 and the
        // top margin becomes the parent's height minus the box's height.
        AppFlow.touch(first, MotionEvent.ACTION_MOVE, -500, 5000);
        assertEquals(0, lp.leftMargin);
        assertEquals(material.getHeight() - first.getHeight(), lp.topMargin);
        AppFlow.touch(first, MotionEvent.ACTION_UP, -500, 5000);

        ((EditText) maker.findViewById(R.id.et_text)).setText("edited");
        // The edit changes first, the box touched last, rather than second, the box added last.
        assertEquals("edited", first.getText().toString());
        ((SeekBar) maker.findViewById(R.id.sb_font_size)).setProgress(30);
        // Font seek bar progress 30 gives a text size of exactly 30 px.
        assertEquals(30f, first.getTextSize(), 0f);
        ((SeekBar) maker.findViewById(R.id.sb_text_width)).setProgress(120);
        // The width seek bar sets the box's width in pixels; idling lets the layout apply it
        // before getWidth is read.
        AppFlow.idle();
        assertEquals(120, first.getWidth());
        // Clicking the third colour cell sets the text colour parsed from the third entry of the
        // colors array.
        String[] colors = maker.getResources().getStringArray(R.array.colors);
        ((GridLayout) maker.findViewById(R.id.gl_colors)).getChildAt(2).performClick();
        assertEquals(Color.parseColor(colors[2]), first.getCurrentTextColor());

        // Delete removes the selected box, first, after which et_text shows the text of the
        // remaining box, second.
        shadowOf(maker).clickMenuItem(R.id.menu_delete);
        assertEquals(2, material.getChildCount());
        assertEquals("second", ((EditText) maker.findViewById(R.id.et_text)).getText().toString());
        shadowOf(maker).clickMenuItem(R.id.menu_delete);
        assertEquals(1, material.getChildCount());
        // A third delete, with no boxes left, only shows a toast.
        shadowOf(maker).clickMenuItem(R.id.menu_delete);
        assertEquals("没有文字了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menusWaitForTheMaterial() {
        // CustomMaterialMaker opens with no picture, so the add menu shows a toast and opens no
        // dialog.
        MainActivity main = AppFlow.main();
        shadowOf(main).clickMenuItem(R.id.menu_local);
        CustomMaterialMaker maker = AppFlow.started(main, CustomMaterialMaker.class);
        shadowOf(maker).clickMenuItem(R.id.menu_add);
        assertEquals("没有素材", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leavingWithUnsavedTextsAsksFirst() {
        InnerMaterialMaker empty = openBundledMaterial();
        shadowOf(empty).clickMenuItem(android.R.id.home);
        // With no texts, home finishes the activity at once.
        assertTrue(empty.isFinishing());

        InnerMaterialMaker maker = openBundledMaterial();
        addText(maker, "unsaved");
        // With unsaved text, back opens a dialog and the activity stays until the dialog's
        // positive button is pressed.
        maker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(maker.isFinishing());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertTrue(maker.isFinishing());
    }
}
