/*
 * Base for alphabet-grouped pick lists. Subclasses supply each item's sort letter, its display
 * name and what a pick does, and getView draws a header above the first row of each letter. Items
 * must already be ordered by letter, because a header appears only where a letter first occurs.
 */
package com.lormevio.adapers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gjj.shebao.R;

import java.util.List;

/**
 * 按首字母分组的选择列表（机构、城市）：每组第一行显示字母标题，点击一行回调选中的一项。
 */
public abstract class LetterGroupAdapter<T> extends BaseListAdapter<T> {

    public LetterGroupAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    protected abstract String getSortLetter(T item);

    protected abstract String getName(T item);

    protected abstract void onItemChosen(T item);

    /**
     * The first position whose sort letter starts with the given character, or -1.
     */
    public int getPositionForSection(int section) {
        List<T> datas = getAllDatas();
        // Linear scan from the start. Example: with letters A, A, B, section 'B' returns 2. Null
        // or empty letters never match.
        for (int i = 0; i < datas.size(); i++) {
            String letter = getSortLetter(datas.get(i));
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
        final T item = getAllDatas().get(position);
        TextView catalog = ViewHolder.get(convertView, R.id.orgs_catalog);
        TextView name = ViewHolder.get(convertView, R.id.orgs_name);
        String letter = getSortLetter(item);
        // For row 1 of A, A, B, the lookup for 'A' returns 0, so that row's header is hidden. This
        // costs one scan per row drawn.
        if (letter != null && letter.length() > 0 && getPositionForSection(letter.charAt(0)) == position) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(letter);
        } else {
            // Set explicitly because a recycled row may still show another row's header.
            catalog.setVisibility(View.GONE);
        }
        name.setText(getName(item));
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemChosen(item);
            }
        });
        return convertView;
    }
}
