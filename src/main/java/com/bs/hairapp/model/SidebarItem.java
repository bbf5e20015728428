package com.bs.hairapp.model;

import android.view.View;

import java.util.ArrayList;

/**
 * One sidebar row. HEADER shows the app icon, TEXT an icon and a title that runs its listener, and
 * LANG and REAL a title over option buttons given as parallel lists of ids, names and listeners.
 */
public class SidebarItem {

    public enum Type {
        HEADER,
        TEXT,
        LANG,
        REAL
    }

    private Type type;
    private int icon = -1;
    private String title;
    private View.OnClickListener listener;
    private ArrayList<String> ids;
    private ArrayList<String> names;
    private ArrayList<View.OnClickListener> listeners;

    public SidebarItem(int icon) {
        this.type = Type.HEADER;
        this.icon = icon;
    }

    public SidebarItem(int icon, String title, View.OnClickListener listener) {
        this.type = Type.TEXT;
        this.icon = icon;
        this.title = title;
        this.listener = listener;
    }

    public SidebarItem(Type type, String title, ArrayList<String> ids, ArrayList<String> names,
                       ArrayList<View.OnClickListener> listeners) {
        this.type = type;
        this.title = title;
        this.ids = ids;
        this.names = names;
        this.listeners = listeners;
    }

    public Type getType() {
        return type;
    }

    /**
     * -1 when the row has no icon of its own.
     */
    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public ArrayList<String> getIds() {
        return ids;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public ArrayList<View.OnClickListener> getListeners() {
        return listeners;
    }
}
