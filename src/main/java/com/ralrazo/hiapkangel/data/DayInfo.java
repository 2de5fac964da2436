package com.ralrazo.hiapkangel.data;

import android.graphics.Color;

public class DayInfo {

    private String text;
    private int color;
    private int type;

    /**
     * The defaults match setType(0).
     */
    public DayInfo() {
        this.color = Color.parseColor("#666666");
        this.type = 0;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    // Type 0 is the plain day text; types 1 to 3 are highlighted
    public void setType(int type) {
        // From DayInfoCache, 3 is a festival, 2 is a solar term and 1 is a sanfu name. Other
        // values keep the current color.
        this.type = type;
        switch (type) {
            case 0:
                this.setColor(Color.parseColor("#666666"));
                break;
            case 1:
            case 2:
            case 3:
                this.setColor(Color.parseColor("#3097fd"));
                break;
        }
    }
}
