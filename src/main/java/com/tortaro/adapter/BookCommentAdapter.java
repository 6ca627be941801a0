/*
 * Fills each comment row from a ReviewEntity's NickName and Content, inflating book_comment_item
 * only when there is no recycled view.
 */
package com.tortaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortaro.R;
import com.tortaro.entities.ReviewEntity;

/**
 * One row per book comment: the commenter's nickname over the text.
 */
public class BookCommentAdapter extends AbstractListAdapter<ReviewEntity> {

	public BookCommentAdapter(Context context) {
		super(context);
	}

	@Override
	protected View createOrUpdateView(int position, View convertView, ViewGroup parent, ReviewEntity obj) {
		// A recycled row already holds both TextViews. Setting both texts overwrites whatever an
		// earlier comment left.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.book_comment_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvNickName)).setText(obj.NickName);
		((TextView) convertView.findViewById(R.id.tvContent)).setText(obj.Content);
		return convertView;
	}
}
