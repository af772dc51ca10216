package com.peldalix.app.bean;

import android.graphics.Bitmap;

/**
 * The picture a work is made on: its file name and its bitmap.
 */
public class Material {
    private String fileName;
    private Bitmap bm;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Bitmap getBm() {
        return bm;
    }

    public void setBm(Bitmap bm) {
        this.bm = bm;
    }

    public int getWidth() {
        return bm.getWidth();
    }

    public int getHeight() {
        return bm.getHeight();
    }
}
