/*
 * Holds shared names: asset and storage folder names, the intent extra key for a file name, and a
 * log tag.
 */
package com.peldalix.app;

public class Constants {
    public static final String MATERIAL_FOLDER = "material";
    public static final String SITU_FOLDER = "situ";
    public static final String SD_FOLDER = "peldalix";
    public static final String FILE_NAME = "fileName";
    public static final String TAG = "peldalix";

}
