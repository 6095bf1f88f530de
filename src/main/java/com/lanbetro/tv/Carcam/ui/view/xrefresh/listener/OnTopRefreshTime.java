/*
 * Answers, as a boolean, whether the top has been reached.
 */
package com.lanbetro.tv.Carcam.ui.view.xrefresh.listener;

public interface OnTopRefreshTime {

    boolean isTop();

}
