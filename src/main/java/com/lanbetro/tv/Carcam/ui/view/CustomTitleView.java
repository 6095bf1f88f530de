/*
 * Draws a red rectangular frame that the user resizes by dragging its left or right edge, or
 * slides sideways by dragging its interior. On a press, InPolygon tests the touch point against
 * three rectangles built from the current bounds and records which part was grabbed. Each move
 * then applies the horizontal raw-x change since the previous event to nDrawLeft, nDrawRight or
 * both, clamps the result and redraws. onMeasure and the first onDraw that sees a size above 100
 * px seed the bounds. The public nDrawLeft and nDrawRight can be read from outside as the current
 * selection.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lanbetro.tv.Carcam.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

//自定义控件
@SuppressLint("ClickableViewAccessibility")
public class CustomTitleView extends View
{
    /**
     * Read from the styled attribute at index 0; a layout that omits it leaves this empty, and
     * getTextBounds below then measures an empty string.
     */
    private String mTitleText;
    /**
     * Stays 0, fully transparent, when the layout sets no color, because the loop below only
     * visits attributes that are actually present.
     */
    private int mTitleTextColor;
    /**
     * Stays 0 when the size attribute is absent; the 16sp fallback applies only when the attribute
     * is present but cannot be read as a dimension.
     */
    private int mTitleTextSize;
    private Paint mPaint;
    /**
     * Text bounds of mTitleText, measured once in the constructor; onMeasure uses them for AT_MOST
     * specs, and the random text set on a press does not re-measure them.
     */
    private Rect mBound;
    private static final String TAG="CustomTitleView";   
    
    /**
     * Set once onDraw first sees a size above 100 by 100 px, so the frame is reset to full size
     * only on that draw and later drags are kept.
     */
    boolean    bOneTime = false;
    /**
     * Raw screen x of the previous touch event; each move subtracts it to get an incremental
     * offset and then overwrites it, so the same movement is never applied twice.
     */
    private float nPreDownX = 0;
    private float nPreDownY = 0;
    private float nPreUpX = 0;
    private float nPreUpY = 0;
    
    private float nPreMoveX = 0;
    private float nPreMoveY = 0;    
    
    /**
     * Records which part the current gesture grabbed: ACTION_DOWN sets at most one of the three,
     * and ACTION_UP clears them all, so moves without a new press change nothing.
     */
    boolean    bInLeftRect = false;
    boolean    bInMidleRect = false;
    boolean    bInRightRect = false;
    /**
     * Horizontal edges of the frame in view pixels; onMeasure seeds left to 10 and right to the
     * measured width while they are still 0, and drags keep a minimum gap between them.
     */
    public float nDrawLeft = 0;
    /**
     * Every drag sets top to 0 and bottom to the view height; before the first sized draw or drag,
     * bottom is still 0.
     */
    private float nDrawTop = 0;
    public float nDrawRight = 0;
    private float nDrawBottom = 0;
    
    List<Point> Polygon;
    
    
    public CustomTitleView(Context context) {
        this(context, null);
        bOneTime = false;
    }
 
    public CustomTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        bOneTime = false;
    }
 
    public CustomTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);      
        bOneTime = false;
        // getIndex returns positions within R.styleable.CustomTitleView, so cases 0, 1 and 2 are
        // that styleable's first three attributes in declaration order.
        TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomTitleView, defStyle, 0);
 
        int n = mTypedArray.getIndexCount();
 
        for (int i = 0; i < n; i++) {
            int attr = mTypedArray.getIndex(i);
            switch (attr) {
                case 0:
                    mTitleText = mTypedArray.getString(attr);
                    break;
                case 1:
                    mTitleTextSize = mTypedArray.getDimensionPixelSize(attr, (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                                    getResources().getDisplayMetrics()));
                    break;
                case 2:
                    mTitleTextColor = mTypedArray.getColor(attr, 0xFF000000);
                    break;
            }
        }
 
        // The TypedArray must not be read after recycle, which is why every value is copied into a
        // field in the loop above.
        mTypedArray.recycle();
        if (mTitleText == null)
        {
            mTitleText = "";
        }
 
        mPaint = new Paint();
        mPaint.setTextSize(mTitleTextSize);      
        mPaint.setColor(mTitleTextColor);
        mBound = new Rect();
        mPaint.getTextBounds(mTitleText, 0, mTitleText.length(), mBound);             
 
        //这里点击按钮改变标题内容
        setOnTouchListener(new OnTouchListener()
        {
            // Because DOWN always returns true, this view keeps receiving the rest of the gesture;
            // for other actions the return value decides whether the listener consumes the event.
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {   boolean bRet = false;
            switch(event.getAction())  
            {  
                // Each press replaces the title with random digits, although onDraw draws only the
                // frame.
                case MotionEvent.ACTION_DOWN: {
                    mTitleText = randomText();
                    postInvalidate();    
                    nPreDownX = event.getRawX();
                    nPreDownY = event.getRawY();
                                                     
                 // 手指接触屏幕
                     List<Point> RectLeft = new ArrayList<Point>();                   
                        // Left handle: a 120 px wide strip centred on nDrawLeft and inset 10 px
                        // top and bottom; for example, left 10, top 10 and bottom 300 give x
                        // -50..70 and y 20..290.
                        RectLeft.add(new Point(nDrawLeft-60, nDrawBottom-10));
                        RectLeft.add(new Point(nDrawLeft+60, nDrawBottom-10));
                        RectLeft.add(new Point(nDrawLeft+60, nDrawTop+10));
                        RectLeft.add(new Point(nDrawLeft-60, nDrawTop+10));
                        
                   // Uses view-relative coordinates, unlike the raw coordinates used for drag
                   // offsets; only a strictly interior hit (0) counts, so a touch exactly on an
                   // edge falls through to the next region.
                   int nRet = InPolygon(RectLeft, new Point(event.getX(), event.getY()));
                   if (nRet == 0)
                   {
                       bInLeftRect = true;
                       bInMidleRect = false;
                       bInRightRect = false;
                       Log.e(TAG,"---- bInLeftRect----");
                       bRet = true;
                       break;
                   }       
                               
                    // Checked after the left handle, so where the two strips overlap on a narrow
                    // frame, the left handle wins.
                    List<Point> RectRight = new ArrayList<Point>();                   
                    RectRight.add(new Point(nDrawRight-60, nDrawBottom-10));
                    RectRight.add(new Point(nDrawRight+60, nDrawBottom-10));
                    RectRight.add(new Point(nDrawRight+60, nDrawTop+10));
                    RectRight.add(new Point(nDrawRight-60, nDrawTop+10));
                    
                    nRet = InPolygon(RectRight, new Point(event.getX(), event.getY()));
                    if (nRet == 0)
                    {
                        bInLeftRect = false;
                        bInMidleRect = false;
                        bInRightRect = true;
                        Log.e(TAG,"---- bInRightRect----");
                        bRet = true;
                        break;
                    }
                    
                    // The middle region is the whole frame and is tested last, so a press inside
                    // the frame but outside both strips drags the entire frame.
                    List<Point> Rectmidle = new ArrayList<Point>();
                    Rectmidle.add(new Point(nDrawLeft, nDrawBottom));
                    Rectmidle.add(new Point(nDrawRight, nDrawBottom));
                    Rectmidle.add(new Point(nDrawRight, nDrawTop));
                    Rectmidle.add(new Point(nDrawLeft, nDrawTop));
                    
                     nRet = InPolygon(Rectmidle, new Point(event.getX(), event.getY()));
                     if (nRet == 0)
                     {
                         bInLeftRect = false;
                         bInMidleRect = true;
                         bInRightRect = false;
                         Log.e(TAG,"---- bInMidleRect----");
                         bRet = true;
                         break;
                     }                   
                        // A press outside all three regions grabs nothing but still returns true,
                        // so the following moves arrive and are ignored.
                        bRet = true;
                        break;
                    }
                case MotionEvent.ACTION_MOVE:  { 
                    // Stops parent views from taking over the horizontal drag; only ACTION_CANCEL
                    // re-allows interception.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    nPreMoveX = event.getRawX();
                    nPreMoveY = event.getRawY();
                    if (bInLeftRect)
                    { 
                        // The left edge follows the finger, clamped to the range 0 to
                        // nDrawRight-60; for example, left 100, right 140 and offset +20 give 120,
                        // which is then clamped to 80.
                        float nXOffSet = nPreMoveX - nPreDownX;
                        nDrawLeft = nDrawLeft + nXOffSet;
                        if (nDrawLeft < 0)
                        {
                            nDrawLeft = 0;
                        }
                        if(nDrawLeft > (nDrawRight - 60))
                        {
                            nXOffSet = (nDrawRight - 60)-nDrawLeft;
                            nDrawLeft = nDrawRight - 60;
                        }
                        nPreDownX = event.getRawX();
                        nDrawTop = 0;
                        if(nDrawRight > getMeasuredWidth())
                        {
                            nDrawRight = getMeasuredWidth();
                        }
                        nDrawBottom = v.getHeight();
                        postInvalidate();                 
                    }
                    else if(bInRightRect)
                    {
                        // The right edge moves by the offset unless that would bring it within 40
                        // px of the left edge; in that case it is set to left+60 and the offset
                        // becomes 0. For example, left 100, right 150 and offset -20 give 130 <
                        // 140, so right becomes 160.
                        float nXOffSet = nPreMoveX - nPreDownX;
                        if (nDrawLeft < 0)
                        {
                            nDrawLeft = 0;
                        }
                        if(nDrawRight + nXOffSet < (nDrawLeft + 40))
                        { 
                            nDrawRight  = nDrawLeft  + 60;
                            nXOffSet = (nDrawLeft + 60)-nDrawRight;
                        }
                        nDrawRight = nDrawRight + nXOffSet;
                        nPreDownX = event.getRawX();
                        nDrawTop = 0;
                        if(nDrawRight > getMeasuredWidth())
                        {
                            nDrawRight = getMeasuredWidth();
                        }
                        nDrawBottom = v.getHeight();
                        postInvalidate();
                    }
                    else if(bInMidleRect)
                    {
                        // Shifts both edges by the same offset so the frame width is unchanged.
                        // Left is kept at 10 or more: left 30 with offset -25 gives 5 < 10, so the
                        // offset becomes -20 and left lands on 10. Past the right limit, the
                        // offset is set so that right ends at the width minus 10.
                        float nXOffSet = nPreMoveX - nPreDownX;
                        if(nDrawLeft + nXOffSet < 10)
                        {
                            nXOffSet = 10 - nDrawLeft;
                        }else if(nDrawRight + nXOffSet - getMeasuredWidth() > 10)
                        {
                            nXOffSet = getMeasuredWidth() - nDrawRight - 10;
                        }
                        nDrawLeft = nDrawLeft + nXOffSet;
                        nDrawRight = nDrawRight + nXOffSet;
                        nPreDownX = event.getRawX();
                        nDrawTop = 0;
                        nDrawBottom = v.getHeight();
                        postInvalidate();
                    }
                    
                    bRet = true;    
                    break;    
                    }        
                // Clears the grabbed part so later moves do nothing; this case returns false.
                case MotionEvent.ACTION_UP:  
                    nPreUpX = event.getRawX();
                    nPreUpY = event.getRawY();
                    bInLeftRect = false;
                       bInMidleRect = false;
                       bInRightRect = false;

                    break;  
                case MotionEvent.ACTION_CANCEL:  
                    // The gesture was taken away, so interception is handed back to the parent.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    bRet = true;
                    break;  
            } 
            return bRet;
                      
            }
        });
    }
 
    /**
     * Draws digits 0-9 until four distinct ones are collected, so a repeated digit is simply drawn
     * again; for example, draws 7,3,7,1,9 keep {7,3,1,9}. The string follows the HashSet's
     * iteration order, not the order of the draws.
     */
    private String randomText()
    {
        Random random = new Random();
        Set<Integer> set = new HashSet<Integer>();
        while (set.size() < 4)
        {
            int randomInt = random.nextInt(10);
            set.add(randomInt);
        }
        StringBuffer sb = new StringBuffer();
        for (Integer i : set)
        {
            sb.append("" + i);
        }
        return sb.toString();
    }
 
    /**
     * EXACTLY adds padding to the spec size, AT_MOST uses the text bounds plus padding, and
     * UNSPECIFIED leaves 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
 
        int width = 0;
        int height = 0;
 
        switch (widthMode)
        {
            case MeasureSpec.EXACTLY:
            {
                width = getPaddingLeft()
                        + getPaddingRight() + widthSize;    
                break;
            }
            case MeasureSpec.AT_MOST:
            {
                width = getPaddingLeft()
                        + getPaddingRight() + mBound.width();
                break;
            }
        }
 
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
 
        switch (heightMode)
        {
            case MeasureSpec.EXACTLY:
            {
                height = getPaddingTop()
                        + getPaddingBottom() + heightSize;
                break;
            }
            case MeasureSpec.AT_MOST:
            {
                height = getPaddingTop()
                        + getPaddingBottom() + mBound.height();
                break;
            }
        }
        setMeasuredDimension(width, height);
        
        // View.onMeasure then sets the measured size again from the specs using its default rules,
        // and the defaults below read that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Seeds the bounds only while they are still 0, so drags survive later measure passes; a
        // left edge dragged to exactly 0 is moved back to 10 here.
        if(nDrawLeft == 0)
        {
            nDrawLeft = nDrawLeft + 10;
        }
        if(nDrawTop == 0)
        {
            nDrawTop = nDrawTop + 10;
        }
        if(nDrawRight == 0)
        {
            nDrawRight = getMeasuredWidth();
        }

    }
    public float nMeasuredWidth = 0;
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Width left inside the 10 px insets on both sides; for example, 500 gives 480.
        nMeasuredWidth = getMeasuredWidth() - 10 - 10;
        if(!bOneTime)
        {
            if((getMeasuredWidth() > 100) && (getMeasuredHeight() > 100))
            {
                bOneTime = true;
                nDrawRight     = getMeasuredWidth();
                nDrawBottom = getMeasuredHeight();
            }
        }

        mPaint.setStrokeWidth(1.0f);
        mPaint.setStyle(Style.STROKE);
        mPaint.setColor(Color.RED);
        Log.e(TAG,"---- nDrawBottom = " + String.valueOf(nDrawBottom));
        // The stroke is drawn 10 px inside the stored bounds, so with left 10 and right 500 it
        // runs from x 20 to x 490.
        canvas.drawRect(nDrawLeft + 10,nDrawTop + 10,  nDrawRight - 10 , nDrawBottom - 10 , mPaint);
        mPaint.setStyle(Style.FILL);
        mPaint.setColor(Color.YELLOW);
        mPaint.setColor(Color.YELLOW);
    }
    
    double INFINITY = 1e10;         //无穷大
    double ESP = 1e-5;         //浮点运算ESP
    int                MAX_N = 1000;        //最大结点数
  
     //计算叉乘
     double    Multiply(Point p1, Point p2, Point p0)
     {
         // Cross product of (p1-p0) and (p2-p0); its sign tells which side of the line p0-p1 the
         // point p2 is on, and 0 means collinear. For example, p0 (0,0), p1 (1,0) and p2 (0,1)
         // give 1.
         return((p1.x-p0.x)*(p2.y-p0.y)-(p2.x-p0.x)*(p1.y-p0.y));
     }
  
     // 判断点在线段上
     private boolean IsOnline(Point point, LineSegment line)
     {
         // A point is on the segment when it is collinear within ESP and lies inside the segment's
         // box in both x and y; a product of 0 or less means the coordinate is between the
         // endpoints, endpoints included.
         return((Math.abs(Multiply(line.pt1, line.pt2,point)) < ESP)
                && ((point.x-line.pt1.x) * (point.x-line.pt2.x) <= 0)
               && ((point.y-line.pt1.y) * (point.y-line.pt2.y) <= 0));
     }

     //判断两线段相交
     private boolean Intersect(LineSegment L1, LineSegment L2)
     {
         // The bounding boxes must overlap, and each segment must straddle or touch the other's
         // line (cross-product products of 0 or more), so segments that only touch at an endpoint
         // count as intersecting.
         return((Math.max(L1.pt1.x,L1.pt2.x)>=Math.min(L2.pt1.x,L2.pt2.x))
                && (Math.max(L2.pt1.x,L2.pt2.x)>=Math.min(L1.pt1.x,L1.pt2.x))
               && (Math.max(L1.pt1.y,L1.pt2.y)>=Math.min(L2.pt1.y,L2.pt2.y))
               && (Math.max(L2.pt1.y,L2.pt2.y)>=Math.min(L1.pt1.y,L1.pt2.y))
               && (Multiply(L2.pt1,L1.pt2,L1.pt1)*Multiply(L1.pt2,L2.pt2,L1.pt1)>=0)
              && (Multiply(L1.pt1,L2.pt2,L2.pt1)*Multiply(L2.pt2,L1.pt2,L2.pt1)>=0));
     }
     
     // 返回 0：在多边形内部，1：在边上，2：在外部
     public int InPolygon(List<Point> PointList, Point pt)
     {     
           // Ray casting: a horizontal ray from pt to x = -INFINITY is tested against each edge,
           // with the last vertex joined back to the first, and an odd crossing count means
           // inside. For a square spanning x 40..160, a point at x 100 crosses only the x 40 edge,
           // giving count 1 and result 0; a point at x 200 crosses both edges, giving count 2 and
           // result 2.
           int count = 0;
           LineSegment line = new LineSegment();

           int n = PointList.size();

           line.pt1 = pt;
           // pt2 already exists from LineSegment's constructor, so only its coordinates are set;
           // pt1 refers to pt itself.
           line.pt2.y = pt.y;
           line.pt2.x = -INFINITY;
           for (int i=0; i<n; i++)                                         //顶点循环
           {
               LineSegment side  = new LineSegment();
               side.pt1 = PointList.get(i);
               side.pt2 = PointList.get((i+1)%n);

               // The edge test comes first, so a point on any side returns 1 before any crossings
               // are counted.
               if (IsOnline(pt, side))
                   return 1;

               // Horizontal edges are skipped because a horizontal ray cannot cross them at a
               // single point.
               if(Math.abs(side.pt1.y - side.pt2.y)<ESP)                //忽略水平线
                   continue;

               // A vertex on the ray counts only for the edge where it is the endpoint with the
               // larger y. A vertex the boundary passes through therefore counts once, while a
               // local peak or valley counts 0 or 2 times, which leaves the parity unchanged.
               if(IsOnline(side.pt1, line))        
               {
                   if (side.pt1.y > side.pt2.y)                             //只保证边的顶点的y值大于点的y值
                       count++;
               }
               else if (IsOnline(side.pt2, line)) 
               {
                   if (side.pt2.y > side.pt1.y)                             //只保证边的顶点的y值大于点的y值
                       count++;
               }         
               else if (Intersect(line,side))                                 //判断两条线段是否相交
               {
                   count++;
               }
           }
           if (count%2 == 1)                                                //内部
               return 0;
           else
               return 2;
       
     }
}
