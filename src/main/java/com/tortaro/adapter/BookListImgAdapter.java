/*
 * Binds AppCommendImg items to book_list_img_item rows, filling the name, author and description
 * text and loading the cover through the Universal Image Loader singleton. Each row caches its
 * child views in a ViewHolder held as the row's tag. The cover ImageView's own tag holds the URI
 * of its last finished load: the listener below writes it, and createOrUpdateView reads it to skip
 * reloading a cover already on screen.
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
import com.tortaro.entities.AppCommendImg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BookListImgAdapter extends AbstractListAdapter<AppCommendImg> {

	public BookListImgAdapter(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createOrUpdateView(int position, View convertView,
			ViewGroup parent, AppCommendImg obj) {
		ViewHolder holder;
		// With no recycled row to reuse, inflate once and cache the child lookups so later binds
		// skip findViewById.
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
		// Text is set on every bind because a recycled row still shows the previous item's values.
		holder.bName.setText(obj.Name);
		holder.bAuthor.setText(obj.Author);
		holder.bDesc.setText(obj.Description);
		// Tag is null until a load has completed on this ImageView, and while another is
		// pending. It is set only in onLoadingComplete, so a failed load gets retried on the next bind.
		String shownUri = (String) holder.bCover.getTag();
		// Example: a row whose last finished cover is "a", rebound to an item with cover "a",
		// skips the call; rebound to cover "b", displayImage shows book_default_bg until "b"
		// arrives.
		if(shownUri==null||!shownUri.equals(obj.Cover)){
			ImageLoader.getInstance().displayImage(obj.Cover, holder.bCover, options, imageLoadingListener);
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
	 * One placeholder serves loading, empty URI and failure; images are cached in memory and on
	 * disk, not scaled, and decoded as RGB_565, two bytes per pixel with no alpha.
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
		
		// Leaves the tag null, as onLoadingStarted set it.
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}
				
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			view.setTag(imageUri);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
