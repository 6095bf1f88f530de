/*
 * Builds circular clip and border paths for HoverImageView, both centered in the view with a
 * radius of half the shorter side. For example, a 100×80 view gives center (50,40) and radius 40.
 */
package com.lanbetro.tv.Carcam.ui.view;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

public class RoundImageView extends HoverImageView {
    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public RoundImageView(Context context) {
        super(context);
        setup();
    }

    /**
     * Empty hook that runs after every constructor, for subclasses to override.
     */
    protected void setup() {}


    public void buildBoundPath(Path borderPath){
        int w, h;
        float cx, cy, radius;

        borderPath.reset();
        w = getWidth();
        h = getHeight();
        cx = w * 0.5f;
        cy = h * 0.5f;
        radius = Math.min(w, h) * 0.5f;
        borderPath.addCircle(cx, cy, radius, Path.Direction.CW);
    }

    public void buildBorderPath(Path borderPath)
    {
        float borderWidth, halfBorderWidth;
        int w, h;
        float cx, cy, radius;

        // The radius shrinks by half the border width so a stroke centered on the circle stays
        // inside the bounds; a border of 4 gives a radius of 38.
        borderPath.reset();
        borderWidth = getBorderWidth();
        halfBorderWidth = borderWidth * 0.5f;
        w = getWidth();
        h = getHeight();
        cx = w * 0.5f;
        cy = h * 0.5f;
        radius = Math.min(w, h) * 0.5f;
        borderPath.addCircle(cx, cy, radius - halfBorderWidth, Path.Direction.CW);
    }
}
