// Stand-in for libVLC (native video player): thrown when the player cannot be set up.
package org.videolan.libvlc;

public class LibVlcException extends Exception {
    public LibVlcException() {
        super();
    }

    public LibVlcException(String message) {
        super(message);
    }
}
