/*
 * States a refresh view passes through: ready, refreshing, normal, loading and complete.
 */
package com.lanbetro.tv.Carcam.ui.view.xrefresh;

public enum XRefreshViewState {

    STATE_READY,
    STATE_REFRESHING,
    STATE_NORMAL,
    STATE_LOADING,
    STATE_COMPLETE

}
