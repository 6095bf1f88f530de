/*
 * A line segment with two endpoints, both created at construction so their coordinates can be set
 * directly.
 */
package com.lanbetro.tv.Carcam.ui.view;

class   LineSegment
{
    public  Point pt1;
    public  Point pt2;
    public LineSegment()
    {
        pt1 = new    Point();
        pt2 = new    Point();
    }
}
