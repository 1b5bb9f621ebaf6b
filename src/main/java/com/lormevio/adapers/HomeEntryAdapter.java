/*
 * Grid adapter in which each cell shows an item's title and an image resolved by getImageUri, and
 * a click goes through openTarget. HomeBannerAdapter also uses the two static helpers, so changing
 * uri or click handling affects both the grid and the banners. resetData replaces the whole list
 * and redraws.
 */
package com.lormevio.adapers;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gjj.shebao.R;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.funds.WebActivity;
import com.lormevio.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页功能入口（三列宫格）；全部服务页也用它显示每组入口
 */
public class HomeEntryAdapter extends RecyclerView.Adapter<HomeEntryAdapter.EntryHolder> {

    private Context mContext;
    private List<GjjHomeEntryItemData> mDatas = new ArrayList<GjjHomeEntryItemData>();

    public HomeEntryAdapter(Context context, List<GjjHomeEntryItemData> datas) {
        mContext = context;
        resetData(datas);
    }

    public void resetData(List<GjjHomeEntryItemData> datas) {
        // The list is kept by reference, not copied, so later changes to it show after the next
        // notify; null becomes an empty list so getItemCount returns 0.
        mDatas = datas == null ? new ArrayList<GjjHomeEntryItemData>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EntryHolder(LayoutInflater.from(mContext).inflate(R.layout.list_home_entry_item, parent, false));
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        final GjjHomeEntryItemData data = mDatas.get(position);
        holder.title.setText(data.getTitle());
        holder.icon.setImageURI(getImageUri(mContext, data.getImg()));
        // A fresh listener on every bind keeps a recycled cell pointing at the item it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTarget(mContext, data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * "res://名字" 指本地图片，转成 Fresco 认得的 res://包名/资源id；网络图片补全地址
     */
    static Uri getImageUri(Context context, String img) {
        if (TextUtils.isEmpty(img)) {
            return null;
        }
        if (img.startsWith("res://")) {
            int resId = context.getResources().getIdentifier(img.substring("res://".length()), "drawable", context.getPackageName());
            return Uri.parse("res://" + context.getPackageName() + "/" + resId);
        }
        return Uri.parse(Utility.fillUrl(img));
    }

    /**
     * type 0 打开网页，type 1 打开 intent 链接；target 为空时不响应
     */
    static void openTarget(Context context, GjjHomeEntryItemData data) {
        if (TextUtils.isEmpty(data.getTarget())) {
            return;
        }
        // Any type other than 0, not only 1, takes the intent branch. That branch passes target
        // unchanged, while the web branch fills it first.
        if (data.getType() == 0) {
            WebActivity.startWebActivity(context, data.getTitle(), Utility.fillUrl(data.getTarget()));
        } else {
            Utility.startIntentUri(context, data.getTarget());
        }
    }

    static class EntryHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon;
        TextView title;

        EntryHolder(View itemView) {
            super(itemView);
            // ViewHolder.get stores its lookups in itemView's tag, so that tag must not be set to
            // anything else.
            icon = ViewHolder.get(itemView, R.id.home_entry_icon);
            title = ViewHolder.get(itemView, R.id.home_entry_title);
        }
    }
}
