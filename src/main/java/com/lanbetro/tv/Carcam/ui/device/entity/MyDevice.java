/*
 * Groups a message, a list of MyCamera entries, a list of Person family entries and a data block
 * with cid, token, signature and start and expire times. GridDeviceAdapter uses MyCamera.type to
 * pick the row layout.
 */
package com.lanbetro.tv.Carcam.ui.device.entity;

import java.io.Serializable;
import java.util.List;

public class MyDevice implements Serializable {
	public String msg;
	public List<MyCamera> camera;
	public List<Person> family;
	public MyDeviceEntity data;

	/**
	 * Inner class, so each instance holds a reference to its enclosing MyDevice.
	 */
	public class MyDeviceEntity implements Serializable {
		public String cid;
		public String token;
		public String sign;
		public long start;
		public long expire;
	}

    /**
     * Static nested, so it can be created without a MyDevice. The one-argument constructor sets
     * only hwsn, which leaves is_online false and type 0.
     */
    public static class MyCamera implements Serializable {
        public String hwsn;
        public String hwcid;
        public String hwname;
        public String hwtime;
        public String owner;
        public String token;
        public String local_ip;
        public String local_port;
        public String public_ip;
        public String public_port;
        public String tracker_ip;
        public String tracker_port;
        public boolean is_online = false;
        public int type = 0;

        public MyCamera(){}
        public MyCamera(String sn){
            hwsn = sn;
        }
    }
}
