/*
 * Shows a pull-to-refresh list of fund branch offices near the user. onCreate wires up the list
 * and refresh layout, asks the location service to check permission, shows a progress dialog and
 * starts locating; the service answers through LocationCallback. A successful fix with network
 * access triggers an automatic refresh, and manual pulls call loadHomeData, which sends
 * coordinates only when the last fix succeeded. The branch list is posted for and parsed into
 * GjjLocData rows for the adapter.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.lormevio.adapers.GjjCityBranchAdapter;
import com.lormevio.data.GjjLocData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.LocationService;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.FormEncodingBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GjjCityBranchActivity extends BaseActivity implements LocationService.ILocationService {
    private static final String TAG = "GjjCityBranchActivity";
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG;

    private RefreshLayout mRefreshLayout;
    private GjjCityBranchAdapter mAdapter;

    /**
     * Last location reported to LocationCallback; loadHomeData reads it only when
     * isLocationSuccess is true.
     */
    private BDLocation mLocation;
    /**
     * Stays false until a successful callback, so a manual refresh before then queries by city
     * code alone.
     */
    private boolean isLocationSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_branch);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("附近网点");

        mRefreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeData(isLocationSuccess);
            }
        });

        ListView listView = (ListView) findViewById(R.id.list);
        mAdapter = new GjjCityBranchAdapter(getLayoutInflater());
        listView.setAdapter(mAdapter);

        // This activity is both the context and the receiver of location results.
        LocationService locationService = LocationService.getInstance(this, this);

        locationService.checkPermission(this);
        // The dialog is dismissed in LocationCallback, on success and failure alike.
        showDialog();
        locationService.startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            // Only request code 100 is handled, and only by logging; the location start in
            // onCreate does not wait for this result.
            case 100:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (DEBUG) Log.i(TAG, "MSG_REQUEST_PERMISSION GRANTED");

                } else {
                    if (DEBUG) Log.i(TAG, "MSG_REQUEST_PERMISSION not GRANTED");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the city code, plus formatted coordinates when isLocation is true, then replaces the
     * list with the parsed branches. When offline it only ends the refresh, so the spinner does
     * not stay visible.
     */
    private void loadHomeData(boolean isLocation) {
        if (!isNetConneted()) {
            mRefreshLayout.refreshComplete(null);
            return;
        }

        FormEncodingBuilder form = new FormEncodingBuilder();
        form.add("ccitycode", Utility.getCityCode(this));

        if (isLocation) {
            // Seven fixed decimals with thousands grouping: a longitude of 116.4 becomes
            // 116.4000000, and values under 1000 never gain a grouping mark.
            DecimalFormat longFormat = new DecimalFormat("###,##0.0000000");
            form.add("clongitude", longFormat.format(mLocation.getLongitude()));
            form.add("clatitude", longFormat.format(mLocation.getLatitude()));
        }

        OkhttpUtils.postRequest(this, Config.URL_GJJ_HOME, form, new CyHttpInterface() {
            @Override
            public void postResult(RequestMsg result) {
                if (DEBUG && result.getResult() != null)
                    Log.i(TAG, result.getResult().toString());

                // Ends the refresh before parsing, so the spinner stops even on a null result or a
                // parse error.
                mRefreshLayout.refreshComplete(null);
                ArrayList<GjjLocData> datas = new ArrayList<GjjLocData>();
                try {
                    // A null result leaves the current list untouched and shows no toast.
                    if (result.getResult() != null) {
                        JSONObject jsonObject = result.getResult().getJSONObject("results");
                        // Expects a body shaped like results.list; a missing key throws
                        // JSONException, which shows the toast and keeps the old list.
                        JSONArray jsonArray = jsonObject.getJSONArray("list");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectList = (JSONObject) jsonArray.get(i);
                            GjjLocData data = new GjjLocData();
                            data.fromJson(jsonObjectList);
                            datas.add(data);
                        }

                        // Reached only after every row has parsed, so one bad entry drops the
                        // whole batch.
                        mAdapter.updateData(datas, false);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    showToast(getString(R.string.gjj_friendly_error_toast));
                }
            }
        });
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GjjCityBranchActivity.class);
        // NEW_TASK lets callers start this from a context that is not an activity, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void LocationCallback(BDLocation location, boolean isSuccess) {
        // Locating has finished, whether or not it succeeded, so the progress dialog shown in
        // onCreate is closed first.
        dismissDialog();
        mLocation = location;
        isLocationSuccess = isSuccess;

        if (isSuccess) {
            // When offline no load starts, but a later manual pull still uses the stored fix.
            if (isNetConneted())
                mRefreshLayout.autoRefresh();
        } else {
            showToast("定位失败，请稍后重试");
        }
    }
}
