/*
 * Tests of getting a picture from the camera or an album into a maker. CustomMaterialMaker gets it
 * through its camera and album buttons; SiTuMaterialMaker gets it through page 2's grid or through
 * MainActivity's local menu dialog. No camera runs: each test reads the output Uri the app asked
 * for, writes a JPEG there with AppFlow.picture, and delivers the result by hand. Two tests save
 * and restore the activity that asked, to check that the camera result still arrives after it is
 * recreated.
 */
package com.peldalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.peldalix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * Opens the local maker through MainActivity's local menu item, as a user would.
     */
    private static CustomMaterialMaker openLocalMaterial() {
        MainActivity main = AppFlow.main();
        shadowOf(main).clickMenuItem(R.id.menu_local);
        return AppFlow.started(main, CustomMaterialMaker.class);
    }

    /**
     * Width of the bitmap the maker shows, which tests compare with the view's width or the source
     * size.
     */
    private static int shownWidth(Activity maker) {
        ImageView shown = (ImageView) maker.findViewById(R.id.iv_material);
        return ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void cameraPhotoBecomesMaterialShrunkToTheView() throws Exception {
        CustomMaterialMaker maker = openLocalMaterial();
        // The camera intent must name an output Uri at a fixed path under external storage. The
        // picture is written there only after the request, as a camera app would write it.
        maker.findViewById(R.id.btn_camera).performClick();
        IntentForResult asked = shadowOf(maker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AppFlow.picture("peldalix/.cache/camera.jpg", 900, 600).getPath(), output.getPath());

        // The result comes with no data Intent, so the maker must read the file at the Uri it
        // passed.
        shadowOf(maker).receiveResult(asked.intent, Activity.RESULT_OK, null);
        AppFlow.idle();
        // The 900-wide photo is shown at exactly the ImageView's width, so it is scaled to the
        // view.
        assertEquals(maker.findViewById(R.id.iv_material).getWidth(), shownWidth(maker));
        assertEquals(View.GONE, maker.findViewById(R.id.ll_custom).getVisibility());
        // Adding text now works because the maker has a material.
        MaterialMakerTest.addText(maker, "on the photo");
        assertEquals(2, ((FrameLayout) maker.findViewById(R.id.fl_material)).getChildCount());
    }

    @Test
    public void cameraPhotoReachesTheMakerRecreatedAfterTheProcessDied() throws Exception {
        CustomMaterialMaker maker = openLocalMaterial();
        maker.findViewById(R.id.btn_camera).performClick();
        AppFlow.picture("peldalix/.cache/camera.jpg", 900, 600);
        // Saves the state of the maker that asked and builds a fresh maker from it, as after the
        // process dies between the request and the result.
        Bundle saved = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(maker, saved);
        ActivityController<CustomMaterialMaker> again = Robolectric.buildActivity(CustomMaterialMaker.class)
                .create(saved).start().restoreInstanceState(saved).postCreate(saved);
        // The result is delivered before resume, and the new maker must still find the camera file
        // through its restored state.
        again.get().onActivityResult(CustomMaterialMaker.CAMERA_CODE, Activity.RESULT_OK, null);
        again.resume().visible();
        AppFlow.idle();
        assertEquals(View.GONE, again.get().findViewById(R.id.ll_custom).getVisibility());
        assertEquals(again.get().findViewById(R.id.iv_material).getWidth(), shownWidth(again.get()));
    }

    @Test
    public void albumPictureBecomesMaterial() {
        CustomMaterialMaker maker = openLocalMaterial();
        maker.findViewById(R.id.btn_albums).performClick();
        Intent asked = shadowOf(maker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());
        // The album result comes as a content Uri in the data Intent; a positive width shows the
        // picture was decoded.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(maker).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picture));
        AppFlow.idle();
        assertTrue(shownWidth(maker) > 0);
        assertEquals(View.GONE, maker.findViewById(R.id.ll_custom).getVisibility());
    }

    @Test
    public void cancelOrUnreadablePhotoChangesNothing() throws Exception {
        CustomMaterialMaker maker = openLocalMaterial();
        maker.findViewById(R.id.btn_camera).performClick();
        Intent asked = shadowOf(maker).getNextStartedActivityForResult().intent;
        // A cancelled camera result shows no toast.
        shadowOf(maker).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());

        // An empty camera file with RESULT_OK makes the maker show a toast with a fixed prefix. No
        // picture is shown and ll_custom stays visible.
        AppFlow.picture("peldalix/.cache/camera.jpg", 0, 0);
        maker.findViewById(R.id.btn_camera).performClick();
        shadowOf(maker).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取失败:"));
        assertNull(((ImageView) maker.findViewById(R.id.iv_material)).getDrawable());
        assertEquals(View.VISIBLE, maker.findViewById(R.id.ll_custom).getVisibility());
    }

    @Test
    public void tornPhotoMakerOpensOnBundledOrOwnPicture() throws Exception {
        MainActivity main = AppFlow.main();
        // Page 2 has one cell for each file under the situ assets folder. Tapping cell 1 opens
        // SiTuMaterialMaker with that asset's name as fileName.
        GridView grid = (GridView) AppFlow.page(main, 2).findViewById(R.id.grid_material);
        assertEquals(main.getAssets().list("situ").length, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        SiTuMaterialMaker bundled = AppFlow.started(main, SiTuMaterialMaker.class);
        assertEquals(main.getAssets().list("situ")[1], bundled.getIntent().getStringExtra("fileName"));
        assertTrue(shownWidth(bundled) > 0);

        // The local menu opens a dialog. Item 1 asks the album, and the chosen Uri is passed on as
        // the data of the SiTuMaterialMaker intent.
        shadowOf(main).clickMenuItem(R.id.menu_local);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picture));
        SiTuMaterialMaker fromAlbum = AppFlow.started(main, SiTuMaterialMaker.class);
        assertEquals(picture, fromAlbum.getIntent().getData());
        assertTrue(shownWidth(fromAlbum) > 0);

        // Item 0 asks the camera. The maker it starts carries an isCamera flag and shows the
        // 100x70 file at its own width of 100.
        shadowOf(main).clickMenuItem(R.id.menu_local);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AppFlow.picture("peldalix/.cache/camera.jpg", 100, 70).getPath(), output.getPath());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        SiTuMaterialMaker fromCamera = AppFlow.started(main, SiTuMaterialMaker.class);
        assertTrue(fromCamera.getIntent().getBooleanExtra("isCamera", false));
        assertEquals(100, shownWidth(fromCamera));

        // A MainActivity recreated from the saved state must still know the camera output Uri and
        // pass it as the data of the next activity it starts.
        Bundle saved = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(main, saved);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).create(saved).start()
                .restoreInstanceState(saved).postCreate(saved).get();
        again.onActivityResult(MainActivity.CAMERA_CODE, Activity.RESULT_OK, null);
        assertEquals(output, shadowOf(again).getNextStartedActivity().getData());
    }
}
