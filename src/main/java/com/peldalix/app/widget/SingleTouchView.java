/*
 * Keeps the sticker's placement as three values: centre, degree and scale. The first size change
 * sets the centre. onDraw rebuilds the matrix from the three values on every frame and draws
 * through it. onTouchEvent rebuilds the same matrix on ACTION_DOWN, because the control and bitmap
 * hit tests read it. Moves then change centre, or change degree and scale, and call invalidate so
 * the next draw applies them.
 */
package com.peldalix.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.peldalix.app.R;
import com.peldalix.app.util.DisplayUtil;

/**
 * A sticker over the material. It fills its parent and draws its bitmap about a centre point,
 * rotated and scaled. While editable it draws a frame round the bitmap and the rotate control at
 * its bottom right corner. Dragging the bitmap moves it; dragging the control turns and scales it
 * about the centre. A touch on neither is left to the views below.
 */
public class SingleTouchView extends View {
    /**
     * Gesture modes: NONE between gestures, DRAG while moving the centre, and ROTATE while turning
     * and scaling from the control.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ROTATE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable control;
    /**
     * Radius in pixels of the drawn control and also of its circular touch area around the
     * bitmap's right bottom corner.
     */
    private final int controlRadius;
    /** Set on the first layout to the middle of the view. */
    private PointF centre;
    /**
     * Rotation in degrees about the centre. Together with scale, it is changed only during a
     * ROTATE gesture.
     */
    private float degree;
    private float scale = 1;
    /**
     * When false, the frame and control are not drawn and onControl never matches, but onBitmap
     * does not check this flag, so dragging still works.
     */
    private boolean editable = true;

    private int mode = NONE;
    private float lastX, lastY;
    /**
     * Angle, distance from the centre, degree and scale captured when the control is pressed. Each
     * move computes the new rotation and scale from these values rather than from the previous
     * move, so rounding errors do not build up.
     */
    private float startAngle, startDistance, startDegree, startScale;

    public SingleTouchView(Context context) {
        super(context);
        control = context.getResources().getDrawable(R.drawable.st_rotate_icon);
        controlRadius = DisplayUtil.dip2px(context, 16);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(DisplayUtil.dip2px(context, 2));
        framePaint.setColor(Color.DKGRAY);
    }

    /**
     * Keeps centre, degree and scale, so a new bitmap takes the old one's placement.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size sets the centre, so a later resize keeps the position the user
        // dragged to.
        if (centre == null) {
            centre = new PointF(w / 2f, h / 2f);
        }
    }

    /**
     * Moves the bitmap's middle to the origin, scales and rotates it there, then translates it to
     * centre, so both happen about the bitmap's middle. For example, a 100x50 bitmap at scale 2,
     * degree 0 and centre (300,400) maps its corner (0,0) to (-50,-25), then to (-100,-50), then
     * to (200,350).
     */
    private void updateMatrix() {
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(degree);
        matrix.postTranslate(centre.x, centre.y);
    }

    /** The bitmap's corners on the view: left top, right top, right bottom, left bottom. */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        // Maps the points in place through the current matrix, so the result is only current if
        // updateMatrix has run since the last change. Entries 4 and 5 hold the right bottom corner
        // that the control uses.
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // updateMatrix reads both the bitmap and the centre, so nothing is drawn before a bitmap
        // is set and the first layout has happened.
        if (bitmap == null || centre == null) {
            return;
        }
        // Rebuilding the matrix on every frame is how changes to centre, degree or scale made
        // during a touch reach the screen after invalidate.
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, null);
        if (editable) {
            float[] c = corners();
            // Joins the four mapped corners in order and closes the path, so the frame follows the
            // bitmap's rotation.
            Path frame = new Path();
            frame.moveTo(c[0], c[1]);
            for (int i = 2; i < c.length; i += 2) {
                frame.lineTo(c[i], c[i + 1]);
            }
            frame.close();
            canvas.drawPath(frame, framePaint);
            // The control is a square of side 2 * controlRadius centred on the right bottom
            // corner. It follows that corner's position but is drawn without the matrix, so the
            // icon itself is never rotated.
            control.setBounds((int) c[4] - controlRadius, (int) c[5] - controlRadius,
                    (int) c[4] + controlRadius, (int) c[5] + controlRadius);
            control.draw(canvas);
        }
    }

    private boolean onControl(float x, float y) {
        float[] c = corners();
        // The hit area is a circle of controlRadius around the mapped right bottom corner, the
        // same place the control is drawn.
        return editable && Math.hypot(x - c[4], y - c[5]) <= controlRadius;
    }

    /**
     * Maps the touch back through the inverse matrix into bitmap coordinates and tests them
     * against the bitmap's bounds. This checks the real rotated and scaled shape, not an
     * axis-aligned box around it.
     */
    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth()
                && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture so the views below receive it.
        if (bitmap == null || centre == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // corners and onBitmap read the matrix, which is otherwise rebuilt only in onDraw,
                // so it is refreshed before hit testing.
                updateMatrix();
                // The control is tested before the bitmap, so a touch on the corner starts a
                // rotation even where it also lies over the bitmap.
                if (onControl(x, y)) {
                    mode = ROTATE;
                    startAngle = angle(x, y);
                    startDistance = (float) Math.hypot(x - centre.x, y - centre.y);
                    startDegree = degree;
                    startScale = scale;
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                } else {
                    // Declining ACTION_DOWN means this view receives no later events of the
                    // gesture; they go to the views below.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Moves by the distance since the previous event. lastX and lastY are set at
                    // the end of every handled event, including the down.
                    centre.offset(x - lastX, y - lastY);
                } else if (mode == ROTATE && startDistance > 0) {
                    // For example, a press at 45° and 100 px from the centre, with degree 0 and
                    // scale 1, followed by a move to 135° and 150 px, gives degree 90 and scale
                    // 1.5.
                    degree = startDegree + angle(x, y) - startAngle;
                    scale = startScale * (float) Math.hypot(x - centre.x, y - centre.y) / startDistance;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the gesture clears the mode so later moves change nothing until the next
                // press.
                mode = NONE;
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Direction from the centre to the point, in degrees between -180 and 180. Because y grows
     * downward, positive angles turn clockwise on screen, the same direction as Matrix.postRotate.
     */
    private float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centre.y, x - centre.x));
    }
}
