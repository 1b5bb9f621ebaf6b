package com.lormevio.adapers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormevio.data.SupportOrgs;
import com.gjj.shebao.R;

import java.util.List;

/**
 * 社保公积金机构列表：按字母分组，每组第一行显示字母标题，点击一行回调选中的机构。
 */
public class GjjOrgsChooseGroupAdapter extends BaseListAdapter<SupportOrgs.ListEntity> {

    public interface IOrgsChooseGroupAdapter {
        void CityChooseCallback(SupportOrgs.ListEntity data);
    }

    private final IOrgsChooseGroupAdapter mCallback;

    public GjjOrgsChooseGroupAdapter(LayoutInflater inflater, IOrgsChooseGroupAdapter callback) {
        super(inflater);
        mCallback = callback;
    }

    /**
     * The first position whose sort letter starts with the given character, or -1.
     */
    public int getPositionForSection(int section) {
        List<SupportOrgs.ListEntity> datas = getAllDatas();
        for (int i = 0; i < datas.size(); i++) {
            String letter = datas.get(i).getCsortletter();
            if (letter != null && letter.length() > 0 && letter.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_orgs_choose_item, parent, false);
        }
        final SupportOrgs.ListEntity entity = getAllDatas().get(position);
        TextView catalog = ViewHolder.get(convertView, R.id.orgs_catalog);
        TextView name = ViewHolder.get(convertView, R.id.orgs_name);
        String letter = entity.getCsortletter();
        if (letter != null && letter.length() > 0 && getPositionForSection(letter.charAt(0)) == position) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(letter);
        } else {
            catalog.setVisibility(View.GONE);
        }
        name.setText(entity.getCorgname());
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.CityChooseCallback(entity);
                }
            }
        });
        return convertView;
    }
}
