/*
 * Turns bookmark entities into rows with the bookmark's info text, its progress as a percentage
 * and the time it was added, reusing each row's views through a ViewHolder tag.
 */
package com.tortaro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortaro.entities.BookMarkEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class BookMarkAdapter extends BaseAdapter {
 
	 LayoutInflater mLayoutInflater;
	 Context mContext;
	 List<BookMarkEntity> markdata;

	 public BookMarkAdapter(Context context,List<BookMarkEntity> data) {
	  this.markdata = data;
	  this.mContext = context; 
	    mLayoutInflater =LayoutInflater.from(context);
	 }
	 
	 public int getCount() {
	  // markdata must be non-null; the list is held, not copied.
	  return markdata.size();
	 }
	 
	 public Object getItem(int position) {
	  return markdata.get(position);
	 }
	  
	 public long getItemId(int arg0) {
	  // Every row reports id 0.
	  return 0;
	 }
	 
	 public View getView(int position, View convertView, ViewGroup parent) {
		  ViewHolder viewCache;
		  if(convertView == null) {
		   convertView = mLayoutInflater.inflate(R.layout.listview_bookmark, null);
		   viewCache = new ViewHolder();

		   viewCache.infoView = (TextView)convertView.findViewById(R.id.bookmark_info);
		   viewCache.progressView = (TextView)convertView.findViewById(R.id.bookmark_progress);
		   viewCache.addTimeView = (TextView)convertView.findViewById(R.id.bookmark_addtime);



		   convertView.setTag(viewCache);
		  } else {
		   viewCache = (ViewHolder)convertView.getTag();

		  }
		 
		 BookMarkEntity mark = markdata.get(position);
		 viewCache.infoView.setText(mark.getInfo());
		 // Progress is a fraction scaled to percent; ##.## keeps at most two decimals and drops
		 // trailing zeros, e.g. 0.4567 shows 45.67% and 0.5 shows 50%.
		 DecimalFormat df = new DecimalFormat("##.##");
		 String strPercent = df.format(mark.getProgress() * 100.0F) + "%";  
		 
		 viewCache.progressView.setText(mContext.getString(R.string.progress)+strPercent);
		 // The add time is printed as year-month-day with 24-hour time in the device's default
		 // time zone.
		 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		 viewCache.addTimeView.setText(dateFormat.format(mark.getAddtime())); 
		 
		 return convertView;
	}
	 
	 static class ViewHolder {
		  TextView infoView;
		  TextView progressView;
		  TextView addTimeView;
		  ImageView bookImageView;
		 }

}
