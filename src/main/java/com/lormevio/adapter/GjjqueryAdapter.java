/*
 * Drives an expandable list of account history: each group is a key of a LinkedHashMap, and its
 * children are the GjjHisData entries under that key. resetData copies the caller's map, then
 * rebuilds mTitles so that group positions follow the map's insertion order, and finally notifies
 * the list. The business type fixed at construction picks between two child layouts and decides
 * whether the middle column shows the description or the base money. Dates are shortened according
 * to their shape, and amounts are normalised to end in a single 元.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.data.GjjHisData;
import com.lormevio.funds.LormevioFund;
import com.lormevio.utils.Utility;
import com.gjj.shebao.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class GjjqueryAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "GjjqueryAdapter";
	private Context mContext;
	private static final String TIME_FORMAT = "yyyy年MM月dd日";
	private static final String TIME_FORMAT2 = "yyyyMMdd";
	private static final String TIME_FORMAT3 = "yyyyMM";
	private static final String TIME_FORMAT_SHORT = "MM月dd日";
	private static final String TIME_FORMAT_SHORT2 = "yy年MM月";
	private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;
	private String mGid;
	/**
	 * Group keys by position, mirroring mDataMap's key order. It must be rebuilt through
	 * initTitles whenever mDataMap changes, or group positions point at stale keys.
	 */
	private List<String> mTitles = new ArrayList<String>();
	private LinkedHashMap<String, ArrayList<GjjHisData>> mDataMap = new LinkedHashMap<String, ArrayList<GjjHisData>>();
    /**
     * 0 selects the first layout and description text; any other value selects the second layout
     * and base-money text. It cannot change after construction, so reused child views always match
     * the layout chosen.
     */
    private int mBusinessType = 0;

	public GjjqueryAdapter(Context context, int businessType) {
		mContext = context;
        mBusinessType = businessType;
	}

	/**
	 * A null map empties the list. The entries are copied, so later changes to the caller's map do
	 * not show until the next reset.
	 */
	public void resetData(LinkedHashMap<String, ArrayList<GjjHisData>> map) {
		if (DEBUG)
			Log.i(TAG, "reset data");
		mDataMap.clear();
		if (map != null) {
			mDataMap.putAll(map);
		}
		initTitles();
		notifyDataSetChanged();
	}

	public void initTitles() {
		mTitles.clear();
		Set<String> keySet = mDataMap.keySet();
		for (String key : keySet) {
			mTitles.add(key);
		}
	}

	@Override
	public int getGroupCount() {
		return mTitles.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions past the end of mTitles, and keys mapped to null, report zero children instead
		// of throwing.
		if (mTitles.size() > groupPosition) {
			ArrayList<GjjHisData> data = mDataMap.get(mTitles
					.get(groupPosition));
			return data == null ? 0 : data.size();
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mTitles.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this checks neither bounds nor a null list, so callers must
		// pass positions inside the current data.
		return mDataMap.get(mTitles.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gjj_accout_data_title, parent, false);
			holder = new GroupHolder();
			holder.title = (TextView) convertView.findViewById(com.lormevio.push.R.id.title);
			holder.arrow = (ImageView) convertView.findViewById(R.id.gjj_arrow);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		String title = mTitles.get(groupPosition);
		holder.title.setText(title);
		// The arrow points up while the group is open and down while it is closed.
		if (isExpanded) {
			holder.arrow.setImageResource(R.drawable.gjj_arrow_up_3);
		} else {
			holder.arrow.setImageResource(R.drawable.gjj_arrow_down_3);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ArrayList<GjjHisData> dataList = mDataMap.get(mTitles
				.get(groupPosition));
		ChildHolder holder = null;
		if (convertView == null) {
            // Child views are inflated without a parent, so layout params in the item's root XML
            // are not applied.
            if(mBusinessType == 0) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gjj_account_data_item, null);
            }else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.ss_account_data_item, null);
            }
			holder = new ChildHolder();
			holder.mDate = (TextView) convertView.findViewById(R.id.item_time);
			holder.mDesc = (TextView) convertView.findViewById(R.id.item_title);
			holder.mMoney = (TextView) convertView
					.findViewById(R.id.item_money);

			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		GjjHisData data = dataList.get(childPosition);
		// Date shapes are checked in order: text containing 年 is parsed with TIME_FORMAT, an
		// 8-character value with yyyyMMdd, and a 6-character value with yyyyMM. The first two
		// become MM月dd日, and the last becomes yy年MM月. Any other value is shown as it is, and an
		// empty value shows blank.
		if (TextUtils.isEmpty(data.getCpaydate())) {
			holder.mDate.setText("");
		} else {
			if (data.getCpaydate().contains("年")) {
				holder.mDate.setText(Utility.dateExchange(TIME_FORMAT,
						TIME_FORMAT_SHORT, data.getCpaydate()));
			} else if (data.getCpaydate().length() == 8) {
				holder.mDate.setText(Utility.dateExchange(TIME_FORMAT2,
						TIME_FORMAT_SHORT, data.getCpaydate()));
			} else if (data.getCpaydate().length() == 6) {
				holder.mDate.setText(Utility.dateExchange(TIME_FORMAT3,
						TIME_FORMAT_SHORT2, data.getCpaydate()));
			} else {
				holder.mDate.setText(data.getCpaydate());
			}

		}
        if(mBusinessType == 0) {
            holder.mDesc.setText(data.getCdesc());
        }else {
            // Removing any 元 before appending one keeps the unit single: both "300" and "300元"
            // become "300元".
            holder.mDesc.setText(TextUtils.isEmpty(data.getBaseMoney()) ? "" : (data.getBaseMoney().replace("元", "") + "元"));
        }

		holder.mMoney.setText(TextUtils.isEmpty(data.getCamount()) ? "" : (data
				.getCamount().replace("元", "") + "元"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private class GroupHolder {
		ImageView arrow;
		TextView title;
	}

	private class ChildHolder {
		TextView mDate;
		TextView mDesc;
		TextView mMoney;
	}

}
