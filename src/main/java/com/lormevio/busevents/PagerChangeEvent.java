/*
 * Event carrying a page index and that page's first visible list item. Both are fixed at
 * construction and read-only.
 */
package com.lormevio.busevents;

/**
 *
 * 明细页滚动或切换时
 */
public class PagerChangeEvent {

    private int mPos; /*页序号*/
    private int mListFirstItem; /*列表第一个可见项*/

    public PagerChangeEvent(int pos, int listFirstItem) {
        mPos = pos;
        mListFirstItem = listFirstItem;
    }

    public int getPos() {
        return mPos;
    }

    public int getListFirstItem() {
        return mListFirstItem;
    }
}
