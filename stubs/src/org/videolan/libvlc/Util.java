// Stand-in for libVLC (native video player): helper that hands out the shared player.
package org.videolan.libvlc;

public class Util {
    public static LibVLC getLibVlcInstance() throws LibVlcException {
        return LibVLC.getInstance();
    }
}
