package com.lormevio.ui.ListPicker;

/**
 * A row of a picker list; the list shows the text returned by {@link #getItemContent()}.
 */
public interface IListPickerItem {

    String getItemContent();
}
