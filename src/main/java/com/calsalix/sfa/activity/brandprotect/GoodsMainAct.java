/*
 * Lets the user pick a product for the calling screen. It loads the dealer's product rows and the
 * brand, category, package and hot-sale lookup lists from the local database, shows the products
 * in a list, and returns the tapped row's code and name as the activity result. Every filter
 * change goes through onNewIntent, which runs a fixed chain: getASData → ASCategory → ASPack →
 * ASHeat → ASSearch → ASBarccode. Changes come from the brand/category dialogs, the package and
 * hot-sale choices, typed text, a scanned barcode, or brand/category extras from the launching
 * intent. Each stage narrows the previous stage's array, and the last stage rebuilds the list
 * adapter. The chain depends on getList and the pack/heat mapping arrays that getInitData fills,
 * so getInitData must run before any refresh.
 */
package com.calsalix.sfa.activity.brandprotect;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
	
	private LinearLayout goodsmain_tv_titleback;// 返回
	private TextView goodsmain_tv_brand;// 品牌
	private TextView goodsmain_tv_package;// 套餐
	private TextView goodsmain_tv_heat;// 热销
	private CustomEditText goodsmain_et_search;// 输入框
	private Button goodsmain_btn_barcode;//扫描按钮
	private RelativeLayout ll;
	private ListView list;// 列表
	private GoodsMainActAdapter listadapter;// list适配器
	private AlertDialog bdialog;
	private AlertDialog cdialog;
	private DatabaseHelper db;
	/**
	 * Index of the entry picked in the brand grid; the category dialog uses it to show that
	 * brand's name again.
	 */
	private int bs;
	private String[] brandNames;//所有品牌
	private String[] categoryNames;//所有品类
	private String[] filteredCategoryNames;//过滤后的品类
	private String[] packNames;//所有套餐
	private String[] heatNames;//所有热销
	/**
	 * Rows of code and name; because isNull prepends an "all" entry, brandNames[i+1] belongs to
	 * getB[i] (likewise for the other three lookups).
	 */
	private String[][] getB;//所有品牌
	private String[][] getC;//所有品类
	private String[][] getP;//所有套餐
	/**
	 * ASPack compares column 0 with the chosen package code and reads column 1 as a product code.
	 */
	private String[][] getPackStyle;
	private String[][] getH;//所有热销
	private String[][] getHeatStyle;
	/**
	 * Product rows with 27 columns in the order of the names passed in getInitData: 1 code, 2
	 * barcode, 3 name, 5 category, 6 brand.
	 */
	public static String[][] getList;//所有资料
	private String[][] getListASBrand;
	private String[][] getListASCategory;
	private String[][] getListASPack;
	private String[][] getListASHeat;
	private String[][] getListASSearch;
	/**
	 * Final result of the filter chain and the array the list shows; item clicks index into it by
	 * position.
	 */
	public static String[][] getListASBarcode;
	private String getBUid;
	private String getCUid;
	private String getPUid;
	private String getHUid;
	/**
	 * Each holds either its placeholder text or the chosen name; a filter stage is skipped exactly
	 * while its field still equals the placeholder, and only then is the matching code field
	 * ignored.
	 */
	private String getBrand="品牌";
	private String getCategory="品类";
	private String getPack="套餐";
	private String getHeat="热销";
	/**
	 * True while a scanned barcode drives the search; getASData and ASCategory then bypass brand
	 * and category. It is set in onResume and cleared by the brand button or by emptying the
	 * search box.
	 */
	private boolean bcMan=false;
	/**
	 * getInitData reloads getList only while this is true and then clears it.
	 */
	public static boolean isUpdate = true;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goodsmain);
		// Drops any code left in the shared scanner field so onResume does not treat it as a fresh
		// scan.
		CaptureActivity.barcode="";
		TextView titlename= (TextView) this.findViewById(R.id.title);
		titlename.setText("门店搜索");
		db = new DatabaseHelper(this, 0);
		getB=db.query("select code,name from ProductBrand  where dms_id = '"+DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE)+"' order by code", new String[] {"code","name"});
		// Only category codes exactly 7 characters long are offered.
		getC=db.query("select code,name from ProductCategory where length(code) = 7 and dms_id = '"+DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE)+"' order by code", new String[] {"code","name"});
		getP=db.query("select distinct code,name from PackageProduct order by code", new String[] {"code","name"});
		// Gives at most one row, with the fixed code '3', and only when FeverSaleProduct has rows
		// for this DMS id; ASHeat matches that same '3' in getHeatStyle.
		getH=db.query("select distinct '3' code,'最近三月热销商品' name from FeverSaleProduct where dms_id = '"+DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE)+"'", new String[] {"code","name"});
		db.close();
		goodsmain_tv_brand = (TextView) this.findViewById(R.id.goodsmain_tv_brand);
		goodsmain_tv_package = (TextView) this.findViewById(R.id.goodsmain_tv_package);
		goodsmain_tv_heat = (TextView) this.findViewById(R.id.goodsmain_tv_heat);
		goodsmain_tv_titleback = (LinearLayout) this.findViewById(R.id.goodsmain_tv_titleback);
		goodsmain_et_search = (CustomEditText) this.findViewById(R.id.goodsmain_et_search);
		goodsmain_btn_barcode = (Button) this.findViewById(R.id.goodsmain_btn_barcode);
		list = (ListView) this.findViewById(R.id.goodsmain_lv_list);
		// Forces getInitData to reload getList even if an earlier instance cleared the flag.
		isUpdate = true;
		// getInitData opens its own helper, so closing db above does not affect it.
		getInitData(db);
		if (getList!=null) {
			listadapter = new GoodsMainActAdapter(this, getList);
			list.setAdapter(listadapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent();
					// Right after getInitData, getListASBarcode is the same array as getList, so
					// positions match the rows shown.
					intent.putExtra("productCode", getListASBarcode[arg2][1]);
					intent.putExtra("productName", getListASBarcode[arg2][3]);
					setResult(RESULT_OK, intent);
					GoodsMainAct.this.finish();
				}
			});
		}
		// Each name array gets its "all" label at index 0 followed by one name per row; with no
		// rows the field stays null.
		brandNames=isNull(getB, brandNames,"所有品牌");
		categoryNames=isNull(getC, categoryNames,"所有品类");
		packNames=isNull(getP, packNames,"所有商品");
		heatNames=isNull(getH, heatNames,"所有商品");
		// This runs before the TextWatcher is attached, so clearing the box here starts no
		// refresh.
		goodsmain_et_search.setText("");
		//返回
		goodsmain_tv_titleback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				GoodsMainAct.this.finish();           
			}
		});
		goodsmain_tv_brand.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// A manual brand choice leaves scan mode so the brand and category filters apply
				// again.
				bcMan=false;
				handler.sendEmptyMessage(0);
			}
		});
		goodsmain_tv_package.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				handler.sendEmptyMessage(2);
			}
		});
		goodsmain_tv_heat.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				handler.sendEmptyMessage(3);
			}
		});
		goodsmain_et_search.addTextChangedListener(new TextWatcher(){
		// Every edit re-runs the whole filter chain; a toast then reports an empty result.
		public void afterTextChanged(Editable s){
			Intent intent = getIntent();
			onNewIntent(intent);
			if (listadapter==null || listadapter.getCount() == 0) {
				Common.toastSearchResult0info(GoodsMainAct.this);
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}		
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Drawable dbEtLeft=GoodsMainAct.this.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_assist_progress);
            Drawable dbEtRight=GoodsMainAct.this.getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_distance);
            // The left icon is always shown, the right one only while there is text; empty text
            // also ends scan mode.
            if(s.length()==0){
            	goodsmain_et_search.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft, null, null, null);
            	bcMan=false;
            }else{
            	goodsmain_et_search.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft, null, dbEtRight, null);
            }
		}
	});
		
		goodsmain_btn_barcode.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Started without a result request; the scanner hands its code back through the
				// static CaptureActivity.barcode, which onResume reads.
				Intent intent = new Intent(GoodsMainAct.this,CaptureActivity.class);
				startActivity(intent);
			}
		});
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		//品牌code
		String brandCode = extras.getString("brandCode");
		//品牌名
		String brandName = extras.getString("brandName");
		//品类code
		String categoryCode = extras.getString("categoryCode");
		//品类名
		String categoryName = extras.getString("categoryName");
		// Preset filters from the launching screen. A brand needs both code and name, and a
		// category is applied only together with a brand. The label shows the category if given,
		// else the brand, cut to 4 characters plus four spaces, e.g. "饮料冷藏系列" becomes "饮料冷藏    ".
		if (brandCode !=null && !"".equals(brandCode) && brandName !=null && !"".equals(brandName)){
			getBUid=brandCode;
			getBrand=brandName;
			if (categoryCode !=null && !"".equals(categoryCode) && categoryName !=null && !"".equals(categoryName)) {
				getCUid=categoryCode;
				getCategory=categoryName;
				goodsmain_tv_brand.setText(categoryName.length() >= 4 ? categoryName.substring(0, 4) + "    " : categoryName + "    ");
			}else{
				getCUid="";
				getCategory="品类";
				goodsmain_tv_brand.setText(brandName.length() >= 4 ? brandName.substring(0, 4) + "    " : brandName + "    ");
			}
			// Applies the presets at once instead of waiting for the first user action.
			onNewIntent(getIntent());
		}
	
	}

	/**********************************************************************
	 * 方法名：getInitData 参数：@param db 返回值：void 功能：加载商品、套餐和热销数据
	 **********************************************************************/

	public void getInitData(DatabaseHelper db) {
		// Queries go through its own helper db1.
		DatabaseHelper db1 = new DatabaseHelper(this, 0);
		if (isUpdate) {
			// Joins each product of this DMS id with the last visit's distribution for the current
			// customer, the stock quantity in the current storage, and the base-pack target type
			// for that customer. The rows are sorted by brand, category, code.
			getList=db1.query("select p.*, ps.kcsl, v.distribution, bp.target_type from Product p "+
					"left join VisitProductDetailLast v on p.dms_id = v.dms_id and p.code = v.prod_code and v.cust_code = '"+DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)+"' "+
					"left join ProductStock ps on ps.dms_id = p.dms_id and ps.prod_code = p.code and ps.storage_code = '"+DataSource.getValue(this, "DSRSTORAGE", DataSource.DSRSTORAGE_VALUE)+"' "+
					"left join (select distinct bi.prod_code,bt.target_type from BasePackUnTarget bt inner join BasePackItem bi on bt.basepack_code = bi.basepack_code where bt.cust_code = '"+
					DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)+"' "+
					"union select distinct basepack_code prod_code,target_type from BasePackUnTarget where target_type <> 'OSA' and cust_code='"+DataSource.getValue(this, "DSRCODE", DataSource.DSRCODE_VALUE)+"') bp " +
					"on bp.prod_code = p.code " +
					"where p.dms_id = '"+DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE)+"'  order by p.brand,p.category,p.code", new String[] { "dms_id", "code", "barcode", "name",
					"short_desc", "category", "brand", "class", "manu_code","piece_price", "case_price","unit", "bzhl", "valid","update_user", "update_time","kcsl","distribution",
					"target_type","number","ispieceprice","isgift","giftunit","giftnumber","islack",
					"upieceprice","ucaseprice"},8);
			if(getList!=null)
			{
				// Seeds the user price columns 25 and 26 with the piece and case prices from
				// columns 9 and 10.
				for(int i=0;i<getList.length;i++){
					getList[i][25]=getList[i][9];
					getList[i][26]=getList[i][10];
				}
				// Until a filter runs, the shown array is getList itself.
				getListASBarcode=getList;
			}
			isUpdate = false;
		}
		// The mapping tables are reloaded on every call, unlike getList.
		getPackStyle=db1.query("select code,prod_code from PackageProduct ", new String[] {"package_code","prod_code"});
		getHeatStyle=db1.query(" select distinct '3' fever_code,prod_code from FeverSaleProduct where dms_id = '"+DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE)+"'", new String[] {"fever_code","prod_code"});
		db1.close();
	}
	
	/**
	 * Brand stage, head of the chain. Like every stage it counts matches in one pass, allocates an
	 * array of exactly that size, and fills it in a second pass. Rows are shared references into
	 * getList. Example: with getBUid "B01" and 3 of 10 rows having column 6 equal to "B01",
	 * getListASBrand holds those 3 rows.
	 */
	public void getASData() {
		if (bcMan) {
			getListASBrand=getList;
		}else{
			if (!(getBrand.equals("品牌"))) {
				int k=0;
				for (int i = 0; i <getList.length; i++) {
					if (getList[i][6].equals(getBUid)) {
						k++;
					}
				}
				getListASBrand = new String[k][27];
				k = 0;
				for (int i = 0; i <getList.length; i++) {
					if (getList[i][6].equals(getBUid)) {
						getListASBrand[k] = getList[i];
						k = k + 1;
					}
				}
			}else{
				getListASBrand=getList;
			}
		}
		ASCategory();
	}
	
	/**
	 * Category stage: keeps brand-stage rows whose column 5 equals getCUid; bypassed in scan mode
	 * or while no category is chosen.
	 */
	public void ASCategory() {
		if (bcMan) {
			getListASCategory=getListASBrand;
		}else{
			if (!(getCategory.equals("品类"))) {
				int k=0;
				for (int i = 0; i <getListASBrand.length; i++) {
					if (getListASBrand[i][5].equals(getCUid)) {
						k++;
					}
				}
				getListASCategory = new String[k][27];
				k = 0;
				for (int i = 0; i <getListASBrand.length; i++) {
					if (getListASBrand[i][5].equals(getCUid)) {
						getListASCategory[k] = getListASBrand[i];
						k = k + 1;
					}
				}
			}else{
				getListASCategory=getListASBrand;
			}
		}
		ASPack();
	}
	
	/**
	 * Package stage: first collects the product codes listed for getPUid, then keeps
	 * category-stage rows whose code (column 1) is among them. The nested loop adds a row once per
	 * matching entry, so a product listed twice for one package appears twice.
	 */
	public void ASPack() {
		if (!(getPack.equals("套餐"))) {
			int k=0;
			for (int i = 0; i <getPackStyle.length; i++) {
				if (getPackStyle[i][0].equals(getPUid)) {
					k++;
				}
			}
		
			String[] getPackStyleAS=new String[k];
			k=0;
			for (int i = 0; i <getPackStyle.length; i++) {
				if (getPackStyle[i][0].equals(getPUid)) {
					getPackStyleAS[k] =getPackStyle[i][1];
					k = k + 1;
				}
			}
			k=0;
			for (int i = 0; i <getListASCategory.length; i++) {
				for (int j = 0; j <getPackStyleAS.length; j++) {
					if (getListASCategory[i][1].equals(getPackStyleAS[j])) {
						k++;
					}
				}
			}
			getListASPack = new String[k][27];
			k = 0;
			for (int i = 0; i <getListASCategory.length; i++) {
				for (int j = 0; j <getPackStyleAS.length; j++) {
					if (getListASCategory[i][1].equals(getPackStyleAS[j])) {
						getListASPack[k] = getListASCategory[i];
						k = k + 1;
					}
				}
			}
		}else{
			getListASPack=getListASCategory;
		}
		Log.v("xyh", ""+getListASPack);
		ASHeat();
	}
	/**
	 * Hot-sale stage, built like ASPack but on getHeatStyle and getHUid. Since every heat row
	 * carries '3', choosing the hot-sale entry keeps the products present in FeverSaleProduct.
	 */
	public void ASHeat() {
		if (!(getHeat.equals("热销"))) {
			int k=0;
			for (int i = 0; i <getHeatStyle.length; i++) {
				if (getHeatStyle[i][0].equals(getHUid)) {
					k++;
				}
			}
		
			String[] getHeatStyleAS=new String[k];
			k=0;
			for (int i = 0; i <getHeatStyle.length; i++) {
				if (getHeatStyle[i][0].equals(getHUid)) {
					getHeatStyleAS[k] =getHeatStyle[i][1];
					k = k + 1;
				}
			}
			k=0;
			for (int i = 0; i <getListASPack.length; i++) {
				for (int j = 0; j <getHeatStyleAS.length; j++) {
					if (getListASPack[i][1].equals(getHeatStyleAS[j])) {
						k++;
					}
				}
			}
			getListASHeat = new String[k][27];
			k = 0;
			for (int i = 0; i <getListASPack.length; i++) {
				for (int j = 0; j <getHeatStyleAS.length; j++) {
					if (getListASPack[i][1].equals(getHeatStyleAS[j])) {
						getListASHeat[k] = getListASPack[i];
						k = k + 1;
					}
				}
			}
		}else{
			getListASHeat=getListASPack;
		}
		ASSearch();
	}
	
	/**
	 * Text stage: a row stays if the typed text occurs in its code, barcode or name (columns 1–3),
	 * using a case-sensitive substring test; e.g. "690" keeps every row whose barcode contains
	 * "690".
	 */
	public void ASSearch() {
		String s=goodsmain_et_search.getText().toString();
		if (!(s.equals(""))) {
			int k=0;
			for (int i = 0; i <getListASHeat.length; i++) {
				if (getListASHeat[i][1].indexOf(s) != -1 || getListASHeat[i][2].indexOf(s) != -1 || getListASHeat[i][3].indexOf(s) != -1) {
					k++;
				}
			}
			getListASSearch = new String[k][27];
			k = 0;
			for (int i = 0; i <getListASHeat.length; i++) {
				if (getListASHeat[i][1].indexOf(s) != -1|| getListASHeat[i][2].indexOf(s) != -1|| getListASHeat[i][3].indexOf(s) != -1) {
					getListASSearch[k] = getListASHeat[i];
					k = k + 1;
				}
			}
		}else{
			getListASSearch=getListASHeat;
		}
		ASBarccode();
	}
	
	/**
	 * Last stage: keeps rows whose barcode contains the scanned code, then shows the result.
	 */
	public void ASBarccode() {
		if (!(CaptureActivity.barcode.equals(""))) {
			int k=0;
			for (int i = 0; i <getListASSearch.length; i++) {
				if (getListASSearch[i][2].indexOf(CaptureActivity.barcode) != -1) {
					k++;
				}
			}
			getListASBarcode = new String[k][27];
			k = 0;
			for (int i = 0; i <getListASSearch.length; i++) {
				if (getListASSearch[i][2].indexOf(CaptureActivity.barcode) != -1) {
					getListASBarcode[k] = getListASSearch[i];
					k = k + 1;
				}
			}
		}else{
			getListASBarcode=getListASSearch;
		}
			if(getListASBarcode!=null)
		{	
			// A new adapter is what makes the new result visible; the click handler reads
			// getListASBarcode at tap time, so positions match the rows on screen.
			listadapter = new GoodsMainActAdapter(this, getListASBarcode);
			list.setAdapter(listadapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent();
					intent.putExtra("productCode", getListASBarcode[arg2][1]);
					intent.putExtra("productName", getListASBarcode[arg2][3]);
					setResult(RESULT_OK, intent);
					GoodsMainAct.this.finish();
				}
			});
		}
		// The scan is used once; later refreshes filter by the search text only.
		CaptureActivity.barcode="";
	}
	
	/**********************************************************************
	 * 方法名：onResume 参数：
	 * 功能：带入扫描的条码并刷新列表
	 **********************************************************************/
	public void onResume() {
		super.onResume();
		bcMan=false;
		// Writing the code into the search box fires the TextWatcher, which runs the chain with
		// both the text and barcode filters. ASBarccode then clears the barcode, so the run below
		// filters by text only.
		if (!"".equals(CaptureActivity.barcode)) {
			bcMan=true;
			goodsmain_et_search.setText(CaptureActivity.barcode);
		}
		Intent intent = getIntent();
		onNewIntent(intent);
	}
	/**
	 * Builds a new array of msg followed by column 1 of each row; e.g. two brands give {msg,
	 * name1, name2}. When Listdate is null or empty it returns s unchanged.
	 */
	public String[] isNull(String[][] Listdate, String[] s,String msg) {
		if (Listdate!=null && Listdate.length>0) {
		s=new String[Listdate.length+1];
		for (int i = 0; i <s.length; i++){
			if (i==0) {
				s[i]=msg;
			}else{
				s[i]=Listdate[i-1][1];
			}
		}
		return s;
		}else{
			return s;
		}
	}
	/**********************************************************************
	 * 方法名：onNewIntent 参数：@param intent 返回值：void 功能：实现Activity的刷新
	 **********************************************************************/

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (getListASBarcode!=null) {
			getASData();
		}
	}
	/**
	 * Message 0 opens the brand grid, 1 the category grid (sent only after a brand pick), 2 the
	 * package list and 3 the hot-sale list.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 0:
					if (getB!=null&&getB.length>0){
						AlertDialog.Builder builder = new AlertDialog.Builder(GoodsMainAct.this);
						GridView brandGridView = new GridView(GoodsMainAct.this);
						brandGridView.setColumnWidth(60);
						brandGridView.setNumColumns(4);
						brandGridView.setAdapter(new BrandGridAdapter(GoodsMainAct.this, brandNames));
						builder.setTitle("品牌");
						builder.setView(brandGridView);
						bdialog = builder.create();
						Window w = bdialog.getWindow();
						WindowManager.LayoutParams lp = w.getAttributes();
						lp.alpha = 0.8f;
						lp.screenBrightness = 0.8f;
						bdialog.show();
						brandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
							public void onItemClick(AdapterView<?> arg0, View arg1,int which, long arg3) {
								bs = which;
								// Index 0 is the "所有品牌" entry: it clears the brand and category
								// filters, refreshes and closes the dialog. Any other index maps
								// to getB[which-1], and the category dialog follows.
								if (which == 0) {
									getBrand="品牌";
									getCategory="品类";
									goodsmain_tv_brand.setText("筛选");
									Intent intent = getIntent();
									onNewIntent(intent);
								} else {
									getBrand=brandNames[which];
									getBUid=getB[which-1][0];
             					}
								if (which==0) {bdialog.dismiss();} else {handler.sendEmptyMessage(1);}
									
							}
						});
					} else {
						Toast.makeText(GoodsMainAct.this, "没有品牌选项", 1).show();
					}
					break;
				case 1:
					if (getC!=null&&getC.length>0){
						// Choosing a brand always drops a previous category.
						getCategory="品类";
						// Keeps the categories whose name contains the brand name, with "所有品类" at
						// index 0; e.g. brand "甲" keeps "甲茶饮" and drops "乙面".
						if(!getBrand.equals("品牌"))
						{
							int k=0;
							for(int i=0;i<categoryNames.length;i++){
								if(categoryNames[i].indexOf(getBrand)>-1){
									++k;
								}
							}
							filteredCategoryNames = new String[k+1];
							filteredCategoryNames[0]="所有品类";
							k=1;
							for(int i=0;i<categoryNames.length;i++){
								if(categoryNames[i].indexOf(getBrand)>-1){
									filteredCategoryNames[k] = categoryNames[i];
									++k;
								}
							}
						}
						else
						{
							filteredCategoryNames = categoryNames;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(GoodsMainAct.this);
						GridView brandGridView = new GridView(GoodsMainAct.this);
						brandGridView.setColumnWidth(80);
						brandGridView.setNumColumns(3);
						brandGridView.setAdapter(new CategoryGridAdapter(GoodsMainAct.this, brandNames[bs], filteredCategoryNames));
						builder.setTitle("品类");
						builder.setView(brandGridView);
						cdialog = builder.create();
						Window w = bdialog.getWindow();
						WindowManager.LayoutParams lp = w.getAttributes();
						lp.alpha = 0.8f;
						lp.screenBrightness = 0.8f;
						cdialog.show();
						brandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> arg0, View arg1,int which, long arg3) {
								if (which == 0) {
									getCategory="品类";
									goodsmain_tv_brand.setText(brandNames[bs]);
								}else{
									getCategory=filteredCategoryNames[which];
									goodsmain_tv_brand.setText(filteredCategoryNames[which].length() >= 4 ? filteredCategoryNames[which].substring(0, 4) + "    " : filteredCategoryNames[which] + "    ");
								}
								// The code is looked up by name in getC, and the last matching row
								// wins; for the placeholder ASCategory ignores getCUid anyway.
								for (int i = 0; i < getC.length; i++) {
									if (getC[i][1].equals(getCategory)) {
										getCUid=getC[i][0];
									}
								}
								Intent intent = getIntent();
								onNewIntent(intent);
								// The brand dialog stays open under the category dialog until a
								// category is picked, so both are closed here.
								bdialog.dismiss();
								cdialog.dismiss();
								if (listadapter==null || listadapter.getCount() ==0) {
									Common.toastSearchResult0info(GoodsMainAct.this);
								}
							} 
						});
					} else {
						Toast.makeText(GoodsMainAct.this,"没有品类选项", 1).show();
					}
					break;
				case 2:
					if (getP!=null&&getP.length>0){ 
						getPack="套餐";
						new AlertDialog.Builder(GoodsMainAct.this)
						   .setTitle("套餐")
						   .setSingleChoiceItems(packNames, 0,
						     new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog,int which) {
						       // Index 0 ("所有商品") removes the package filter; otherwise
						       // packNames[which] and getP[which-1] describe the same package.
						       if (which == 0 ) {
						    	   getPack="套餐";
								}else{
									getPack=packNames[which];
						        	getPUid=getP[which-1][0];
								}
						       Intent intent = getIntent();
						       onNewIntent(intent);
						       dialog.dismiss();
						       // The label is cut the same way as the brand label: 4 characters
						       // plus four spaces.
						       goodsmain_tv_package.setText(getPack.length() >= 4 ? getPack.substring(0, 4) + "    " : getPack + "    ");
								if (listadapter==null || listadapter.getCount() == 0) {
									Common.toastSearchResult0info(GoodsMainAct.this);
								}
						      }
						     }
						   ).show();
					} else {
						Toast.makeText(GoodsMainAct.this, "没有套餐选项", 1).show();
					}
					break;
				case 3:
					if (getH!=null&&getH.length>0){ 
						getHeat="热销";
						new AlertDialog.Builder(GoodsMainAct.this)
						   .setTitle("热销")
						   .setSingleChoiceItems(heatNames, 0,
						     new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog,int which) {
						       // getH has at most one row, so index 1 is the only hot-sale choice.
						       if (which == 0 ) {
						    	   getHeat="热销";
								}else{
						    	   getHeat=heatNames[which];
						        	getHUid=getH[which-1][0];
								}
						       onNewIntent(getIntent());
						       dialog.dismiss();
						       goodsmain_tv_heat.setText(getHeat.length() >= 4 ? getHeat.substring(0, 4) + "    " : getHeat + "    ");
						       if (listadapter==null || listadapter.getCount() ==0) {
								Common.toastSearchResult0info(GoodsMainAct.this);
						       }
						      }
						     }
						   ).show();
					} else {
						Toast.makeText(GoodsMainAct.this, "没有热销选项", 1).show();
					}
					break;
			}
		}

	};
}
