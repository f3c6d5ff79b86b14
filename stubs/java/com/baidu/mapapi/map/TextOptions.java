// Stand-in for the Baidu map SDK's TextOptions (not served here): a label at a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
    public static final int ALIGN_CENTER_HORIZONTAL = 4;
    public static final int ALIGN_TOP = 8;

    private String mText;
    private LatLng mPosition;

    /**
     * This and the next three setters ignore their arguments here; the SDK's TextOptions keeps
     * them.
     */
    public TextOptions align(int alignX, int alignY) {
        return this;
    }

    public TextOptions bgColor(int color) {
        return this;
    }

    public TextOptions fontSize(int size) {
        return this;
    }

    public TextOptions fontColor(int color) {
        return this;
    }

    public TextOptions text(String text) {
        mText = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public String getText() {
        return mText;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
