/*
 * A plain mutable pair of doubles; the no-argument constructor leaves both at 0.
 */
package com.lanbetro.tv.Carcam.ui.view;

/**
 * A point in view coordinates, used by the crop box's hit tests.
 */
class Point {
    public double x;
    public double y;

    public Point() {
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
