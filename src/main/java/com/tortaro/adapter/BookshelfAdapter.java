package com.tortaro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.tortaro.R;
import com.tortaro.entities.ShelfEntity;

import java.util.List;

/**
 * The shelf grid: a cover and a name per book; the last, empty entity is the "+" tile. In delete
 * mode (mul) each book carries a veil that a tap selects or unselects, and the "+" tile hides.
 */
public class BookshelfAdapter extends AbstractListAdapter<ShelfEntity> implements View.OnClickListener {

	/** Hears the number of selected books whenever the selection changes. */
	public interface DeletedListener {
		void update(int count);
	}

	/** Hears show() once, when the first cover has loaded (or failed to). */
	public interface ImageLoaderListener {
		void show();
	}

	private boolean mul;
	/** position -> shelf id of the selected books */
	private SparseIntArray deleteArray = new SparseIntArray();
	private DeletedListener deletedListener;
	private ImageLoaderListener firstListener;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.book_default_bg)
			.showImageForEmptyUri(R.drawable.book_default_bg)
			.showImageOnFail(R.drawable.book_default_bg).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	private SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			showFirst();
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			showFirst();
		}
	};

	public BookshelfAdapter(Context context) {
		super(context);
	}

	private void showFirst() {
		if (firstListener != null) {
			ImageLoaderListener l = firstListener;
			firstListener = null;
			l.show();
		}
	}

	public void isFirst(ImageLoaderListener listener) {
		firstListener = listener;
	}

	public void setDeletedListener(DeletedListener listener) {
		deletedListener = listener;
	}

	public boolean isMul() {
		return mul;
	}

	public void setMul(boolean mul) {
		this.mul = mul;
		deleteArray.clear();
	}

	/** Enters or leaves delete mode with the book at position as the only selection. */
	public void setMul(boolean mul, int position) {
		setMul(mul);
		deleteArray.put(position, data.get(position).getId());
	}

	public SparseIntArray getDeleteArray() {
		return deleteArray;
	}

	public void removeMul(List<ShelfEntity> list) {
		data.removeAll(list);
		deleteArray.clear();
		notifyDataSetChanged();
	}

	@Override
	protected View createOrUpdateView(int position, View convertView, ViewGroup parent, ShelfEntity obj) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.bookshelf_item, parent, false);
			holder.cover = (ImageView) convertView.findViewById(R.id.ivCover);
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.select = convertView.findViewById(R.id.vSelect);
			holder.select.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.select.setTag(position);
		holder.select.setVisibility(mul ? View.VISIBLE : View.GONE);
		holder.select.setSelected(deleteArray.indexOfKey(position) >= 0);
		if (obj.getBookid() == 0) {// + tile
			ImageLoader.getInstance().cancelDisplayTask(holder.cover);
			holder.cover.setImageResource(R.drawable.shelf_add);
			holder.name.setText("");
			convertView.setVisibility(mul ? View.INVISIBLE : View.VISIBLE);
		} else {
			ImageLoader.getInstance().displayImage(obj.getImageurl(), holder.cover, options, imageLoadingListener);
			holder.name.setText(obj.getBookname());
			convertView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/** A tap on a book's veil in delete mode. */
	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		if (deleteArray.indexOfKey(position) >= 0) {
			deleteArray.delete(position);
		} else {
			deleteArray.put(position, data.get(position).getId());
		}
		v.setSelected(!v.isSelected());
		deletedListener.update(deleteArray.size());
	}

	class ViewHolder {
		ImageView cover;
		TextView name;
		View select;
	}
}
