/*
 * Shows one product's details. onCreate reads the product code from the launching intent, and
 * getGoodsDetail looks that product up in the local database for the current DMS id; the first
 * result fills the text fields. The product picture is then loaded from the product subfolder of
 * the image folder as "<code>.jpg". If that file exists it is decoded on the UI thread with
 * downsampling; otherwise a background thread downloads it to that path and posts the result back
 * to the image view. The back button only closes the screen.
 */
package com.calsalix.sfa.activity.goods;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详细信息类
 * 
 */
public class GoodsDetailAct extends BaseActivity {

	private TextView tv_goodsdetail_code = null;

	private TextView tv_goodsdetail_barcode = null;

	private TextView tv_goodsdetail_name = null;

	private TextView tv_goodsdetail_brand = null;

	private TextView tv_goodsdetail_category = null;

	private TextView tv_goodsdetail_caseprice = null;

	private TextView tv_goodsdetail_pieceprice = null;

	private TextView tv_goodsdetail_unit = null;

	private TextView tv_goodsdetail_bzhl = null;

	private ImageView iv_goodsdetail_goods = null;

	private Button btn_goodsdetail_back = null;

	private DatabaseHelper mDbHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 加载界面xml
		setContentView(R.layout.goodsdetail);

		tv_goodsdetail_code = (TextView) findViewById(R.id.tv_goodsdetail_code);

		tv_goodsdetail_barcode = (TextView) findViewById(R.id.tv_goodsdetail_barcode);

		tv_goodsdetail_name = (TextView) findViewById(R.id.tv_goodsdetail_name);

		tv_goodsdetail_brand = (TextView) findViewById(R.id.tv_goodsdetail_brand);

		tv_goodsdetail_category = (TextView) findViewById(R.id.tv_goodsdetail_category);

		tv_goodsdetail_caseprice = (TextView) findViewById(R.id.tv_goodsdetail_caseprice);

		tv_goodsdetail_pieceprice = (TextView) findViewById(R.id.tv_goodsdetail_pieceprice);

		tv_goodsdetail_unit = (TextView) findViewById(R.id.tv_goodsdetail_unit);

		tv_goodsdetail_bzhl = (TextView) findViewById(R.id.tv_goodsdetail_bzhl);

		iv_goodsdetail_goods = (ImageView) findViewById(R.id.iv_goodsdetail_goods);

		btn_goodsdetail_back = (Button) findViewById(R.id.btn_goodsdetail_back);

		// 接收界面传来的值
		Intent intent = getIntent();

		final String code = intent.getStringExtra("code");

		List<Map<String, Object>> tempGoodsDetailList = getGoodsDetail(code);

		// With no matching row the text views keep the layout's defaults, and the picture is still
		// looked up by the same code below.
		if (tempGoodsDetailList.size() > 0) {

			tv_goodsdetail_code.setText(code);// 商品代码

			// Only index 0 is read; getGoodsDetail never puts more than one map in the list.
			tv_goodsdetail_barcode.setText(Common.nullToString(tempGoodsDetailList.get(0).get("barcode")));// 商品条码

			tv_goodsdetail_name.setText(Common.nullToString(tempGoodsDetailList.get(0).get("name")));// 商品名称

			tv_goodsdetail_brand.setText(Common.nullToString(tempGoodsDetailList.get(0).get(
					"brand_name")));// 商品品牌

			tv_goodsdetail_category.setText(Common.nullToString(tempGoodsDetailList.get(0).get(
					"category_name")));// 商品品类

			tv_goodsdetail_caseprice.setText(Common.nullToString(tempGoodsDetailList.get(0).get(
					"case_price")));// 商品箱价

			tv_goodsdetail_pieceprice.setText(Common.nullToString(tempGoodsDetailList.get(0).get(
					"piece_price")));// 商品件价

			tv_goodsdetail_unit.setText(Common.nullToString(tempGoodsDetailList.get(0).get("unit")));// 商品单位

			tv_goodsdetail_bzhl.setText(Common.nullToString(tempGoodsDetailList.get(0).get("bzhl")));// 商品包装量

		}

		btn_goodsdetail_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The product subfolder is created on demand so the download below has a directory to
		// write into.
		File mkdirs = new File(Common.getImageFolderPath(this) + "product/");
		if (!mkdirs.exists()) {
			mkdirs.mkdirs();
		}
		try {
			// chmod runs as a separate process and any exception from starting it is ignored, so a
			// failure here does not stop the screen.
			Runtime.getRuntime().exec("chmod 777 " + mkdirs);
		} catch (Exception e1) {

		}

