/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): only what the app calls. */
package com.chad.library.adapter.base.entity;

import java.util.List;

/** Holds the expanded flag and the sub items; subclasses give the level. */
public abstract class AbstractExpandableItem<T> implements IExpandable<T> {

    private boolean mExpanded;
    private List<T> mSubItems;

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    public List<T> getSubItems() {
        return mSubItems;
    }

    public void setSubItems(List<T> subItems) {
        mSubItems = subItems;
    }
}
