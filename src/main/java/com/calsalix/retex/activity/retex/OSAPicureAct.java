/*
 * Lets the user collect up to ten photos for a record in a list with delete buttons, then returns
 * their file names joined by "$" along with coordinates and a validity flag. onCreate reads the
 * "feedback" string into aphotos and fills pics with one null bitmap slot per name, and it also
 * reads xx, yy and photo_valid. The add button starts PhotoAct. onActivityResult copies the
 * returned image into the cache directory under a new name, appends that name and takes the new
 * coordinates. The adapter holds the same aphotos and pics lists, so changes made by the activity
 * or by the row delete buttons appear after notifyDataSetChanged.
 */
package com.calsalix.retex.activity.retex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.PhotoAct;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class OSAPicureAct extends BaseActivity{
	private ListView list;
	/**
	 * Names of the cached .jpg files in display order. pics keeps a decoded bitmap or null at the
	 * same index, so the two lists must stay the same length.
	 */
	private ArrayList<String> aphotos;
	private OSAPicture osa;
	private ArrayList<Bitmap> pics;
	private Button btn,back;
	
	/**
	 * Coordinates and validity flag handed back to the caller; each photo taken replaces them with
	 * the values PhotoAct returns.
	 */
	private double xx,yy;
	private String photo_valid,feedback;
	/**
	 * Set when PhotoAct is launched and cleared in onActivityResult, so a double tap opens only
	 * one camera screen.
	 */
	private boolean isPressed;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is ignored; the screen is left through the back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.osapicture);

		isPressed = false;
		
		btn = (Button) findViewById(R.id.btn);
		back = (Button) findViewById(R.id.back);
		list = (ListView) findViewById(R.id.list);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The request code is the count plus one, e.g. 4 when three photos exist;
			    // onActivityResult does not look at it.
			    if(aphotos.size()<10){
                    if(!isPressed){
                        isPressed = true;
                        Intent intent = new Intent(OSAPicureAct.this,PhotoAct.class);
                        startActivityForResult(intent, aphotos.size()+1);	                          	
                    }
                }else{
                    Toast.makeText(OSAPicureAct.this, "照片最多为10张", Toast.LENGTH_SHORT).show();
                } 
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				String s = "";
				// Joins the names with "$", e.g. ["a.jpg","b.jpg"] becomes "a.jpg$b.jpg"; an empty
				// list sends "".
				if (aphotos.size() > 0) {
					for (int j = 0; j < aphotos.size() - 1; j++) {
						s += aphotos.get(j) + "$";
					}
					s += aphotos.get(aphotos.size() - 1);
				}
				i.putExtra("data", s);
				i.putExtra("xx", xx);
				i.putExtra("yy", yy);
				i.putExtra("photo_valid", photo_valid);
				// The caller has to match result code 2013 to read these extras.
				setResult(2013, i);
				finish();
			}
		});
		
		feedback = getIntent().getStringExtra("feedback");
		try {
			// Appending "" turns a missing extra into "null", which fails to parse and so falls
			// back to 0.
			xx = Double.parseDouble(getIntent().getStringExtra("xx")+"");
		} catch (Exception e) {
			xx = 0;
		}
		try {
			yy = Double.parseDouble(getIntent().getStringExtra("yy")+"");
		} catch (Exception e) {
			yy = 0;
		}
		photo_valid = getIntent().getStringExtra("photo_valid");
		aphotos = new ArrayList<String>();
		pics = new ArrayList<Bitmap>();
		
		// feedback must not be null. Pieces not ending in ".jpg" are dropped, e.g. "x$a.jpg" keeps
		// only "a.jpg".
		String[] p = feedback.split("\\$");
		for(String s : p){
			if(s.endsWith(".jpg")){
				aphotos.add(s);
				pics.add(null);				
			}
		}
		
		osa = new OSAPicture(aphotos, pics, this);		
		list.setAdapter(osa);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	isPressed = false;
    	try {
    		if(resultCode == Activity.RESULT_OK && data != null){
    			// The new name is the stored DSRCODE value plus a timestamp plus ".jpg", relative
    			// to the cache directory.
    			String cacheImage = DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE) + Common.getTimestampStr() + ".jpg";
    			File uploadDir = Common.getCacheDir(this);    			
    			
    			InputStream is;
    			// The content URI is tried first; if opening it throws, the bitmap in the "data"
    			// extra is turned into a stream with Common.Bitmap2IS.
    			try {
    			    is = this.getContentResolver().openInputStream(data.getData());
    			} catch (Exception e) {
    			    is = Common.Bitmap2IS((Bitmap) data.getExtras().get("data"));
    			}
    			
    			// A null bitmap slot makes the adapter decode the file from the cache directory
    			// when the row is shown.
    			aphotos.add(cacheImage);
    			pics.add(null);
    			
    			xx = data.getDoubleExtra("xx", 0);
    			yy = data.getDoubleExtra("yy", 0);
    	        photo_valid = data.getStringExtra("photo_valid");
    			
    			String cacheImageFile = uploadDir + "/" + cacheImage;
    			OutputStream os = new FileOutputStream(cacheImageFile);
    			// Copies the image in 1 KB chunks until read returns -1.
    			byte[] buff = new byte[1024];
    			int length = 0;
    			while ((length = is.read(buff)) != -1) {
    				os.write(buff, 0, length);
    			}
    			os.close();
    			is.close();  
    			osa.notifyDataSetChanged();
    		}
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }	
	
	private class OSAPicture extends BaseAdapter{
		private ArrayList<String> photos;
		private Context context;
        private ArrayList<Bitmap> pics;
		
		public OSAPicture(ArrayList<String> photos,ArrayList<Bitmap> pics,Context context){
			this.photos = photos;
			this.context = context;
		    this.pics = pics;
		}
		
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public String getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
	    public int getItemViewType(int position) {
			return 0;
	    }
		
		@Override
	    public int getViewTypeCount() {
			return 1;
	    }
		/**
		 * Decodes in two passes: the first reads only the size, then Common.computeSampleSize,
		 * given -1 and 40000, picks inSampleSize for the real decode. An OutOfMemoryError yields
		 * null, so no image is set.
		 */
		private Bitmap getbit2(String path) {
	        Bitmap bitmap = null;
	        
	        BitmapFactory.Options options = new BitmapFactory.Options();        
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
	        options.inSampleSize = Common.computeSampleSize(options, -1, 40000);
	        options.inJustDecodeBounds = false;
	        try {
                bitmap = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError e) {
            }   
	        
	        return bitmap;
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.photos,
						parent, false);
				holder = new ViewHolder(convertView);
				// The position is refreshed on every bind so that a recycled row's delete button
				// acts on the row it now shows.
				holder.position = position;
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
				holder.position = position;
			}
			// A null slot is decoded only when its file exists in the cache directory; a slot that
			// already holds a bitmap is shown without decoding again.
			if(pics.get(holder.position)==null){
                if(new File(Common.getCacheDir(OSAPicureAct.this)+"/"+getItem(position)).exists()){
                    pics.add(holder.position, getbit2(Common.getCacheDir(OSAPicureAct.this)+"/"+getItem(position)));
                    holder.img.setImageBitmap(pics.get(holder.position));
                }
            }else{
                holder.img.setImageBitmap(pics.get(holder.position));
            }
			return convertView;
		}
		
		private class ViewHolder{
			int position;
			ImageView img;
			Button btn;
			
			public ViewHolder(View v) {
				img = (ImageView) v.findViewById(R.id.img);
				btn = (Button) v.findViewById(R.id.del);
				btn.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Removing the same index from both lists keeps names and bitmaps aligned.
						photos.remove(position);
						pics.remove(position);
						System.gc();
						notifyDataSetChanged();
					}
				});
			}
		}
	}
}
