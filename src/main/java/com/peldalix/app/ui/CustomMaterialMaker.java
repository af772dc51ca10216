/*
 * Lets the user fill the material from the camera or from an image-picking app instead of a
 * bundled asset. The inherited init wires both buttons to onClick, which starts the matching
 * activity for a result; the camera writes to a fixed cache file whose URI survives recreation
 * through the saved instance state. Results flow through onActivityResult into
 * innerOnActivityResult, which decodes the image, shrinks it to the image view's width, stores
 * bitmap and file name in material, hides the custom panel and shows the image.
 */
package com.peldalix.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.peldalix.app.R;
import com.peldalix.app.util.FileUtil;
import com.peldalix.app.util.ImageUtil;
import com.peldalix.app.util.ToastUtil;

import java.io.File;

public class CustomMaterialMaker extends MaterialMaker implements View.OnClickListener {
    protected Uri cameraCacheUri;
    protected final String CAMERA_FILE = "camera.jpg";
    protected final String ALBUMS_FILE = "albums.jpg";

    /**
     * Request codes that innerOnActivityResult uses to tell which source answered.
     */
    protected static final int CAMERA_CODE = 0;
    protected static final int ALBUMS_CODE = 1;

    @Override
    protected void init() {
        super.init();
        btnCamera.setOnClickListener(this);
        btnAlbums.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera:
                // The URI is built once per instance and reused, so every capture overwrites the
                // same camera.jpg, which the result handler reads back from this path.
                if (cameraCacheUri == null) {
                    File path = new File(FileUtil.getCachePath());
                    path.mkdirs();//创建文件夹
                    File file = new File(path, CAMERA_FILE);
                    cameraCacheUri = Uri.fromFile(file);//需要将路径变为uri
                }
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraCacheUri);
                startActivityForResult(cameraIntent, CAMERA_CODE);
                break;
            case R.id.btn_albums:
                Intent albumsIntent = new Intent(Intent.ACTION_GET_CONTENT);
                albumsIntent.setType("image/*");
                albumsIntent.putExtra("return-data", true);
                startActivityForResult(albumsIntent, ALBUMS_CODE);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for the camera's result, which may reach a maker recreated after the process died.
        outState.putParcelable("cameraCacheUri", cameraCacheUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored before the result is delivered, so the camera branch decodes the file it asked
        // for even in a new process.
        cameraCacheUri = savedInstanceState.getParcelable("cameraCacheUri");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A recreated maker gets the result before its first layout, so the result waits for it:
        // filterBitmap and loadImage need the image view's width.
        if (ivMaterial.getWidth() == 0) {
            ivMaterial.post(new Runnable() {
                @Override
                public void run() {
                    innerOnActivityResult(requestCode, resultCode, data);
                }
            });
            return;
        }
        innerOnActivityResult(requestCode, resultCode, data);
    }

    public void innerOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_CANCELED, not only RESULT_OK, is handled as a success.
        if (resultCode != RESULT_CANCELED) {//取消
            try {
                switch (requestCode) {
                    case CAMERA_CODE:
                        material.setFileName(CAMERA_FILE);
                        // BitmapFactory.decodeFile returns null for a missing or unreadable file;
                        // filterBitmap then throws on getWidth, and the catch below turns that
                        // into a toast.
                        material.setBm(filterBitmap(BitmapFactory.decodeFile(cameraCacheUri.getPath())));
                        break;
                    case ALBUMS_CODE:
                        Uri uri = data.getData();
                        material.setFileName(ALBUMS_FILE);
                        // Reads the whole image from the content URI through the content resolver
                        // before filterBitmap shrinks it.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        material.setBm(filterBitmap(bitmap));
                        break;
                }
                // Reached only when decoding succeeded; the panel is hidden and hasMaterial set
                // after the image is loaded.
                llCustom.setVisibility(View.GONE);
                loadImage();
                hasMaterial = true;
            } catch (Throwable t) {
                ToastUtil.showShort(this, "获取失败:" + t.getMessage());
                t.printStackTrace();
            }
        }
    }

    /**
     * Scales bm so its width matches ivMaterial's: a 540-pixel view and a 1080-pixel bitmap give
     * factor 0.5, and the original is recycled, so callers must not use the passed bitmap
     * afterwards; a bitmap no wider than the view is returned as is.
     */
    protected Bitmap filterBitmap(Bitmap bm) {
        Bitmap prebm = bm;
        if (ivMaterial.getWidth() < bm.getWidth()) {
            bm = ImageUtil.resizeBitmap(prebm, ivMaterial.getWidth() * 1f / bm.getWidth());
            prebm.recycle();
        }
        return bm;
    }


}
