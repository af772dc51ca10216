/*
 * Shows one material bundled in the app's assets, chosen by the file name passed under
 * Constants.FILE_NAME. init hides the custom camera and album panel, loads the asset bitmap into
 * material, defers loadImage until the first layout, and records the name in the material history.
 */
package com.peldalix.app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

import com.peldalix.app.Constants;
import com.peldalix.app.util.FileUtil;
import com.peldalix.app.util.HistoryUtil;

public class InnerMaterialMaker extends MaterialMaker {
    @Override
    protected void init() {
        super.init();
        llCustom.setVisibility(View.GONE);
        // A missing extra yields a null name, which is then passed to the asset lookup and to the
        // history.
        material.setFileName(getIntent().getStringExtra(Constants.FILE_NAME));
        Bitmap bm = FileUtil.getMaterialByName(getAssets(), material.getFileName());
        material.setBm(bm);
        //layout布局完毕后调用loadImage方法
        ViewTreeObserver vto = ivMaterial.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Global layout fires on every layout pass, so the listener removes itself first
                // to load the image and set hasMaterial only once, when ivMaterial already has its
                // size.
                ivMaterial.getViewTreeObserver().removeGlobalOnLayoutListener(this);//移除监听
                loadImage();
                hasMaterial = true;
            }
        });

        //添加到历史数据
        HistoryUtil.addMaterialHistory(this, material.getFileName());
    }
}
