/*
 * Lets the user pick a city in two steps on one RecyclerView: first a province list loaded from
 * the server, then the cities of the tapped province. Tapping a province swaps in the second
 * adapter. Tapping a city attaches the province name to it, returns it as the PaymentCityItem
 * extra with PAYMENT_CITY_SELECTED_CODE, and finishes. Back and the toolbar home button go from
 * the city level back to the provinces instead of leaving, and the title comes from an intent
 * extra set by getStartIntent.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.lormevio.data.PaymentCityData;
import com.lormevio.data.RequestMsg;
import com.lormevio.nets.CyHttpInterface;
import com.lormevio.nets.OkhttpUtils;
import com.lormevio.ui.BorderTextVeiw;
import com.lormevio.utils.Config;
import com.lormevio.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PaymentCitiesActivity extends BaseActivity {

	private static final String TAG = "GjjCitiesActivity";
	private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

	public static final int PAYMENT_CITY_SELECTED_CODE = 0;

	public static final int PAYMENT_CENSUS_AREA_CODE = 1;

	/**
	 * Extra key for the toolbar title; an empty or missing value falls back to a fixed default
	 * title.
	 */
	public static final String PAYMENT_PAYMENT_CITIES_PAGE_TITLE = "PAYMENT_PAYMENT_CITIES_PAGE_TITLE";

	private RecyclerView mRecylerView;
	private PaymentCitiesAdapter mAdapter;
	private PaymentCitiesSecAdapter mSecondAdapter;

	private String mPageTitle;

	/**
	 * Called before initView, which reads mPageTitle to set the toolbar title.
	 */
	private void dealIntent(Intent intent) {
		if (intent != null) {
			mPageTitle = intent.getStringExtra(PAYMENT_PAYMENT_CITIES_PAGE_TITLE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dealIntent(getIntent());
		setContentView(R.layout.activity_gjj_cities);

		initView();

		loadCityList();
	}

	private void initView() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (!TextUtils.isEmpty(mPageTitle)) {
			toolbar.setTitle(mPageTitle);
		}else{
			toolbar.setTitle("选择城市");
		}
		setSupportActionBar(toolbar);

		mRecylerView = (RecyclerView) findViewById(R.id.city_list);
		mRecylerView.setLayoutManager(new LinearLayoutManager(this));
		// Both adapters start empty, because a null list makes getItemCount return 0. The second
		// adapter is not attached until a province is tapped.
		mAdapter = new PaymentCitiesAdapter(null);
		mRecylerView.setAdapter(mAdapter);
		mSecondAdapter = new PaymentCitiesSecAdapter(null);

		// Each row plays the bottom_in animation, starting 0.4 of that animation's duration after
		// the previous row, from top to bottom; startLayoutAnimation replays it on every load and
		// every adapter swap.
		mRecylerView.setItemAnimator(new DefaultItemAnimator());
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		LayoutAnimationController lac = new LayoutAnimationController(anim);
		lac.setDelay(0.4f);
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
		mRecylerView.setLayoutAnimation(lac);
	}

	private void loadCityList() {
		// Without a connection nothing is requested, and the list stays empty.
		if (isNetConneted()) {
			showDialog();

			OkhttpUtils.postRequest(PaymentCitiesActivity.this,
					Config.URL_CITY_LIST_PAYMENT, null, new CyHttpInterface() {
						@Override
						public void postResult(RequestMsg result) {
							// The dialog is dismissed before any branch, so it closes on both
							// error and success.
							dismissDialog();
							if (DEBUG) {
								if (result.getResult() != null)
									Log.i(TAG, result.getResult().toString());
							}

							// Only code 1 counts as success; otherwise the server's desc is shown,
							// or a generic error when desc is empty.
							if (result.getCode() != 1) {
								if (TextUtils.isEmpty(result.getDesc())) {
									showToast(getString(R.string.gjj_friendly_error_toast));
								} else {
									showToast(result.getDesc());
								}
							} else {
								try {
									// The payload's results array is parsed by Gson into the
									// province list. Any failure, including a missing results key,
									// ends in the generic error toast and leaves the list
									// unchanged.
									JSONArray arr = result.getResult()
											.getJSONArray("results");
									List<PaymentCityData> cities = new Gson()
											.fromJson(
													arr.toString(),
													new TypeToken<List<PaymentCityData>>() {
													}.getType());

									// The animation is restarted so that the freshly bound rows
									// animate in.
									mAdapter.resetData(cities);
									mRecylerView.startLayoutAnimation();
								} catch (JSONException e) {
									showToast(getString(R.string.gjj_friendly_error_toast));
								} catch (Exception e) {
									showToast(getString(R.string.gjj_friendly_error_toast));
								}
							}
						}
					});
		}
	}

	public static Intent getStartIntent(Context context, String title) {
		Intent intent = new Intent(context, PaymentCitiesActivity.class);
		intent.putExtra(PAYMENT_PAYMENT_CITIES_PAGE_TITLE, title);
		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		// Home is taken over only while cities are shown; at the province level it goes to the
		// default handling.
		if (item.getItemId() == android.R.id.home
				&& mRecylerView.getAdapter() instanceof PaymentCitiesSecAdapter) {
			mRecylerView.setAdapter(mAdapter);
			mRecylerView.startLayoutAnimation();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// At the city level, back returns to the provinces; only at the province level does it
		// close the activity.
		if (mRecylerView.getAdapter() instanceof PaymentCitiesSecAdapter) {
			mRecylerView.setAdapter(mAdapter);
			mRecylerView.startLayoutAnimation();
		} else {
			super.onBackPressed();
		}
	}

	private class PaymentCitiesAdapter extends
			RecyclerView.Adapter<PaymentCitiesAdapter.Holder> {

		List<PaymentCityData> mCity;

		public PaymentCitiesAdapter(List<PaymentCityData> data) {

			if (data != null)
				mCity = data;
		}

		/**
		 * Stores the given reference as is; passing null empties the view.
		 */
		public void resetData(List<PaymentCityData> data) {
			mCity = data;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {

			return super.getItemId(position);
		}

		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

			return new Holder(LayoutInflater.from(
					PaymentCitiesActivity.this).inflate(
					R.layout.city_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(Holder holder, final int position) {
			// The listener captures the bound position and reads that index when the row is
			// tapped.
			holder.tv.setText(mCity.get(position).getProvinceName());
			holder.tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PaymentCityData entity = mCity.get(position);
					// The tapped province's city list and name go to the second adapter together,
					// so a later city pick can carry its province.
					mSecondAdapter.resetData(entity.getCity(),
							entity.getProvinceName());
					mRecylerView.setAdapter(mSecondAdapter);
					mRecylerView.startLayoutAnimation();
				}
			});

		}

		@Override
		public int getItemCount() {

			return mCity == null ? 0 : mCity.size();
		}

		class Holder extends RecyclerView.ViewHolder {

			BorderTextVeiw tv;

			/**
			 * The inflated item root is itself the BorderTextVeiw, so city_list_item's root must
			 * be that type; the left padding is 10 dp converted to px.
			 */
			public Holder(View view) {
				super(view);
				tv = (BorderTextVeiw) view;
				tv.setParams(true, null);
				tv.setPaddingLeft(Utility.dip2px(PaymentCitiesActivity.this,
						10), false);
			}
		}
	}

	private class PaymentCitiesSecAdapter extends
			RecyclerView.Adapter<PaymentCitiesSecAdapter.Holder> {

		List<PaymentCityData.PaymentCityItem> mCity;

		// province of the listed cities, attached to the selected item
		String mProvinceName;

		public PaymentCitiesSecAdapter(List<PaymentCityData.PaymentCityItem> data) {

			if (data != null)
				mCity = data;
		}

		/**
		 * Stores the cities and their province together; in the code here it is called only from
		 * the province click.
		 */
		public void resetData(List<PaymentCityData.PaymentCityItem> data,
				String provinceName) {
			mCity = data;
			mProvinceName = provinceName;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {

			return super.getItemId(position);
		}

		@Override
		public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

			return new Holder(LayoutInflater.from(
					PaymentCitiesActivity.this).inflate(
					R.layout.city_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(Holder holder, final int position) {
			holder.tv.setText(mCity.get(position).getCityName());
			holder.tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					PaymentCityData.PaymentCityItem entity = mCity.get(position);
					// The province name is written into the city item itself, so the caller gets
					// province and city in one object.
					entity.setProvinceName(mProvinceName);
					it.putExtra("PaymentCityItem", entity);
					// The result is set before finish so that the caller receives it.
					setResult(PAYMENT_CITY_SELECTED_CODE, it);
					finish();
				}
			});

		}

		@Override
		public int getItemCount() {

			return mCity == null ? 0 : mCity.size();
		}

		class Holder extends RecyclerView.ViewHolder {

			BorderTextVeiw tv;

			public Holder(View view) {
				super(view);
				tv = (BorderTextVeiw) view;
				tv.setParams(true, null);
				tv.setPaddingLeft(Utility.dip2px(PaymentCitiesActivity.this,
						10), false);
			}
		}
	}

}
