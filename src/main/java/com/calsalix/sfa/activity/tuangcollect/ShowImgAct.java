/*
 * Shows one image full screen with pinch zoom from PhotoViewAttacher. The image comes either from
 * the base64 "img" extra or from the "img_path" file, scaled to the screen size. The delete button
 * asks for confirmation, then returns RESULT_OK with the same "img_number" so the caller can
 * remove that image. The button is hidden and disabled when "isuploaded" is true.
 */
package com.calsalix.sfa.activity.tuangcollect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImgAct extends Activity {
	/**
	 * This is passed back unchanged in the result, so the caller matches it against its own list.
	 */
	private String img_number;// 要删除的图片在列表中的序号
	private PhotoViewAttacher mAttacher;

	/**
	 * Returns null for null or empty input. BitmapFactory also returns null when the bytes are not
	 * a decodable image.
	 */
	public Bitmap base64ToBitmap(String base64Data) {
		if (base64Data != null && !base64Data.equals("")) {
			byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_img);
		img_number = getIntent().getStringExtra("img_number");
		String img = getIntent().getStringExtra("img");
		// 初始化资源文件
		ImageView iv_img = (ImageView) findViewById(R.id.iv_p);
		// 获取分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The "img" extra takes priority, and "img_path" is read only when it is absent.
		iv_img.setImageBitmap(img != null ? base64ToBitmap(img) : Common.readBitmapAutoSize(getIntent().getStringExtra("img_path"), dm.widthPixels, dm.heightPixels, this));
		Button delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ShowImgAct.this);
				builder.setTitle("提示");
				builder.setMessage("确定要删除吗?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intt = new Intent();
								intt.putExtra("img_number", img_number);
								setResult(RESULT_OK, intt);
								finish();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		boolean isuploaded = getIntent().getBooleanExtra("isuploaded", false);
		if (isuploaded) {
			delete.setVisibility(View.GONE);
			delete.setEnabled(false);

		}

		// Closing through here or the back key sets no result, so the caller receives
		// RESULT_CANCELED and keeps the image.
		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mAttacher = new PhotoViewAttacher(iv_img);
		// update() runs after the bitmap is set, so the attacher works from the image's current
		// size.
		mAttacher.update();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the attacher's hold on the ImageView when the activity is destroyed.
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
	}

}
