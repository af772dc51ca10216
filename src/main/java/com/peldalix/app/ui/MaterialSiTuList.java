/*
 * Supplies MaterialList with the SiTu set: FileUtil reads the grid entries and bitmaps from the
 * app assets, and a chosen entry opens SiTuMaterialMaker.
 */
package com.peldalix.app.ui;

import android.graphics.Bitmap;

import com.peldalix.app.util.FileUtil;

public class MaterialSiTuList extends MaterialList {

	@Override
	public void setGridData() {
		gridData = FileUtil.getSiTuMaterials(getActivity().getAssets());
	}

	@Override
	public Bitmap getBitmapByFileName(String fileName) {
		return FileUtil.getSiTuMaterialByName(getActivity().getAssets(), fileName);
	}

	@Override
	public Class<? extends MaterialMaker> getMakerClass() {
		return SiTuMaterialMaker.class;
	}

}
