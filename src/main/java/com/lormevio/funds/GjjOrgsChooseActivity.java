/*
 * Lets the user pick a supported organisation, either from a grid of nearby ones or from a
 * letter-grouped list with a side index. onCreate builds the views, shows a progress dialog and
 * posts one request. The callback parses the reply with Gson, flattens the groups into the list,
 * fills the side index and sizes the grid. Every pick, from the grid or from the group adapter's
 * callback, goes through setActivityResult, which returns the entity under the extra "entity" and
 * closes the screen. mRequestingCount tracks requests in flight, so the dialog closes only when
 * the last one ends.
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

import com.lormevio.adapers.GjjOrgsChooseGroupAdapter;
import com.lormevio.adapers.ViewHolder;
import com.lormevio.data.RequestMsg;
import com.lormevio.data.SupportOrgs;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.SideBar;
import com.lormevio.utils.Config;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the adapter's callback interface lets GjjOrgsChooseGroupAdapter hand a tapped list
 * row back to this screen.
 */
public class GjjOrgsChooseActivity extends BaseActivity implements GjjOrgsChooseGroupAdapter.IOrgsChooseGroupAdapter {
    private static final String TAG="GjjOrgsChooseActivity";
    private static final boolean DEBUG= LormevioFund.GLOBAL_DEBUG & true;
    private RecyclerView mHotRecylerView;
    private GjjOrgsChooseGroupAdapter mGroupAdapter;
    /**
     * Flat list built by filledData, with each entry carrying the sort letter that the group
     * adapter's sections use.
     */
    private List<SupportOrgs.ListEntity> mSupportOrgsListData;
    private ListView mGroupList;
    private SideBar mSideBar;
    private SupportOrgs mSupportOrgs;
    private NearByOrgsAdapter mNearByAdapter;
    /**
     * Raised before each request and lowered in its callback, so an early reply cannot close the
     * dialog while another request is pending.
     */
    private int mRequestingCount=0;
    private PinyinComparator mPinyinComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgs_choose);
        dealIntent(getIntent());
        initView();
        // The dialog opens before the request starts, so the callback's dismissDialog always has
        // something to close.
        showDialog();
        loadSupportCities();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealIntent(intent);
    }

    private void dealIntent(Intent intent){
    }

    private void initView(){
        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.gjj_city_choose));

        // The inflated layout becomes the ListView header, so the nearby grid scrolls with the
        // list instead of sitting above it.
        LinearLayout hotLayout= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_city_choose_hot_layout,null,false);
        ((TextView) ViewHolder.get(hotLayout,R.id.city_hot_header)).setText("附近的社保公积金");
        mHotRecylerView = ViewHolder.get(hotLayout, R.id.city_grid);
        // Three columns; updateGroupListView uses the same count to work out how many rows the
        // grid needs.
        mHotRecylerView.setLayoutManager(new GridLayoutManager(this,3));
        // Starts with a null list, which getItemCount reports as zero items until the reply
        // arrives.
        mNearByAdapter=new NearByOrgsAdapter(null);
        mHotRecylerView.setAdapter(mNearByAdapter);

        mPinyinComparator=new PinyinComparator();
        mGroupList=(ListView)findViewById(R.id.list);
        mGroupAdapter=new GjjOrgsChooseGroupAdapter(getLayoutInflater(),this);
        // The header is added before setAdapter because older ListView versions reject headers
        // added after an adapter is set.
        mGroupList.addHeaderView(hotLayout);
        mGroupList.setAdapter(mGroupAdapter);
        mSideBar=(SideBar)findViewById(R.id.side_bar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The first side-index entry is the one filledData adds for the nearby grid, which
                // is list position 0.
                if("近".equals(s)){
                    mGroupList.setSelection(0);
                }else{
                    // A result of -1 means no group starts with that letter, so the list does not
                    // move. The +1 skips the header view, which takes ListView position 0.
                    int position=mGroupAdapter.getPositionForSection(s.charAt(0));
                    if(position!=-1){
                        mGroupList.setSelection(position+1);
                    }
                }
            }
        });
    }

    /**
     * With no network nothing is requested and the dialog shown in onCreate is dismissed at once.
     */
    private void loadSupportCities(){
        // Without a network there is no callback to lower the counter, so the dialog is closed
        // here instead.
        if(isNetConneted()) {
            mRequestingCount++;
            String url = Config.URL_SUPPORT_ORGS;
            OkhttpUtils.postRequest(this, url, null, new CyHttpInterface() {
                @Override
                public void postResult(RequestMsg result) {
                    try {
                        if ( DEBUG) {
                            Log.i(TAG, result.getResult().toString());
                        }
                        // A code of 1 means success, and the payload is the "results" object
                        // inside the result JSON.
                        if (result.getCode() == 1) {
                            JSONObject list = result.getResult().getJSONObject("results");
                            mSupportOrgs = new Gson().fromJson(list.toString(), SupportOrgs.class);
                            if (DEBUG) {
                                Log.i(TAG, "content:" + mSupportOrgs.toString());
                            }
                            if(mSupportOrgs!=null){
                                updateGroupListView();
                            }
                        } else {
                            // Falls back to a generic message when the server sent no description.
                            if (TextUtils.isEmpty(result.getDesc())) {
                                showToast(getString(R.string.gjj_friendly_error_toast));
                            } else {
                                showToast(result.getDesc());
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    mRequestingCount--;
                    if(mRequestingCount<=0)
                        dismissDialog();
                }
            });
        } else if(mRequestingCount<=0) {
            dismissDialog();
        }
    }

    private void updateGroupListView(){
        // filledData must run first, because it also fills and shows the side index.
        mSupportOrgsListData=filledData(mSupportOrgs.getList());
        mNearByAdapter.resetData(mSupportOrgs.getNearbyOrgList());
        // one row per 3 items, matching the grid's span count
        double h= Math.ceil(mNearByAdapter.getItemCount()/3.0)*  getResources().getDimensionPixelSize(R.dimen.gjj_city_choose_item_height);
        ViewGroup.LayoutParams lp=mHotRecylerView.getLayoutParams();
        lp.height= (int) h;
        mHotRecylerView.setLayoutParams(lp);
        mGroupAdapter.updateData(mSupportOrgsListData,false);
    }

    /**
     * Keeps the server's group order and appends each group's organisations in turn. After the
     * fixed first entry, it collects one side-index entry per group.
     */
    private List<SupportOrgs.ListEntity> filledData(List<SupportOrgs.GroupEntity> citys){
        List<SupportOrgs.ListEntity> resultGroupList=new ArrayList<>();
        List<String> groupHeaders=new ArrayList<>();
        groupHeaders.add("近");
        for(SupportOrgs.GroupEntity group:citys){
            // An empty section title throws here. That exception is caught and logged in the
            // request callback, so the list stays unfilled.
            String sortString = group.getSectiontitle().substring(0,1).toUpperCase();
            groupHeaders.add(sortString);

            for(SupportOrgs.ListEntity city:group.getSectionorgs()){
                // For example, a title "beijing" gives "B". A title starting with a digit or a
                // non-Latin character marks its items "#", while the side index still gets that
                // raw character.
                if(sortString.matches("[A-Z]")){
                    city.setCsortletter(sortString);
                }else{
                    city.setCsortletter("#");
                }
                resultGroupList.add(city);
            }
        }
        // The side index becomes visible only once data has arrived.
        mSideBar.updateItems(groupHeaders.toArray(new String[groupHeaders.size()]));
        mSideBar.setVisibility(View.VISIBLE);
        return resultGroupList;
    }

    /**
     * Only builds the intent; the caller starts it.
     */
    public static Intent startChoseActivity(Context context){
        Intent intent=new Intent(context,GjjOrgsChooseActivity.class);
        return intent;
    }

    /**
     * The entity travels under the "entity" key with result code RESULT_CANCELED, and finish
     * closes the screen right away.
     */
    private void setActivityResult(SupportOrgs.ListEntity entity){
        Intent intent=new Intent();
        intent.putExtra("entity",entity);
        setResult(RESULT_CANCELED,intent);
        finish();
    }

    @Override
    public void CityChooseCallback(SupportOrgs.ListEntity data) {
        setActivityResult(data);
    }

    /**
     * Entries marked "#" are ordered ahead of lettered ones, and lettered entries sort
     * alphabetically by their sort letter.
     */
    public class PinyinComparator implements Comparator<SupportOrgs.ListEntity> {
        @Override
        public int compare(SupportOrgs.ListEntity lhs, SupportOrgs.ListEntity rhs) {
            if (rhs.getCsortletter().equals("#")) {
                return 1;
            } else if (lhs.getCsortletter().equals("#")) {
                return -1;
            } else {
                return lhs.getCsortletter().compareTo(rhs.getCsortletter());
            }
        }
    }

    /**
     * Adapter for the nearby grid. Its list stays null until resetData is called, and the grid
     * then shows nothing.
     */
    private class NearByOrgsAdapter extends RecyclerView.Adapter<NearByOrgsAdapter.Holder>{
        List<SupportOrgs.ListEntity> mCityList;
        public NearByOrgsAdapter(List<SupportOrgs.ListEntity> data){
            super();
            if(data!=null){
                mCityList=data;
            }
        }

        /**
         * Keeps the given list reference and redraws every cell.
         */
        public void resetData(List<SupportOrgs.ListEntity> data){
            mCityList=data;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            Holder holder=new Holder(LayoutInflater.from(GjjOrgsChooseActivity.this).inflate(R.layout.list_city_choose_item,parent,false));
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            holder.tv.setText(mCityList.get(position).getCorgname());
            // A new listener is attached on every bind, and the click uses the position this cell
            // was bound with.
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setActivityResult(mCityList.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCityList==null?0:mCityList.size();
        }

        class Holder extends RecyclerView.ViewHolder{
            TextView tv;
            public Holder(View view){
                super(view);
                // The item layout's root view must be a TextView, or this cast fails.
                tv=(TextView)view;
            }
        }
    }
}
