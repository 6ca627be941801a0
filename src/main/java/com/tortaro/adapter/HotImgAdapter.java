/*
 * Fills book_list_img_item rows from HotImg items through their getters, with the same view
 * caching and cover loading as the book list adapter. A ViewHolder on each row avoids repeated
 * view lookups. The cover ImageView's tag is the only record of which URI finished loading into
 * it, so the listener and createOrUpdateView must agree on it.
 */
package com.tortaro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortaro.R;
import com.tortaro.entities.HotImg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class HotImgAdapter extends AbstractListAdapter<HotImg> {

	public HotImgAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createOrUpdateView(int position, View convertView,
			ViewGroup parent, HotImg obj) {
		ViewHolder holder;
		// First use of this row: inflate the layout and store the holder so recycled rows reuse
		// the same child references.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.book_list_img_item,
					null);
			holder.bAuthor = (TextView) convertView
					.findViewById(R.id.bookAuthor);
			holder.bName = (TextView) convertView.findViewById(R.id.bookName);
			holder.bDesc = (TextView) convertView.findViewById(R.id.bookDesc);
			holder.bCover = (ImageView) convertView.findViewById(R.id.bookCover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Always overwritten, since recycled rows keep the old item's text.
		holder.bName.setText(obj.getName());
		holder.bAuthor.setText(obj.getAuthor());
		holder.bDesc.setText(obj.getDescription());
		// A recycled row whose cover already shows this URI skips displayImage. A null tag means
		// a load is pending or none has completed yet.
		String shownUri = (String) holder.bCover.getTag();
		// Example: a row that last finished loading cover "x", rebound to an item whose getCover()
		// returns "y", calls displayImage; the placeholder shows while "y" loads.
		if(shownUri==null||!shownUri.equals(obj.getCover())){
			ImageLoader.getInstance().displayImage(obj.getCover(), holder.bCover, options, imageLoadingListener);
		}		
		return convertView;
	}

	class ViewHolder {
		TextView bName;
		TextView bAuthor;
		TextView bDesc;
		ImageView bCover;
	}

	/**
	 * The same drawable stands in while loading, for an empty URI and on failure; bitmaps stay at
	 * full size in RGB_565 and are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.book_default_bg)
			.showImageForEmptyUri(R.drawable.book_default_bg)
			.showImageOnFail(R.drawable.book_default_bg).cacheInMemory(true)
			.cacheOnDisc(true).imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// A pending load leaves no URI, so rebinding the row to its earlier cover loads that
			// again and cancels this one.
			view.setTag(null);
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}
				
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// The next bind of this row compares its cover URI against this value.
			view.setTag(imageUri);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
