/*
 * Reads material names and bitmaps from two asset folders, and saves and lists the user's works as
 * JPEG files under a folder on external storage. Asset reads fail softly with an empty list or
 * null. saveMyWork returns the saved file's Uri or null, and getMyWorks returns Uris of the
 * non-empty files directly in the works folder. All paths come from getMyWorksPath, so saved and
 * listed files share one root.
 */
package com.peldalix.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.peldalix.app.Constants;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtil {
	
	/**
	 * Returns a fixed-size list backed by the asset array; on an IO error it logs and returns an
	 * empty list instead of throwing.
	 */
	private static List<String> getAssets(AssetManager am, String folder) {
		List<String> files;
		try {
			files = Arrays.asList(am.list(folder));
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e("读取素材失败", e);
			files = new ArrayList<String>();
		}
		return files;
	}
	
	public static List<String> getMaterials(AssetManager am) {
		return getAssets(am, Constants.MATERIAL_FOLDER);
	}
	
	public static List<String> getSiTuMaterials(AssetManager am) {
		return getAssets(am, Constants.SITU_FOLDER);
	}
	
	/**
	 * Returns null when the asset cannot be opened; the stream is closed in every case.
	 */
	private static Bitmap getBitmapByName(AssetManager am, String folder, String fileName) {
		InputStream is = null;
		try {
			is = am.open(folder + "/" + fileName);
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			return null;
		} finally {
			IOUtil.closeQuietly(is);
		}
	}
	
	public static Bitmap getMaterialByName(AssetManager am, String fileName) {
		return getBitmapByName(am, Constants.MATERIAL_FOLDER, fileName);
	}
	
	public static Bitmap getSiTuMaterialByName(AssetManager am, String fileName) {
		return getBitmapByName(am, Constants.SITU_FOLDER, fileName);
	}

	public static Uri saveMyWork(Context context, Bitmap bm, String fileName) {
		return saveMyWork(context, bm, fileName, false);
	}

	/**
	 * A shared image always goes to the hidden ".shared" subfolder as share.jpg, replacing the
	 * previous one. Otherwise only the part of the name before the first dot is kept and a
	 * timestamp is added, so "cat.png" becomes cat_, then the yyyy-MM-dd-HH-mm-ss time, then
	 * ".jpg".
	 */
	public static Uri saveMyWork(Context context, Bitmap bm, String fileName, boolean share) {
		String sub = "";
		if (share) {
			sub = "/.shared";
			fileName = "share.jpg";
		} else {
			fileName = fileName.split("\\.")[0] + "_" + FileUtil.getDateString(new Date()) + ".jpg";
		}
		File mWorkingPath = new File(FileUtil.getMyWorksPath(sub));
		if (!mWorkingPath.exists()) {
			// A failure here is only logged; the write below then fails and null is returned.
			if (!mWorkingPath.mkdirs()) {
				LogUtil.e("cannot create directory.");
			}
		}
		File file = new File(mWorkingPath, fileName);
		FileOutputStream fos = null;
		Uri uri;
		try {
			fos = new FileOutputStream(file);
			// Quality 80 on the 0 to 100 JPEG scale.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			uri = Uri.fromFile(file);
			// Only kept works are announced to the media scanner so they appear in the gallery;
			// the share copy is not.
			if (!share) {
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			}
		} catch (Exception e) {
			// Any failure returns null; the finally block still closes the stream.
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return uri;
	}
	
	public static List<Uri> getMyWorks() {
		File path = new File(FileUtil.getMyWorksPath());
		final List<Uri> list = new ArrayList<Uri>();
		if (path.exists()) {
			// The filter collects the files itself; the returned array is not needed
			path.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					// Subfolders such as .shared and .cache are not files, so only top-level works
					// are listed; empty files are skipped.
					if (pathname.isFile() && pathname.length() > 0) {
						list.add(Uri.fromFile(pathname));
					}
					return false;
				}
			});	
		}
		return list;
	}
	
	public static Uri getMyWorksPathUri() {
		return Uri.fromFile(new File(FileUtil.getMyWorksPath()));
	}
	
	public static String getMyWorksPath() {
		return getMyWorksPath("");
	}

	public static String getCachePath() {
		return getMyWorksPath("/.cache");
	}
	
	/**
	 * sub must be empty or begin with "/", since it is appended to the path as it stands.
	 */
	public static String getMyWorksPath(String sub) {
		String sd = Environment.getExternalStorageDirectory().getPath();
		String dir = "/" + Constants.SD_FOLDER + sub;
		return sd + dir;
	}

	private static String getDateString(Date date) {
		// A fixed locale keeps the digits and format the same whatever the device language.
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA).format(date);
	}
}
