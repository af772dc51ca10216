/*
 * Both fields are static and start null, so any class reads and writes the same bitmap and list
 * without an instance.
 */
package com.peldalix.app.bean;

import android.graphics.Bitmap;

import java.util.List;

public class SiTu {
    public static Bitmap srcBitmap;
    public static List<Bitmap> bms;
}
