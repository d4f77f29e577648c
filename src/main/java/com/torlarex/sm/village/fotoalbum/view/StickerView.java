/*
 * Keeps all sticker geometry in one matrix from bitmap space to view space; drawing, hit tests and
 * both controls come from the corners and centre that it maps. DOWN picks a mode, and lastX/lastY
 * turn each later MOVE into a step from the previous event. OperationListener passes delete, edit
 * and bring-to-top requests to the owner. setBitmap must run before the view is sized or drawn,
 * since onSizeChanged and onDraw read the bitmap without a check.
 */
package com.torlarex.sm.village.fotoalbum.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the picture. It covers the whole picture area and draws its bitmap through a
 * matrix, first centred. In edit mode it also draws a frame, a delete control at the top-left
 * corner and a scale-and-rotate control at the bottom-right one. Touches outside the sticker and
 * its controls are not taken, so they reach the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * Both the hit radius and the drawn radius of the two controls, in view pixels.
     */
    private static final float CONTROL_RADIUS = 24f;
    private static final int NONE = 0, DRAG = 1, SCALE = 2;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isInEdit;
    private OperationListener operationListener;
    private int mode = NONE;
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(Color.BLACK);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first sizing centres the sticker; later size changes keep the user's placement.
        // For example, a 220x220 bitmap in a 320x470 view is moved by (50, 125).
        if (oldw == 0 && oldh == 0) {
            matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
        }
    }

    /** The corners top-left, top-right, bottom-right, bottom-left, then the centre. */
    private float[] points() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (isInEdit) {
            float[] p = points();
            // Joins each corner to the next one, and % 8 wraps the last edge from bottom-left back
            // to top-left.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
            }
            controlPaint.setColor(Color.RED);
            // The delete control sits on p[0],p[1] and the scale control on p[4],p[5], the same
            // points that onTouchEvent tests.
            canvas.drawCircle(p[0], p[1], CONTROL_RADIUS, controlPaint);
            controlPaint.setColor(Color.BLUE);
            canvas.drawCircle(p[4], p[5], CONTROL_RADIUS, controlPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // Mapped before this event changes the matrix, so a MOVE measures against the centre as it
        // stood after the previous event.
        float[] p = points();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete control is tested first, so where it overlaps the sticker a tap
                // deletes; operationListener must be set, as every branch calls it without a
                // check.
                if (isInEdit && Math.hypot(x - p[0], y - p[1]) <= CONTROL_RADIUS) {
                    operationListener.onDeleteClick();
                    return true;
                }
                if (isInEdit && Math.hypot(x - p[4], y - p[5]) <= CONTROL_RADIUS) {
                    mode = SCALE;
                } else if (onSticker(x, y)) {
                    if (!isInEdit) {
                        // onEdit is sent only when the sticker was not already in edit mode, while
                        // onTop is sent on every grab.
                        operationListener.onEdit(this);
                    }
                    operationListener.onTop(this);
                    mode = DRAG;
                } else {
                    // Returning false on DOWN declines the whole gesture, so its later events go
                    // to the views beneath.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // lastX/lastY hold the previous event's point, so each move adds only the step
                    // since then.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE) {
                    // Scales by the change of the distance to the centre and turns by the change
                    // of its angle, both about the centre.
                    float scale = (float) (Math.hypot(x - p[8], y - p[9]) / Math.hypot(lastX - p[8], lastY - p[9]));
                    // Moving the control from 100 to 150 pixels from the centre gives scale 1.5,
                    // and moving it a quarter turn around the centre turns the sticker 90 degrees.
                    double degrees = Math.toDegrees(Math.atan2(y - p[9], x - p[8]) - Math.atan2(lastY - p[9], lastX - p[8]));
                    // Uniform scaling and rotation about the same point commute, so their order
                    // does not change the result.
                    matrix.postScale(scale, scale, p[8], p[9]);
                    matrix.postRotate((float) degrees, p[8], p[9]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Also set on DOWN, so the first MOVE measures from the touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    private boolean onSticker(float x, float y) {
        // Maps the touch back into bitmap coordinates, so the hit test follows the sticker's
        // rotation and scale rather than a bounding box; edges count as inside.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }
}
