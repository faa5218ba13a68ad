package com.prilevia.prayerminder.models;

/**
 * One compass dial: the drawable shown for it and the ID stored as DialTheme when it is applied.
 */
public class CompassThemes {

    private int theme;
    private int themeID;

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public int getThemeID() {
        return themeID;
    }

    public void setThemeID(int themeID) {
        this.themeID = themeID;
    }
}
