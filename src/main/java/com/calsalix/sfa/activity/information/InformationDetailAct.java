/*
 * Shows one announcement passed in by the list screen, plus a picture kept in a cache file named
 * after its mongo id. onCreate reads the extras and applies the saved theme background. It then
 * either decodes the cached file through getBitmap, or shows a placeholder and downloads the file
 * on a background thread. Nothing redraws the image after that download, so the picture appears
 * only when the screen is opened again.
 */
package com.calsalix.sfa.activity.information;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.MySharedPreferences;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;

/**
 * 信息公告详细界面Activity
 */
public class InformationDetailAct extends BaseActivity {

	// 标题 时间 内容
	private String titleString;
	private String timeString;
	private String contentString;

	private String codeString;
	
	//MongoDB图片主键
	private String mongoIdString;
	
	// 显示图片ImageView
	private ImageView iv_infodetail_img;

	// 数据库
	private DatabaseHelper myHelper;

	private RelativeLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infodetail);
		
		//获取皮肤，设置背景
		ll = (RelativeLayout) findViewById(R.id.infodetail_ll);
		// The theme is an int stored under SFAThemePackage and used as a drawable resource id,
		// with a navigation SDK drawable as the default when none is saved.
		ll.setBackgroundResource(MySharedPreferences.getInstance(this).getSharedPreferences(this).getInt("SFAThemePackage", com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_joint_right));
		//获得从父Activity传过来的数据
		titleString = getIntent().getStringExtra("title");
		timeString = getIntent().getStringExtra("time");
		contentString = getIntent().getStringExtra("content");
		codeString = getIntent().getStringExtra("code");
		mongoIdString = getIntent().getStringExtra("mongoId");

		Button back = (Button) findViewById(R.id.infodetail_tv_titleback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		iv_infodetail_img = (ImageView) findViewById(R.id.iv_infodetail_img);
		// The id is appended to the cache directory path with no separator; the download target
		// and getBitmap build the same string, so all three must change together.
		File image = new File(this.getCacheDir()+mongoIdString);
		//先判断缓存中是否有内容
		if(image.exists()){
			
			iv_infodetail_img.setImageBitmap(getBitmap());	
				
		}else{
			//如果没有则下载并显示默认图片
	        iv_infodetail_img.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_fullview_prj_right_selector);
			//下载图片
	        new Thread(){
            	public void run() {
            		
            		// Runs off the UI thread, and its result is not checked here.
            		Common.downloadFileById(InformationDetailAct.this, mongoIdString, InformationDetailAct.this.getCacheDir()+mongoIdString);

				};
            }.start();
		}
	}
      
	  /**
	   * Decodes the cached picture at full size. The first pass with inJustDecodeBounds set only
	   * fills the size fields of options and returns null. The second pass decodes the pixels; if
	   * it runs out of memory the error is swallowed and the null from the first pass is returned.
	   */
	  public Bitmap getBitmap(){
		  	BitmapFactory.Options options=new BitmapFactory.Options(); 
	        options.inJustDecodeBounds = true; 
	        Bitmap bitmap = BitmapFactory.decodeFile(this.getCacheDir()+mongoIdString, options); 
	        options.inJustDecodeBounds = false; 
	        
	        // 内存不足时返回null
	        try {
	        	bitmap = BitmapFactory.decodeFile(this.getCacheDir()+mongoIdString, options); 
	            }catch (OutOfMemoryError e) {
	            }
	        return bitmap;
	    	
	    }      
}