		String strUrlPath = Common.getImageFolderPath(this) + "product/" + code + ".jpg";

		File imgFile = new File(strUrlPath);// 本地图片地址

		boolean exist = imgFile.exists();

		if (!exist) {

			Log.v("SfaApp", "file is not exist!");
			// The download runs off the UI thread; imgFile is captured so the downloaded file can
			// be decoded afterwards.
			new Thread() {// 用子线程获取文件

				@Override
				public void run() {

					final String mess = Common.downloadFileByName(GoodsDetailAct.this, code + ".jpg",
							imgFile);

					// View.post hands the result back to the UI thread, since the image view may
					// only be changed there.
					iv_goodsdetail_goods.post(new Runnable() {

						@Override
						public void run() {
							// A return value of "1" counts as a successful download; any other
							// value shows a fallback drawable instead.
							if (mess.equals("1")) {

								Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
								iv_goodsdetail_goods.setImageBitmap(Common.makeImg2(1f, 1f, myBitmap));

							} else
								iv_goodsdetail_goods
										.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_speed_1);
						}
					});

				}

			}.start();

		} else {

			Bitmap b = null;

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass only reads the image size into options and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

			// The sample size is chosen from those bounds with a budget of 400 * 400 = 160000
			// pixels. The flag is then cleared so the second decode returns a real, reduced
			// bitmap.
			options.inSampleSize = Common.computeSampleSize(options, -1, 400 * 400);
			options.inJustDecodeBounds = false;

			// If decoding still runs out of memory, the error is only printed, b stays null, and
			// null is set on the image view.
			try {
				b = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

			} catch (OutOfMemoryError err) {
				err.printStackTrace();
			}

			iv_goodsdetail_goods.setImageBitmap(b);

		}
	}

	/**
	 * 获取商品详细信息
	 * 
	 * @param goodscode
	 *            商品编号
	 * @return 商品详细信息
	 */
	private List<Map<String, Object>> getGoodsDetail(String goodscode) {

		List<Map<String, Object>> tempGoodsDetailList = new ArrayList<Map<String, Object>>();

		// A new helper is opened on every call and closed on both return paths.
		mDbHelper = new DatabaseHelper(GoodsDetailAct.this, 0);

		// The left joins keep the product row even when its brand, category or image row is
		// missing, leaving those columns null. Brand and category must match both the DMS id and
		// the code.
		String sqlDetail = " select p.*,pc.name category_name,pb.name brand_name,pi.mongo_id from Product p "
				+ " left join ProductBrand pb on p.dms_id = pb.dms_id and p.brand = pb.code "
				+ " left join ProductCategory pc on p.dms_id = pc.dms_id and p.category = pc.code "
				+ " left join ProductImage pi on p.code = pi.prod_code "
				+ " where p.code = ? and p.dms_id = ?";

		// String.valueOf turns a null product code into the text "null". The DMS id comes from
		// DataSource, with DataSource.DMSID_VALUE as the default.
		Cursor cursor = mDbHelper.rawQuery(sqlDetail, new String[] { String.valueOf(goodscode),
				String.valueOf(DataSource.getValue(GoodsDetailAct.this, "DMSID", DataSource.DMSID_VALUE)) });
		// No matching row gives an empty list, which onCreate checks before reading index 0.
		if (!cursor.moveToFirst()) {
			cursor.close();
			mDbHelper.close();
			return tempGoodsDetailList;
		}

		// Only the cursor's first row is copied, so if the image join yields several rows for one
		// product, the rest are ignored.
		Map<String, Object> tempGoodsMap = new HashMap<String, Object>();

		tempGoodsMap.put("barcode", cursor.getString(cursor.getColumnIndex("barcode")));

		tempGoodsMap.put("name", cursor.getString(cursor.getColumnIndex("name")));

		tempGoodsMap.put("category_name", cursor.getString(cursor.getColumnIndex("category_name")));

		tempGoodsMap.put("brand_name", cursor.getString(cursor.getColumnIndex("brand_name")));

		tempGoodsMap.put("piece_price", cursor.getString(cursor.getColumnIndex("piece_price")));// 件价

		tempGoodsMap.put("case_price", cursor.getString(cursor.getColumnIndex("case_price")));// 箱价

		tempGoodsMap.put("unit", cursor.getString(cursor.getColumnIndex("unit")));// 单位

		tempGoodsMap.put("bzhl", cursor.getString(cursor.getColumnIndex("bzhl")));// 包装量

		tempGoodsDetailList.add(tempGoodsMap);

		cursor.close();

		mDbHelper.close();

		return tempGoodsDetailList;

	}
}
