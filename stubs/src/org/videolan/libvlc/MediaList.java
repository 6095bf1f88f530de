// Stand-in for libVLC (native video player): the list of media addresses the player plays from.
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

public class MediaList {
    private final List<String> mrls = new ArrayList<String>();

    public void add(String mrl) {
        mrls.add(mrl);
    }

    public void clear() {
        mrls.clear();
    }

    public int size() {
        return mrls.size();
    }

    public String getMRL(int position) {
        return position >= 0 && position < mrls.size() ? mrls.get(position) : null;
    }
}
