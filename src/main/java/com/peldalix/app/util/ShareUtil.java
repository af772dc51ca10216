/*
 * Opens the system share chooser for one image Uri or several. Each overload builds a send intent
 * that carries the Uris as EXTRA_STREAM, and startChooser sets the image MIME type and starts the
 * chooser.
 */
package com.peldalix.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class ShareUtil {

    public static void share(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startChooser(context, intent);
    }

    public static void share(Context context, ArrayList<Uri> uris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startChooser(context, intent);
    }

    private static void startChooser(Context context, Intent intent) {
        intent.setType("image/*");
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
