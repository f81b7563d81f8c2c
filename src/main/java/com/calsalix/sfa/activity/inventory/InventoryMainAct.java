/*
 * Shows the stock list held in the local database for one screen and narrows it by brand,
 * category, warehouse and a typed or scanned keyword. Brand, category and warehouse options are
 * loaded into parallel item and name lists whose first entry is a "-1" placeholder meaning no
 * filter. Clicks post messages to a handler that opens the picker dialogs, and each pick stores an
 * index and calls search(). search() reads the three indices and the search text, builds SQL in
 * getQuerySql and rebinds the list through bindListView. A scan sets a flag that drops the brand
 * and category filters for the next query.
 */
package com.calsalix.sfa.activity.inventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.activity.visit.HistoryVisitViewAdapter;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.BrandGridAdapter;
import com.calsalix.sfa.common.CategoryGridAdapter;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.CustomEditText;
import com.calsalix.sfa.common.SpinnerItems;
import com.calsalix.sfa.common.barcode.CaptureActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InventoryMainAct extends BaseActivity {

	private TextView spnStorage = null;
	private TextView spnBrand = null;
	private CustomEditText et_inv = null;
	private LinearLayout btn_inv_back = null;
	private Button btn_inv_scan = null;
	private ListView listView;
	/**
	 * Index into brandItems and brandNames; the default 0 selects the placeholder entry, so no
	 * brand filter applies until the user picks one.
	 */
	private int brandIndex;
	/**
	 * Index into the current categoryItems; reBindCategory replaces that list, so this must be set
	 * again from the category dialog after a brand is picked.
	 */
	private int categoryIndex;
	private LinearLayout listLayout;
	/**
	 * One listener serves both the back button and the scan button and tells them apart by view
	 * id.
	 */
	BtnListener btnListener = new BtnListener();
	DatabaseHelper mDb = null;
	HistoryVisitViewAdapter adapter;

	private String getHUid = null, getBUid = null, getCUid = null,
			getPUid = null;
	private List<SpinnerItems> brandItems;
	private String[] brandNames;
	private List<SpinnerItems> categoryItems;
	private String[] categoryNames;
	private List<SpinnerItems> storageItems;
	private String[] storageNames;
	private int storageIndex, historyIndex;

	/**
	 * Set when the scanner is launched and cleared by the next getQuerySql call, so only the first
	 * query after a scan ignores brand and category.
	 */
	private boolean bcMan = false;
	private AlertDialog bdialog, cdialog, pdialog, hdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.inventorymain);
		// The barcode is shared static state with the scanner; clearing it here keeps onResume
		// from refilling the search box with a code from an earlier visit.
		CaptureActivity.barcode = "";
		spnStorage = (TextView) findViewById(R.id.spnStorage);
		spnBrand = (TextView) findViewById(R.id.spnBrand);
		btn_inv_back = (LinearLayout) findViewById(R.id.btn_inv_back);
		btn_inv_back.setOnClickListener(btnListener);
		btn_inv_scan = (Button) findViewById(R.id.btn_inv_scan);
		btn_inv_scan.setOnClickListener(btnListener);
		et_inv = (CustomEditText) findViewById(R.id.et_inv);
		// Every edit to the search box, including setText from onResume and onKeyDown, ends in
		// afterTextChanged and so reruns the query.
		et_inv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// 搜索框：有内容时显示右侧图标
				Drawable dbEtLeft = getResources().getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_assist_progress);
				Drawable dbEtRight = getResources().getDrawable(
						com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_enlargeroadmap_distance);
				// The right-hand icon is added only while the box has text; the left icon is
				// always kept.
				if (arg0.length() == 0) {
					et_inv.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft,
							null, null, null);
				} else {
					et_inv.setCompoundDrawablesWithIntrinsicBounds(dbEtLeft,
							null, dbEtRight, null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				search();
			}
		});

		// 品牌筛选
		String brandSql = "select code,name from ProductBrand order by code";
		// The returned list always starts with the placeholder, so brandNames has at least one
		// element and index 0 means all brands.
		brandItems = getSpinnerItemsData(brandSql, "所有品牌");
		brandNames = new String[brandItems.size()];
		int index = 0;
		for (SpinnerItems si : brandItems) {
			brandNames[index++] = si.GetName();
		}
		spnBrand.setText("筛选");
		spnBrand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (brandNames != null && brandNames.length > 0) {
					// Message 0 opens the brand grid; the category grid comes only after a
					// specific brand is picked.
					handler.sendEmptyMessage(0);
				}
			}
		});

		// 品类
		String categorySql = "select code,name from ProductCategory order by code";
		categoryItems = getSpinnerItemsData(categorySql, "所有品类");
		categoryNames = new String[categoryItems.size()];
		index = 0;
		for (SpinnerItems si : categoryItems) {
			categoryNames[index++] = si.GetName();
		}

		String hSql = "select code,name from Storage order by code";

		storageItems = getSpinnerItemsData(hSql, "所有仓库");
		storageNames = new String[storageItems.size()];
		index = 0;
		for (SpinnerItems si : storageItems) {
			storageNames[index++] = si.GetName();
		}

		spnStorage.setText("仓库");
		spnStorage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (storageNames != null && storageNames.length > 0) {
					// Message 2 opens the warehouse single-choice list.
					handler.sendEmptyMessage(2);
				}
			}
		});
		// Initial load with all indices at 0, which means every placeholder and no filter.
		search();
	}

	// 根据条件查询list
	private void bindListView(String brand, String category,
			String storage_code, String text) {
		listView = (ListView) findViewById(R.id.lv_inv);
		// The adapter is rebuilt on each call instead of being updated, and an empty result also
		// shows a no-results toast.
		String sql = getQuerySql(brand, category, storage_code, text);
		adapter = new HistoryVisitViewAdapter(this, getProductStock(sql),
				R.layout.inventorylistview, new String[] { "code", "name",
						"kcsl" }, new int[] { R.id.invlist_code,
						R.id.invlist_name, R.id.invlist_kcsl });
		if (null == adapter || adapter.getCount() == 0) {
			Common.toastSearchResult0info(InventoryMainAct.this);
		}
		listView.setAdapter(adapter);
	}

	public void search() {
		try {
			// Each value is the code column of the selected row, or "-1" for the placeholder,
			// which getQuerySql treats as no filter. Any exception, such as an index past a list's
			// end, leaves the current adapter in place.
			String brand = brandItems.get(brandIndex).GetValue();
			String category = categoryItems.get(categoryIndex).GetValue();
			String storage_code = storageItems.get(storageIndex).GetValue();
			String text = et_inv.getText().toString();
			bindListView(brand, category, storage_code, text);
		} catch (Exception e) {
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Brand picker. Position 0 clears both brand and category and searches at once. Any
			// other position reloads the categories for that brand and opens the category picker
			// while the brand dialog stays open.
			case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						InventoryMainAct.this);
				GridView brandGridView = new GridView(InventoryMainAct.this);
				brandGridView.setColumnWidth(60);
				brandGridView.setNumColumns(4);
				brandGridView.setAdapter(new BrandGridAdapter(
						InventoryMainAct.this, brandNames));
				builder.setTitle("品牌");
				builder.setView(brandGridView);
				bdialog = builder.create();
				Window w = bdialog.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				lp.alpha = 0.8f;
				lp.screenBrightness = 0.8f;
				bdialog.show();
				brandGridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								brandIndex = position;
								if (0 == position) {
									// Resetting categoryIndex here stops a category chosen earlier
									// from still filtering once the brand is cleared.
									categoryIndex = 0;
									spnBrand.setText("筛选");
									bdialog.dismiss();
									search();
								} else {
									String name = brandNames[position];
									reBindCategory(name);
									handler.sendEmptyMessage(1);
								}
							}
						});
				break;
			// Category picker for the brand at brandIndex. A choice sets the label, runs the
			// search and then closes both this dialog and the brand dialog.
			case 1:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(
						InventoryMainAct.this);
				GridView brandGridView1 = new GridView(InventoryMainAct.this);
				brandGridView1.setColumnWidth(80);
				brandGridView1.setNumColumns(3);
				brandGridView1.setAdapter(new CategoryGridAdapter(
						InventoryMainAct.this, brandNames[brandIndex],
						categoryNames));
				builder1.setTitle("品类");
				builder1.setView(brandGridView1);
				cdialog = builder1.create();
				Window w1 = cdialog.getWindow();
				WindowManager.LayoutParams lp1 = w1.getAttributes();
				lp1.alpha = 0.8f;
				lp1.screenBrightness = 0.8f;
				cdialog.show();
				brandGridView1
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								categoryIndex = position;
								if (0 == position) {
									spnBrand.setText(brandNames[brandIndex]);
								} else {
									// The label keeps at most 8 characters. A 10-character name
									// shows its first 8, and a 5-character name shows unchanged.
									spnBrand.setText(categoryNames[position]
											.length() >= 8 ? categoryNames[position]
											.substring(0, 8)
											: categoryNames[position]);
								}
								search();
								bdialog.dismiss();
								cdialog.dismiss();
							}
						});
				break;
			case 2:
				// The dialog always opens with row 0 checked, whatever storageIndex currently
				// holds.
				new AlertDialog.Builder(InventoryMainAct.this)
						.setTitle("仓库")
						.setSingleChoiceItems(storageNames, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int position) {
										storageIndex = position;
										if (0 == position) {
											spnStorage.setText("仓库");
										} else {
											String name = storageNames[position];
											// The warehouse label keeps at most 4 characters plus
											// two spaces, so "ABCDEF" shows as "ABCD  " and "AB"
											// as "AB  ".
											spnStorage
													.setText((name.length() >= 4) ? (name
															.substring(0, 4) + "  ")
															: (name + "  "));
										}
										search();
										dialog.dismiss();
									}
								}).show();
				break;
			}
		}
	};

	private void reBindCategory(String brandName) {
		// Only categories whose code is exactly 7 characters are offered. For a named brand they
		// are narrowed further to names containing that brand name, with single quotes doubled so
		// the literal stays closed.
		String sql = "select code,name from ProductCategory where length(code) = 7 ";
		if (!brandName.equals("所有品牌")) {
			sql += "and name like '%" + brandName.replace("'", "''") + "%'";
		}
		sql += "  order by code";
		categoryItems = getSpinnerItemsData(sql, "所有品类");
		categoryNames = new String[categoryItems.size()];
		int index = 0;
		for (SpinnerItems si : categoryItems) {
			categoryNames[index++] = si.GetName();
		}
	}

	// 获取spinner数据
	private List<SpinnerItems> getSpinnerItemsData(String sql, String title) {
		List<SpinnerItems> lst = new ArrayList<SpinnerItems>();
		SpinnerItems item;
		// A new helper is opened and closed for every query; mDb only holds the most recent one.
		mDb = new DatabaseHelper(this, 0);
		Cursor cur = mDb.rawQuery(sql, null);
		// The placeholder is added before any rows, so the list is never empty and callers can
		// rely on index 0 existing.
		SpinnerItems itemName = new SpinnerItems("-1", title);
		lst.add(itemName);
		if (null != cur && cur.moveToFirst()) {
			int i = 0;
			while (!cur.isAfterLast()) {
				String code = cur.getString(cur.getColumnIndex("code"));
				String name = cur.getString(cur.getColumnIndex("name"));
				item = new SpinnerItems(code, name);// 生成SpinnerItems, 这样就创建好备选项了
				lst.add(item);
				cur.moveToNext();
				i++;
			}
		}
		cur.close();
		mDb.close();
		return lst;
	}

	// 获取库存
	private List<Map<String, Object>> getProductStock(String sql) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		mDb = new DatabaseHelper(this, 0);
		Cursor cur = mDb.rawQuery(sql, null);
		if (null != cur && cur.moveToFirst()) {
			while (!cur.isAfterLast()) {
				String code = cur
						.getString(cur.getColumnIndex("prod_code"));
				String name = cur.getString(cur.getColumnIndex("name"));
				String kcsl = cur.getString(cur.getColumnIndex("kcsl"));
				String unit = cur.getString(cur.getColumnIndex("unit"));
				cur.getString(cur.getColumnIndex("barcode"));

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("code", code);
				//去掉字符串中空格。
				String nName = Common.nullToString(name).replace(" ", "").replace("　", "");
				map.put("name", nName);
				// The stock cell joins a fixed prefix, the quantity, a space and the unit; kcsl
				// "12" with unit "box" gives the prefix followed by "12 box".
				map.put("kcsl", "库存：" + kcsl + " " + unit);
				list.add(map);
				cur.moveToNext();
			}
		}
		cur.close();
		mDb.close();
		return list;
	}

	/**
	 * Called when the activity has become visible.
	 */
	@Override
	protected void onResume() {
		// After returning from the scanner, a non-empty barcode is put in the search box, and the
		// text watcher then runs the search.
		super.onResume();
		// 扫描完返回时，判断,进行接著操作
		if (!"".equals(CaptureActivity.barcode))
			et_inv.setText(CaptureActivity.barcode);
	}

	/**
	 * Called when a key is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按返回键时，把扫描到的条码填回搜索框
			et_inv.setText(CaptureActivity.barcode);
		}
		return super.onKeyDown(keyCode, event);
	}

	private String getQuerySql(String brand, String category,
			String storage_code, String text) {
		// "1=1" lets every later filter start with " and". Rows with zero stock or with no
		// matching named product are always excluded.
		String sql = "select ps.prod_code,p.name,p.category,p.brand,ps.kcsl,p.unit,p.barcode from ProductStock ps left join Product p on ps.dms_id = p.dms_id and ps.prod_code = p.code "
				+ "where 1=1 and p.name is not null and ps.kcsl != 0";
		// When the query follows a scan, brand and category are skipped for this one query so the
		// code can match across all products; the flag is then cleared.
		if (!bcMan) {
			if (!brand.trim().equals("") && !brand.trim().equals("-1"))
				sql += " and p.brand = '" + brand.trim() + "'";
			if (!category.trim().equals("") && !category.trim().equals("-1"))
				sql += " and p.category = '" + category.trim() + "'";
		} else {
			bcMan = false;
		}

		if (!storage_code.trim().equals("")
				&& !storage_code.trim().equals("-1"))
			sql += " and ps.storage_code = '" + storage_code.trim() + "'";

		// The keyword is matched as a substring of the product code, barcode or name.
		if (!text.trim().equals("")) {
			// 转义单引号，防止输入内容破坏SQL语句
			String keyword = text.trim().replace("'", "''");
			sql += " and (p.code like '%" + keyword
					+ "%' or p.barcode like '%" + keyword
					+ "%' or p.name like '%" + keyword + "%')";
		}

		return sql;
	}

	private class BtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Back closes the screen and clears the "code" key in the "msg" preferences.
			if (v.getId() == R.id.btn_inv_back) {
				finish();
				getSharedPreferences("msg",
						Context.MODE_PRIVATE).edit()
						.putString("code", "").commit();
			} else if (v.getId() == R.id.btn_inv_scan) {
				// The flag is set before the scanner starts, so the search that onResume triggers
				// on return runs without brand and category filters.
				bcMan = true;
				Intent intent = new Intent(InventoryMainAct.this,
						CaptureActivity.class);
				startActivity(intent);
			}
		}
	}
}
