/*
 * Draws a crop rectangle over the part of the view that setMargin leaves free and lets the user
 * move or resize it. The rectangle is stored relative to that area: onDraw adds the left and top
 * margins back and onTouchEvent subtracts them, so drawing and touch agree. checkArea runs after
 * both setMargin and onSizeChanged, so layout and margins may arrive in either order, and it
 * re-centres the rectangle whenever the area size changes. A touch-down picks a mode with getMode,
 * moves then shift or resize the rectangle while clamping it to the area, and up or cancel clears
 * the mode; getCutArr reports the result in area coordinates.
 */
package com.dordevio.pinyincards.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 视频上的白色裁剪框：拖动框内移动，拖动四个角缩放，不能超出setMargin留出的区域（即视频显示区域）。
 * 框的坐标都相对于该区域的左上角。
 */
public class CutView extends View {
    /**
     * Insets of the crop area from each view edge, in pixels.
     */
    private int marginLeft, marginTop, marginRight, marginBottom;
    private final RectF rect = new RectF();
    /**
     * Area size last seen by checkArea; also the bounds that moves and resizes are clamped to.
     */
    private int areaWidth, areaHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Serves both as the hit radius around corners and as the smallest width or height a resize
     * can leave.
     */
    private final float touchSize;
    /** 0 无，1 移动，2 左上，3 右上，4 左下，5 右下 */
    private int mode;
    /**
     * Previous touch point in area coordinates, used for move deltas.
     */
    private float lastX, lastY;

    public CutView(Context context) {
        this(context, null);
    }

    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 20dp, e.g. 60px at density 3.
        touchSize = 20 * density;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
    }

    public void setMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        checkArea();
        invalidate();
    }

    /** 区域大小变化时，裁剪框重置为区域中间的一半 */
    private void checkArea() {
        int w = getRectWidth();
        int h = getRectHeight();
        // Resetting only on a real size change keeps the user's rectangle when setMargin is called
        // again with the same insets; an 800x400 area starts at (200,100)-(600,300).
        if (w != areaWidth || h != areaHeight) {
            areaWidth = w;
            areaHeight = h;
            rect.set(w / 4f, h / 4f, w * 3 / 4f, h * 3 / 4f);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        checkArea();
    }

    /** 裁剪框：startX, startY, endX, endY */
    public float[] getCutArr() {
        return new float[]{rect.left, rect.top, rect.right, rect.bottom};
    }

    public int getRectWidth() {
        // Clamped to 0 so margins wider than the view give an empty area instead of a negative
        // size.
        return Math.max(0, getWidth() - marginLeft - marginRight);
    }

    public int getRectHeight() {
        return Math.max(0, getHeight() - marginTop - marginBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Maps the area-relative rectangle back into view coordinates.
        canvas.translate(marginLeft, marginTop);
        canvas.drawRect(rect, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Convert to area coordinates so the point can be compared with rect directly.
        float x = event.getX() - marginLeft;
        float y = event.getY() - marginTop;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mode = getMode(x, y);
                lastX = x;
                lastY = y;
                // Returning false for a touch away from the rectangle lets the event reach views
                // below, and this view then gets no further events of that gesture.
                return mode != 0;
            case MotionEvent.ACTION_MOVE:
                if (mode == 1) {
                    // Clamping the delta keeps the rectangle inside the area: with rect.left 10, a
                    // drag of -30 gives dx = max(-10, -30) = -10, so the left edge stops at 0.
                    float dx = Math.max(-rect.left, Math.min(x - lastX, areaWidth - rect.right));
                    float dy = Math.max(-rect.top, Math.min(y - lastY, areaHeight - rect.bottom));
                    rect.offset(dx, dy);
                } else if (mode > 1) {
                    // The finger is clamped to the area first, so a dragged edge never leaves it.
                    x = Math.max(0, Math.min(x, areaWidth));
                    y = Math.max(0, Math.min(y, areaHeight));
                    if (mode == 2 || mode == 4) {
                        // Each moved edge stops touchSize short of the opposite edge, so the
                        // rectangle cannot invert or collapse.
                        rect.left = Math.min(x, rect.right - touchSize);
                    } else {
                        rect.right = Math.max(x, rect.left + touchSize);
                    }
                    if (mode == 2 || mode == 3) {
                        rect.top = Math.min(y, rect.bottom - touchSize);
                    } else {
                        rect.bottom = Math.max(y, rect.top + touchSize);
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = 0;
                break;
        }
        // Other actions still return true so the rest of the gesture keeps arriving.
        return true;
    }

    private int getMode(float x, float y) {
        // With rect (200,100)-(600,300) and touchSize 60, a touch at (230,130) is near left and
        // top and picks mode 2. Corners are tested before the inside check, so a touch just inside
        // a corner resizes rather than moves; on a rectangle narrower than two touch sizes the
        // left corners win because they are tested first.
        boolean nearLeft = Math.abs(x - rect.left) < touchSize;
        boolean nearRight = Math.abs(x - rect.right) < touchSize;
        boolean nearTop = Math.abs(y - rect.top) < touchSize;
        boolean nearBottom = Math.abs(y - rect.bottom) < touchSize;
        if (nearLeft && nearTop) return 2;
        if (nearRight && nearTop) return 3;
        if (nearLeft && nearBottom) return 4;
        if (nearRight && nearBottom) return 5;
        if (rect.contains(x, y)) return 1;
        return 0;
    }
}
