// Stand-in for the outside pull-to-refresh library's scroll view (see PullToRefreshBase): pulling
// down at the top of the ScrollView refreshes.
package com.pullrefresh;

import android.content.Context;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}
}
