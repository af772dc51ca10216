/*
 * Handles a dialog click by saving the given bitmap through FileUtil.saveMyWork, passing true, and
 * handing the returned Uri to ShareUtil.share. The dialog and button index are ignored, so any
 * button it is attached to shares.
 */
package com.peldalix.app.listener;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;

import com.peldalix.app.util.FileUtil;
import com.peldalix.app.util.ShareUtil;

public class ShareClickListener implements DialogInterface.OnClickListener {
    private Context context;
    private Bitmap bitmap;
    private String fileName;

    public ShareClickListener(Context context, Bitmap bitmap, String fileName) {
        this.context = context;
        this.bitmap = bitmap;
        this.fileName = fileName;
    }

    /**
     * Calls saveMyWork again on each call instead of keeping the Uri from an earlier one.
     */
    public Uri getUri() {
        return FileUtil.saveMyWork(context, bitmap, fileName, true);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        share();
    }

    public void share() {
        Uri uri = getUri();
        ShareUtil.share(context, uri);
    }

}
