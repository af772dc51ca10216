/*
 * Lets the user drag a child view around a FrameLayout by changing its margins, keeping it wholly
 * inside the layout. Per-view drag state lives in a holder stored as the view's tag, so one
 * listener can serve several views; when the finger lifts, the supplied TextOnUpListener is told
 * which view it was.
 */
package com.peldalix.app.listener;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class TextTouchListener implements View.OnTouchListener {
    private final FrameLayout layout;
    private TextOnUpListener upListener;

    public TextTouchListener(FrameLayout layout, TextOnUpListener upListener) {
        this.layout = layout;
        this.upListener = upListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!view.isFocused()) {
            view.requestFocus();
        }
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        // The cast requires the view to be laid out directly inside a FrameLayout.
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        DataHolder holder = (DataHolder) view.getTag();
        if (holder == null) {
            holder = new DataHolder();
            view.setTag(holder);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stores the finger's offset from the view's left and top edges in screen
                // coordinates, e.g. rawX 300 with leftMargin 100 stores 200, so later moves keep
                // that offset.
                holder.xDelta = X - lParams.leftMargin;
                holder.yDelta = Y - lParams.topMargin;
                break;
            case MotionEvent.ACTION_UP:
                // Always passes false for isMove, even after a drag.
                upListener.onUp(view, false);
                break;
            // Extra fingers are ignored; only the primary pointer's raw position drives the drag.
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // Continuing the example, rawX 350 gives leftMargin 150; margins are then clamped
                // from 0 to the layout size minus the view size, so a 200-wide view in a 720-wide
                // layout stops at 520.
                lParams.leftMargin = X - holder.xDelta;
                lParams.topMargin = Y - holder.yDelta;
                int maxX = layout.getWidth() - view.getWidth();
                int maxY = layout.getHeight() - view.getHeight();
                if (lParams.leftMargin < 0) {
                    lParams.leftMargin = 0;
                } else if(lParams.leftMargin > maxX){
                    lParams.leftMargin = maxX;
                }
                if (lParams.topMargin < 0) {
                    lParams.topMargin = 0;
                } else if(lParams.topMargin > maxY){
                    lParams.topMargin = maxY;
                }
                view.setLayoutParams(lParams);
                layout.invalidate();
                break;
        }
        // Consuming every event, DOWN included, is what keeps MOVE and UP coming to this listener
        // for the gesture.
        return true;
    }

    private static class DataHolder {
        public int xDelta;
        public int yDelta;
    }

    public interface TextOnUpListener {
        void onUp(View view, boolean isMove);
    }

}
