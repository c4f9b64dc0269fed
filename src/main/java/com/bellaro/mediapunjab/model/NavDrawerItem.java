package com.bellaro.mediapunjab.model;

/**
 * One drawer row: its label, its icon resource and whether it is the open page.
 */
public class NavDrawerItem {
    private String title;
    private int icon;
    private boolean selected;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
