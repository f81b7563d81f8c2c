/*
 * Turns the customer rows held by CustomerMainAct into list items showing code, name, address,
 * status and suspend markers and a photo thumbnail. mlist is the same list the activity refills,
 * so counts, items and positions follow it. getImage picks the photo path for a row; getView loads
 * that path through the inherited loader unless in smooth mode, and doLoadImage is the decode step
 * this adapter supplies, downloading a missing file before decoding it downscaled.
 */
package com.calsalix.sfa.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.activity.visit.ImageListViewAdapter;
import com.calsalix.sfa.activity.visit.ShowCustPicAct;
import com.calsalix.sfa.common.Common;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class CustomerMainActAdapter extends ImageListViewAdapter {
	/**
	 * Same list object as the activity's custMap, not a copy.
	 */
	List<HashMap<String, Object>> mlist = null;
	
	private Context context;

	public CustomerMainActAdapter(Context context, List<HashMap<String, Object>> dataList) {
		// The base gets null; counts and items come from mlist through the overrides below.
		super(context, null);
		this.context = context;
		mlist = dataList;
	}

	/**
	 * Only paths ending in .jpg, in any case, are loaded; other paths give null. A missing file is
	 * first downloaded by name to that path, and a result of error gives null.
	 */
	@Override
	public Bitmap doLoadImage(String imagePath) {
		Bitmap bitmap = null;
		
		if (imagePath.toLowerCase().endsWith(".jpg")) {

			File image = new File(imagePath);
			if(!image.exists()){
				String downLoadResult = Common.downloadFileByName(context,image.getName(),image);
				if("error".equals(downLoadResult))
					return null;
			}

			Bitmap b = null;
			android.graphics.BitmapFactory.Options options = new BitmapFactory.Options();

			// The bounds-only pass reads the size, computeSampleSize picks inSampleSize for about
			// 256*256 = 65536 pixels, then the real decode runs.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			options.inSampleSize = Common.computeSampleSize(options, -1, 256 * 256);
			options.inJustDecodeBounds = false;
			
			try {
				b = BitmapFactory.decodeFile(imagePath, options);
			} catch (OutOfMemoryError e) {
				// leave b null when the image cannot be decoded
			}

			// An OutOfMemoryError leaves b null before this scaling to 260 by 215.
			bitmap = Common.makeImg(260, 215, b);
		}

		return bitmap;
	}
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	
	/**
	 * Reuses a recycled row through the ViewHolder in its tag. When checking is Y, the status
	 * marker shows with the pending name and address; otherwise the customer's own name and
	 * address1. Blocking descendant focus keeps rows clickable for the list's item listener even
	 * though the image has its own click handler.
	 */
	@Override
	public  View getView(final int position, View convertView, ViewGroup parent,final Object object) {
		
		ViewHolder holder;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.customermainlistview, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final ViewGroup currentView = (ViewGroup)convertView;
		currentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		holder.customer_code.setText(mlist.get(position).get("code").toString());
		
		if(mlist.get(position).get("checking").toString().equals("Y")){
			holder.status.setVisibility(View.VISIBLE);
			
			holder.customer_name.setText(mlist.get(position).get("checking_name").toString());
			holder.customer_add.setText(mlist.get(position).get("checking_address").toString());
			
		}else{
			holder.status.setVisibility(View.GONE);
			holder.customer_name.setText(mlist.get(position).get("name").toString());
			
			holder.customer_add.setText(mlist.get(position).get("address1").toString());
		}
		
		// The suspend marker shows when suspend is N.
		if(mlist.get(position).get("suspend").toString().equals("N"))
			holder.suspend.setVisibility(View.VISIBLE);
		else
			holder.suspend.setVisibility(View.GONE);
		
		// In smooth mode a placeholder is set and nothing is loaded; otherwise the bitmap is
		// scaled to 50 by 50, with a fallback drawable when loading gives null.
		if (isSmoothMode()) {
			holder.img.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_fullview_prj_right_selector);
		} else {
			Bitmap myBitmap = loadDrawable(getImage(position, object)[0]);
			if (myBitmap != null) {
				Bitmap newBitmap = Common.makeImg(50,50,myBitmap);
				holder.img.setImageBitmap(newBitmap);
			} else {
				holder.img.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_quit_guidance);
			}
		}
		
		// The listener is cleared when the file is missing, since a recycled view would otherwise
		// keep an earlier row's listener.
		if(new File(getImage(position, object)[0]).exists()){
			holder.img.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,ShowCustPicAct.class);
					intent.putExtra("filepath",getImage(position, object)[0]);
					intent.putExtra("custcode",mlist.get(position).get("code").toString());
					intent.putExtra("custname",mlist.get(position).get("name").toString());
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_desc_win_enter, 0);
				}
				
			});
		} else {
			holder.img.setOnClickListener(null);
		}
		// Odd and even rows get different backgrounds, set on every call because views are
		// recycled.
		if (position % 2 != 0)
			convertView.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
		else
			convertView.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_othercamera);
		return convertView;
	}
	/**
	 * Holds the child views of one row so lookups run only when a row is inflated.
	 */
	private class ViewHolder{
		private TextView customer_code,customer_name,customer_add,status,suspend;
		private ImageView img;
		public ViewHolder(View v){
			
			img=(ImageView) v.findViewById(R.id.custmain_cust_pic);
			customer_code=(TextView) v.findViewById(R.id.tv_cust_custcode);
			customer_name=(TextView) v.findViewById(R.id.tv_cust_custname);
			customer_add=(TextView) v.findViewById(R.id.tv_cust_custadd);
			status = (TextView) v.findViewById(com.baidu.navisdk.R.id.nav_hud_road_name);
			suspend = (TextView) v.findViewById(R.id.suspend);
		}
	}
	@Override
	public String getDefaultImage() {
		return null;
	}
	/**
	 * The path is the image folder, then customer/, then the pending photo name when checking is
	 * Y, else photo_name. A null photo_name is appended as the text null, which does not end in
	 * .jpg, so doLoadImage returns null for it.
	 */
	@Override
	public String[] getImage(int position, Object object) {
		String CustImagePath;
		if (mlist.get(position).get("checking").toString().equals("Y")) {
			CustImagePath = Common.getImageFolderPath(context) + "customer/" + mlist.get(position).get("checking_photoname").toString();
		} else {
			CustImagePath = Common.getImageFolderPath(context) + "customer/" + mlist.get(position).get("photo_name");
		}
		
		return new String[] {CustImagePath };
	}
	
	
	
}
