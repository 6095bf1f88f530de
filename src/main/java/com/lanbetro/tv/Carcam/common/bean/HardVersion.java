/*
 * Declares an empty class with no fields, written constructors or methods.
 */
package com.lanbetro.tv.Carcam.common.bean;

public class HardVersion {
}
