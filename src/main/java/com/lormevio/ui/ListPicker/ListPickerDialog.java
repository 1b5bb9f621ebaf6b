/*
 * Shows a list of items in a dismissable dialog and reports the one tapped. The constructor builds
 * the view and the dialog once, and hands the dialog itself to the adapter as its listener. A row
 * tap therefore goes from the adapter's click handler into onListPickerChanged here, which passes
 * the item to any listener the caller has set and then dismisses. Items and title can be changed
 * before or after showing.
 */
package com.lormevio.ui.ListPicker;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gjj.shebao.R;
import com.lormevio.adapers.BaseListAdapter;

import java.util.List;

public class ListPickerDialog<T extends IListPickerItem> implements OnListPickerChangedListener<T> {

	private Context mContext;
	private Dialog mDialog;
	private TextView mTitleView;
	private ListView mListView;
	private ListPickerAdapter<T> mAdapter;
	private OnListPickerChangedListener<T> onListPickerChangedListener;
	
	public ListPickerDialog(Context context) {
		mContext = context;
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.list_picker_dialog, null);

		mTitleView = (TextView) dialogView.findViewById(R.id.title_view);
		mListView = (ListView) dialogView.findViewById(R.id.list);
		mAdapter = new ListPickerAdapter<T>(mContext, this);
		mListView.setAdapter(mAdapter);
		dialogView.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		mDialog = new Dialog(context, R.style.gjjDialog);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(dialogView);

		
	}

	public void setItemsData(List<T> datas) {
		mAdapter.updateData(datas, false);
	}
	
	public void setTitle(String title){
		mTitleView.setText(title);
	}
	
	/**
	 * This toggles: calling it while the dialog is visible dismisses it instead of showing it
	 * again.
	 */
	public void showDialog(){
		if(mDialog.isShowing()){
			mDialog.dismiss();
		}else {
			mDialog.show();
		}
	}
	
	
	public void setOnListPickerChangedListener(OnListPickerChangedListener<T> onListPickerChangedListener) {
		this.onListPickerChangedListener = onListPickerChangedListener;
	}

	/**
	 * The item is passed on first and the dialog dismissed after, so the caller's listener runs
	 * while the dialog is still showing; with no listener set, a tap only closes the dialog.
	 */
	@Override
	public void onListPickerChanged(View view, T selectedItem) {
		if(onListPickerChangedListener != null){
			onListPickerChangedListener.onListPickerChanged(view, selectedItem);
		}
		mDialog.dismiss();
		
	}

	public static class ListPickerAdapter<T extends IListPickerItem> extends BaseListAdapter<T> {

		private OnListPickerChangedListener<T> onListPickerChangedListener;
		
		public ListPickerAdapter(Context context,OnListPickerChangedListener<T> listner) {
			super(LayoutInflater.from(context));
			onListPickerChangedListener = listner;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.list_picker_dialog_item, parent, false);
			}
			// The cast needs list_picker_dialog_item to have a TextView as its root view.
			TextView tv = (TextView) convertView;
			final T data = getAllDatas().get(position);
			tv.setText(data.getItemContent());
			// A new listener is set on every bind, so a recycled row reports the item at its
			// current position rather than the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onListPickerChangedListener != null){
						onListPickerChangedListener.onListPickerChanged(v, data);
					}
					
				}
			});
			return convertView;
		}
	}
}
