/*
 * Supplies the title string for a given position.
 */
package com.lanbetro.tv.Carcam.ui.view.viewflow;

public interface TitleProvider {
    public String getTitle(int position);
}
