/*
 * Shows a product catalogue read from the local database and narrows it through a fixed chain of
 * filters: brand, category, package, hot-sale, free-text search and scanned barcode. onCreate
 * loads the option lists and the full product table, then wires the title bar, search field and
 * scan button. Each refilter goes through onNewIntent into getASData, and each stage passes its
 * result array to the next through fields. The last stage stores its result in the static
 * getListASBarcode and rebinds the list adapter. Dialog selections are made through the Handler,
 * and scan results arrive through the static CaptureActivity.barcode, which onResume reads.
 */
package com.calsalix.sfa.activity.goods;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.BrandGridAdapter;
import com.calsalix.sfa.common.CategoryGridAdapter;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.CustomEditText;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.barcode.CaptureActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

public class GoodsMainAct extends BaseActivity {
	// 产品一览
	private DatabaseHelper db;
	private TextView goodsmain_tv_brand,goodsmain_tv_package,goodsmain_tv_heat;
	private LinearLayout goodsmain_tv_titleback; 
	private CustomEditText goodsmain_et_search;
	private Button goodsmain_btn_barcode;
	private ListView list;
	
	/**
	 * When true, getInitData reloads getList from the database. onCreate sets it, and getInitData
	 * clears it after loading.
	 */
	public static boolean isUpdate=true;
	/**
	 * Each row has the 27 columns named in getInitData, in that order. Index 1 is code, 2 barcode,
	 * 3 name, 5 category code, 6 brand code, 9 and 10 the list prices, and 25 and 26 the copied
	 * prices.
	 */
	public static String[][] getList;//db查询出的产品数据
	
	//根据串接返回或者扫描返回进行重新查询的方法
	public static String[][] getListASBarcode;//根据全部值进行AS查询返回产品数据
	/**
	 * The intermediate stage outputs. They hold references to the row arrays of getList rather
	 * than copies.
	 */
	private String[][] getListASBrand;
	private String[][] getListASCategory;
	private String[][] getListASPack;
	private String[][] getListASHeat;
	private String[][] getListASSearch;
	
	/**
	 * Label arrays built by isNull. Index 0 holds an "all" label, and index k names row k-1 of
	 * getB, getC, getP or getH.
	 */
	private String[] brandNames; //初始化品牌表
	private String[] categoryNames; //初始化品类表
	private String[] categoryNamesFiltered; //按品牌过滤后 品类集合
	private String[] packNames; //初始化套餐列表
	private String[] heatNames; //初始化热销（三个月）列表
	
	/**
	 * Rows are [package code, product code]. ASPack uses them to find the products in the chosen
	 * package.
	 */
	private String [][] getPackStyle; //套餐包含的产品code
	private String [][] getHeatStyle; //热销包含的产品code
	
	/**
	 * Rows are [code, name], in the order the queries in onCreate return them.
	 */
	private String [][] getB,getC,getP,getH; //从数据获取 品牌，品类，套餐，热销集合
	/**
	 * Sentinel labels. While a field still equals its default text, the matching filter stage
	 * passes every row through.
	 */
	private String getBrand="品牌",getCategory="品类",getPack="套餐",getHeat="热销"; //品牌，品类，套餐，热销 默认值
	/**
	 * Codes of the current choices. Each is read only while the matching label differs from its
	 * sentinel.
	 */
	private String getBUid,getCUid,getPUid,getHUid; //从数据获取 品牌，品类，套餐，热销 Uid
	
	/**
	 * Grid position of the last brand pick. The category dialog uses it for its adapter and for
	 * the label shown when "all categories" is chosen.
	 */
	private int brandSelected;
	/**
	 * True while the current search text came from a scan. In that case the brand and category
	 * stages pass everything through.
	 */
	private boolean bcMan = false;
	/**
	 * The brand dialog stays open under the category dialog, and both are dismissed once a
	 * category is chosen.
	 */
	private AlertDialog bdialog;
	private AlertDialog cdialog;
	
	private GoodsMainActAdapter listadapter;
	
