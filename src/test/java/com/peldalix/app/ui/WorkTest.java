/*
 * Checks what the material maker does with a finished work. Saving writes a JPEG named after the
 * material into the peldalix folder of external storage and broadcasts a media scan for it. A
 * blocked folder gives a failure toast. Preview shows the work in a dialog whose positive button
 * shares it, and share writes one fixed share file and opens a chooser. Each test first opens the
 * bundled material through MaterialMakerTest's helpers, and sharedStream reads the chooser the
 * maker started.
 */
package com.peldalix.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.peldalix.app.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkTest {

    /** The picture sent by the chooser that the activity started last. */
    static Uri sharedStream(android.app.Activity activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call reads the
        // next started activity, and a second call for the same share gets null.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The chooser wraps the real send intent, and the picture's uri rides in that inner
        // intent's stream extra.
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void saveWritesJpegUnderPeldalix() throws Exception {
        InnerMaterialMaker maker = MaterialMakerTest.openBundledMaterial();
        MaterialMakerTest.addText(maker, "saved");
        shadowOf(maker).clickMenuItem(R.id.menu_save);

        // Only files are listed, so folders inside peldalix such as .shared are not counted.
        File[] works = new File(Environment.getExternalStorageDirectory(), "peldalix").listFiles(File::isFile);
        assertEquals(1, works.length);
        String asset = maker.getAssets().list("material")[0];
        // The expected name is the first asset's name up to its first dot, then an underscore,
        // four digits, five dash-led two-digit groups and .jpg. For example, an asset named
        // rose.png gives a name starting rose_.
        assertTrue(works[0].getName().matches(asset.split("\\.")[0] + "_\\d{4}(-\\d\\d){5}\\.jpg"));
        Bitmap material = BitmapFactory.decodeStream(maker.getAssets().open("material/" + asset));
        // The saved work is expected to be as wide as the material picture itself.
        assertEquals(material.getWidth(), BitmapFactory.decodeFile(works[0].getPath()).getWidth());
        Uri uri = Uri.fromFile(works[0]);
        // The toast carries the saved file's uri after a fixed prefix, and the first broadcast is
        // a media scan of that same uri.
        assertEquals("保存为：" + uri, ShadowToast.getTextOfLatestToast());
        Intent scan = shadowOf(maker.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(uri, scan.getData());

        shadowOf(maker).clickMenuItem(android.R.id.home);
        assertTrue(maker.isFinishing());
    }

    @Test
    public void failedSaveToastsFailure() throws Exception {
        InnerMaterialMaker maker = MaterialMakerTest.openBundledMaterial();
        // A plain file where the peldalix folder should be keeps the folder from being made, so
        // the save cannot write.
        new File(Environment.getExternalStorageDirectory(), "peldalix").createNewFile();
        shadowOf(maker).clickMenuItem(R.id.menu_save);
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewShowsTheWorkAndSharesIt() {
        InnerMaterialMaker maker = MaterialMakerTest.openBundledMaterial();
        MaterialMakerTest.addText(maker, "look");
        shadowOf(maker).clickMenuItem(R.id.menu_preview);
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        ImageView shown = (ImageView) shadowOf(preview).getView();
        // The dialog's view is an ImageView holding a non-empty bitmap of the work.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() > 0);

        preview.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's queued work is run first, and only after that does the test read the
        // chooser.
        AppFlow.idle();
        assertEquals("share.jpg", new File(sharedStream(maker).getPath()).getName());
    }

    @Test
    public void shareWritesShareFileAndStartsChooser() {
        InnerMaterialMaker maker = MaterialMakerTest.openBundledMaterial();
        MaterialMakerTest.addText(maker, "send");
        shadowOf(maker).clickMenuItem(R.id.menu_share);
        File share = new File(sharedStream(maker).getPath());
        File expected = new File(Environment.getExternalStorageDirectory(), "peldalix/.shared/share.jpg");
        assertEquals(expected.getAbsolutePath(), share.getAbsolutePath());
        assertTrue(share.length() > 0);
        // Unlike save, share sends no media scan broadcast for share.jpg.
        assertTrue(shadowOf(maker.getApplication()).getBroadcastIntents().isEmpty());
    }
}
