/*
 * setProgress clamps the value and redraws. onDraw sizes the arc from the padding and stroke width
 * on every draw, so resizing needs no extra step.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress wheel: the progress is given in degrees (0..360) and drawn as an arc from the top.
 */
public class ProgressWheel extends View {
    private int progress = 0;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.WHITE);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(6);
    }

    public void setProgress(int progress) {
        // Values outside 0..360 are clamped; for example, 400 draws a full ring and -5 draws
        // nothing.
        this.progress = Math.max(0, Math.min(360, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by the full 6 px stroke keeps the stroke, which straddles the oval's edge,
        // inside the view.
        float inset = barPaint.getStrokeWidth();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // A start of -90 is twelve o'clock and the sweep runs clockwise, so 90 fills the top-right
        // quarter. false draws the arc alone, without radii to the centre.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
