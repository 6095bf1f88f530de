/*
 * Mutable record of five public fields with no behaviour of its own.
 */
package com.lanbetro.tv.Carcam.ui.offmap.entity;

public class City {
    public int cityId;
    public int cityType;
    public String name;
    public String size;
    public int downStatus;
}
