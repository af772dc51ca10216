/*
 * Stand-in for com.balysv:material-menu's MaterialMenuIcon, which no registry here serves.
 * Written from this app's calls only: puts a MaterialMenuDrawable on the action bar's home button.
 */
package com.balysv.materialmenu;

import android.app.ActionBar;
import android.app.Activity;

public class MaterialMenuIcon {
    private final MaterialMenuDrawable drawable;

    public MaterialMenuIcon(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        drawable = new MaterialMenuDrawable(activity, color, stroke);
        ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(drawable);
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    public void setTransformationOffset(MaterialMenuDrawable.AnimationState state, float value) {
        drawable.setTransformationOffset(state, value);
    }
}
