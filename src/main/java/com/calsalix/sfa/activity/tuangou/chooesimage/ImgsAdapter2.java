/*
 * Backs a grid of local image files, each with a check box, and caps how many can be ticked at
 * rest_total. Every path is wrapped in an Entity carrying its tick state so recycled rows can be
 * restored, while checkedList holds the ticked paths in tick order for ImgsActivity2 to return.
 * Each tick change relabels that activity's btn_ok with the count over the limit, and tapping a
 * thumbnail opens ShowImgAct on that path.
 */
package com.calsalix.sfa.activity.tuangou.chooesimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.calsalix.sfa.activity.tuangcollect.ShowImgAct;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ImgsAdapter2 extends BaseAdapter {

	Context context;
	List<Entity>imgpathlist;
	/**
	 * Ticked paths without duplicates; read directly by ImgsActivity2 when the user finishes.
	 */
	List<String>checkedList;
	private int rest_total; //剩余可选总数
	class Entity{
		String url;
		boolean ischecked;
		public Entity(String u,boolean b)
		{
			url=u;
			ischecked=b;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public boolean isIschecked() {
			return ischecked;
		}
		public void setIschecked(boolean ischecked) {
			this.ischecked = ischecked;
		}
	}
	/**
	 * Replaces imgpathlist with one unticked Entity per path, in input order; an empty list gives
	 * an empty grid.
	 */
	void initdata(List<String>data)
	{
		imgpathlist=new ArrayList<Entity>();
		for(String s:data)
		{
			Entity e=new Entity(s,false);
			imgpathlist.add(e);
		}
	}
	public ImgsAdapter2(Context context,List<String>data,int restTotal) {
		this.context = context;
		initdata(data);
		checkedList=new ArrayList<String>();
		System.out.println(checkedList.size()+" 48");
		checkedList.clear();
		System.out.println(checkedList.size()+" 50");
		rest_total = restTotal;

		// RGB_565 uses two bytes per pixel, and caching is memory-only, so evicted thumbnails are
		// decoded again from the files.
		options=new DisplayImageOptions.Builder()
				.showImageOnLoading(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_demogps_pause_night) //设置图片在下载期间显示的图片
				.showImageForEmptyUri(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_btn_zoom_out_normal)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_btn_zoom_out_normal_night)  //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(false)//设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//设置图片以如何的编码方式显示
				.build();//构建完成
		imageloader=ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return imgpathlist.size();
	}

	@Override
	public Object getItem(int position) {
		return imgpathlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(com.calsalix.sfa.activity.main.R.layout.tuan_imgsitem, null);
			holder=new Holder();
			holder.imageView=(ImageView)convertView.findViewById(com.calsalix.sfa.activity.main.R.id.imageView1);
			holder.checkBox=(CheckBox)convertView.findViewById(com.calsalix.sfa.activity.main.R.id.checkBox1);
			convertView.setTag(holder);
		}
		else
		{
			holder=(Holder) convertView.getTag();
		}

		imageloader.displayImage("file://" + imgpathlist.get(position).getUrl(),
				holder.imageView, options);

			 	
		System.out.println(imgpathlist.get(position).getUrl());
		final Holder holder1=holder;
		// The listener is replaced before the box is restored at the end of getView, so that
		// setChecked fires this row's listener rather than the one left from the row this view
		// showed before. That reentry is why a path already in checkedList may be re-ticked
		// without counting against the limit.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {

				 System.out.println(checkedList.size()+" 100");
				// Example with rest_total 7 and 7 paths listed: ticking an eighth fails the size
				// test, shows the toast and unticks the box, which re-enters this listener with
				// isChecked false; remove finds nothing and the label stays at 7/7.
				if(isChecked)
				{

					// 已在选中列表中的图片（如重新绑定视图时）不受数量限制
					if (checkedList.size() < rest_total
							|| checkedList.contains(imgpathlist.get(position).getUrl())) {
						imgpathlist.get(position).setIschecked(true);
						if(!checkedList.contains(imgpathlist.get(position).getUrl()))
							checkedList.add(imgpathlist.get(position).getUrl());


						System.out.println(checkedList.size()+" 113");
						for(int i=0;i<checkedList.size();i++)
						{
							System.out.println(checkedList.get(i)+" 116");
						}
						System.out.println(checkedList.size()+" 118");
						((ImgsActivity2)context).btn_ok.setText("完成"+"("+checkedList.size()+"/"+rest_total + ")");
					}
					else
					{
						com.calsalix.sfa.common.Common.toast(context, "不能超过"+rest_total + "张");
						imgpathlist.get(position).setIschecked(false);
						holder1.checkBox.setChecked(false);
					}
				}
				else
				{
					// Unticking removes the path by value and relabels the button; the context
					// must be an ImgsActivity2 for that cast.
					imgpathlist.get(position).setIschecked(false);
					checkedList.remove(imgpathlist.get(position).getUrl());
					((ImgsActivity2)context).btn_ok.setText("完成"+"("+checkedList.size()+"/"+rest_total + ")");
				}
			}
		});
	
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a thumbnail opens ShowImgAct on the local path with isuploaded set to
				// true, leaving the tick state untouched.
				Intent i=new Intent(context,ShowImgAct.class);
				i.putExtra("img_path", imgpathlist.get(position).getUrl());
				i.putExtra("isuploaded", true);
				context.startActivity(i);
			}
		});

		// The box is restored from the Entity, not from checkedList; the two stay in step because
		// the listener updates both.
		if(imgpathlist.get(position).isIschecked())
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);
		
		return convertView;
	}

	ImageLoader imageloader;
	DisplayImageOptions options;
	
	
	class Holder
	{
		ImageView imageView;
		CheckBox checkBox;
	}
	
}
