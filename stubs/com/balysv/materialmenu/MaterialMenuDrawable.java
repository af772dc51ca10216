/*
 * Stand-in for com.balysv:material-menu's MaterialMenuDrawable, which no registry here serves.
 * Written from this app's calls only: a menu icon of three bars that turns into a back arrow.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW
    }

    public enum AnimationState {
        BURGER_ARROW
    }

    public enum Stroke {
        THIN(2);

        private final int dip;

        Stroke(int dip) {
            this.dip = dip;
        }
    }

    private static final int SIZE_DIP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    /** 0 shows the bars, 1 the arrow; from 1 to 2 the arrow turns back into the bars. */
    private float offset;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (SIZE_DIP * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.dip * density);
    }

    public void setIconState(IconState state) {
        setOffset(state == IconState.ARROW ? 1 : 0);
    }

    /**
     * The animation state is ignored in this stub. The library uses it to choose which pair of
     * shapes the offset moves between, while here only the bars and the arrow exist.
     */
    public void setTransformationOffset(AnimationState state, float value) {
        setOffset(value);
    }

    private void setOffset(float value) {
        offset = value;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float p = offset <= 1 ? offset : 2 - offset;
        float pad = b.width() / 6f;
        float left = b.left + pad;
        float right = b.right - pad;
        float centre = b.exactCenterY();
        float gap = b.height() / 4f;
        float head = (right - left) / 2f;
        // Middle bar stays; the outer bars swing from their rows to the arrow's two strokes.
        canvas.drawLine(left, centre, right, centre, paint);
        drawBar(canvas, p, left, centre - gap, right, centre - gap, left, centre, left + head, centre - head);
        drawBar(canvas, p, left, centre + gap, right, centre + gap, left, centre, left + head, centre + head);
    }

    private void drawBar(Canvas canvas, float p, float x1, float y1, float x2, float y2,
            float ax1, float ay1, float ax2, float ay2) {
        canvas.drawLine(x1 + (ax1 - x1) * p, y1 + (ay1 - y1) * p, x2 + (ax2 - x2) * p,
                y2 + (ay2 - y2) * p, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
