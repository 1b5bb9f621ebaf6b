package com.lormevio.adapers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.adapter.NearBylistAdatper;
import com.lormevio.data.GjjLocData;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近网点列表（ListView）。NearBylistAdatper already binds a GjjLocData to the gjj_nearby_list
 * row; this adapter keeps it in step with its own data and lets it create and bind the rows.
 */
public class GjjCityBranchAdapter extends BaseListAdapter<GjjLocData> {

    private final NearBylistAdatper mRowBinder = new NearBylistAdatper(null);

    public GjjCityBranchAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public void updateData(List<GjjLocData> datas, boolean isAdd) {
        super.updateData(datas, isAdd);
        mRowBinder.resetData(new ArrayList<GjjLocData>(getAllDatas()));
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecyclerView.Adapter binder = mRowBinder;
        RecyclerView.ViewHolder holder;
        if (convertView == null) {
            holder = binder.createViewHolder(parent, 0);
            holder.itemView.setTag(holder);
        } else {
            holder = (RecyclerView.ViewHolder) convertView.getTag();
        }
        binder.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
