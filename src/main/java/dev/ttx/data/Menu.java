/*
 * Plain holder of the label and icon for one menu row; both stay null until they are set.
 */
package dev.ttx.data;

import android.graphics.drawable.Drawable;

/**
 * A row of MenuAdapter.
 */
public class Menu {
    private String menuText;
    private Drawable menuDrawableIcon;

    public String getMenuText() {
        return menuText;
    }

    public void setMenuText(String menuText) {
        this.menuText = menuText;
    }

    public Drawable getMenuDrawableIcon() {
        return menuDrawableIcon;
    }

    public void setMenuDrawableIcon(Drawable menuDrawableIcon) {
        this.menuDrawableIcon = menuDrawableIcon;
    }
}
