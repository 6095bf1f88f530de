/*
 * Declares a public class with no fields, constructors or methods, so it carries no behavior.
 */
package com.lanbetro.tv.Carcam.ui.view.bmenu;

public class SpringMenuLayout {
}
