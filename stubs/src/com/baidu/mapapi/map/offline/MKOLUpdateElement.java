// Stand-in for Baidu map SDK's MKOLUpdateElement: a downloaded or downloading city map.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public int cityID;
    public String cityName;
    public int ratio;
    public int status;
    public boolean update;
}
