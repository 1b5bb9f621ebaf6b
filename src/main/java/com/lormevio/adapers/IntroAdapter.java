/*
 * Pager of text pages, one for each string in the gjj_intro_pages array, so the page count follows
 * that resource. Each page is a TextView that is added to the container on creation and removed on
 * destroy, and the view itself is the page key.
 */
package com.lormevio.adapers;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gjj.shebao.R;

/**
 * 引导页：两页，每页的 id 即其位置（IntroFragment 的背景色变换按 id 取色）
 */
public class IntroAdapter extends PagerAdapter {

    private LayoutInflater mInflater;
    private String[] mPages;

    public IntroAdapter(LayoutInflater inflater) {
        mInflater = inflater;
        mPages = inflater.getContext().getResources().getStringArray(R.array.gjj_intro_pages);
    }

    @Override
    public int getCount() {
        return mPages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = (TextView) mInflater.inflate(R.layout.intro_page_item, container, false);
        // Ids run 0, 1, … and match positions, so a page can be found by its index.
        page.setId(position);
        page.setText(mPages[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
