/*
 * Lets the user pick a city from server data. onCreate builds the views, shows the progress dialog
 * and requests the supported cities. The response fills the hot-city grid, which sits in the list
 * header, and the letter-grouped list, and it feeds the side bar's letters. filledData tags every
 * city with its group letter, and the group adapter uses that letter for section headers and for
 * getPositionForSection. A tap on a hot cell or on a list row goes through chooseCity, which saves
 * the city's code and name to the preferences, returns the city as the result and finishes.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.adapers.LetterGroupAdapter;
import com.lormevio.adapers.ViewHolder;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportCity;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.SideBar;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择城市：列表头部是热门城市（三列），下面是按字母分组的全部城市，右侧字母栏跳到对应分组。
 * The chosen city is stored as the user's city (PARAMS_USER_CITY / PARAMS_USER_CITYCODE) and
 * returned in the extra "entity"; the caller reads the city from the preferences.
 */
public class CityChooseActivity extends BaseActivity {
    private static final String TAG = "CityChooseActivity";
    /**
     * Follows the global switch; when it is off, chooseCity skips its log line.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

    private RecyclerView mHotRecylerView;
    private HotCityAdapter mHotAdapter;
    private CityGroupAdapter mGroupAdapter;
    private ListView mGroupList;
    private SideBar mSideBar;

    /**
     * Only builds the intent; the caller decides how to start it.
     */
    public static Intent startChoseActivity(Context context) {
        return new Intent(context, CityChooseActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgs_choose);
        initView();
        // The dialog is shown before the request starts, so it is already up when the callback
        // dismisses it.
        showDialog();
        loadSupportCities();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_city_choose));

        // Inflated with a null parent and not attached, because it is added below as the
        // ListView's header view.
        LinearLayout hotLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_city_choose_hot_layout, null, false);
        ((TextView) ViewHolder.get(hotLayout, R.id.city_hot_header)).setText(R.string.gjj_city_hot);
        mHotRecylerView = (RecyclerView) ViewHolder.get(hotLayout, R.id.city_grid);
        // Three columns. updateCityViews divides by the same 3 to get the number of rows.
        mHotRecylerView.setLayoutManager(new GridLayoutManager(this, 3));
        mHotAdapter = new HotCityAdapter();
        mHotRecylerView.setAdapter(mHotAdapter);

        mGroupList = (ListView) findViewById(R.id.list);
        mGroupAdapter = new CityGroupAdapter(getLayoutInflater());
        // As a header it takes list position 0, so every adapter position sits one higher in the
        // ListView.
        mGroupList.addHeaderView(hotLayout);
        mGroupList.setAdapter(mGroupAdapter);
        mSideBar = (SideBar) findViewById(R.id.side_bar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // "热" is the hot-city header, the list's position 0; the groups follow it
                if (getString(R.string.gjj_city_hot_letter).equals(s)) {
                    mGroupList.setSelection(0);
                } else {
                    // The letter's first char goes to the adapter, and -1 means no group has it.
                    // Example: adapter position 5 for "B" selects list position 6 because the
                    // header comes first.
                    int position = mGroupAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mGroupList.setSelection(position + 1);
                    }
                }
            }
        });
    }

    /**
     * Hot and grouped cities from the server; with no network nothing is requested and the
     * progress dialog stays, as on the organisation chooser.
     */
    private void loadSupportCities() {
        if (isNetConneted()) {
            OkhttpUtils.postRequest(this, Config.URL_SUPPORT_CITIES, null, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    try {
                        if (result.getCode() == 1) {
                            JSONObject list = result.getResult().getJSONObject("results");
                            SupportCity supportCity = new Gson().fromJson(list.toString(), SupportCity.class);
                            if (supportCity != null) {
                                updateCityViews(supportCity);
                            }
                        } else {
                            if (TextUtils.isEmpty(result.getDesc())) {
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            } else {
                                showToast(result.getDesc());
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    dismissDialog();
                }
            });
        }
    }

    private void updateCityViews(SupportCity supportCity) {
        mHotAdapter.resetData(supportCity.getHotcity());
        // one row per 3 cities, matching the grid's span count
        double h = Math.ceil(mHotAdapter.getItemCount() / 3.0) * getResources().getDimensionPixelSize(R.dimen.gjj_city_choose_item_height);
        ViewGroup.LayoutParams lp = mHotRecylerView.getLayoutParams();
        lp.height = (int) h;
        mHotRecylerView.setLayoutParams(lp);
        // filledData also refills the side bar, so the bar changes together with the list.
        mGroupAdapter.updateData(filledData(supportCity.getAllcitys()), false);
    }

    /**
     * Flattens the groups in server order and tags each city with its group's letter (non A-Z
     * becomes "#"); the side bar gets "热" and then one letter per group.
     */
    private List<SupportCity.ListEntity> filledData(List<SupportCity.GroupEntity> groups) {
        List<SupportCity.ListEntity> result = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        headers.add(getString(R.string.gjj_city_hot_letter));
        for (SupportCity.GroupEntity group : groups) {
            // Only the first char of the section title is used, upper-cased, so "beijing" gives
            // "B". An empty title throws here, and the catch in postResult logs it.
            String letter = group.getSectiontitle().substring(0, 1).toUpperCase();
            headers.add(letter);
            for (SupportCity.ListEntity city : group.getSectioncitys()) {
                // Every city of a group gets the same letter; a letter outside A–Z, such as a
                // digit, becomes "#".
                city.setCsortletter(letter.matches("[A-Z]") ? letter : "#");
                result.add(city);
            }
        }
        // The bar is filled and made visible only when data arrives.
        mSideBar.updateItems(headers.toArray(new String[headers.size()]));
        mSideBar.setVisibility(View.VISIBLE);
        return result;
    }

    private void chooseCity(SupportCity.ListEntity city) {
        if (DEBUG) {
            Log.i(TAG, "chosen:" + city);
        }
        // Both values are written before finishing, so the caller finds the new city in the
        // preferences as soon as it resumes.
        Utility.setSpData(this, Config.PARAMS_USER_CITYCODE, city.getCcitycode());
        Utility.setSpData(this, Config.PARAMS_USER_CITY, city.getCcityname());
        Intent intent = new Intent();
        intent.putExtra("entity", city);
        // The result is set before finish(), so it goes back to the caller.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The hot cities, one cell each.
     */
    private class HotCityAdapter extends RecyclerView.Adapter<HotCityAdapter.Holder> {
        /**
         * Null until the first response; getItemCount treats null as empty.
         */
        private List<SupportCity.ListEntity> mCityList;

        public void resetData(List<SupportCity.ListEntity> data) {
            // Replaces the whole list and redraws every cell.
            mCityList = data;
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(CityChooseActivity.this).inflate(R.layout.list_city_choose_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            // The click listener looks up the city at the bound position when the cell is tapped.
            holder.tv.setText(mCityList.get(position).getCcityname());
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseCity(mCityList.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCityList == null ? 0 : mCityList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView tv;

            public Holder(View view) {
                super(view);
                // The cast requires the root of the item layout to be the TextView itself.
                tv = (TextView) view;
            }
        }
    }

    /**
     * All cities; the first city of each letter shows the letter above it.
     */
    private class CityGroupAdapter extends LetterGroupAdapter<SupportCity.ListEntity> {

        CityGroupAdapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        protected String getSortLetter(SupportCity.ListEntity city) {
            // This is the letter filledData set; section headers and side-bar jumps depend on it.
            return city.getCsortletter();
        }

        @Override
        protected String getName(SupportCity.ListEntity city) {
            return city.getCcityname();
        }

        @Override
        protected void onItemChosen(SupportCity.ListEntity city) {
            // Rows of the grouped list end in the same chooseCity as the hot cells.
            chooseCity(city);
        }
    }
}
