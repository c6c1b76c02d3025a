/*
 * Gathers a finger's touch points into one Path and redraws it with a fixed black stroke, so
 * everything written stays until clear(). Touch events extend the path and call invalidate; onDraw
 * paints it; clear resets it and redraws.
 */
package com.sybetro.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent surface the user writes on with a finger. Strokes are thick, round and drawn
 * without anti-aliasing, so every stroke pixel is exactly Color.BLACK, as the pixel comparison in
 * ActSutraLakho needs. They are drawn in onDraw, so drawing the view into a bitmap repeats them.
 */
public class CanvasView extends View {

    /**
     * One path holds every stroke. Each ACTION_DOWN starts a new sub-path with moveTo, so earlier
     * strokes stay.
     */
    private Path path = new Path();
    private Paint paint = new Paint();

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpPaint();
    }

    public CanvasView(Context context) {
        super(context);
        setUpPaint();
    }

    private void setUpPaint() {
        paint.setAntiAlias(false);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Twelve density-independent pixels, so the line has the same physical thickness at any
        // screen density.
        paint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                // A segment to the same point gives a tap without movement something for the round
                // cap to draw.
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are not consumed and leave the path as it
                // is.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Wipes every stroke.
     */
    public void clear() {
        path.reset();
        invalidate();
    }
}
