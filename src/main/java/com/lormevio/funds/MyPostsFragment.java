/*
 * Fragment that receives page-focus notifications and ignores them.
 */
package com.lormevio.funds;

import com.lormevio.adapers.OnFragmentFocusChangedListener;

public class MyPostsFragment extends BaseFragment implements OnFragmentFocusChangedListener{


	@Override
	public void onFocusChanged(int position) {

	}
}
