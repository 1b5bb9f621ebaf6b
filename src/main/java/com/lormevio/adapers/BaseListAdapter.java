/*
 * Keeps one inflater and one list that this adapter owns; updateData fills the list, and the
 * count, items and ids the list view asks for are read straight from it. Because the id is the row
 * position, ids move whenever rows are replaced.
 */
package com.lormevio.adapers;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list of items; subclasses only bind the rows in getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<T> mDatas = new ArrayList<T>();

    public BaseListAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    protected Context getContext() {
        return mInflater.getContext();
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * The live list the rows are drawn from.
     */
    public List<T> getAllDatas() {
        return mDatas;
    }

    /**
     * With isAdd false the list is replaced: rows [a, b] followed by updateData([c], false) give
     * [c], while isAdd true gives [a, b, c]. A null list changes nothing and sends no
     * notification. An empty list with isAdd false clears every row.
     */
    public void updateData(List<T> datas, boolean isAdd) {
        if (datas != null) {
            if (!isAdd) {
                mDatas.clear();
            }
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
