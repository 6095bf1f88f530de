/*
 * Answers, as a boolean, whether the bottom has been reached.
 */
package com.lanbetro.tv.Carcam.ui.view.xrefresh.listener;

public interface OnBottomLoadMoreTime {

    boolean isBottom();

}
