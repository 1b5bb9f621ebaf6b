/*
 * Footer for a paged list that shows a progress spinner and a status line while more pages load.
 * It is driven through the LoadMoreUIHandler callbacks with a RecordCount. resetState and
 * onLoadFinish hide it unless there are records, there is more than one page and the current page
 * is before the last. onLoading shows the spinner, and onLoadError shows a failure text. All
 * visibility changes act on the inflated child view, not on this layout.
 */
package com.lormevio.ui.loadMore;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormevio.data.RecordCount;
import com.lormevio.funds.LormevioFund;
import com.lormevio.ui.LoadingProgress;
import com.gjj.shebao.R;

public class LoadMoreFooter extends FrameLayout implements LoadMoreUIHandler {

    private View mFooter;
    private TextView mDesc;
    private LoadingProgress mLoading;

    private static final String TAG = LoadMoreFooter.class.getSimpleName();
    /**
     * ANDing with true leaves GLOBAL_DEBUG unchanged.
     */
    private static final boolean DEBUG = LormevioFund.GLOBAL_DEBUG & true;

	public LoadMoreFooter(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}
	
	private void init(Context context){
		mFooter = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		mLoading = (LoadingProgress) mFooter.findViewById(R.id.load_more_footer_progress);
		mDesc = (TextView) mFooter.findViewById(R.id.load_more_footer_desc);
		addView(mFooter, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
	}
    

    @Override
    public void resetState(RecordCount rc) {
    	// Example: with getTp() 3 and getPn() 2 the footer stays shown; getPn() 3 hides it, and so
    	// does getTp() 1 or getTr() 0.
    	if(rc == null || rc.getTr()==0 || rc.getTp() <= 1){
    		setVisibility(GONE);
    	}else{
    		setVisibility(rc.getPn() < rc.getTp() ? VISIBLE : GONE);
    	}
    	
	}

	@Override
	public void onLoading(LoadMoreContainer container) {
		setVisibility(VISIBLE);
		mLoading.setVisibility(VISIBLE);
		mDesc.setText("加载中...");
	}

	@Override
	public void onLoadFinish(LoadMoreContainer container, RecordCount rc) {
		if(rc == null || rc.getTr()==0 || rc.getTp() <= 1){
			setVisibility(GONE);
		} else{
			setVisibility(VISIBLE);
			mLoading.setVisibility(GONE);
			// This is the same rule as resetState; on the last page the footer hides and the
			// description keeps its previous text.
			if(rc.getPn() < rc.getTp()){
				mDesc.setText("点击加载更多");
			} else {
				setVisibility(GONE);
			}
		}
	}

	@Override
	public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
		setVisibility(VISIBLE);
		mLoading.setVisibility(GONE);
		// The error code is shown only when DEBUG is set.
		if(DEBUG){
			mDesc.setText("加载失败 code=" +errorCode);
		}else {
			mDesc.setText("加载失败");
		}
		
	}
	
	/**
	 * This FrameLayout itself stays visible and only the inflated child is shown or hidden; every
	 * callback above goes through this override.
	 */
	@Override
	public void setVisibility(int visibility) {
		mFooter.setVisibility(visibility);
	}

}
