/*
 * Builds one list row per category map, showing its name, a line comparing the expected item total
 * with how many items already have feedback, and alternating backgrounds. Each map holds five
 * header fields plus CollectItem3 entries keyed "0".."n". Tapping a row opens the item screen for
 * that category: CollectStyleMainShow3OSA when collect_kind is "OSA", otherwise
 * CollectStyleMainShow3. The row passes its position, name, dc_head_id and category_code as
 * extras.
 */
package com.calsalix.retex.activity.retex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectStyleMainAdapter3 extends BaseAdapter{
	private Context context;
	private ArrayList<HashMap<String, Object>> Data  = null;
	public CollectStyleMainAdapter3(Context context,ArrayList<HashMap<String,Object>> Data){
		this.context = context;
		this.Data = Data;
	}
	public int getCount(){
		return Data.size();
	}
	public Object getItem(int position){
		return Data.get(position);
	}
	public long getItemId(int position){
		return position;
	}
	public View getView(final int position,View convertView,ViewGroup parent){
		// A new row view is inflated on every call and convertView is ignored, so no row state
		// carries over between calls.
		View convertViewTemp = LayoutInflater.from(context).inflate(R.layout.collectstyleitem, null);
		TextView collectstyleitem_category_desc = (TextView)convertViewTemp.findViewById(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_image);
		TextView collectstyleitem_category_code = (TextView)convertViewTemp.findViewById(com.baidu.navisdk.R.id.tts_message);
		collectstyleitem_category_desc.setText(Data.get(position).get("name").equals(null) ? "":Data.get(position).get("name").toString());
		// k counts the items with non-empty feedback_content. For example, a map of 8 entries
		// holds 3 items, and if two of them have feedback, k is 2.
		int k = 0;
		// the first five entries are header fields, the rest are CollectItem3 keyed "0".."n"
		for(int i = 0;i < Data.get(position).size() - 5;i++){
			boolean t = true;
			if(((CollectItem3)Data.get(position).get(i+"")).getFeedback_content().equals("")){
				t = false;
			}
			if(t){
				k++;
			}
		}
		try{
			collectstyleitem_category_code.setText("合计"+Data.get(position).get("count_dc_detail_id")+"个,本次采集"+k+"个");
			// The text turns blue only when the stored total's string equals k, for example "3"
			// and 3. If the total is missing, toString throws, and the catch clears the text.
			if(Data.get(position).get("count_dc_detail_id").toString().equals(k+"")){
				collectstyleitem_category_code.setTextColor(Color.BLUE);
			}
		}catch(Exception e){
			e.printStackTrace();
			collectstyleitem_category_code.setText("");
		}
		
		convertViewTemp.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent;
				// The map is read when the row is clicked, so the extras reflect the list entry at
				// that position at click time.
				if(Data.get(position).get("collect_kind").toString().equals("OSA")){
					intent = new Intent(context, CollectStyleMainShow3OSA.class);
				}else{
					intent = new Intent(context, CollectStyleMainShow3.class);
				}
				intent.putExtra("position", position);
				intent.putExtra("name", Data.get(position).get("name").toString());
				intent.putExtra("dc_head_id", Data.get(position).get("dc_head_id").toString());
				intent.putExtra("category_code", Data.get(position).get("category_code").toString());
				context.startActivity(intent);
			}
		});
		// Odd positions get one drawable and even positions the other, which stripes the list.
		if(position%2 != 0){
			convertViewTemp.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_othercamera);
		}else{
			convertViewTemp.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_overtakeforbidden);
		}
		return convertViewTemp;
	}
}
