package com.lormevio.ui.ListPicker;

import android.view.View;

/**
 * Told when a row of a picker list is picked; view is the clicked row.
 */
public interface OnListPickerChangedListener<T> {

    void onListPickerChanged(View view, T selectedItem);
}
