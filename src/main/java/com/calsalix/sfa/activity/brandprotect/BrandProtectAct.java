/*
 * Records one brand-protection check: three photos (shelf, product front, product back), the
 * product's brand, category, code, name, price, batch and display count, the store, and its
 * province and city. Product data comes from a barcode scan, a product chooser screen or the brand
 * and category grids. Each location fix is reverse-geocoded, and the address is matched against
 * province and city lists that background threads fetch over HTTP, so both can be filled in
 * without the user. Saving checks the required fields in a fixed order, inserts one local database
 * row and writes the three JPEG files the row names.
 */
package com.calsalix.sfa.activity.brandprotect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.navisdk.R;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calsalix.sfa.common.BrandGridAdapter;
import com.calsalix.sfa.common.CategoryGridAdapter;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.CrashApplication;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.InsertScriptHandler;
import com.calsalix.sfa.common.LocationBaseActivity;
import com.calsalix.sfa.common.barcode.CaptureActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for entering one brand-protection record. Its selection fields are shared by the dialogs,
 * the scan and chooser results and the location callbacks.
 */
public class BrandProtectAct extends LocationBaseActivity implements View.OnClickListener
{
	private ImageView ivShelfImage;
	private ImageView ivProductFront;
	private ImageView ivProductBack;
	
	private EditText etProductCode,etProductName,etDisplayCount,etProductPrice,etProductBatch;
	private EditText etStoreName,etStoreAddress,etComment;
	
	private TextView tvBrandName,tvCategoryName,tvDisplayUnitName,tvProvinceName,tvPrefectureName;
	
	/**
	 * Scaled previews kept from capture so the save step can write them without decoding again.
	 */
	private Bitmap shelfImageBm,productFrontBm,productBackBm;
	
	private double latitude,longitude;
	
	private double xxShelfImage,yyShelfImage;
	
	/**
	 * Each image name stays null until its photo succeeds, so the save step uses it as the "photo
	 * taken" check. gpsAddress holds the last reverse-geocoded address.
	 */
	private String shelfImageCfn,productFrontCfn,productBackCfn,gpsAddress;
	/**
	 * A null code means nothing is chosen yet. After a manual province change prefectureCode
	 * becomes "", which also counts as unset when saving.
	 */
	private String brandCode,brandName,categoryCode,categoryName,displayUnitCode,provinceCode,prefectureCode;
	
	private Button btnBarcodeSearch,btnConditionSearch;
	
	/**
	 * Codes and names are parallel arrays, so index i in one matches index i in the other. Index 0
	 * is the default unit.
	 */
	private String[] displayUnitCodes = {"瓶","块","包","支","盒"};
	private String[] displayUnitNames = {"瓶","块","包","支","盒"};
	
	/**
	 * Parallel code and name arrays, filled once in init from the local database.
	 */
	private String[] categoryCodes,categoryNames;
	private String[] brandCodes,brandNames;
	/**
	 * Filled by background threads once the HTTP lists arrive. They stay null until then, and the
	 * dialogs and parse methods check for that.
	 */
	private String[] provinceCodes,provinceNames;
	private String[] prefectureCodes,prefectureNames;
	
	private AlertDialog brandDialog,categoryDialog;
	
	private MKSearch mSearch = null;	//搜索模块
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The window feature must be requested before setContentView, or the framework rejects the
		// request.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.nsdk_layout_rg_space_search);
		
		// init binds the views first, since loadProvinceList may show a dialog and the parse steps
		// later write to the text views.
		init();
		loadProvinceList();
		
		// The base activity drives this client; each fix comes back through onReceiveLocation.
		LocationClient locClient = new LocationClient(this);
		setLocClient(locClient);
		
