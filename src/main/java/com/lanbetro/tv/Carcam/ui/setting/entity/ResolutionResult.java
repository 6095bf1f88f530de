/*
 * Response holding the list of recording modes a device reports as supported.
 */
package com.lanbetro.tv.Carcam.ui.setting.entity;

import java.util.List;

public class ResolutionResult {
    public List<SwitchResolution> recordmodesupportlist;
}
