/*
 * Checks the material history in HistoryUtil: it keeps the twelve latest names, oldest first, and
 * adding a name it already keeps changes nothing.
 */
package com.peldalix.app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryUtilTest {

    @Test
    public void keepsTheTwelveNewestInOrderEachOnce() {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 14; i++) {
            HistoryUtil.addMaterialHistory(context, "m" + i + ".png");
        }
        // After m0 to m13 only m2 to m13 remain. m13 and m5 are already kept, so adding them again
        // leaves m5 in its place instead of moving it to the end.
        HistoryUtil.addMaterialHistory(context, "m13.png");
        HistoryUtil.addMaterialHistory(context, "m5.png");
        List<String> expected = new ArrayList<String>();
        for (int i = 2; i < 14; i++) {
            expected.add("m" + i + ".png");
        }
        assertEquals(expected, HistoryUtil.getHistoryFiles(context));
    }
}
