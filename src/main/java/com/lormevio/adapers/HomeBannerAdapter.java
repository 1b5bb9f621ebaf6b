/*
 * Pager of banner images in which each page is one inflated SimpleDraweeView; its image uri and
 * click both come from the matching list entry through HomeEntryAdapter's shared helpers.
 * updateBanner swaps the list, and because getItemPosition answers POSITION_NONE, the pager drops
 * and re-creates every page after each update. Subclasses change only where a click leads, via
 * openBanner.
 */
package com.lormevio.adapers;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gjj.shebao.R;
import com.lormevio.data.GjjHomeEntryItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 banner，一页一张图，点击按 type/target 跳转
 */
public class HomeBannerAdapter extends PagerAdapter {

    private LayoutInflater mInflater;
    private List<GjjHomeEntryItemData> mBanners = new ArrayList<GjjHomeEntryItemData>();

    public HomeBannerAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    public void updateBanner(List<GjjHomeEntryItemData> banners) {
        // Keeps the caller's list by reference, not a copy; null becomes an empty list so getCount
        // returns 0 instead of failing.
        mBanners = banners == null ? new ArrayList<GjjHomeEntryItemData>() : banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBanners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final GjjHomeEntryItemData data = mBanners.get(position);
        // Inflated without attaching so the page is added exactly once below. destroyItem removes
        // this same view, which is also the key object that isViewFromObject compares.
        SimpleDraweeView image = (SimpleDraweeView) mInflater.inflate(R.layout.list_home_banner_item, container, false);
        image.setImageURI(HomeEntryAdapter.getImageUri(container.getContext(), data.getImg()));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBanner(v, data);
            }
        });
        container.addView(image);
        return image;
    }

    protected void openBanner(View view, GjjHomeEntryItemData data) {
        HomeEntryAdapter.openTarget(view.getContext(), data);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
