package com.peldalix.app.util;

import android.util.Log;

import com.peldalix.app.Constants;

/**
 * Thin wrappers over android.util.Log that tag every message with "peldalix", so all app output can
 * be filtered by one tag.
 */
public class LogUtil {

    public static void d(String msg) {
        Log.d(Constants.TAG, msg);
    }
    
    public static void d(String msg, Throwable tr) {
    	Log.d(Constants.TAG, msg, tr);
    }

    public static void i(String msg) {
        Log.i(Constants.TAG, msg);
    }
    
    public static void i(String msg, Throwable tr) {
    	Log.i(Constants.TAG, msg, tr);
    }
    
    public static void w(String msg) {
    	Log.w(Constants.TAG, msg);
    }
    
    public static void w(String msg, Throwable tr) {
    	Log.w(Constants.TAG, msg, tr);
    }
    
    public static void e(String msg) {
        Log.e(Constants.TAG, msg);
    }
    
    public static void e(String msg, Throwable tr) {
    	Log.e(Constants.TAG, msg, tr);
    }
}
