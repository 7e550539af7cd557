package com.samsung.lighting.user.model;

/**
 * An entry of a list that holds items of several kinds. getItemViewType tells a list adapter
 * which row layout the entry takes.
 */
public abstract class ListItem {

    public abstract int getItemViewType();
}
