/*
 * Keeps up to 12 recently used material names in SharedPreferences as one string joined by "|",
 * oldest first.
 */
package com.peldalix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HistoryUtil {
	
	public static final String SHARED = "peldalix_material_history";
	
	public static final String HISTORY_FILE = "historyFile";
	
	public static final String SEPARATOR = "|";
	
	public static void addMaterialHistory(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		String files = sp.getString(HISTORY_FILE, "");
		List<String> fileList = splitFiles(files);
		// A name already in the list stays where it is, so repeats do not move it to the end.
		if (!fileList.contains(name)) {
			// Keep at most 12 entries, dropping the oldest
			if (fileList.size() > 11) {
				// With 12 entries, entries 1 to 11 are kept and the new name becomes the twelfth.
				fileList = fileList.subList(1, 12);
			}
			fileList.add(name);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(HISTORY_FILE, joinFiles(fileList));
			edit.commit();
		}
	}
	
	public static List<String> getHistoryFiles(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		String files = sp.getString(HISTORY_FILE, "");
		return splitFiles(files);
	}
	
	/**
	 * An empty or missing value means no history. The separator is escaped because split takes a
	 * regular expression, where a bare "|" would match the empty string; a name containing "|"
	 * would come back as separate entries.
	 */
	private static List<String> splitFiles(String files) {
		if (files == null || files.length() == 0) {
			return new ArrayList<String>();
		} else {
			return new ArrayList<String>(Arrays.asList(files.split("\\" + SEPARATOR)));
		}
	}
	
	/**
	 * No separator follows the last entry, so splitFiles returns the same list.
	 */
	private static String joinFiles(List<String> files) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < files.size(); i++) {
			sb.append(files.get(i));
			if (i != files.size() - 1) {
				sb.append(SEPARATOR);
			}
		}
		return sb.toString();
	}
}
