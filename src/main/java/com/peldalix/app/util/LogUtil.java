package com.peldalix.app.util;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log that tag every message with "peldalix", so all app output can
 * be filtered by one tag.
 */
public class LogUtil {

    public static void d(String msg) {
        Log.d("peldalix", msg);
    }
    
    public static void d(String msg, Throwable tr) {
    	Log.d("peldalix", msg, tr);
    }

    public static void i(String msg) {
        Log.i("peldalix", msg);
    }
    
    public static void i(String msg, Throwable tr) {
    	Log.i("peldalix", msg, tr);
    }
    
    public static void w(String msg) {
    	Log.w("peldalix", msg);
    }
    
    public static void w(String msg, Throwable tr) {
    	Log.w("peldalix", msg, tr);
    }
    
    public static void e(String msg) {
        Log.e("peldalix", msg);
    }
    
    public static void e(String msg, Throwable tr) {
    	Log.e("peldalix", msg, tr);
    }
}
