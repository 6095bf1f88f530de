/*
 * Contract for an indicator tied to a ViewFlow that follows its view switches and scroll offsets.
 */
package com.lanbetro.tv.Carcam.ui.view.viewflow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    public void setViewFlow(ViewFlow view);

    public void onScrolled(int h, int v, int oldh, int oldv);
}
