package com.lormevio.adapers;

/**
 * A pager page that wants to know when it becomes the selected page.
 */
public interface OnFragmentFocusChangedListener {

    void onFocusChanged(int position);
}
