/*
 * Shows message pages in a ViewPager driven by a LormevioSwitchTitle tab bar. initView fills the
 * fragment list, which holds only a PushMessageFragment here, wraps it in
 * LormevioStatePagerAdapter, and hands the pager, the gjj_message_titles array and this activity
 * to the tab bar. Page changes reported by the tab bar are forwarded to the fragment at that
 * position when it implements OnFragmentFocusChangedListener.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.lormevio.adapers.LormevioStatePagerAdapter;
import com.lormevio.adapers.OnFragmentFocusChangedListener;
import com.lormevio.ui.LormevioSwitchTitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyMessageActivity extends BaseActivity implements LormevioSwitchTitle.PageChangeListener{
	private ViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private LormevioSwitchTitle mSwitchPage;
	private LormevioStatePagerAdapter mPagerAdapter;
	PushMessageFragment mPushFragment;
	MyPostsFragment mMyPostsFragment;
	MyPostsFragment mCommentFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		initView();
	}


	private void initView() {
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(getString(R.string.gjj_message_pagetitle));
		setSupportActionBar(mToolbar);
		mPushFragment = new PushMessageFragment();
		mFragments.add(mPushFragment);
		mSwitchPage = (LormevioSwitchTitle) findViewById(R.id.tab_switch);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new LormevioStatePagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mPagerAdapter);
		List<String> titles = Arrays.asList(getResources().getStringArray(R.array.gjj_message_titles));
		mSwitchPage.setParams(mViewPager, titles, this);
	}

	/**
	 * Starts the page from any Context with no extras.
	 */
	public static void startMessagePage(Context context){
		Intent intent = new Intent(context, MyMessageActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void pageChange(int position) {
		// The position indexes mFragments directly, so it has to be below the list size, which is
		// one here.
		Fragment f = mFragments.get(position);
		if(f != null && f instanceof OnFragmentFocusChangedListener){
			((OnFragmentFocusChangedListener) f).onFocusChanged(position);
		}
	}
}
