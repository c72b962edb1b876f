/*
 * Custom view that draws a progress ring: a filled inner circle, an arc in the unfinished colour
 * for the part not yet done, and an arc in the finished colour for progress out of max. Both arcs
 * start at the top and run clockwise. Each setter calls invalidate, so onDraw recomputes the
 * geometry from the current size and values.
 */
package com.talvevik.timer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class DonutProgress extends View {

    private static final int DEFAULT_MAX = 100;
    private static final int FINISHED_COLOR = Color.rgb(66, 145, 241);
    private static final int UNFINISHED_COLOR = Color.rgb(204, 204, 204);

    private Paint finishedPaint;
    private Paint unfinishedPaint;
    private Paint innerCirclePaint;
    private final RectF ringRect = new RectF();

    private int max = DEFAULT_MAX;
    private int progress = 0;
    private int innerBackgroundColor = Color.TRANSPARENT;
    private float strokeWidth;
    private int defaultSize;

    public DonutProgress(Context context) {
        super(context);
        init();
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The 10dp stroke and 100dp default size are converted to pixels for the screen density,
        // e.g. 30px and 300px at density 3.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                getResources().getDisplayMetrics());

        finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(strokeWidth);
        finishedPaint.setColor(FINISHED_COLOR);

        unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(strokeWidth);
        unfinishedPaint.setColor(UNFINISHED_COLOR);

        innerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerCirclePaint.setStyle(Paint.Style.FILL);
        innerCirclePaint.setColor(innerBackgroundColor);
    }

    public void setMax(int max) {
        // A zero or negative max is ignored, which keeps the division by max in onDraw from
        // dividing by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * Progress is stored as given, out-of-range values included; onDraw clamps it to 0..max.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setInnerBackgroundColor(int innerBackgroundColor) {
        this.innerBackgroundColor = innerBackgroundColor;
        innerCirclePaint.setColor(innerBackgroundColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses the 100dp default when there is no constraint, caps it under an AT_MOST
        // limit, and takes the given size when it is exact.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the shorter side and is centred. The rect is inset by half the stroke
        // because a stroke is drawn centred on its path, so the ring's outer edge meets the
        // square's edge.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + strokeWidth / 2f;
        float top = (getHeight() - size) / 2f + strokeWidth / 2f;
        ringRect.set(left, top, left + size - strokeWidth, top + size - strokeWidth);

        // The circle stops at the ring's inner edge: size 300 and stroke 30 give radius 120.
        float innerRadius = size / 2f - strokeWidth;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, innerRadius, innerCirclePaint);

        // With max 100 and progress 25 the sweep is 90: the unfinished arc runs from 0 degrees for
        // 270, and the finished arc runs from -90 (the top) clockwise for 90.
        int shown = Math.max(0, Math.min(progress, max));
        float sweep = shown * 360f / max;
        canvas.drawArc(ringRect, -90 + sweep, 360 - sweep, false, unfinishedPaint);
        canvas.drawArc(ringRect, -90, sweep, false, finishedPaint);
    }
}
