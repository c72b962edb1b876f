/*
 * An ImageView that paints a filled circle behind its image, black unless setColor changes it.
 */
package com.talvevik.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleButton extends ImageView {

    private Paint circlePaint;
    private int color = Color.BLACK;

    public CircleButton(Context context) {
        super(context);
        init();
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(color);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setColor(int color) {
        this.color = color;
        circlePaint.setColor(color);
        // Makes onDraw run again with the new colour.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The circle fits the shorter side: a 120x80 view gets radius 40, centred at (60, 40).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        // Called after the circle is drawn so the image sits on top of it.
        super.onDraw(canvas);
    }
}