	private RelativeLayout ll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.goodsmain);
		// Clears any leftover scan so the first filter pass is not narrowed by an earlier barcode.
		CaptureActivity.barcode="";
	
		db = new DatabaseHelper(this, 0);
		// Ordered by code so that the label order in brandNames matches the row order of getB,
		// which the dialog relies on through its index-1 offset.
		getB = db.query("select code,name from ProductBrand  where dms_id = '"+DataSource.getValue(this, "DMSID",DataSource.DMSID_VALUE)+"' order by code", new String[] {"code", "name"});
		// The length(code) = 7 condition keeps only the categories whose codes are exactly seven
		// characters long.
		getC = db.query("select code,name from ProductCategory where length(code) = 7 and dms_id = '"+DataSource.getValue(this, "DMSID",DataSource.DMSID_VALUE)+"' order by code", new String[] {"code", "name"});
		getP = db.query("select distinct code,name from PackageProduct order by code", new String[] {"code", "name"});
		// Because of DISTINCT over constant columns, this returns at most one row, with code '3'.
		// That code matches the fever_code that getInitData stores in getHeatStyle.
		getH = db.query("select distinct '3' code,'最近三月热销商品' name from FeverSaleProduct where dms_id = '"+DataSource.getValue(this, "DMSID",DataSource.DMSID_VALUE)+"'", new String[] {"code", "name"});
		// Closed here because getInitData opens its own helper.
		db.close();

		goodsmain_tv_brand = (TextView) findViewById(R.id.goodsmain_tv_brand);
		goodsmain_tv_package = (TextView) findViewById(R.id.goodsmain_tv_package);
		goodsmain_tv_heat = (TextView) findViewById(R.id.goodsmain_tv_heat);
		goodsmain_tv_titleback = (LinearLayout) findViewById(R.id.goodsmain_tv_titleback);
		goodsmain_et_search = (CustomEditText) findViewById(R.id.goodsmain_et_search);
		goodsmain_btn_barcode = (Button) findViewById(R.id.goodsmain_btn_barcode);
		list = (ListView) findViewById(R.id.goodsmain_lv_list);
		
		isUpdate=true;
		// getInitData ignores this argument, which is already closed, and opens a new helper.
		getInitData(db);
		
		if (getList != null ) {
			listadapter = new GoodsMainActAdapter(GoodsMainAct.this, getList);
			list.setAdapter(listadapter);
			// The row position indexes getList directly because the adapter was built from that
			// same array. ASBarccode replaces both adapter and listener on the first refilter.
			list.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Log.v("xyh", getList[arg2][1]+">>>>"+arg2+">>"+arg3);
					Intent i = new Intent(GoodsMainAct.this, GoodsDetailAct.class);
					i.putExtra("code",getList[arg2][1]);
					startActivity(i);
				}
			});
		}
		
		//初始化品牌、品类、套餐、热销
		brandNames = isNull(getB,brandNames,"所有品牌");
		categoryNames = isNull(getC,categoryNames,"所有品类");
		packNames = isNull(getP,packNames,"所有商品");
		heatNames = isNull(getH,heatNames,"所有商品");
		
		
		//默认查询标题所有
		goodsmain_et_search.setText(""); 
		//标题
		goodsmain_tv_titleback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		//品牌
		goodsmain_tv_brand.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaves scan mode, so the brand and category choices made next take effect.
				bcMan = false;
				// Message codes: 0 opens the brand dialog, 1 the category dialog, 2 the package
				// dialog and 3 the hot-sale dialog.
				handler.sendEmptyMessage(0);
			}
		});
		//套餐
		goodsmain_tv_package.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				handler.sendEmptyMessage(2);
			}
		});
		//热销
		goodsmain_tv_heat.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				handler.sendEmptyMessage(3);
			}
		});
		
		//标题栏输入监听、增加和删除左右图标监听
		goodsmain_et_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Drawable dbEtLeft = getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_assist_progress);
				Drawable dbEtRight = getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_distance);
				// Empty text keeps only the left icon. Any text also shows the right icon.
				if (s.length() == 0) {
					goodsmain_et_search.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft, null, null, null);
					// Clearing the field ends scan mode, so the brand and category filters apply
					// again.
					bcMan = false;
				}else {
					goodsmain_et_search.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft, null, dbEtRight, null);
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				// Reruns the whole filter chain on every edit, through the same entry point that a
				// redelivered intent uses.
				Intent intent = getIntent();
				onNewIntent(intent);
				if (listadapter == null || listadapter.getCount() == 0) {
					Common.toastSearchResult0info(GoodsMainAct.this);
				}
			}
		});
		//扫描 实现条形码自动刷新产品数据
		goodsmain_btn_barcode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Once a scan has set CaptureActivity.barcode, onResume picks it up on return.
				Intent intent = new Intent(GoodsMainAct.this, CaptureActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	//初始化数据 Product信息
	public void getInitData(DatabaseHelper db){
		// Ignores the db parameter and works on its own helper, which it closes at the end.
		DatabaseHelper db1 = new DatabaseHelper(this, 0);
		if(isUpdate){
			//关联VisitProductDetailLast 产品分销
			//关联ProductStock 库存
			//关联BasePackUnTarget 目标类型
			getList = db1.query(
					"select p.*, ps.kcsl, v.distribution, bp.target_type from Product p " +
					"left join VisitProductDetailLast v on p.dms_id = v.dms_id and p.code = v.prod_code and v.cust_code = '"+DataSource.getValue(this, "DSRCODE",DataSource.DSRCODE_VALUE)+"' " +
					"left join ProductStock ps on ps.dms_id = p.dms_id and ps.prod_code = p.code and ps.storage_code = '"+DataSource.getValue(this, "DSRSTORAGE",DataSource.DSRSTORAGE_VALUE)+"' " +
					"left join (select distinct bi.prod_code,bt.target_type from BasePackUnTarget bt inner join BasePackItem bi on bt.basepack_code = bi.basepack_code where bt.cust_code = '"+DataSource.getValue(this, "DSRCODE",DataSource.DSRCODE_VALUE)+"' " +
					"union select distinct basepack_code prod_code,target_type from BasePackUnTarget where target_type <> 'OSA' and cust_code='"+DataSource.getValue(this, "DSRCODE",DataSource.DSRCODE_VALUE)+"') bp on bp.prod_code = p.code " +
					"where p.dms_id = '"+DataSource.getValue(this, "DMSID",DataSource.DMSID_VALUE)+"' " +
					" order by p.brand,p.category,p.code",
					new String[] {"dms_id","code", "barcode", "name", "short_desc", 
								  "category", "brand", "class", "manu_code", "piece_price", 
								  "case_price", "unit", "bzhl", "valid", "update_user", 
								  "update_time", "kcsl", "distribution", "target_type","number",
								  "ispieceprice","isgift","giftunit","giftnumber","islack",
								  "upieceprice","ucaseprice"},8);//Product列表
			//单价、箱价复制到 upieceprice、ucaseprice
			if(getList!=null){
				// Copies the piece and case prices into upieceprice and ucaseprice, so those
				// columns start equal to the list prices.
				for(int i=0;i<getList.length;i++){
					getList[i][25]=getList[i][9];
					getList[i][26]=getList[i][10];
				}
				// The initial result is the whole list, with no filters, and refers to the same
				// array.
				getListASBarcode = getList;
				
			}
			
			isUpdate=false;
		}
		
		//获取套餐和热销关联产品
		getPackStyle = db1.query("select code,prod_code from PackageProduct ",
				new String[] {"package_code", "prod_code"});//套餐子表
		getHeatStyle = db1.query(" select distinct '3' fever_code,prod_code from FeverSaleProduct where dms_id = '"+DataSource.getValue(this, "DMSID",DataSource.DMSID_VALUE)+"'",
				new String[] {"fever_code", "prod_code"});//热销子表
		db1.close();
	}
	
	//筛选 品牌匹配>品类匹配>套餐匹配>热销匹配>搜索匹配>条形码匹配
	// 最终结果 getListASBarcode 不为空则展示数据
	
	//品牌
	public void getASData(){
		//品牌匹配
		if(bcMan){
			getListASBrand=getList;
		}else{
			if(!getBrand.equals("品牌")){
				// Uses two passes: one counts the matches to size the array, the next fills it.
				// For example, if 3 of 10 rows carry the chosen brand code in column 6, the result
				// has length 3.
				int k=0;
				//获取匹配品牌的产品数
				for(int i=0;i<getList.length;i++){
					if(getList[i][6].equals(getBUid)){
						k++;
					}
				}
				//放入数组
				getListASBrand = new String[k][27];
				k=0;
				for(int i=0;i<getList.length;i++){
					if(getList[i][6].equals(getBUid)){
						getListASBrand[k]=getList[i];
						k++;
					}
				}
			}else{
				getListASBrand=getList;//默认品牌都显示
			}
		}
		// Each stage calls the next one, so calling getASData always runs the full chain down to
		// ASBarccode.
		ASCategory();
	}
	
	//品类
	public void ASCategory(){
		//品类匹配
		if(bcMan){
			getListASCategory=getListASBrand;
		}else{
			if(!getCategory.equals("品类")){
				int k=0;
				for(int i=0;i<getListASBrand.length;i++){
					// Compares each row's category code in column 5 with the category code chosen
					// in the dialog.
					if(getListASBrand[i][5].equals(getCUid)){
						k++;
					}
				}
				getListASCategory = new String[k][27];
				k=0;
				for(int i=0;i<getListASBrand.length;i++){
					if(getListASBrand[i][5].equals(getCUid)){
						getListASCategory[k]=getListASBrand[i];
						k++;
					}
				}
			}else{
				getListASCategory=getListASBrand;//品类默认都显示
			}
		}
		
		ASPack();
	}
	//套餐
	public void ASPack(){
		//套餐匹配
		if(!getPack.equals("套餐")){
			int k=0;
			//获取套餐存在的产品
			for(int i=0;i<getPackStyle.length;i++){
				if(getPackStyle[i][0].equals(getPUid)){
					k++;
				}
			}
			//放入数组
			String [] getPackStyleAS = new String[k];
			k=0;
			for(int i=0;i<getPackStyle.length;i++){
				if(getPackStyle[i][0].equals(getPUid)){
					getPackStyleAS[k]=getPackStyle[i][1];
					k++;
				}
			}
			//判断产品id
			k=0;
			for(int i=0;i<getListASCategory.length;i++){
				for(int j=0;j<getPackStyleAS.length;j++){
					if(getListASCategory[i][1].equals(getPackStyleAS[j])){
						k++;
					}
				}
			}
			//放入数组中
			getListASPack = new String[k][27];
			k=0;
			for(int i=0;i<getListASCategory.length;i++){
				for(int j=0;j<getPackStyleAS.length;j++){
					if(getListASCategory[i][1].equals(getPackStyleAS[j])){
						getListASPack[k]=getListASCategory[i];
						k++;
					}
				}
			}
		}else{
			getListASPack=getListASCategory;//套餐默认都显示
		}
		Log.v("xyh", ""+getListASPack);
		ASHeat();
	}
	//热销
	public void ASHeat(){
		//热销匹配
		if(!getHeat.equals("热销")){
			int k=0;
			for(int i=0;i<getHeatStyle.length;i++){
				if(getHeatStyle[i][0].equals(getHUid)){
					k++;
				}
			}
			String [] getHeatStyleAS = new String[k];
			k=0;
			for(int i=0;i<getHeatStyle.length;i++){
				if(getHeatStyle[i][0].equals(getHUid)){
					getHeatStyleAS[k]=getHeatStyle[i][1];
					k++;
				}
			}
			k=0;
			for(int i=0;i<getListASPack.length;i++){
				for(int j=0;j<getHeatStyleAS.length;j++){
					if(getListASPack[i][1].equals(getHeatStyleAS[j])){
						k++;
					}
				}
			}
			getListASHeat = new String[k][27];
			k=0;
			for(int i=0;i<getListASPack.length;i++){
				for(int j=0;j<getHeatStyleAS.length;j++){
					if(getListASPack[i][1].equals(getHeatStyleAS[j])){
						getListASHeat[k]=getListASPack[i];
						k++;
					}
				}
			}
		}else{
			getListASHeat=getListASPack;//热销默认都显示
		}
		ASSearch();
	}
	//搜索
	public void ASSearch(){
		//搜索匹配 （code、barcode、name）
		String s = goodsmain_et_search.getText().toString();
		// Substring match on code, barcode or name, which is case-sensitive through
		// String.indexOf. For example, "12" keeps a row whose code is "A123".
		if(!s.equals("")){
			int k=0;
			for(int i=0;i<getListASHeat.length;i++){
				if(getListASHeat[i][1].indexOf(s)!=-1||getListASHeat[i][2].indexOf(s)!=-1||getListASHeat[i][3].indexOf(s)!=-1){
					k++;
				}
			}
			getListASSearch = new String[k][27];
			k=0;
			for(int i=0;i<getListASHeat.length;i++){
				if(getListASHeat[i][1].indexOf(s)!=-1||getListASHeat[i][2].indexOf(s)!=-1||getListASHeat[i][3].indexOf(s)!=-1){
					getListASSearch[k]=getListASHeat[i];
					k++;
				}
			}
		}else{
			getListASSearch=getListASHeat;
		}
		ASBarccode();
	}
	
	//扫描
	
	public void ASBarccode(){
		//根据扫描命令
		if(!CaptureActivity.barcode.equals("")){
			int k=0;
			for(int i=0;i<getListASSearch.length;i++){
				if(getListASSearch[i][2].indexOf(CaptureActivity.barcode)!=-1){
					k++;
				}
			}
			getListASBarcode = new String[k][27];
			k=0;
			for(int i=0;i<getListASSearch.length;i++){
				if(getListASSearch[i][2].indexOf(CaptureActivity.barcode)!=-1){
					getListASBarcode[k]=getListASSearch[i];
					k++;
				}
			}
		}else{
			getListASBarcode=getListASSearch;
		}
		
		// The chain copies this from the previous stage, so it is null only when getList was null.
		if (getListASBarcode != null ) {
			listadapter = new GoodsMainActAdapter(GoodsMainAct.this, getListASBarcode);
			list.setAdapter(listadapter);
			// Reads the static array when the item is clicked, which is the array the adapter was
			// just built from.
			list.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent i = new Intent(GoodsMainAct.this, GoodsDetailAct.class);
					i.putExtra("code",getListASBarcode[arg2][1]);
					startActivity(i);
				}
			});
		}	
		
		// Clears the scan so the next refilter is narrowed only by the search text.
		CaptureActivity.barcode="";	
	}

	@Override
	public void onResume(){
		super.onResume();
		
		//扫描返回时 bcMan 为 true，跳过品牌、品类筛选
		bcMan = false;
		
		if (!"".equals(CaptureActivity.barcode)) {
			
			bcMan = true;
			
			// setText fires the TextWatcher. Its refilter runs while the barcode is still set,
			// applies the barcode stage and then clears the barcode. The call below then reruns
			// the chain with only the search text.
			goodsmain_et_search.setText(CaptureActivity.barcode);
		}
		
		Intent ii=getIntent();
		// Refreshes the list on every return to this screen.
		onNewIntent(ii);
		
   }

	/**
	 * Created during construction on the main thread, so messages are handled on the UI thread,
	 * where the dialogs and the list can be touched.
	 */
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://品牌
				// An empty brand table shows a toast instead of an empty dialog.
				if(getB==null||getB.length<=0){
					Toast.makeText(GoodsMainAct.this, "没有品牌选项", Toast.LENGTH_LONG).show();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(GoodsMainAct.this);
					GridView brandGridView = new GridView(GoodsMainAct.this);
					brandGridView.setColumnWidth(60);  
					brandGridView.setNumColumns(4);
					brandGridView.setAdapter(new BrandGridAdapter(GoodsMainAct.this,brandNames));
					builder.setTitle("品牌");
					builder.setView(brandGridView);
					
					bdialog = builder.create();
					Window w = bdialog.getWindow();
					WindowManager.LayoutParams lp = w.getAttributes();
					lp.alpha = 0.8f;
					// 设置系统的屏幕亮度 这里 0.0~1.0
					lp.screenBrightness = 0.8f;

					bdialog.show();
					
					brandGridView.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

							brandSelected = arg2 ;
							
							// Position 0 is the "all brands" label. It clears both brand and
							// category, refilters at once and closes the dialog.
							if(arg2 == 0){
								getBrand = "品牌";
								getCategory = "品类";
								goodsmain_tv_brand.setText("筛选");
								Intent i = getIntent();
								onNewIntent(i);
							}else{
								getBrand = brandNames[arg2];
								// Labels are offset by one from getB. For example, grid position 2
								// reads getB[1].
								getBUid = getB[arg2-1][0];
							}
							
							if(arg2 == 0) {
								bdialog.dismiss();
							}
							else {
							  // Opens the category dialog on top. The brand dialog stays open
							  // until a category is chosen.
							  handler.sendEmptyMessage(1);
							}
						}
					});

				}
				break;
			case 1://品类
				if(getC==null||getC.length<=0){
					Toast.makeText(GoodsMainAct.this, "没有品类选项", Toast.LENGTH_LONG).show();
				}else{
					// Resets the category before the dialog opens, so the previous category no
					// longer applies.
					getCategory = "品类";
					//截取品类
					if(!getBrand.equals("品牌")){
						// Keeps the categories whose names contain the brand name as a substring,
						// counted first to size the array.
						int k =0;
						for(int i=0;i<categoryNames.length;i++){
							if(categoryNames[i].indexOf(getBrand)>-1)
								k++;
						}
						// One extra slot for the leading "all categories" label, so position 0
						// keeps the same meaning as in the other dialogs.
						categoryNamesFiltered = new String[k+1];
						categoryNamesFiltered[0]="所有品类";
						k=1;
						for(int i=0;i<categoryNames.length;i++){
							if(categoryNames[i].indexOf(getBrand)>-1){
								categoryNamesFiltered[k]=categoryNames[i];
								k++;
							}
								
						}
					}else{
						categoryNamesFiltered = categoryNames;
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(GoodsMainAct.this);
					GridView brandGridView = new GridView(GoodsMainAct.this);
					brandGridView.setColumnWidth(80);  
					brandGridView.setNumColumns(3);
					brandGridView.setAdapter(new CategoryGridAdapter(GoodsMainAct.this,brandNames[brandSelected],categoryNamesFiltered));
					builder.setTitle("品类");
					builder.setView(brandGridView);
					
					cdialog = builder.create();
					Window w = bdialog.getWindow();
					WindowManager.LayoutParams lp = w.getAttributes();
					lp.alpha = 0.8f;
					// 设置系统的屏幕亮度 这里 0.0~1.0
					lp.screenBrightness = 0.8f;

					cdialog.show();
					
					brandGridView.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1, int which,
								long arg3) {
							// Choosing "all categories" keeps only the brand filter and shows the
							// brand name on the filter button.
							if (which == 0){
								getCategory = "品类";
								goodsmain_tv_brand.setText(brandNames[brandSelected]);
							}else {
								getCategory = categoryNamesFiltered[which];
								// Shows at most four characters plus four spaces. A six-character
								// name shows its first four characters, and a two-character name
								// shows in full.
								goodsmain_tv_brand
										.setText((categoryNamesFiltered[which].length() >= 4 ? categoryNamesFiltered[which]
												.substring(0, 4) + "    "
												: categoryNamesFiltered[which] + "    "));
							}
									
							
							//根据品类名称取品类Uid
							for (int i = 0; i < getC.length; i++) {
								if (getC[i][1].equals(getCategory)) {
									getCUid = getC[i][0];
								}
							}
							
							Intent i = getIntent();
							onNewIntent(i);
							// Closes both dialogs after the refilter, including the brand dialog
							// that was left open in case 0.
							bdialog.dismiss();
							cdialog.dismiss();
							//没有匹配产品时提示
							if (listadapter == null || listadapter.getCount() == 0) {
								Common.toastSearchResult0info(GoodsMainAct.this);
							}
						}
					});
				}
				break;
			case 2://套餐
				if(getP==null||getP.length<=0){
					Toast.makeText(GoodsMainAct.this, "没有套餐选项", Toast.LENGTH_LONG).show();
				}else{
					// Cleared before the dialog opens. If the dialog is closed without a choice,
					// the package filter stays off from the next refilter on.
					getPack = "套餐";
					// The first item, "all", is always preselected, whatever was chosen before.
					new AlertDialog.Builder(GoodsMainAct.this).setTitle("套餐").setSingleChoiceItems(packNames, 0, 
							  new DialogInterface.OnClickListener() {
								     public void onClick(DialogInterface dialog, int which) {
								    		if (which == 0){
												getPack = "套餐";
											}else {
												getPack = packNames[which];
												// Labels are offset by one from getP. For example,
												// position 1 reads getP[0].
												getPUid = getP[which-1][0];
											}
											Intent i = getIntent();
										onNewIntent(i);
											dialog.dismiss();
											// Truncated the same way as the category label on the
											// brand button.
											goodsmain_tv_package.setText((getPack.length() >= 4 ? getPack.substring(0, 4)+"    " : getPack+"    "));
											//没有匹配产品时提示
											if (listadapter == null || listadapter.getCount() == 0) {
												Common.toastSearchResult0info(GoodsMainAct.this);
											}
								     }
							  }
					).show();
				}
				break;
			case 3://热销
				if(getH==null||getH.length<=0){
					Toast.makeText(GoodsMainAct.this, "没有热销选项", Toast.LENGTH_LONG).show();
				}else{
					// Cleared before the dialog opens, in the same way as the package choice.
					getHeat = "热销";
					new AlertDialog.Builder(GoodsMainAct.this).setTitle("热销").setSingleChoiceItems(heatNames, 0, 
							  new DialogInterface.OnClickListener() {
								     public void onClick(DialogInterface dialog, int which) {
								    		if (which == 0){
												getHeat = "热销";
											}else {
												getHeat = heatNames[which];
												// getH has at most one row, so position 1 always
												// sets the code to '3'.
												getHUid = getH[which-1][0];
											}
											Intent i = getIntent();
										onNewIntent(i);
											dialog.dismiss();
											goodsmain_tv_heat.setText((getHeat.length() >= 4 ? getHeat.substring(0, 4)+"    " : getHeat+"    "));
											//没有匹配产品时提示
											if (listadapter == null || listadapter.getCount() == 0) {
												Common.toastSearchResult0info(GoodsMainAct.this);
											}
								     }
							  }
					).show();
				}
				break;
			}
		};
	};
	//初始化品牌、品类、套餐、热销
	public String[] isNull(String[][] Listdate,String[] s,String msg){
		// For example, with three rows the result has length 4: msg at index 0 and the three names
		// after it. With null or empty input, s is returned unchanged.
		if(Listdate!=null&&Listdate.length>0){
			s= new String[Listdate.length+1];
			for(int i=0;i<s.length;i++){
				if(i==0){
					s[i]=msg;
				}else{
					s[i]=Listdate[i-1][1];
				}
			}
		}
		return s;
	}
	//各个通路页面跳转 跳回来都会更新
	@Override  
    public void onNewIntent(Intent intent) {  
		super.onNewIntent(intent);
        // Skipped when no product list has been loaded, so the chain never runs over null arrays.
        if (getListASBarcode != null) {
        	getASData();
        }
    }
}
