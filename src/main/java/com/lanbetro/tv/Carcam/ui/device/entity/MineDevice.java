/*
 * Serializable device record in which identity, cover, state, online flag and the local, public
 * and tracker address pairs are public fields, and further string fields are private.
 * OnlineDeviceResult carries a list of these.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

import java.io.Serializable;

public class MineDevice implements Serializable {

    private String total_watched_nums;

    public String cover_url;
    public String cid;
    public String cname;
    private String hls;
    private String type;
    public int state;
    private String address;
    private String uname;

    private String camera_type;

    private String shared;

    private String online_nums;

    private String rtmp_addr;

    private String nickname;

    private String faceimage;
    public String local_ip;
    public String local_port;
    public String public_ip;
    public String public_port;
    public String tracker_ip;
    public String tracker_port;
    public String play_addr;
    /**
     * Starts false, so a device counts as offline until this is set.
     */
    public boolean is_online = false;

    private String followed;
}
