package com.selrifen.v5.widget;

/** The menu of the floating button: FloatingButton listens to it opening and closing. */
public class FloatingActionMenu {

    /**
     * Both callbacks pass the menu itself, so one listener can serve several menus.
     */
    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }
}
