/*
 * Callback that receives the index of the item just selected.
 */
package com.lanbetro.tv.Carcam.ui.view.wheel;

public interface OnItemSelectedListener {

    public void onItemSelected(int selectedIndex);
}
