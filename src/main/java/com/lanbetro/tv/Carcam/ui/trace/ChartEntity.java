/*
 * Bundles a chart's line data with the maximum values for its left and right axes.
 */
package com.lanbetro.tv.Carcam.ui.trace;

import com.github.mikephil.charting.data.LineData;

public class ChartEntity {

	public float AxisMaxValueRight=0f;
	public float AxisMaxValueLeft=0f;
	/**
	 * The left maximum comes before the right one in the parameter list.
	 */
	public ChartEntity(float AxisMaxValueLeft,float AxisMaxValueRight,LineData lineData){
		this.AxisMaxValueRight=AxisMaxValueRight;
		this.AxisMaxValueLeft=AxisMaxValueLeft;
		this.lineData=lineData;
	}
	public LineData lineData;
}
