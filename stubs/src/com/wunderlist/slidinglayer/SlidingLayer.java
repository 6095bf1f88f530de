// Stand-in for SlidingLayer (com.wunderlist.slidinglayer): a plain frame that keeps its listener and open state.
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {
    private OnInteractListener listener;
    private boolean opened;

    public SlidingLayer(Context context) {
        super(context);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean smoothAnim) {
        // Nothing slides here, so onOpen and onOpened fire together at once, while the library
        // moves the layer and calls onOpened once the layer has settled.
        opened = true;
        if (listener != null) {
            listener.onOpen();
            listener.onOpened();
        }
    }

    public void closeLayer(boolean smoothAnim) {
        opened = false;
        if (listener != null) {
            listener.onClose();
            listener.onClosed();
        }
    }

    public interface OnInteractListener {
        void onOpen();

        void onShowPreview();

        void onClose();

        void onOpened();

        void onPreviewShowed();

        void onClosed();
    }
}
