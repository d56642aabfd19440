package com.prirelio.wheel;

/** The texts of a WheelView, one per position. */
public class StrericWheelAdapter {
    private final String[] strContents;

    public StrericWheelAdapter(String[] strContents) {
        this.strContents = strContents;
    }

    public String[] getStrContents() {
        return strContents;
    }
}
