/*
 * Checks FileUtil.saveMyWork directly. A plain save names the JPEG after the material's name up to
 * its first dot and puts it in getMyWorksPath. A share save reuses .shared/share.jpg there. A
 * plain file sitting at the works path makes the save give null and log an error under the
 * peldalix tag.
 */
package com.peldalix.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void namesWorksAfterTheMaterialAndKeepsOneShareFile() {
        Application context = RuntimeEnvironment.getApplication();
        Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // old.photo.png is cut at its first dot, so the work is named old_ followed by four digits
        // and five dash-led pairs.
        File work = new File(FileUtil.saveMyWork(context, bm, "old.photo.png").getPath());
        assertTrue(work.getName().matches("old_\\d{4}(-\\d\\d){5}\\.jpg"));
        assertEquals(FileUtil.getMyWorksPath(), work.getParent());

        Uri first = FileUtil.saveMyWork(context, bm, "a.png", true);
        Uri second = FileUtil.saveMyWork(context, bm, "b.png", true);
        // Share saves under different names give one uri, because both write the same file.
        assertEquals(first, second);
        assertEquals(FileUtil.getMyWorksPath() + "/.shared/share.jpg", second.getPath());
        // The three saves send one broadcast in all, so the share saves add none.
        assertEquals(1, shadowOf(context).getBroadcastIntents().size());
    }

    @Test
    public void folderThatCannotBeMadeGivesNoUriAndLogsAnError() throws Exception {
        new File(FileUtil.getMyWorksPath()).createNewFile();
        Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertNull(FileUtil.saveMyWork(RuntimeEnvironment.getApplication(), bm, "a.png", true));
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("peldalix").get(0).type);
    }
}
