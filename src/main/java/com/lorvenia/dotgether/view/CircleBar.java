/*
 * Draws a gauge from two values callers set: the text and sweepAngle. The setters only store them;
 * callers must call refresh afterwards to get onDraw to run. The stroke width comes from the
 * constructor in dp, so a subclass can ask for a thicker ring.
 */
package com.lorvenia.dotgether.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Charm gauge on the Mine tab: a grey ring with the progress arc from the lower left (135
 * degrees) clockwise, and the charm value in the middle.
 */
public class CircleBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private String text = "";
    private float sweepAngle;

    public CircleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 4);
    }

    /**
     * Width in px is strokeDp times density, e.g. 4 dp at density 3 gives 12 px for both ring and
     * arc.
     */
    protected CircleBar(Context context, AttributeSet attrs, int strokeDp) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeDp * density);
        ringPaint.setColor(0xFFE0E0E0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeDp * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFFF6A88);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity follows the user's font size setting, unlike density.
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(0xFF333333);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    /**
     * Redraws with the text and angle set before.
     */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke, since a stroke is centred on its path; a 200x300
        // view with a 12 px stroke gets an oval from (6,56) to (194,244).
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        canvas.drawOval(oval, ringPaint);
        // The angle is in degrees, clockwise from 135; a sweep of 270 ends at 45, the lower right.
        // useCenter false draws only the arc, not a wedge.
        canvas.drawArc(oval, 135, sweepAngle, false, arcPaint);
        // Shifting the baseline by half of ascent plus descent centres the glyphs vertically on
        // the oval's centre.
        canvas.drawText(text, oval.centerX(), oval.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
