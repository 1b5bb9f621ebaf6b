package com.lormevio.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormevio.data.GjjLocData;
import com.lormevio.utils.Utility;
import com.gjj.shebao.R;

import java.util.ArrayList;

/**
 * Shows nearby service locations in a RecyclerView, each row with a title, address and distance
 * text and a phone icon. The adapter keeps its own copy of the locations. Tapping the phone icon
 * hands that location's phone number to Utility.makeCall.
 */
public class NearBylistAdatper extends RecyclerView.Adapter<NearBylistAdatper.Holder> {

	private static final String TAG = "NearBylistAdatper";
	/**
	 * Holds its own entries: the constructor and resetData copy into it, so the caller's list can
	 * change without affecting the adapter until resetData is called.
	 */
	private ArrayList<GjjLocData> mData = new ArrayList<GjjLocData>();

	public NearBylistAdatper(ArrayList<GjjLocData> data) {
		if (data != null) {
			mData.addAll(data);
		}
	}

	/**
	 * Passing null clears the list. notifyDataSetChanged redraws every row, since no finer change
	 * is tracked.
	 */
	public void resetData(ArrayList<GjjLocData> data) {
		mData.clear();
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Row views are inflated without a parent, so layout params in the item's root XML are not
		// applied.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.gjj_nearby_list, null);
		return new Holder(view);
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	/**
	 * Looks up the four row views once per created row so binding does not search the view tree
	 * again.
	 */
	class Holder extends RecyclerView.ViewHolder {
		TextView title;
		TextView addr;
		TextView distance;
		ImageView phone;
		public Holder(View view) {
			super(view);
		    title = (TextView) view.findViewById(R.id.gjj_nb_title);
		    addr = (TextView) view.findViewById(R.id.gjj_nb_addr);
		    distance = (TextView) view.findViewById(R.id.gjj_nb_distance);
		    phone = (ImageView) view.findViewById(R.id.gjj_nearby_phone);
		}

	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		Log.i(TAG, "onBindViewHolder:" + position);
		// 在这里为item的各个view赋上值
	   	final GjjLocData data = mData.get(position);
	   	holder.title.setText(data.getTitle());
	   	holder.addr.setText(data.getAddr());
	   	holder.distance.setText(data.getDistance());
	   	
	   	// A new listener is attached on each bind, capturing this position's data, so a recycled
	   	// row dials the location it currently shows.
	   	holder.phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utility.makeCall(v.getContext(), data.getPhone());
			}
		});

	}

}
