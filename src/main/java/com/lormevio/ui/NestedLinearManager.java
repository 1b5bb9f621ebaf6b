package com.lormevio.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager for a list inside a scroll view: the list itself does not scroll
 * vertically, the outer scroll view does.
 */
public class NestedLinearManager extends LinearLayoutManager {

    public NestedLinearManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
