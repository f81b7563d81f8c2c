/*
 * Builds one list row per display record map. Each row shows a thumbnail, the type and position
 * names looked up in the DisplayType and LocationType tables, the area text, and a checkbox tied
 * to the map's "del" entry. Each checkbox change writes back into the shared data list, so the
 * caller can read the selection from it. Tapping a row opens SecondDispalyMain with the row index
 * and the dc_head_id that was last stored in DataSource.
 */
package com.calsalix.retex.activity.retex;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.util.List;
import java.util.Map;

public class SecondDisplayAdapter extends BaseAdapter{
	private Context context;
	
	private List<Map<String, Object>> data;
	
	private String dc_head_id;
	
	public SecondDisplayAdapter(Context context, List<Map<String, Object>> data, String dc_head_id){
		this.context = context;
		this.data = data;
		this.dc_head_id = dc_head_id;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	//取名称
	private String getData(String table, String key){
		// Opens a new helper for every lookup and closes it before returning. The result is the
		// first column of the first row. Only the key is escaped; the table name is concatenated
		// as given, so callers pass fixed table names.
		DatabaseHelper dh = new DatabaseHelper(context, 0);
		String result = "";
		
		// In SQLite, "is not 'Y'" also keeps rows where virtual_data is NULL, which a plain !=
		// comparison would drop.
		String sql = "select name from " + table + " where code=" + DatabaseUtils.sqlEscapeString(key) + " and virtual_data is not 'Y'";
		String[] temp = dh.query_array(sql);
		result = temp[0];
		
		dh.close();
		return result;
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		// A new row is inflated on every call and the recycled view is ignored, so the listeners
		// below are always attached to fresh widgets.
		v = LayoutInflater.from(context).inflate(R.layout.seconddisplayitem, null);
		ImageView img = (ImageView)v.findViewById(R.id.seconddisplayitem_img);
		TextView type = (TextView)v.findViewById(R.id.seconddisplayitem_tv_type);
		TextView position_t = (TextView)v.findViewById(R.id.seconddisplayitem_tv_position);
		TextView distances = (TextView)v.findViewById(R.id.seconddisplayitem_tv_area);
		CheckBox ckb = (CheckBox)v.findViewById(R.id.seconddisplayitem_ckb);
		
		// The photo value holds names separated by '$'; only the first one is shown. For example,
		// "a.jpg$b.jpg" loads a.jpg from the cache directory.
		File cache = new File(Common.getCacheDir(context) + "/" + 
				data.get(position).get("photo").toString().split("\\$")[0]);
		if(cache.exists()){
			Bitmap bit = null;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Two-pass decode: the first pass reads only the image bounds,
			// Common.computeSampleSize turns them into a sample size, and the second pass decodes
			// the reduced image.
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(cache.toString(), options);
			options.inSampleSize = Common.computeSampleSize(options, -1, 65536);
			options.inJustDecodeBounds = false;
			
			try {
				bitmap = BitmapFactory.decodeFile(cache.toString(), options);
			} catch (OutOfMemoryError err) {
				bit = null;
		    }
			// The decoded bitmap is passed to Common.makeImg with a 260 by 215 size before it is
			// shown.
			bit = Common.makeImg(260, 215, bitmap);
			
			img.setImageBitmap(bit);
		}
		
		// Rows with history "N" are drawn in blue and get a checkbox; all other rows are gray and
		// have no checkbox.
		if(data.get(position).get("history").toString().equals("N")){
			type.setTextColor(Color.BLUE);
			position_t.setTextColor(Color.BLUE);
			ckb.setVisibility(View.VISIBLE);
		}else{
			type.setTextColor(Color.GRAY);
			position_t.setTextColor(Color.GRAY);
			ckb.setVisibility(View.GONE);
		}
		type.setText("类型:" + getData("DisplayType", data.get(position).get("type").toString()));
		String center = data.get(position).get("position").toString();
		position_t.setText("位置:" + getData("LocationType", center));
		distances.setText(data.get(position).get("area_show") == null ? "" : data.get(position).get("area_show").toString());
		
		// The checked state is set before the listener is attached, so restoring it does not write
		// back to the map.
		if(data.get(position).get("del").equals("1")){
			ckb.setChecked(true);
		}else{
			ckb.setChecked(false);
		}
		
		// The row is rebuilt on each getView, so the selection lives only in the map's "del" value
		// ("1" or "0").
		ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					data.get(position).put("del", "1");
				}else{
					data.get(position).put("del", "0");
				}
			}
		});
		
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SecondDispalyMain.class);
				intent.putExtra("location", position);
				// The id is read from DataSource at click time, where mySimpleAdapter stored it
				// when this screen was opened.
				String dc_head_id = DataSource.getValue(context, "DC_HEAD_ID", DataSource.DC_HEAD_ID_VALUE);
				intent.putExtra("dc_head_id", dc_head_id);
				context.startActivity(intent);
			}
		});
		
		// Odd and even rows get different backgrounds.
		if(position % 2 != 0){
			v.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
		}else{
			v.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_othercamera);
		}
		
		return v;
	}
}
