/*
 * Plain holder of five public String fields, msg, imgurl, time, id and cid, each null until
 * assigned, with no methods or checks.
 */
package com.lanbetro.tv.Carcam.framework.net.websocket.entity;

/*****************************************************************************
 * Class Name: ShockMessage
 *****************************************************************************/
public class ShockMessage {
    public String msg;
    public String imgurl;
    public String time;
    public String id;
    public String cid;
}
