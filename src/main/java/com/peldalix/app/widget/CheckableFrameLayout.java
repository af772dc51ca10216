package com.peldalix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.peldalix.app.R;

/**
 * Root of a work cell: the grid checks it in its multi-choice mode, and it shows iv_checked while
 * checked.
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {
    private boolean checked;

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        findViewById(R.id.iv_checked).setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