		// The search object must be ready before the first fix, because onReceiveLocation calls
		// reverseGeocode on it.
		mSearch = new MKSearch();
		CrashApplication app = CrashApplication.getInstance();
		mSearch.init(app.mBMapManager, new GpsSearchListener());
	}
	
	@Override
	public void onResume()
	{
		// CaptureActivity leaves the scanned code in its static barcode field. It is cleared
		// before the lookup so that a later resume does not apply the same scan again.
		if (!CaptureActivity.barcode.equals(""))
		{
			String barcode = CaptureActivity.barcode;
			CaptureActivity.barcode = "";
			
			// Left joins keep a product that has no matching brand or category; those columns then
			// come back null.
			String sql = "select pb.code as brand_code,pb.name as brand_name,pc.code as category_code,pc.name as category_name,"
					+ "p.code,p.name,p.piece_price from Product p " + " left join ProductBrand pb on pb.code = p.brand "
					+ " left join productCategory pc on pc.code = p.category " + " where p.barcode = '" + escapeSql(barcode) + "'";
			
			DatabaseHelper db = new DatabaseHelper(this, 0);
			List<Map<String, String>> productLists = db.query_maplist(sql);
			db.close();
			
			// Only the first matching row is used if several products share the barcode.
			if (productLists.size() > 0)
			{
				Map<String, String> productMap = productLists.get(0);
				
				brandCode = productMap.get("brand_code");
				categoryCode = productMap.get("category_code");
				
				tvBrandName.setText(productMap.get("brand_name"));
				tvCategoryName.setText(productMap.get("category_name"));
				etProductName.setText(productMap.get("name"));
				etProductCode.setText(productMap.get("code"));
				etProductPrice.setText(productMap.get("piece_price"));
			}
			else
			{
				dialog("未找到相关商品");
			}
		}
		
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is neither consumed nor passed to the default handling, so this screen is
		// left through the close view or after a save.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void init()
	{
		// These are plain view lookups from the layout; the fields, not the resource names, say
		// what each view holds.
		etProductName = (EditText) this.findViewById(R.id.bnav_rg_turninfo_card_and_progress);
		etProductCode = (EditText) this.findViewById(R.id.bnav_rg_turninfo_card);
		etDisplayCount = (EditText) this.findViewById(R.id.bnav_rg_turn_icon);
		etProductPrice = (EditText) this.findViewById(R.id.bnav_rg_nextroad_progress);
		etProductBatch = (EditText) this.findViewById(R.id.bnav_rg_route_info_panel);
		etStoreName = (EditText) this.findViewById(R.id.bnav_rg_remain_dist);
		etStoreAddress = (EditText) this.findViewById(R.id.bnav_rg_rem_dist_icon);
		etComment = (EditText) this.findViewById(R.id.bnav_rg_remain_total_dist);
		
		ivShelfImage = (ImageView) this.findViewById(R.id.nsdk_rg_space_search_close_via_btn);
		ivProductFront = (ImageView) this.findViewById(R.id.nsdk_rg_via_tx);
		ivProductBack = (ImageView) this.findViewById(R.id.nsdk_rg_space_search_via_poi_desc);
		
		tvBrandName = (TextView) this.findViewById(R.id.bnav_rg_turn_info_panel);
		tvCategoryName = (TextView) this.findViewById(R.id.bnav_rg_hud_enter);
		tvDisplayUnitName = (TextView) this.findViewById(R.id.bnav_rg_next_dist);
		tvProvinceName = (TextView) this.findViewById(R.id.bnav_rg_next_road_name);
		tvPrefectureName = (TextView) this.findViewById(R.id.bnav_rg_remain_info_panel);
		
		btnBarcodeSearch = (Button) this.findViewById(R.id.nsdk_rg_btn_search_refresh);
		btnConditionSearch = (Button) this.findViewById(R.id.bnav_rg_ui_container);
		
		tvDisplayUnitName.setText(displayUnitNames[0]);
		displayUnitCode = displayUnitCodes[0];
		
		// 初始化品牌和分类下拉列表框数据
		DatabaseHelper db = new DatabaseHelper(this,0);
		// Lists only the brands of the current DMS id from DataSource, ordered by code.
		List<Map<String, String>> list = db.query_maplist("select code,name from ProductBrand where dms_id = '"
				+ DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE) + "' order by code");
		brandCodes = new String[list.size()];
		brandNames = new String[list.size()];
		
		for (int i = 0; i < list.size(); i++)
		{
			brandCodes[i] = list.get(i).get("code");
			brandNames[i] = list.get(i).get("name");
		}
		
		// Keeps only categories whose code is exactly seven characters long. The category dialog
		// later narrows these further by brand name.
		list = db.query_maplist("select code,name from ProductCategory "
				+ "where dms_id = '" + DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE) + "' and length(code) = 7 order by code");
		categoryCodes = new String[list.size()];
		categoryNames = new String[list.size()];
		
		for (int i = 0; i < list.size(); i++)
		{
			categoryCodes[i] = list.get(i).get("code");
			categoryNames[i] = list.get(i).get("name");
		}
		
		db.close();
		
		// Placeholder images stay in place until a photo replaces them.
		ivShelfImage.setImageDrawable(this.getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_speed_1_night));
		ivProductFront.setImageDrawable(this.getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_turn_back_s));
		ivProductBack.setImageDrawable(this.getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_turn_branch_center));
		
		ivShelfImage.setOnClickListener(this);
		ivProductFront.setOnClickListener(this);
		ivProductBack.setOnClickListener(this);
		
		tvBrandName.setOnClickListener(this);
		tvCategoryName.setOnClickListener(this);
		tvDisplayUnitName.setOnClickListener(this);
		tvProvinceName.setOnClickListener(this);
		tvPrefectureName.setOnClickListener(this);
		btnBarcodeSearch.setOnClickListener(this);
		btnConditionSearch.setOnClickListener(this);
		
		// The first view closes the screen and the second one saves; both are handled in onClick.
		this.findViewById(R.id.nsdk_rg_space_search_set_as_via_pt).setOnClickListener(this);
		this.findViewById(R.id.nsdk_rg_space_search_via_ic).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.nsdk_rg_space_search_set_as_via_pt:
				finish();
				break;
				
			case R.id.nsdk_rg_space_search_close_via_btn:
				// A photo is allowed only after both coordinates are non-zero, that is, after
				// onReceiveLocation has stored a fix.
				if (latitude != 0 && longitude != 0)
				{
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The view id doubles as the request code, so onActivityResult knows which of
					// the three images came back.
					startActivityForResult(it, R.id.nsdk_rg_space_search_close_via_btn);
				}
				else
					dialog("坐标无法获取,请稍后再试...");
				
				break;
				
			case R.id.nsdk_rg_via_tx:
				if (latitude != 0 && longitude != 0)
				{
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(it, R.id.nsdk_rg_via_tx);
				}
				else
					dialog("坐标无法获取,请稍后再试...");
				
				break;
				
			case R.id.nsdk_rg_space_search_via_poi_desc:
				if (latitude != 0 && longitude != 0)
				{
					Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(it, R.id.nsdk_rg_space_search_via_poi_desc);
				}
				else
					dialog("坐标无法获取,请稍后再试...");
				
				break;
				
			// All text fields are read first. The checks below then run in order, and the first
			// empty one shows its message and stops the save.
			case R.id.nsdk_rg_space_search_via_ic:
				String productCode = etProductCode.getText().toString();
				String productName = etProductName.getText().toString();
				String displayCount = etDisplayCount.getText().toString();
				String productPrice = etProductPrice.getText().toString();
				String productBatch = etProductBatch.getText().toString();
				String storeName = etStoreName.getText().toString();
				String storeAddress = etStoreAddress.getText().toString();
				// The remarks field is the only text input that is not required.
				String commment = etComment.getText().toString();
				
				if (checkNullAndEmpty(shelfImageCfn, "请对货架进行拍照") == false)
					break;
					
				if (checkNullAndEmpty(productFrontCfn, "请对商品正面进行拍照") == false)
					break;
					
				if (checkNullAndEmpty(productBackCfn, "请对商品反面进行拍照") == false)
					break;
					
				if (checkNullAndEmpty(brandCode, "请选择品牌") == false)
					break;
					
				if (checkNullAndEmpty(categoryCode, "请选择分类") == false)
					break;
					
				if (checkNullAndEmpty(productCode, "请输入商品编码") == false)
					break;
					
				if (checkNullAndEmpty(productName, "请输入商品名称") == false)
					break;
					
				if (checkNullAndEmpty(displayCount, "请输入陈列数量") == false)
					break;
					
				if (checkNullAndEmpty(productPrice, "请输入商品价格") == false)
					break;
					
				if (checkNullAndEmpty(productBatch, "请输入商品批次") == false)
					break;
					
				if (checkNullAndEmpty(provinceCode, "请选择省份") == false)
					break;
					
				if (checkNullAndEmpty(prefectureCode, "请选择地级市") == false)
					break;
					
				if (checkNullAndEmpty(storeName, "请输入门店编码") == false)
					break;
					
				if (checkNullAndEmpty(storeAddress, "请输入门店地址") == false)
					break;
					
				// 保存数据到sqlite
				InsertScriptHandler ish = new InsertScriptHandler();
				ish.setTableName("BrandProtection");
				ish.addColumn("dms_id", "'" + DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE) + "'");
				ish.addColumn("dsr_code", "'" + DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE) + "'");
				// SQLite evaluates datetime('now','localtime') when the row is inserted, so both
				// time columns get the device's local time.
				ish.addColumn("collect_time", "datetime('now','localtime')");
				ish.addColumn("shelf_image_name", "'" + shelfImageCfn + "'");
				ish.addColumn("prod_front_image_name", "'" + productFrontCfn + "'");
				ish.addColumn("prod_reverse_image_name", "'" + productBackCfn + "'");
				ish.addColumn("brand_code", "'" + brandCode + "'");
				ish.addColumn("category_code", "'" + categoryCode + "'");
				ish.addColumn("prod_code", "'" + escapeSql(productCode) + "'");
				ish.addColumn("prod_name", "'" + escapeSql(productName) + "'");
				ish.addColumn("display_quantity", "'" + escapeSql(displayCount) + "'");
				ish.addColumn("display_unit", "'" + displayUnitCode + "'");
				ish.addColumn("prod_price", "'" + escapeSql(productPrice) + "'");
				ish.addColumn("batch_num", "'" + escapeSql(productBatch) + "'");
				ish.addColumn("province_code", "'" + provinceCode + "'");
				ish.addColumn("city_code", "'" + prefectureCode + "'");
				ish.addColumn("cust_name", "'" + escapeSql(storeName) + "'");
				ish.addColumn("cust_address", "'" + escapeSql(storeAddress) + "'");
				// Latitude goes to xx and longitude to yy, each stored as the quoted text of the
				// double value.
				ish.addColumn("xx", "'" + latitude + "'");
				ish.addColumn("yy", "'" + longitude + "'");
				ish.addColumn("remarks", "'" + escapeSql(commment) + "'");
				ish.addColumn("update_user", "'" + DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE) + "'");
				ish.addColumn("update_time", "datetime('now','localtime')");
				
				DatabaseHelper db = new DatabaseHelper(this, 1);
				db.execSQL(ish.toString());
				db.close();
				
				try 
				{
					// If no preview bitmap is kept, the image is decoded from its stored name
					// instead.
					if (shelfImageBm == null)
						shelfImageBm = BitmapFactory.decodeFile(shelfImageCfn);
						
					// The file gets the same name as the database column, so the record and its
					// image can be paired in the upload directory.
					BufferedOutputStream bosSi = new BufferedOutputStream(new FileOutputStream(new File(Common.getOtherPictureUploadDir(this) +"/"+ shelfImageCfn)));
					
					shelfImageBm.compress(Bitmap.CompressFormat.JPEG, 90, bosSi);
					bosSi.flush();
					bosSi.close();
				} 
				catch (Exception e) 
				{
					// Each image has its own try block, so one failed write does not stop the
					// other two or the finish below.
					e.printStackTrace();
				}

				try 
				{
					if (productFrontBm == null)
						productFrontBm = BitmapFactory.decodeFile(productFrontCfn);
					
					BufferedOutputStream bosPf = new BufferedOutputStream(new FileOutputStream(Common.getOtherPictureUploadDir(this) +"/"+ productFrontCfn));

					productFrontBm.compress(Bitmap.CompressFormat.JPEG, 90, bosPf);
					bosPf.flush();
					bosPf.close();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				try 
				{
					if (productBackBm == null)
						productBackBm = BitmapFactory.decodeFile(productBackCfn);
					
					BufferedOutputStream bosPb = new BufferedOutputStream(new FileOutputStream(new File(Common.getOtherPictureUploadDir(this) +"/"+ productBackCfn)));
					
					productBackBm.compress(Bitmap.CompressFormat.JPEG, 90, bosPb);
					bosPb.flush();
					bosPb.close();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}

				// The screen closes once the row is inserted, whatever the outcome of the image
				// writes.
				finish();
				
				break;
				
			// 刷新按钮 进入扫码界面
			case R.id.nsdk_rg_btn_search_refresh:
				// The scan result is not returned here; onResume reads it from CaptureActivity
				// when this screen comes back to the front.
				Intent it4 = new Intent(this, CaptureActivity.class);
				startActivity(it4);
				break;
	
			case R.id.bnav_rg_ui_container:
				// The current brand and category, possibly null, go to the chooser. It returns a
				// productCode extra, which onActivityResult handles.
				Intent it = new Intent(this, GoodsMainAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("brandCode", brandCode);
				bundle.putString("brandName", brandName);
				bundle.putString("categoryCode", categoryCode);
				bundle.putString("categoryName", categoryName);

				it.putExtras(bundle);
				startActivityForResult(it, R.id.bnav_rg_ui_container);
				break;
	
			case R.id.bnav_rg_turn_info_panel: 
				// The grid dialogs are built in eventHandler, with the view id as the message
				// code.
				eventHandler.sendEmptyMessage(R.id.bnav_rg_turn_info_panel);
				break;
	
			case R.id.bnav_rg_hud_enter: 
				eventHandler.sendEmptyMessage(R.id.bnav_rg_hud_enter);
				break;
	
			case R.id.bnav_rg_next_dist: 
				// The list always opens with the first unit marked, whatever unit is currently
				// chosen.
				new AlertDialog.Builder(BrandProtectAct.this).setTitle("选择陈列单位").setSingleChoiceItems(displayUnitNames, 0,
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int which) 
						{
							displayUnitCode = displayUnitCodes[which];
							tvDisplayUnitName.setText(displayUnitNames[which]);
							dialog.dismiss();
						}
					}).create().show();
	
				break;
	
			case R.id.bnav_rg_next_road_name: 
				eventHandler.sendEmptyMessage(R.id.bnav_rg_next_road_name);
				break;
	
			case R.id.bnav_rg_remain_info_panel: 
				eventHandler.sendEmptyMessage(R.id.bnav_rg_remain_info_panel);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are ignored, and any earlier photo and selection stay as
		// they were.
		if (resultCode == RESULT_OK) 
		{
			switch (requestCode)
			{
				case R.id.nsdk_rg_space_search_close_via_btn:
				case R.id.nsdk_rg_via_tx:
				case R.id.nsdk_rg_space_search_via_poi_desc:
					
					// The stored name combines the DSR code and a timestamp. The cache copy is
					// named by timestamp only and is used just for decoding.
					String imageFileName = DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE) + "_" + Common.getTimestampStr() + ".jpg";
					String cacheFilePath = getCacheDir() + "/" + Common.getTimestampStr() + ".jpg";
					InputStream is;
					
					try 
					{
						// Some camera apps return a content URI. Others return only a small bitmap
						// in the "data" extra, which is recompressed at quality 100 into a stream
						// so both cases share the copy loop.
						Uri uri = data.getData();
						
						if (uri != null)
							is = this.getContentResolver().openInputStream(uri);
						else 
						{
							Bitmap bm = (Bitmap) data.getExtras().get("data");
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							
							bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							is = new ByteArrayInputStream(baos.toByteArray());
						}
	
						// Copies the stream to the cache file in 1 KB chunks.
						OutputStream os = new FileOutputStream(cacheFilePath);
						byte[] buff = new byte[1024];
						int length;
						
						while ((length = is.read(buff)) != -1) 
							os.write(buff, 0, length);
	
						os.close();
						is.close();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						// On a copy failure the method returns before any field changes, so the
						// previous photo stays.
						return;
					}
	
					Bitmap bitmap = null;

					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode reads only the image bounds. Common.computeSampleSize then
					// picks the sample size, and the second decode loads the pixels with it.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(cacheFilePath, options);
					options.inSampleSize = Common.computeSampleSize(options, -1, 65536);
					options.inJustDecodeBounds = false;
	
					try 
					{
						bitmap = BitmapFactory.decodeFile(cacheFilePath, options);
					} 
					catch (OutOfMemoryError e) 
					{}
					
					switch (requestCode) 
					{
						case R.id.nsdk_rg_space_search_close_via_btn:	
							// The shelf preview uses 400 by 215 and the product previews use 260
							// by 215. The shelf photo also records the coordinates at capture
							// time.
							shelfImageBm = Common.makeImg(400, 215, bitmap);
							ivShelfImage.setImageBitmap(shelfImageBm);
							shelfImageCfn = imageFileName;
							xxShelfImage = latitude;
							yyShelfImage = longitude;
							break;
						
						case R.id.nsdk_rg_via_tx:
							productFrontBm = Common.makeImg(260, 215, bitmap);
							ivProductFront.setImageBitmap(productFrontBm);
							productFrontCfn = imageFileName;
							break;
						
						case R.id.nsdk_rg_space_search_via_poi_desc:
							productBackBm = Common.makeImg(260, 215, bitmap);
							ivProductBack.setImageBitmap(productBackBm);
							productBackCfn = imageFileName;
							break;
					}
	
					break;
	
				// The product chooser returned a product code. The same lookup as the barcode path
				// runs, but it matches p.code.
				case R.id.bnav_rg_ui_container:
					Bundle bundle = data.getExtras();
					String productCode = bundle.getString("productCode");
					
					String sql = "select pb.code as brand_code,pb.name as brand_name,pc.code as category_code,pc.name as category_name,"
							+ "p.code,p.name,p.piece_price from Product p " + " left join ProductBrand pb on pb.code = p.brand "
							+ " left join productCategory pc on pc.code = p.category " + " where p.code = '" + escapeSql(productCode) + "'";
					
					DatabaseHelper db = new DatabaseHelper(this, 0);
					List<Map<String, String>> productLists = db.query_maplist(sql);
					db.close();
	
					if (productLists.size() > 0) 
					{
						Map<String, String> productMap = productLists.get(0);
						
						brandCode = productMap.get("brand_code");
						categoryCode = productMap.get("category_code");
	
						tvBrandName.setText(productMap.get("brand_name"));
						tvCategoryName.setText(productMap.get("category_name"));
						etProductName.setText(productMap.get("name"));
						etProductCode.setText(productMap.get("code"));
						etProductPrice.setText(productMap.get("piece_price"));
						
					} 
					else
						dialog("未找到相关商品");
					break;
			}
		}
	}
	
	/**
	 * Created during field initialisation on the activity's thread, so every dialog below is built
	 * on the UI thread.
	 */
	private Handler eventHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
				case R.id.bnav_rg_turn_info_panel: 
					// Shows the brand grid in four columns, or a message when the local brand list
					// is empty.
					if (brandNames != null && brandNames.length > 0)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(BrandProtectAct.this);

						GridView brandGridView = new GridView(BrandProtectAct.this);
						brandGridView.setColumnWidth(60);
						brandGridView.setNumColumns(4);
						brandGridView.setAdapter(new BrandGridAdapter(BrandProtectAct.this, brandNames));
						
						builder.setTitle("品牌");
						builder.setView(brandGridView);

						brandDialog = builder.create();
						Window w = brandDialog.getWindow();
						
						WindowManager.LayoutParams lp = w.getAttributes();
						lp.alpha = 0.8f;
						lp.screenBrightness = (float) 0.8;
						brandDialog.show();
						
						// GridView事件绑定
						brandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
						{
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
							{
								// Tapping the brand already chosen changes nothing and leaves the
								// dialog open. A new brand clears the category, because the
								// category list depends on the brand.
								if (brandCode == null || !brandCode.equals(brandCodes[position])) 
								{
									brandCode = brandCodes[position];
									brandName = brandNames[position];
									
									tvBrandName.setText(brandNames[position]);
									
									categoryCode = null;
									tvCategoryName.setText("请选择");
									
									brandDialog.dismiss();
								}
							}
						});
					}
					else
						dialog("没有品牌选项");
					
					break;
	
				case R.id.bnav_rg_hud_enter:
					// Needs both the brand code and brand name, and only the brand grid sets
					// brandName.
					if (brandCode != null && !"".equals(brandCode) && brandName != null && !"".equals(brandName))
					{
						int k = 0;
						
						if (categoryNames == null || categoryNames.length <= 0)
							dialog("没有品类选项");
						else 
						{
							// 先求子集数组大小
							for (int i = 0; i < categoryNames.length; i++) 
								if (categoryNames[i].indexOf(brandName) != -1)
									k++;
								
							final String[] codes = new String[k];
							final String[] names = new String[k];
							
							k = 0;
							
							for (int i = 0; i < categoryNames.length; i++) 
							{
								if (categoryNames[i].indexOf(brandName) != -1) 
								{
									codes[k] = categoryCodes[i];
									names[k] = categoryNames[i];
									
									k++;
								}
							}
							
							AlertDialog.Builder builder = new AlertDialog.Builder(BrandProtectAct.this);
							
							GridView brandGridView = new GridView(BrandProtectAct.this);
							brandGridView.setColumnWidth(80);
							brandGridView.setNumColumns(3);
							// The grid may be empty when no category name contains the brand name.
							brandGridView.setAdapter(new CategoryGridAdapter(BrandProtectAct.this, brandCode, names));
							
							builder.setTitle("品类");
							builder.setView(brandGridView);
							
							categoryDialog = builder.create();
							Window w = categoryDialog.getWindow();
							
							WindowManager.LayoutParams lp = w.getAttributes();
							lp.alpha = 0.8f;
							lp.screenBrightness = (float) 0.8;
							
							categoryDialog.show();
							
							brandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
							{
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
								{
									categoryCode = codes[position];
									categoryName = names[position];
									tvCategoryName.setText(categoryName);
									
									categoryDialog.dismiss();
								}
							});
						}
					}	
					else
						dialog("请选择品牌");
					
					break;
	
				case R.id.bnav_rg_next_road_name: 

					// Nothing opens until the province list has loaded.
					if (provinceNames != null)
					{
						new AlertDialog.Builder(BrandProtectAct.this).setTitle("选择省份").setSingleChoiceItems(provinceNames, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which)
									{
										// Choosing a different province sets prefectureCode to ""
										// rather than null. That stops parsePrefecture and the
										// reverse geocoding in onReceiveLocation from refilling
										// it.
										if (provinceCode == null || !provinceCode.equals(provinceCodes[which])) {
											provinceCode = provinceCodes[which];
											tvProvinceName.setText(provinceNames[which]);

											prefectureCode = "";
											tvPrefectureName.setText("请选择");

											// The address is passed as null, so the new city list
											// loads without any automatic choice.
											loadPrefectureList(provinceCode, null);

											dialog.dismiss();
										}
									}
								}).create().show();
					}
	
					break;
	
				case R.id.bnav_rg_remain_info_panel: 
					// Nothing opens until a city list has loaded for some province.
					if (prefectureNames != null)
					{
						new AlertDialog.Builder(BrandProtectAct.this).setTitle("选择地级市").setSingleChoiceItems(prefectureNames, 0,
							new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
									prefectureCode = prefectureCodes[which];
									tvPrefectureName.setText(prefectureNames[which]);

									dialog.dismiss();
								}
							}).create().show();
					}
	
					break;
			}
		}
	};
	
	private void parseProvince(String gpsAddress)
	{
		// Runs only while neither province nor city is chosen and the province list is loaded. It
		// is called both after geocoding and after the list loads, so whichever arrives second
		// does the match.
		if (gpsAddress != null && provinceCodes != null && provinceCode == null && prefectureCode == null)
		{
			// The lazy pattern takes the shortest prefix that ends at the first province, region
			// or city suffix. For example "广东省广州市天河区" yields "广东省".
			Pattern pattern = Pattern.compile("^.*?(省|自治区|市)");
			Matcher matcher = pattern.matcher(gpsAddress);

			if (matcher.find()) 
			{
				String provinceName = matcher.group();

				for (int i = 0; i < provinceNames.length; i++) 
				{
					String name = provinceNames[i];

					if (name.contains(provinceName)) 
					{
						provinceCode = provinceCodes[i];
						// The address is passed on so that the city list, once loaded, can be
						// matched against it.
						loadPrefectureList(provinceCode, gpsAddress);

						tvProvinceName.setText(name);

						break;
					}
				}
			}
		}		
	}
	
	private void parsePrefecture(String gpsAddress) 
	{
		// The first city whose name appears anywhere in the address wins, following the server's
		// list order.
		if (gpsAddress != null && prefectureCodes != null && prefectureCode == null) 
		{
			for (int i = 0; i < prefectureNames.length; i++) 
			{
				String name = prefectureNames[i];

				if (gpsAddress.contains(name)) 
				{
					prefectureCode = prefectureCodes[i];
					tvPrefectureName.setText(name);

					break;
				}
			}
		}
	}
	
	private void dialog(String title) 
	{
		Dialog dialog = new AlertDialog.Builder(this).setTitle(title).setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).create();

		dialog.show();
	}
	
	private void loadProvinceList() 
	{
		// The list is fetched only once; a later call does nothing after it has loaded.
		if (provinceCodes == null)
		{
			if (Common.isNetworkAvailable(this)) 
			{
				new Thread() 
				{
					@Override
					public void run()
					{
						String url = Common.getMobileServletUrl(BrandProtectAct.this) + "?type=area&dest=province";
						HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

						try 
						{
							// The literal "error" marks a failed request. Otherwise the body is
							// JSON with a rows count and a data array of ORG_CODE and ORG_NAME
							// objects.
							String data = hc.doZipRequestGet(url);
							
							if (!"error".equals(data)) 
							{
								JSONObject json = new JSONObject(data);
								int rows = json.getInt("rows");
								
								if (rows != 0) 
								{
									JSONArray array = json.getJSONArray("data");
	
									// The arrays are sized from rows, so rows must not exceed the
									// data array length, or getJSONObject throws and the catch
									// drops the list.
									provinceCodes = new String[rows];
									provinceNames = new String[rows];
	
									for (int i = 0; i < rows; i++) 
									{
										JSONObject obj = array.getJSONObject(i);
	
										provinceCodes[i] = obj.getString("ORG_CODE");
										provinceNames[i] = obj.getString("ORG_NAME");
									}
	
									// The match runs on the UI thread, since parseProvince writes
									// to a TextView. It uses whatever gpsAddress holds at that
									// moment, possibly still null.
									runOnUiThread(new Runnable() { public void run() { parseProvince(gpsAddress); } });
								}
							}
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				}.start();
			}
			else
				dialog("网络不可用,省份信息加载失败");
		} 
		
	}
	
	/**
	 * The provinceCode parameter shadows the field, so the request uses the code passed in.
	 */
	private void loadPrefectureList(final String provinceCode, final String gpsAddress) 
	{
		new Thread() 
		{
			@Override
			public void run()
			{
				String url = Common.getMobileServletUrl(BrandProtectAct.this) + "?type=area&dest=city&cascade=down&para_type=code&para=" + provinceCode;
				HttpDataHandlerImpl hc = new HttpDataHandlerImpl();

				try 
				{
					String data = hc.doZipRequestGet(url);
					
					if (!"error".equals(data)) 
					{
						JSONObject json = new JSONObject(data);
						int rows = json.getInt("rows");
						
						if (rows != 0) 
						{
							JSONArray array = json.getJSONArray("data");

							prefectureCodes = new String[rows];
							prefectureNames = new String[rows];

							for (int i = 0; i < rows; i++) 
							{
								JSONObject obj = array.getJSONObject(i);

								prefectureCodes[i] = obj.getString("ORG_CODE");
								prefectureNames[i] = obj.getString("ORG_NAME");
							}

							// The address argument decides whether a city is picked automatically:
							// with null, parsePrefecture does nothing.
							runOnUiThread(new Runnable() { public void run() { parsePrefecture(gpsAddress); } });
						}
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Returns false and shows desc when the value is null or exactly "". A value of only spaces
	 * passes.
	 */
	private boolean checkNullAndEmpty(String col ,String desc) 
	{
		boolean result = true;

		if (col == null || col.equals("")) 
		{
			result = false;
			dialog(desc);
		}

		return result;
	}
	
	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value)
	{
		// For example it's becomes it''s.
		return value == null ? null : value.replace("'", "''");
	}
	
	// 百度定位服务
	@Override
	public void onReceiveLocation(BDLocation location) 
	{
		// The location SDK reports Double.MIN_VALUE when it has no coordinate, so such fixes are
		// skipped.
		if (location != null && location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE)
		{
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			
			// Reverse geocoding repeats for every fix until both codes are non-null. GeoPoint
			// takes microdegrees, so 31.23 becomes 31230000.
			if (provinceCode == null || prefectureCode == null)
				mSearch.reverseGeocode(new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6)));
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) 
	{}
	
	/**
	 * Only the address result is used; the other callbacks are required by the interface and left
	 * empty.
	 */
	private class GpsSearchListener implements MKSearchListener 
	{
		@Override
		public void onGetAddrResult(MKAddrInfo addrInfo, int error) 
		{
			if (addrInfo != null) 
			{
				// The error code is ignored; a non-null result is enough to store the address and
				// try the province match.
				gpsAddress = addrInfo.strAddr;

				parseProvince(gpsAddress);
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error){}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int error){}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error){}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error){}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error){}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error){}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error){}
	}
}
