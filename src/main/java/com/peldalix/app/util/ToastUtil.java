/*
 * Shows a toast with the given text for the short or long system duration; both public methods go
 * through show.
 */
package com.peldalix.app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showShort(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	private static void show(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
