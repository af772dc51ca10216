/*
 * Drives the tear screen, SiTuProcesser, under Robolectric. One test walks from the main page's
 * material grid through a camera picture into the tear screen and back, then checks that the torn
 * pieces land in the maker as a sticker that can be dragged, enlarged and saved. The other feeds a
 * bare 300 by 200 source bitmap and checks the cut's offset limit and the pieces it yields. Both
 * go through SiTu's static fields: the first reads SiTu.bms, and the second sets srcBitmap before
 * opening the screen and reads bms after.
 */
package com.peldalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.peldalix.app.R;
import com.peldalix.app.bean.SiTu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TearTest {

    /** Draws the view as the screen would and reads one pixel. */
    private static int pixel(View view, float x, float y) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw. The x and y are cut to whole pixels and must fall inside the bitmap.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel((int) x, (int) y);
    }

    /** Opens the processer on the intent and shows its first frame. */
    private static SiTuProcesser tear(Intent intent) {
        SiTuProcesser processer = Robolectric.buildActivity(SiTuProcesser.class, intent).setup().get();
        AppFlow.idle();
        // The pixel is thrown away. The decor view is drawn only so that whatever the screen does
        // while drawing has run before the caller reads sizes or pieces.
        pixel(processer.getWindow().getDecorView(), 0, 0);
        return processer;
    }

    @Test
    public void tornPiecesBecomeStickers() throws Exception {
        MainActivity main = AppFlow.main();
        ((GridView) AppFlow.page(main, 2).findViewById(R.id.grid_material)).performItemClick(null, 0, 0);
        SiTuMaterialMaker maker = AppFlow.started(main, SiTuMaterialMaker.class);
        maker.findViewById(R.id.btn_camera).performClick();
        // The intent is taken before the result is sent back, because receiveResult must be given
        // the very intent that was started for the camera.
        Intent camera = shadowOf(maker).getNextStartedActivityForResult().intent;
        // The 300 by 200 picture is made before the OK result is delivered, so it is there when
        // the maker handles the result.
        AppFlow.picture("peldalix/.cache/camera.jpg", 300, 200);
        shadowOf(maker).receiveResult(camera, Activity.RESULT_OK, null);

        SiTuProcesser processer = tear(shadowOf(maker).getNextStartedActivityForResult().intent);
        // Pressing home on the tear screen is what ends it with RESULT_OK and leaves the two
        // pieces in SiTu.bms.
        shadowOf(processer).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_OK, shadowOf(processer).getResultCode());
        List<Bitmap> pieces = SiTu.bms;
        assertEquals(2, pieces.size());
        // The maker gets the result back through the processer's own intent, the one it started
        // for result.
        shadowOf(maker).receiveResult(processer.getIntent(), Activity.RESULT_OK, null);
        AppFlow.idle();
        ViewGroup material = (ViewGroup) maker.findViewById(R.id.fl_material);
        // There are three children after the result, and child 2 is taken below as the sticker
        // under test. The custom panel is expected to be hidden by then.
        assertEquals(3, material.getChildCount());
        assertEquals(View.GONE, maker.findViewById(R.id.ll_custom).getVisibility());

        View sticker = material.getChildAt(2);
        float cx = sticker.getWidth() / 2f;
        float cy = sticker.getHeight() / 2f;
        // A quarter of the piece's width serves as the sticker's half width, so the test expects
        // the piece to be shown at half its size.
        float halfWidth = pieces.get(1).getWidth() / 4f;
        float halfHeight = pieces.get(1).getHeight() / 4f;
        // The point sits 20 pixels past the right edge, so the first down there must not be
        // consumed. After the 30 pixel drag the edge is at cx + 30 + halfWidth, so the same point
        // lies 10 pixels inside and is consumed.
        float right = cx + halfWidth + 20;
        assertFalse(AppFlow.touch(sticker, MotionEvent.ACTION_DOWN, right, cy));
        assertTrue(AppFlow.touch(sticker, MotionEvent.ACTION_DOWN, cx, cy));
        AppFlow.touch(sticker, MotionEvent.ACTION_MOVE, cx + 30, cy);
        AppFlow.touch(sticker, MotionEvent.ACTION_UP, cx + 30, cy);
        assertTrue(AppFlow.touch(sticker, MotionEvent.ACTION_DOWN, right, cy));
        AppFlow.touch(sticker, MotionEvent.ACTION_UP, right, cy);

        // The finger goes down on the moved sticker's bottom right corner and is dragged out by
        // one more half width and half height. The test expects this to enlarge the sticker enough
        // that right + halfWidth, outside before, is now consumed.
        float cornerX = cx + 30 + halfWidth;
        float cornerY = cy + halfHeight;
        assertTrue(AppFlow.touch(sticker, MotionEvent.ACTION_DOWN, cornerX, cornerY));
        cornerX += halfWidth;
        cornerY += halfHeight;
        AppFlow.touch(sticker, MotionEvent.ACTION_MOVE, cornerX, cornerY);
        AppFlow.touch(sticker, MotionEvent.ACTION_UP, cornerX, cornerY);
        assertTrue(AppFlow.touch(sticker, MotionEvent.ACTION_DOWN, right + halfWidth, cy));

        // Saving is expected to change what the sticker draws at the corner it was dragged by.
        int control = pixel(sticker, cornerX, cornerY);
        shadowOf(maker).clickMenuItem(R.id.menu_save);
        assertTrue(control != pixel(sticker, cornerX, cornerY));
    }

    @Test
    public void cutFollowsOrientationWithinTheOffsetLimit() {
        // This is set before the activity opens with no intent, so the tear screen works on this
        // 300 by 200 bitmap alone.
        SiTu.srcBitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        SiTuProcesser processer = tear(null);
        View cut = ((ViewGroup) processer.findViewById(R.id.flayout)).getChildAt(1);
        SeekBar offset = (SeekBar) processer.findViewById(R.id.sb_offset);
        // The offset limit is a third of the cut view's width at first and a third of its height
        // after switching to horizontal. For example, a view 200 pixels high gives 200 / 3 = 66 by
        // integer division.
        assertEquals(cut.getWidth() / 3, offset.getMax());
        processer.findViewById(R.id.btn_horizontal).performClick();
        assertEquals(cut.getHeight() / 3, offset.getMax());
        // The cut is drawn once after the switch, before home takes the pieces.
        pixel(cut, 0, 0);

        shadowOf(processer).clickMenuItem(android.R.id.home);
        // A horizontal cut splits top from bottom, so each piece keeps the cut view's full width
        // and only part of its height.
        for (Bitmap piece : SiTu.bms) {
            assertEquals(cut.getWidth(), piece.getWidth());
            assertTrue(piece.getHeight() < cut.getHeight());
        }
    }
}
