/*
 * A material editor that starts from a bundled asset or from a camera or album image, decides the
 * layout once the view has its size, and adds processed cut-outs as movable views. init picks the
 * source from the intent, then waits for ivMaterial's first layout to run filterBitmap and
 * loadImage. A new camera or album picture is handed to SiTuProcesser through the static
 * SiTu.srcBitmap. Its result adds each SiTu.bms bitmap at half size as a SingleTouchView. Share,
 * preview and save first switch those views out of editing and then run the inherited menu
 * handling.
 */
package com.peldalix.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.peldalix.app.Constants;
import com.peldalix.app.R;
import com.peldalix.app.bean.SiTu;
import com.peldalix.app.util.FileUtil;
import com.peldalix.app.util.ImageUtil;
import com.peldalix.app.util.ToastUtil;
import com.peldalix.app.widget.SingleTouchView;

import java.util.ArrayList;
import java.util.List;

public class SiTuMaterialMaker extends CustomMaterialMaker {

	/**
	 * Request code for the SiTuProcesser result. It must differ from CAMERA_CODE and ALBUMS_CODE
	 * because all three share one switch.
	 */
	public static final int SITU_CODE = 3;

	@Override
	public void init() {
		super.init();
		Intent intent = getIntent();
		String file = intent.getStringExtra(Constants.FILE_NAME);
		// Without an asset name, the image comes from the intent's data URI. With isCamera it is
		// decoded from the URI's file path; otherwise it is read through MediaStore.
		if (file == null) {
			boolean isCamera = intent.getBooleanExtra("isCamera", false);
			Uri uri = intent.getData();
			try {
				if (isCamera) {
					material.setFileName(CAMERA_FILE);
					material.setBm(BitmapFactory.decodeFile(uri.getPath()));
				} else {
					material.setFileName(ALBUMS_FILE);
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					material.setBm(bitmap);
				}
			} catch (Throwable e) {
				ToastUtil.showShort(this, "获取失败:" + e.getMessage());
				e.printStackTrace();
			}
		} else {
			material.setFileName(file);
			Bitmap bm =FileUtil.getSiTuMaterialByName(getAssets(), material.getFileName());
			material.setBm(bm);
		}
		// loadImage needs ivMaterial's real width, which only exists after layout. The listener
		// removes itself first, so the filter and sizing run once.
		ViewTreeObserver vto = ivMaterial.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ivMaterial.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				material.setBm(filterBitmap(material.getBm()));
				loadImage();
			}
		});
	}

	/**
	 * The cut-out views from the latest SiTuProcesser result, kept so they can be locked before
	 * export.
	 */
	List<SingleTouchView> touchViews = new ArrayList<>();

	private void removeTouchViewEditable() {
		for (SingleTouchView view : touchViews) {
			view.setEditable(false);
		}
	}

	@Override
	public void innerOnActivityResult(int requestCode, int resultCode, Intent intent) {
		// CAMERA_CODE and ALBUMS_CODE hand the bitmap to SiTuProcesser through SiTu.srcBitmap.
		// Its SITU_CODE result adds each SiTu.bms bitmap at half size as a movable view.
		if (resultCode == RESULT_CANCELED)
			return;
		Bitmap bitmap = null;
		try {
			switch (requestCode) {
			case CAMERA_CODE:
				material.setFileName(CAMERA_FILE);
				bitmap = BitmapFactory.decodeFile(cameraCacheUri.getPath());
				break;
			case ALBUMS_CODE:
				Uri uri = intent.getData();
				material.setFileName(ALBUMS_FILE);
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				break;
			case SITU_CODE:
				// Hides the picker panel and sets hasMaterial, which unlocks the inherited menu
				// actions.
				llCustom.setVisibility(View.GONE);
				hasMaterial = true;
				touchViews.clear();
				for (Bitmap b : SiTu.bms) {
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					SingleTouchView iv = new SingleTouchView(this);
					iv.setLayoutParams(lp);
					iv.setImageBitmap(ImageUtil.resizeBitmap(b, 0.5f));
					flMaterial.addView(iv);
					touchViews.add(iv);
				}
				break;
			default:
				break;
			}
			// A SiTuProcesser result is final. Only camera and album results are forwarded to it.
			if (requestCode == SITU_CODE)
				return;

			SiTu.srcBitmap = bitmap;
			Intent innerIntent = new Intent(this, SiTuProcesser.class);
			startActivityForResult(innerIntent, SITU_CODE);
		} catch (Throwable e) {
			ToastUtil.showShort(this, "获取失败:" + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// All three export actions fall through to one lock step, so the rendered picture reflects
		// the views out of editing mode.
		case R.id.menu_share:
		case R.id.menu_preview:
		case R.id.menu_save:
			removeTouchViewEditable();
			break;
		default:
		}
		return super.onOptionsItemSelected(item);
	}
}
