/*
 * Draws a track of screen points as one stroked path whose color runs through a gradient built
 * from per-segment speeds. Callers set speedList first, then pass points with setmPoints, which
 * invalidates the view. onDraw rebuilds the shared path from mPoints, ranks each speed to a color
 * through SomeUtils.RankSpeed, strokes the path and then resets it for the next frame. DrawLine
 * and split work only on the lists and canvas they are given and touch no view state.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lanbetro.tv.Carcam.common.utils.SomeUtils;

import java.util.ArrayList;
import java.util.List;

public class RelativeLayoutMapTrack extends View {

    /**
     * Points in view coordinates; while this is null, onDraw draws nothing.
     */
    List<PointF> mPoints;
    Paint mPaint;
    Path path;
    List<Float> speedList;//相邻两点之间的速度
    List<Integer> speedStats;//按速度分段的点数 ， 按顺序 例如 0 - 20kmh 有20个点 ， 20 到 40 有 80 个点
    /**
     * Kept only to pass to SomeUtils.RankSpeed during drawing.
     */
    private Context ctx;

    public void setSpeedList(List<Float> speedList) {
        this.speedList = speedList;
    }

    public void setmPoints(List<PointF> mPoints) {
        this.mPoints = mPoints;
        invalidate();
    }


    public RelativeLayoutMapTrack(Context context) {
        super(context);
        initView(context);
    }

    public RelativeLayoutMapTrack(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RelativeLayoutMapTrack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context c) {
        ctx = c;
        path = new Path();
        speedStats = new ArrayList<>();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.RED);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // Rounding joints with radius 10 is what smooths the track, since each quadTo segment
        // below is drawn as a straight line.
        mPaint.setPathEffect(new CornerPathEffect(10));
        Log.e("RelativeLayoutMapTrack", "initView");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints != null) {
            speedStats.clear();
            Log.e("RelativeLayoutMapTrack", "onDraw 点数个数 ： " + mPoints.size());
            PointF pre = null;
            for (int i = 0; i < mPoints.size(); i++) {
                PointF item = mPoints.get(i);
                if (i == 0) {
                    pre = item;
                    path.moveTo(pre.x, pre.y);
                    path.moveTo(pre.x, pre.y);
                } else {
                    // The control point equals the segment's start, so the quadratic curve is
                    // collinear and runs straight from pre to item.
                    path.quadTo(pre.x, pre.y, item.x, item.y);
                    pre = item;
                }
            }

            // onDraw reads speedList whenever mPoints is set, so setSpeedList must be called
            // first. There is one color per speed, and an entry whose ranking throws stays 0.
            int[] colors = new int[speedList.size()];
            for (int i = 0; i < speedList.size(); i++) {
                try {
                    float speed = speedList.get(i);
                    int color = SomeUtils.RankSpeed(ctx, speed);
                    colors[i] = color;
                } catch (Exception e) {
                    Log.e("RelativeLayoutMapTrack", e.toString());
                }
            }

            // With null positions the colors are spaced evenly along the line from the first point
            // to the last, clamped beyond it. With two or fewer colors the paint keeps its current
            // shader, or plain red if no shader was ever set.
            if (colors.length > 2) {
                LinearGradient linearGradient = new LinearGradient(mPoints.get(0).x, mPoints.get(0).y, pre.x, pre.y, colors, null, Shader.TileMode.CLAMP);
                mPaint.setShader(linearGradient);
            }
            canvas.drawPath(path, mPaint);
            // Resetting makes the next onDraw start a fresh path instead of appending to this one.
            path.reset();
        }
    }

    /**
     * Draws list as one path that starts at LastPoint, or at the first element when LastPoint is
     * null. A local Path is used, so the view's own path is untouched.
     */
    public void DrawLine(PointF LastPoint, List<PointF> list, Canvas canvas, Paint paint, int[] colors) {
        Path path = new Path();
        PointF pre = LastPoint;
        for (int i = 0; i < list.size(); i++) {
            PointF item = list.get(i);
            if (i == 0) {
                if (pre == null) {
                    pre = item;
                }
                path.moveTo(pre.x, pre.y);
            } else {
                path.quadTo(pre.x, pre.y, item.x, item.y);
                pre = item;
            }
        }

        canvas.drawPath(path, paint);
    }

    /**
     * 将一个list按每count个元素切分成多个list,主要通过偏移量来实现的
     *
     * @param resList
     * @param count
     * @return
     */
    public <T> List<List<T>> split(List<T> resList, int count) {
        // Null input or a count below 1 gives null. For example, 7 items with count 3 give pre 2
        // and last 1, which produces the chunks [0..2], [3..5] and [6].
        if (resList == null || count < 1)
            return null;
        List<List<T>> ret = new ArrayList<List<T>>();
        int size = resList.size();
        if (size <= count) { //数据量不足count指定的大小
            // The input list itself is wrapped rather than copied, so later changes to it show
            // through.
            ret.add(resList);
        } else {
            int pre = size / count;
            int last = size % count;
            //前面pre个集合，每个大小都是count个元素
            for (int i = 0; i < pre; i++) {
                List<T> itemList = new ArrayList<T>();
                for (int j = 0; j < count; j++) {
                    itemList.add(resList.get(i * count + j));
                }
                ret.add(itemList);
            }
            //last的进行处理
            if (last > 0) {
                List<T> itemList = new ArrayList<T>();
                for (int i = 0; i < last; i++) {
                    itemList.add(resList.get(pre * count + i));
                }
                ret.add(itemList);
            }
        }
        return ret;
    }
}
