/*
 * Plugs organisation entries into the letter-grouped list. The sort letter and display name come
 * from the entry's csortletter and corgname, and a tap on a name is handed to the caller's
 * callback.
 */
package com.lormevio.adapers;

import android.view.LayoutInflater;

import com.lormevio.data.SupportOrgs;

/**
 * 社保公积金机构列表：按字母分组，点击一行回调选中的机构。
 */
public class GjjOrgsChooseGroupAdapter extends LetterGroupAdapter<SupportOrgs.ListEntity> {

    public interface IOrgsChooseGroupAdapter {
        void CityChooseCallback(SupportOrgs.ListEntity data);
    }

    private final IOrgsChooseGroupAdapter mCallback;

    public GjjOrgsChooseGroupAdapter(LayoutInflater inflater, IOrgsChooseGroupAdapter callback) {
        super(inflater);
        mCallback = callback;
    }

    @Override
    protected String getSortLetter(SupportOrgs.ListEntity item) {
        return item.getCsortletter();
    }

    @Override
    protected String getName(SupportOrgs.ListEntity item) {
        return item.getCorgname();
    }

    @Override
    protected void onItemChosen(SupportOrgs.ListEntity item) {
        // A null callback is allowed, and taps are then ignored.
        if (mCallback != null) {
            mCallback.CityChooseCallback(item);
        }
    }
}
