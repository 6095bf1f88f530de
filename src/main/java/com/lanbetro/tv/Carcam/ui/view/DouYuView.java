/*
 * Draws a grey track with a dark gap square and a white piece square, both centred vertically. The
 * caller moves the piece with setUnitMoveDistance, sizing each step with getAverageDistance, and
 * calls testPuzzle on release; reSet starts a new round. ensureGap picks the gap position lazily,
 * and the position is dropped whenever the size changes, so every method that reads it calls
 * ensureGap first.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 类描述: 滑动拼图验证:图上随机位置有一个缺口,滑块跟着SeekBar移动,松手时滑块和缺口对齐(误差在容差内)即验证成功。
 */
public class DouYuView extends View {

    /** 滑块、缺口的边长(px) */
    private int mPieceSize;
    /** 缺口左边的位置(px) */
    private int mGapLeft = -1;
    /** 滑块当前移动的距离(px) */
    private float mMoveDistance;
    /** 允许的误差(px) */
    private float mTolerance;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();
    private onPuzzleListener mListener;

    public DouYuView(Context context) {
        this(context, null);
    }

    public DouYuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The piece is 40 dp and the tolerance 5 dp, which at density 3 is 120 px and 15 px.
        mPieceSize = (int) (40 * density);
        mTolerance = 5 * density;
    }

    public interface onPuzzleListener {
        void onSuccess();

        void onFail();
    }

    public void setPuzzleListener(onPuzzleListener listener) {
        mListener = listener;
    }

    /** SeekBar每走一格滑块移动的距离:可移动的总宽度 / max */
    public float getAverageDistance(int max) {
        // For example, width 400 px and piece 120 px give a range of 280. With max 100 each step
        // is 2.8 px, so the last step puts the piece flush with the right edge.
        int range = getWidth() - mPieceSize;
        if (max <= 0 || range <= 0) {
            return 0;
        }
        return (float) range / max;
    }

    public void setUnitMoveDistance(float distance) {
        mMoveDistance = distance;
        invalidate();
    }

    /** 检查滑块是否对准了缺口,并回调结果 */
    public void testPuzzle() {
        ensureGap();
        // With a tolerance of 15, a gap at 200 accepts any distance from 185 to 215.
        boolean ok = Math.abs(mMoveDistance - mGapLeft) <= mTolerance;
        if (mListener != null) {
            if (ok) {
                mListener.onSuccess();
            } else {
                mListener.onFail();
            }
        }
    }

    /** 重新开始:滑块回到起点,缺口换一个位置 */
    public void reSet() {
        mMoveDistance = 0;
        mGapLeft = -1;
        ensureGap();
        invalidate();
    }

    private void ensureGap() {
        if (mGapLeft < 0) {
            // Before layout the width is 0, the range is not above 1, and the gap falls back to 0;
            // onSizeChanged later clears it so that a real position is picked. For example, a
            // range of 280 gives 140 + nextInt(140), which is 140 to 279.
            int range = getWidth() - mPieceSize;
            // 缺口放在右半边,避免一开始就对齐
            mGapLeft = range > 1 ? range / 2 + mRandom.nextInt(range - range / 2) : 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width changes the range, so the old gap could sit past the end of the track.
        mGapLeft = -1;
        ensureGap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ensureGap();
        int top = (getHeight() - mPieceSize) / 2;
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawRect(mGapLeft, top, mGapLeft + mPieceSize, top + mPieceSize, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mMoveDistance, top, mMoveDistance + mPieceSize, top + mPieceSize, mPaint);
    }
}
