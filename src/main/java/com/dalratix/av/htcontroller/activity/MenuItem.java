/*
 * Holds an icon drawable resource id and a label, with getters but no setters, for one row of the
 * option menu list.
 */
package com.dalratix.av.htcontroller.activity;

public final class MenuItem {

    private int icon;
    private String label;

    public MenuItem(int icon, String label) {
        this.icon = icon;
        this.label = label;
    }

    public final int getIcon() {
        return icon;
    }

    public final String getLabel() {
        return label;
    }
}
