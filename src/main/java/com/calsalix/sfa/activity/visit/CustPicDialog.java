/*
 * Dialog-style screen for a store photo: one button opens CustomerAddAct2 to collect it, the other
 * just closes. onCreate also makes sure the upload/ and customer/ folders exist under the image
 * folder. When a result with request code 1 and RESULT_OK arrives, onActivityResult copies the
 * returned image into the cache, decodes a downsampled 260 by 215 bitmap, writes it as JPEG to the
 * "path" extra, records it in CustomerImageCollect, copies it to upload/, and moves on to
 * VisitSinaAct with the visit extras.
 */
package com.calsalix.sfa.activity.visit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.customer.CustomerAddAct2;
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CustPicDialog extends BaseActivity{
	
	private LinearLayout bg;
	private Button bucaijiButton,paizhao;
	/**
	 * Replaced in onCreate by the "path" extra, which must be set: onActivityResult builds the
	 * destination file from it and stores its file name.
	 */
	private String filepathString="file path";
	private TextView title;
	
	/** 照相机的requestCode */
	private static final int CAMERA_REQUEST_CODE = 1;
	private Bitmap bitmap;
	private DatabaseHelper myHelper; 
	private String cacheImageName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custpicdialog);
		
		bucaijiButton= (Button) findViewById(R.id.custpic_btn_bucaiji);
		paizhao = (Button) findViewById(R.id.custpic_btn_pai);
		title = (TextView) findViewById(R.id.custpic_tv_title);
		bg = (LinearLayout) findViewById(R.id.cust_pic_ll);//dialog背景

		filepathString=getIntent().getStringExtra("path");
		
		bg.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_bridge);
		
		final String code=getIntent().getStringExtra("code");
		
		paizhao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到门店照片采集页面
				Intent intent = new Intent(CustPicDialog.this, CustomerAddAct2.class);
				// collection_type 2 and save_jump Y are passed through for CustomerAddAct2; the
				// customer and source codes come from DataSource, not from this intent's extras.
				intent.putExtra("collection_type", "2");
				intent.putExtra("cust_code",
						DataSource.getValue(CustPicDialog.this, "CUSTCODE", DataSource.CUSTCODE_VALUE));
				intent.putExtra("src_code", 
						DataSource.getValue(CustPicDialog.this, "SRCCODE", DataSource.SRCCODE_VALUE));
				intent.putExtra("save_jump", "Y");
				startActivity(intent);
				finish();
			}
		});
		
		bucaijiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//创建上传路径新文件夹
		File file= new File(Common.getImageFolderPath(CustPicDialog.this)+"upload/");
		// Created up front so the later copy into upload/ has its target directory.
		if (!file.exists()){
			file.mkdirs();
		}
		
		//创建customer新文件夹
		File image_file= new File(Common.getImageFolderPath(CustPicDialog.this)+"customer/");
		if (!image_file.exists()){
			image_file.mkdirs();
		}
		
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The visit details are read again from the intent that opened this screen, not from the
		// result data.
		final String code=getIntent().getStringExtra("code");//获得code
		final String xx=getIntent().getStringExtra("xx");//X轴坐标
		final String yy=getIntent().getStringExtra("yy");//Y轴坐标
		final String name=getIntent().getStringExtra("name");//商户名称
		final String tag = getIntent().getStringExtra("tag");
		// A missing coordinate defaults to 0 and becomes the text 0.0; a value of 116.4 becomes
		// 116.4.
		final String currentX = "" + getIntent().getDoubleExtra("currentX", 0);//当前X坐标
		final String currentY = "" + getIntent().getDoubleExtra("currentY", 0);//当前Y坐标
		File cust_picFile = new File(filepathString);
		String fileName = cust_picFile.getName();//获得文件名字
		String dmsId = DataSource.getValue(CustPicDialog.this, "DMSID", DataSource.DMSID_VALUE);//DMS-id
		String dsrcode = DataSource.getValue(CustPicDialog.this, "DSRCODE", DataSource.DSRCODE_VALUE);//登陆员工编码
		File uploadFile= new File(Common.getImageFolderPath(CustPicDialog.this)+"upload/");//上传文件夹
		
        //拍照
        if(requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK)
        {
        	
        	//把照片写入file（包括压缩）
        	try {
        		
 			 	//拿到手机缓存图片的输出流，然后写到指定文件中去
	       		 InputStream is = getContentResolver().openInputStream(data.getData());
		          
	       		 // data.getData() supplies a content URI; its bytes are copied in 1 KB chunks to a
	       		 // file under the app cache's image/ folder, whose parent is created on first use.
	       		 File image = new File(getCacheDir() + "/image/" + cacheImageName);  //构建出存储图片的文件 
	       		 if (!image.getParentFile().exists()) { //文件夹不存在。 
	       			 image.getParentFile().mkdirs(); 
	       		 }
		          
		          OutputStream os = new FileOutputStream(image);  //建立数据输出流 
		          
		          int length; 
		          byte[] buff = new byte[1024]; 
		          // 从InputStream读,同时向OutputStream写: 
		          while((length = is.read(buff)) != -1) { 
		        	  os.write(buff, 0, length); 
		          } 
		          // Clean up and flush: 
		          os.close(); 
		          is.close(); 
		          
		          //把照片压缩，并放到bitmap中
		          BitmapFactory.Options options = new BitmapFactory.Options();
		   		 // Bounds-only pass first, so computeSampleSize can choose the downsampling factor
		   		 // for the real decode.
		   		 options.inJustDecodeBounds = true;
		   		 BitmapFactory.decodeFile(image.getAbsolutePath(), options);
		   		 options.inSampleSize = Common.computeSampleSize(options, -1, 256 * 256);
		   		 options.inJustDecodeBounds = false;
		   		 try {
		   			 bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
		   		 } catch (OutOfMemoryError e) {

		   		 }
		   		 bitmap= Common.makeImg(260, 215, bitmap);
		          
		    } catch (FileNotFoundException e) { 
		          // I/O failures are only printed; bitmap then keeps whatever it last held, and
		          // the check below decides whether anything is saved.
		          e.printStackTrace();
		     } catch (IOException e) { 
		    	 e.printStackTrace();
		     }
		     // Everything below, including the move to VisitSinaAct, runs only when a bitmap
		     // exists; otherwise the screen stays open.
		     if (bitmap != null) { 
		     try {
		    	 //从内存中把照片copy到cust_picFile文件夹里
		    	 BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(cust_picFile));
					// JPEG at quality 90 replaces the file at filepathString; save_state gates the
					// upload copy.
					boolean save_state = bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
							bos);
					bos.flush();
					bos.close();
					
					//sqlite部分
					//建立本地数据库
					myHelper=new DatabaseHelper(this, 1);
					try {
						String sql_customerimagecollect = "insert into CustomerImageCollect(dms_id,cust_code,image_name,xx,yy,update_time,update_user)" +
								"values(?,?,?,?,?,?,? );";
						myHelper.getSQLiteDatabase().execSQL(sql_customerimagecollect,
								new Object[] { dmsId, code, fileName, currentX, currentY, Common.getSysDate(), dsrcode });
						myHelper.close();
						Toast.makeText(CustPicDialog.this, "门店照片保存成功", Toast.LENGTH_SHORT).show();
						Log.v("gg", "congratulations!!!!!!ding wei success!!!! ");
					} catch (Exception e) {
						Toast.makeText(CustPicDialog.this, "出现异常,门店照片保存失败", Toast.LENGTH_SHORT).show();
						Log.v("gg", "so sorry !!!!!  ding wei shibai ");
					}
				


				// The upload copy depends only on compress succeeding, not on the database insert.
				if (save_state) {// 存储压缩图片成功时复制到上传文件夹
					File copyFile = new File(uploadFile.getAbsolutePath()
							+ "/" + fileName);
					Common.copyFile(cust_picFile, copyFile);// 复制移动图片
				}
									
		 	 } catch (FileNotFoundException e) {
		 	 e.printStackTrace();
		 		} catch (IOException e) {
		 	 e.printStackTrace();
		 		} 
            Intent intent = new Intent();
			intent.setClass(CustPicDialog.this, VisitSinaAct.class);
			intent.putExtra("xx", xx);
			intent.putExtra("yy", yy);
			intent.putExtra("name", name);
			intent.putExtra("code", code);
			intent.putExtra("tag", tag);
			// currentX and currentY go on as strings, while this screen received them as doubles.
			intent.putExtra("currentX", currentX);
			intent.putExtra("currentY", currentY);
			startActivity(intent);
            finish();
		     }
            
        }
        super.onActivityResult(requestCode, resultCode, data);
	}
	
}
