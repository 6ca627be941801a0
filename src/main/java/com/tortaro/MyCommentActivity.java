/*
 * A user-centre list screen for the user's comments, supplying only the title, the
 * MyCommentAdapter rows and the GetMyComment request to UserListActivity.
 */
package com.tortaro;

import com.tortaro.adapter.AbstractListAdapter;
import com.tortaro.adapter.MyCommentAdapter;
import com.tortaro.comp.UserUtils;
import com.tortaro.entities.AppCommentDetail;

/**
 * 我的评论: the user's comments.
 */
public class MyCommentActivity extends UserListActivity<AppCommentDetail> {

	@Override
	protected int titleId() {
		return R.string.user_my_comment;
	}

	@Override
	protected AbstractListAdapter<AppCommentDetail> createAdapter() {
		return new MyCommentAdapter(this);
	}

	@Override
	protected Object request(int uId) {
		return UserUtils.GetMyComment(uId);
	}
}
