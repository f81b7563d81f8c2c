/*
 * Lists display types, each with a name, a description and a 120 by 120 thumbnail stored under
 * filesDir/image/secondtyle/. Thumbnails already on disk are decoded straight away. Missing ones
 * are downloaded on a background thread through Common.downloadFileByName, and a Handler then sets
 * the image on the main thread. Each ImageView's tag holds the File it should show, so a late
 * download cannot paint a row that has since been recycled for another item.
 */
package com.calsalix.retex.activity.retex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SecondDisplayTypeAdapter extends BaseAdapter{
	private ArrayList<HashMap<String, String>> data;
	private Context context;
	private LayoutInflater inflater;
	public SecondDisplayTypeAdapter(Context context,ArrayList<HashMap<String, String>> data){
		this.data = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		// Rows are recycled through the ViewHolder kept in the view's tag, which avoids repeated
		// findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.seconddisplaytype, arg2, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.content_des.setText(data.get(position).get("content_des"));
		viewHolder.name.setText(data.get(position).get("name"));
		
		
		// The directory is created before any download writes into it.
		File dir = new File(context.getFilesDir()+"/image/secondtyle/");
   		if(!dir.exists()){
   			dir.mkdirs();
   		}
   		final File img = new File(context.getFilesDir()+"/image/secondtyle/"+data.get(position).get("photo_name"));
   		// The tag is set before either branch, so the download callback can check that this view
   		// still wants this file.
   		viewHolder.img.setTag(img);
   		if(img.exists()){
   			viewHolder.img.setImageBitmap(getbit2(context.getFilesDir()+"/image/secondtyle/"+data.get(position).get("photo_name"), 120, 120));
   		}else{
   			setImg(viewHolder.img, position, img);
   		}
		return convertView;
		
	}

	private class ViewHolder{
		ImageView img;
		TextView name;
		TextView content_des;
		private ViewHolder(View v) {
			img = (ImageView)v.findViewById(R.id.img);
			name = (TextView)v.findViewById(com.baidu.navisdk.R.id.bnav_rg_remain_time);
			content_des = (TextView)v.findViewById(R.id.content_des);
		}
	}
	
	public void setImg(final ImageView img, final int position, final File photo) {
		// A Handler made with no arguments binds to the current thread's looper. setImg is called
		// from getView, so handleMessage runs on the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// If the view has been reused for another photo, its tag no longer equals this
				// file and the result is dropped.
				if (photo.equals(img.getTag())) {
					img.setImageBitmap(getbit2(photo.getPath(), 120, 120));
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				String result = Common.downloadFileByName(context, data.get(position).get("photo_name"), photo);
				// Only the result "1" posts the message; any other result leaves the image as it
				// is.
				if (result.equals("1")) {
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	
	/**
	 * Decodes the whole file and then center-crops and scales it to w by h with
	 * ThumbnailUtils.extractThumbnail. The BitmapDrawable wrap hands back the same decoded bitmap.
	 */
	private Bitmap getbit2(String path,int w, int h) {
		Bitmap img = BitmapFactory.decodeFile(path);
		Drawable drawable = new BitmapDrawable(img);
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h);
		return bitmap;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
