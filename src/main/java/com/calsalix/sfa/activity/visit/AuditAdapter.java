/*
 * List adapter for customer rows that shows code, name, visit status, distance from the current
 * location and a customer photo. It builds on ImageListViewAdapter: getImage gives the photo path
 * for a row, doLoadImage decodes a path into a bitmap, downloading a missing .jpg first, and
 * getView asks the base class for that bitmap through loadDrawable unless smooth mode is on. Each
 * row is a HashMap read by the keys cust_code, name, visit_status, xx, yy and photo_name.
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
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.calsalix.sfa.common.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AuditAdapter extends ImageListViewAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> custData;

	/**
	 * Index 0 pairs with a row's xx and index 1 with its yy; both being 0 is taken as no current
	 * location.
	 */
	private ArrayList<Double> location;

	@Override
	public int getCount() {
		return custData.size();
	}

	/**
	 * Only paths ending in .jpg, in any letter case, are decoded; other paths, and a download that
	 * reports "error", give null. A file missing locally is first fetched by its name into that
	 * same path.
	 */
	@Override
	public Bitmap doLoadImage(String imagePath) {
		Bitmap bitmap=null;
		if (imagePath.toLowerCase().endsWith(".jpg")) {
			File image = new File(imagePath);
			if (!image.exists()) {
				String downResult = Common.downloadFileByName(context,
						image.getName(), image);
				if ("error".equals(downResult)) {
					return bitmap;
				}
			}
			Bitmap b = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode only reads the dimensions into options, so computeSampleSize can
			// pick the downsampling factor used by the second, real decode.
			options.inJustDecodeBounds = true;
			b = BitmapFactory.decodeFile(imagePath, options);
			options.inSampleSize = Common
					.computeSampleSize(options, -1, 256 * 256);
			options.inJustDecodeBounds = false;
			try {
				b = BitmapFactory.decodeFile(imagePath, options);
			} catch (OutOfMemoryError e) {

			}

			// The decoded image is resized to 260 by 215 before it is returned.
			bitmap = Common.makeImg(260, 215, b);

		}
		return bitmap;
	}

	@Override
	public Object getItem(int position) {
		return custData.get(position);
	}

	public AuditAdapter(Context context, ArrayList<HashMap<String, String>> dataList,
			 ArrayList<Double> location) {
		super(context, dataList);
		this.context = context;
		this.custData = dataList;
		this.location = location;
		
		System.out.println("dataList个数："+dataList.size());
		System.out.println("custData个数："+custData.size());
	}

	@Override
	public String[] getImage(int position, Object object) {
		// 获得此条信息的照片名
		String CustImagePath = Common.getImageFolderPath(context)
				+ "customer/" + custData.get(position).get("photo_name");
		// A single path under the image folder's customer/ subfolder; a row without photo_name
		// yields a file named null.
		String[] fileArray = { CustImagePath };
		return fileArray;
	}

	/**
	 * Any parse failure, including a null or empty string, gives 0, which getView reads as no
	 * coordinate.
	 */
	double stringToDouble(String str) {
		double d = 0;
		try {
			d = Double.parseDouble(str);
		} catch (Exception e) {

		}
		return d;
	}

	/**
	 * One row type only, so every recycled convertView carries this layout and a ViewHolder tag.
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
	public View getView(int position, View convertView, ViewGroup parent,
			Object object) {
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;
		// When convertView is not null, we can reuse it directly, there is no
		// need to re-inflate it.
		if (convertView == null) {
			// Inflate a new view hierarchy from the specified xml resource.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nsdk_layout_rg_hud_view, null);
			// Creates a ViewHolder and store references to the child views we
			// want to bind data to.
			holder = new ViewHolder(convertView);
			// position is refreshed on every bind, including reuse, because the photo click
			// listener is attached once per holder and reads it at click time.
			holder.position = position;

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView and
			// the ImageView.
			holder = (ViewHolder) convertView.getTag();
			holder.position = position;
		}

		// Bind the data efficiently with the holder.
		holder.cust_code.setText((custData.get(position).get("cust_code")));
		holder.cust_status.setText((custData.get(position).get("visit_status")));
		holder.cust_name.setText(custData.get(position).get("name"));
		// 判断距离
		int distance = (int) (Common.getDistatce(location.get(0), stringToDouble(custData.get(position).get("xx")), location.get(1),
				stringToDouble(custData.get(position).get("yy"))) * 1000);

		// Checks run in order: a missing or zero customer xx shows 无坐标, a current location of 0,0
		// shows 无效, and only then is the distance shown; yy alone is not checked.
		if (stringToDouble(custData.get(position).get("xx")) == 0.0) {
			holder.cust_distance.setText("无坐标");
		} else if (location.get(0) == 0 && location.get(1) == 0) {
			holder.cust_distance.setText("无效");
		} else if (distance >= 1000) {
			// The result of getDistatce is multiplied by 1000 and truncated to a whole number
			// shown with 米; from 1000 up the text is cut, not rounded, to one decimal, so 1789
			// gives 1.789 and then 1.7公里.
			String str = distance / 1000.00 + "";
			str=str.substring(0,str.indexOf(".")+2);
			holder.cust_distance.setText(str + "公里");
		} else {
			holder.cust_distance.setText(distance + "米");
		}

		// visit_status must be present; only the exact text 已拜访 is shown in blue, any other status
		// in red.
		if (custData.get(position).get("visit_status").equals("已拜访")) {
			holder.cust_status.setTextColor(Color.rgb(00, 144, 204));
		} else {
			holder.cust_status.setTextColor(Color.rgb(255, 00, 00));
		}

		Bitmap myBitmap;

		// In smooth mode a fixed drawable is shown and no file is read or downloaded.
		if (isSmoothMode()) {
			holder.cust_pic
					.setImageResource(R.drawable.nsdk_drawable_rg_fullview_prj_right_selector);
		} else {

			// The loaded bitmap is scaled again to 50 by 50 for the row; null falls back to a
			// fixed drawable.
			myBitmap = loadDrawable(getImage(position, object)[0]);
			if (myBitmap != null) {
				holder.cust_pic.setImageBitmap(Common.makeImg(50, 50,
						myBitmap));
			} else {
				holder.cust_pic
						.setImageResource(R.drawable.nsdk_drawable_rg_ic_quit_guidance);
			}
		}

		// Odd and even rows alternate between two backgrounds.
		if (position % 2 != 0) {
			convertView
					.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
		} else {
			convertView
					.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_othercamera);
		}
		return convertView;
	}

	private class ViewHolder {
		public int position;
		TextView cust_distance, cust_code, cust_name, cust_status;
		ImageView cust_pic;

		public ViewHolder(View v) {
			cust_distance = (TextView) v.findViewById(R.id.bnav_rg_tv_item_name);
			cust_code = (TextView) v.findViewById(R.id.navi_hud_gps_hint);
			cust_name = (TextView) v.findViewById(R.id.navi_hud_loading);
			cust_pic = (ImageView) v
					.findViewById(R.id.nav_hud_direction);
			cust_status = (TextView) v.findViewById(R.id.bnav_rg_iv_item_image);

			// Opens ShowCustPicAct only when the photo file is already on disk, passing its path,
			// customer code and name; the context must be an Activity for the transition call.
			cust_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String CustImagePath = Common.getImageFolderPath(context)
							+ "customer/"
							+ custData.get(position).get("photo_name");
					File imgFile = new File(CustImagePath);
					boolean exist = imgFile.exists();
					if (exist) {
						Intent intent = new Intent(context,
								ShowCustPicAct.class);
						intent.putExtra("filepath", CustImagePath);
						intent.putExtra("custcode", custData.get(position)
								.get("cust_code"));
						intent.putExtra("custname", custData.get(position)
								.get("name"));
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.nsdk_anim_rg_desc_win_enter, 0);
					}
				}
			});
		}

	}

	@Override
	public String getDefaultImage() {
		return null;
	}

}
