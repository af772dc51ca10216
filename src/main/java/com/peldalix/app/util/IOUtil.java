/*
 * Cleanup helpers that accept null: one closes a stream and logs a close failure instead of
 * throwing it, and the other recycles a bitmap at most once.
 */
package com.peldalix.app.util;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LogUtil.e("close failed", e);
            }
        }
    }

    public static void recycle(Bitmap bm) {
        // Checking isRecycled first lets callers pass the same bitmap more than once without
        // recycling it twice.
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }
}
