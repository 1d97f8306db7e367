/*
 * A view that follows the finger using raw screen deltas and, once limits are set, tracks whether
 * its centre is outside a screen-coordinate box, calling OnLimitsListener only when that state
 * flips. setOnTouchListener here is an overload taking the nested listener type, not View's, and
 * its onDown, onMove and onUp run after the view has been moved and checked.
 */
package com.dordevio.pinyincards.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可拖动的贴图。中心点离开setLimitsX/setLimitsY给出的屏幕范围时通知OnLimitsListener。
 */
public class TouchView extends View {
    /**
     * Box in screen pixels; an axis never set stays at 0 to 0, so setting only X limits makes any
     * centre with y above 0 count as out.
     */
    private float minX, maxX, minY, maxY;
    /**
     * Until either setter runs no limit check or notification happens.
     */
    private boolean hasLimits;
    /**
     * Last reported state; it starts false, so the first check that finds the centre outside fires
     * OnOutLimits.
     */
    private boolean outLimits;
    /**
     * Raw finger position and view position at touch-down; each move is applied as an offset from
     * these.
     */
    private float downRawX, downRawY, downX, downY;
    private OnLimitsListener limitsListener;
    private OnTouchListener touchListener;

    public TouchView(Context context) {
        super(context);
    }

    public void setLimitsX(int min, int max) {
        minX = min;
        maxX = max;
        hasLimits = true;
    }

    public void setLimitsY(int min, int max) {
        minY = min;
        maxY = max;
        hasLimits = true;
    }

    public boolean isOutLimits() {
        return outLimits;
    }

    public void setOnLimitsListener(OnLimitsListener listener) {
        limitsListener = listener;
    }

    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                if (touchListener != null) touchListener.onDown(this, event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used because getX is relative to the moving view itself:
                // down at raw 100 with view x 50, then a finger at raw 130, sets x to 80.
                setX(downX + event.getRawX() - downRawX);
                setY(downY + event.getRawY() - downRawY);
                // Checked after setX and setY so the new position is the one measured.
                checkLimits();
                if (touchListener != null) touchListener.onMove(this, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchListener != null) touchListener.onUp(this, event);
                break;
        }
        // Every event is consumed so the whole gesture keeps arriving; up and cancel do not
        // re-check the limits.
        return true;
    }

    /** 按中心点在屏幕上的位置判断是否出界，状态变化时通知 */
    private void checkLimits() {
        if (!hasLimits) {
            return;
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The centre is taken in screen coordinates to match the limits.
        float x = location[0] + getWidth() / 2f;
        float y = location[1] + getHeight() / 2f;
        boolean out = x < minX || x > maxX || y < minY || y > maxY;
        // Only changes notify; moving around while already outside stays silent.
        if (out != outLimits) {
            outLimits = out;
            if (limitsListener != null) {
                if (out) {
                    limitsListener.OnOutLimits(x, y);
                } else {
                    limitsListener.OnInnerLimits(x, y);
                }
            }
        }
    }

    public interface OnLimitsListener {
        void OnOutLimits(float x, float y);

        void OnInnerLimits(float x, float y);
    }

    public interface OnTouchListener {
        void onDown(TouchView v, MotionEvent event);

        void onMove(TouchView v, MotionEvent event);

        void onUp(TouchView v, MotionEvent event);
    }
}
