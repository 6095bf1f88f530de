/*
 * Holds one city entry: its id, name, cityAbc value and a selection flag that starts false.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog.entity;

public class SelCity {

    public String cityId;
    public String cityName;
    public String cityAbc;
    public boolean isSel=false;
}
