/*
 * Builds the rows of a customer visit list from string maps, one map per row. A row whose
 * cust_code is empty is a date header; any other row shows the customer's code, name, type, area,
 * visit status, outstanding count, distance from the current location and a thumbnail. The row's
 * checking flag decides whether name, type, coordinates and photo come from the checking_* keys or
 * the plain ones. getImage builds the photo path, doLoadImage overrides the base loader to turn a
 * local or downloaded .jpg into a downsampled bitmap, and tapping the thumbnail opens
 * ShowCustPicAct. Each row view keeps a ViewHolder tag whose position is rewritten on every bind.
 */
package com.calsalix.sfa.activity.visit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerAdapter extends ImageListViewAdapter{
	private Context context;
	/**
	 * One map per row; getView calls equals on cust_code, checking and visit_status, so those keys
	 * must be non-null in every map it binds.
	 */
	private ArrayList<HashMap<String, String>> custData;
	/**
	 * The device position as two doubles: index 0 is passed next to a row's xx value and index 1
	 * next to yy; both at 0.0 means the position is unknown.
	 */
	private ArrayList<Double> location;

	@Override
	public int getCount() {
		return custData.size();
	}
	
	@Override
	public Bitmap doLoadImage(String pictureUrl) {
		Bitmap bm = null;
		if(pictureUrl.toLowerCase().endsWith(".jpg")){
			// A missing local file is first downloaded by its name into the same path; only a
			// result of exactly "error" skips loading.
			File imageFile = new File(pictureUrl);
			// 本地没有图片时先下载，下载失败则不加载
			if(imageFile.exists() || !"error".equals(Common.downloadFileByName(context, imageFile.getName(),imageFile))){
				bm = null;
				//开始加载图片到内存
				///读取图片宽高  
				BitmapFactory.Options opts = new BitmapFactory.Options();  

				// 设置只加载图片边界  
				opts.inJustDecodeBounds = true;  
				// With inJustDecodeBounds set, this pass only fills the image's width and height
				// into opts, so a sample factor can be chosen without holding the full bitmap.
				BitmapFactory.decodeFile(pictureUrl, opts);  
		 
				// 根据原图和预设将图片分辨率缩小一定的倍数  
				int scale = Common.computeSampleSize(opts, -1, 40000);  

				// 设置加载图片为原图缩小一定倍数后  
				opts.inSampleSize = scale;  
				// Must be cleared before the second decode, or that decode would again return no
				// bitmap.
				opts.inJustDecodeBounds = false;  

				// 读取图片文件中的数据  
				try {  
					// An OutOfMemoryError is swallowed, so bm stays null and getView shows its
					// fallback drawable instead.
					bm = BitmapFactory.decodeFile(pictureUrl, opts); 
				} catch(OutOfMemoryError e) {
					
				} 
			}
		}
		return bm;
	}

	@Override
	public Object getItem(int position) {
		return custData.get(position);
	}
	
	public CustomerAdapter(Context context, List imgUrlList) {
		super(context, imgUrlList);
	}

	public CustomerAdapter(Context context, ArrayList<HashMap<String, String>> data, ArrayList<Double> location) {
		// The base adapter gets no list here; getCount and getItem read only custData.
		super(context, null);
		
		this.custData = data;
		this.context = context;
		this.location = location;
	}

	@Override
	public String[] getImage(int position, Object object) {
		String CustImagePath;
		if(custData.get(position).get("checking").equals("Y")){
			CustImagePath = Common.getImageFolderPath(context)+"customer/"+custData.get(position).get("checking_photoname");
		} else {
			CustImagePath = Common.getImageFolderPath(context)+"customer/"+custData.get(position).get("photo_name");
		}
		return new String[] {CustImagePath};
	}
	
	@Override
	public String getDefaultImage() {
		// There is no default path; getView sets its own fallback resource when no bitmap comes
		// back.
		return null;
	}
	
	/**
	 * Parses a coordinate string; null, empty or non-numeric input gives 0, so "abc" gives 0 and
	 * "116.4" gives 116.4, and getView treats 0 as no coordinate.
	 */
	double stringToDouble(String str) {
		double db = 0;
		try {
			db = Double.parseDouble(str);
		} catch(Exception e) {
			db = 0;
		}
		
		return db;
	}
	
	/**
	 * Holds the row's views so findViewById runs once per inflated row; the inner click handler
	 * reads this holder's position field, which getView updates on each bind, so a recycled view
	 * opens the row it currently shows.
	 */
	private class ViewHolder {
		int position;

		TextView route_date;
		
		RelativeLayout route_show;
		TextView cust_distance;
		TextView cust_code;
		TextView cust_name;
		TextView cust_type;
		TextView cust_area;
		TextView cust_status;
		ImageView cust_pic;
		TextView status;
		TextView uncollect;
		
		public ViewHolder(View view) {
			route_date = (TextView) view.findViewById(R.id.route_date);
			route_show = (RelativeLayout) view.findViewById(com.baidu.navisdk.R.id.nav_hud_head_miles);
			cust_distance = (TextView) view.findViewById(com.baidu.navisdk.R.id.bnav_rg_tv_item_name);
			cust_code = (TextView) view.findViewById(com.baidu.navisdk.R.id.navi_hud_gps_hint);
			cust_name = (TextView) view.findViewById(com.baidu.navisdk.R.id.navi_hud_loading);
			cust_type = (TextView) view.findViewById(com.baidu.navisdk.R.id.bnav_rg_main_layout);
			cust_area = (TextView) view.findViewById(com.baidu.navisdk.R.id.bnav_rg_item_id);
			cust_status = (TextView) view.findViewById(com.baidu.navisdk.R.id.bnav_rg_iv_item_image);
			cust_pic = (ImageView) view.findViewById(com.baidu.navisdk.R.id.nav_hud_direction);
			uncollect = (TextView) view.findViewById(com.baidu.navisdk.R.id.nav_hud_gps_status);
			status = (TextView) view.findViewById(com.baidu.navisdk.R.id.nav_hud_road_name);
			
			// Builds the same path as getImage, but opens the viewer only when the file already
			// exists, with no download attempt.
			cust_pic.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String CustImagePath;
					if(custData.get(position).get("checking").equals("Y")){
						CustImagePath = Common.getImageFolderPath(context)+"customer/"+custData.get(position).get("checking_photoname");
					} else {
						CustImagePath = Common.getImageFolderPath(context)+"customer/"+custData.get(position).get("photo_name");
					}
					
					File imgFile = new File(CustImagePath);					
					boolean fileOK = imgFile.exists();
					if(fileOK){
						Intent intent = new Intent(context, ShowCustPicAct.class);
						intent.putExtra("filepath", CustImagePath);
						intent.putExtra("custcode", custData.get(position).get("cust_code"));
						intent.putExtra("custname", custData.get(position).get("name"));
						// The cast that follows requires the adapter's context to be an Activity.
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_rg_desc_win_enter, 0);
					}
				}
			});
		}
	}

	/**
	 * One view type: header and customer rows share the visitlistitem_wai layout and differ only
	 * in visibility, so every recycled view carries a ViewHolder tag.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent, Object object) {
		ViewHolder holder = null;
		// A new row is inflated and tagged once; a recycled row reuses its holder, so every view
		// below is set again, since it still holds the previous row's values.
		if(null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.visitlistitem_wai, null);
			holder = new ViewHolder(convertView);
			holder.position = position;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.position = position;
		}
		
		// An empty cust_code marks a date header: the customer block is hidden and the date label
		// shown, colored by Common.getColorPosition from the date string.
		if(custData.get(position).get("cust_code").equals("") == true){
			holder.route_show.setVisibility(View.GONE);
			holder.route_date.setVisibility(View.VISIBLE);
			holder.route_date.setText(custData.get(position).get("route_date"));
			holder.route_date.setBackgroundColor(context.getResources().getColor(Common.getColorPosition(custData.get(position).get("route_date"))));
		} else {
			holder.route_show.setVisibility(View.VISIBLE);
			holder.route_date.setVisibility(View.GONE);
			
			// The outstanding count is hidden when missing, empty or "0"; any other text, such as
			// "3", is shown as is.
			if(custData.get(position).get("uncollect") == null || custData.get(position).get("uncollect").equals("") || custData.get(position).get("uncollect").equals("0")){
				holder.uncollect.setVisibility(View.GONE);
			} else {
				holder.uncollect.setVisibility(View.VISIBLE);
				holder.uncollect.setText(custData.get(position).get("uncollect"));
			}

			holder.cust_code.setText(custData.get(position).get("cust_code"));
			holder.cust_area.setText(custData.get(position).get("area_name"));
			holder.cust_status.setText(custData.get(position).get("visit_status"));
			
			// checking "Y" shows the status view and takes name, type and coordinates from the
			// checking_* keys; an empty checking_type falls back to type_name.
			if(custData.get(position).get("checking").equals("Y")){
				holder.status.setVisibility(View.VISIBLE);
						
				holder.cust_name.setText(custData.get(position).get("checking_name"));
				holder.cust_type.setText(custData.get(position).get("checking_type").equals("") ? custData.get(position).get("type_name") : custData.get(position).get("checking_type"));
				//计算距离
				int distance = (int) (Common.getDistatce(location.get(0), stringToDouble(custData.get(position).get("checking_xx")), location.get(1), stringToDouble(custData.get(position).get("checking_yy"))) * 1000);
				// The distance above is Common.getDistatce's result times 1000, cut to an int and
				// shown as meters; a zero or unparsable checking_xx shows no coordinate, whatever
				// the device position.
				if(stringToDouble(custData.get(position).get("checking_xx")) == 0 ){
					holder.cust_distance.setText("无坐标");
				}else{
					// Both location values at 0.0 mean the device position is unknown, so the text
					// shows invalid.
					if(location.get(0) == 0.0 && location.get(1) == 0.0){
						holder.cust_distance.setText("无效");
					} else if(distance >= 1000){
						// Kilometers keep one decimal by cutting the string, not rounding: 2378
						// gives "2.378", cut one digit past the point to "2.3".
						String strdis = distance/1000.0+"";
						holder.cust_distance.setText(strdis.substring(0,strdis.indexOf(".")+2) + "公里");
					} else {
						// Below 1000 the int is shown directly, so 850 becomes "850米".
						holder.cust_distance.setText(distance + "米");					}
				}
	
			} else {
				holder.status.setVisibility(View.GONE);
						
				holder.cust_name.setText(custData.get(position).get("name"));
				holder.cust_type.setText(custData.get(position).get("type_name"));
				
				// Same distance rules as the checking branch, using the xx and yy keys.
				int distance = (int) (Common.getDistatce(location.get(0), stringToDouble(custData.get(position).get("xx")), location.get(1), stringToDouble(custData.get(position).get("yy"))) * 1000);
				if(stringToDouble(custData.get(position).get("xx")) == 0 ){
					holder.cust_distance.setText("无坐标");
				}else{
					if(location.get(0) == 0.0 && location.get(1) == 0.0){
						holder.cust_distance.setText("无效");
					} else if(distance >= 1000){
						String strdis = distance/1000.0+"";
						holder.cust_distance.setText(strdis.substring(0,strdis.indexOf(".")+2) + "公里");
					} else {
						holder.cust_distance.setText(distance + "米");					}
				}
			}
			
			// Only the exact status "已拜访" gets the color parsed from the hex string; any other
			// status is red.
			if(custData.get(position).get("visit_status").equals("已拜访")){
				holder.cust_status.setTextColor(Color.parseColor("#329200"));
			} else {
				holder.cust_status.setTextColor(Color.rgb(255, 0, 0));
			}
			
			// In smooth mode this bind loads nothing and shows a fixed drawable.
			if(isSmoothMode()) {
				holder.cust_pic.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_fullview_prj_right_selector);
			} else {
				// A non-null bitmap from the base adapter's loadDrawable is scaled to 50 by 50
				// with Common.makeImg before it is shown.
				Bitmap b = loadDrawable(this.getImage(position, object)[0]);  
				if(b != null){
					b = Common.makeImg(50, 50, b);
					holder.cust_pic.setImageBitmap(b);
				} else {
					// if b is null, set default image
					holder.cust_pic.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_quit_guidance);
				}
			}
		}
		
		// Stripes alternate by position parity on route_show; header rows set it too, though it is
		// hidden for them.
		if(position%2 == 0){
			holder.route_show.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
		} else {
			holder.route_show.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_othercamera);
		}
		return convertView;
	}
}
