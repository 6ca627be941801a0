/*
 * Turns parallel arrays of drawable ids and labels into grid cells, one per label. The type set by
 * the second constructor picks the cell layout for the whole adapter: 0, the default, and 1 each
 * have their own layout, and any other value a third.
 */
package com.tortaro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class GridViewAdapter extends BaseAdapter {
	 LayoutInflater mLayoutInflater;
	 Context mContext;
	 String[] mTextViewArray;
	 int[] mImageviewArray;
	 int type=0;

	 public GridViewAdapter(Context context,int[] imageViewArray,String[] textViewArray) {
	  this.mContext = context; 
	    mLayoutInflater =LayoutInflater.from(context);
	    this.mImageviewArray=imageViewArray;
	 	 this.mTextViewArray = textViewArray;
	 }
	 
	 public GridViewAdapter(Context context,int[] imageViewArray,String[] textViewArray,int type) {
		  this.mContext = context; 
		    mLayoutInflater =LayoutInflater.from(context);
		    this.mImageviewArray=imageViewArray;
		 	 this.mTextViewArray = textViewArray;
		 	 
		 	 this.type=type;
	 }

	 
	 public int getCount() {
	  // The label array sets the count, so the image array must be at least as long whenever the
	  // layout has an image view.
	  return mTextViewArray.length;
	 }
	 
	 public Object getItem(int position) {
	  return position;
	 }
	  
	 public long getItemId(int position) {
	  return position;
	 }

	 @SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		  if(convertView == null) {
			   if(type==0) 
				   convertView = mLayoutInflater.inflate(R.layout.topnav_item_view, null);
			   else if(type==1)
				   convertView = mLayoutInflater.inflate(R.layout.showcontent_menu, null);
			   else 
				   convertView = mLayoutInflater.inflate(R.layout.shelf_popmenu_item, null);
		  }
		  ImageView imageView = (ImageView)convertView.findViewById(R.id.Tab_imageView);
		    // Layouts without the image view skip the icon; every layout must contain the text
		    // view.
		    if(imageView != null)
			    imageView.setBackgroundResource(mImageviewArray[position]);
		    
		    TextView textView = (TextView)convertView.findViewById(R.id.Tab_TextView);
		    textView.setText(mTextViewArray[position]);
		    return convertView;
	}
}
