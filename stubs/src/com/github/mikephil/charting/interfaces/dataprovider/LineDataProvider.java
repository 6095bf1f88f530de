// Stand-in for MPAndroidChart: keeps the data and settings it is given, draws nothing.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
