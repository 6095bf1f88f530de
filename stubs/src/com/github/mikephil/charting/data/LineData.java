// Stand-in for MPAndroidChart: keeps the data and settings it is given, draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final List<ILineDataSet> dataSets;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public int getDataSetCount() {
        return dataSets == null ? 0 : dataSets.size();
    }

    /**
     * Both setters are ignored here, while the library passes value text size and the draw-values
     * switch on to every data set.
     */
    public void setValueTextSize(float size) {
    }

    public void setDrawValues(boolean enabled) {
    }
}
