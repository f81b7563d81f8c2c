/*
 * Lets a sales rep create or edit an order for the current customer. Product rows come from a
 * local database through the UNION query that makeSQL assembles from getHeadSql and getWhereSql,
 * and ProductListView shows them. Chosen items live in the orders map, keyed by product code,
 * which ProductListView and OrderPreviewView share. The views post messages to the handler, which
 * opens the brand, category, package and hot-sale pickers and reruns filterData; filterData trims
 * a copy of the full list (ProductListSearch) into the displayed productList. Saving replaces the
 * order's rows in both the current and history tables in one batch. Leaving compares orders with
 * the savedOrders snapshot and, for VDSR sellers, rewrites ProductStock first.
 */
package com.calsalix.sfa.activity.visit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.BrandGridAdapter;
import com.calsalix.sfa.common.CategoryGridAdapter;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen with two pages in one container: the product list and the order preview. The tab labels
 * swap between them, and tv_save only shows on the preview page.
 */
public class OrderMainAct extends BaseActivity {

	/**
	 * Shows orders.size(); the REFRESH message rewrites it after each change to orders and on
	 * every resume.
	 */
	private TextView neworder_tv_ordnum;
	private TextView neworder_tv_goodsdetail;
	private TextView neworder_tv_orderpreview;
	private TextView custtitle;
	/**
	 * Container whose child at index 1 is the current page; both tab listeners remove index 1 and
	 * add the other page there.
	 */
	private RelativeLayout neworder_ll;
	private TextView tv_back;
	private TextView tv_save;

	/**
	 * Reassigned for every query or write; each user creates its own instance and closes it before
	 * moving on. Reads pass 0 to the constructor; the save and stock-update paths pass 1 before
	 * execSQL.
	 */
	private DatabaseHelper dbHelper;
	private View plvv;
	private View opvv;
	/**
	 * Built in onCreate to fill the space below the title bar and above the tab bar; reused each
	 * time a page is swapped in.
	 */
	private RelativeLayout.LayoutParams rlp;

	private ProductListView plv;
	private OrderPreviewView opv;
	/**
	 * 维护一个数据链表，存储从数据库获取的产品数据
	 */
	private ArrayList<HashMap<String, String>> productList;
	/**
	 * Product code to order line. The same instance is passed to ProductListView and
	 * OrderPreviewView, so edits made in onActivityResult show in both without copying.
	 */
	private HashMap<String, OrderProductDetail> orders;
	/**
	 * Shallow clone of orders taken after loading and after each save. tv_back compares it with
	 * orders through HashMap.equals, which relies on the values' equals, to detect unsaved edits.
	 */
	private HashMap<String, OrderProductDetail> savedOrders;

	/**
	 * 品牌对话框
	 */
	private AlertDialog bdialog;
	/**
	 * 产品类别对话框
	 */
	private AlertDialog cdialog;

	protected static final String saved_case_amount = null;

	/**
	 * Message codes for the handler. The two views receive the handler; this class itself only
	 * sends FIRST_BUTTON2 (brand then category) and REFRESH.
	 */
	public static final int FIRST_BUTTON = 0x401;
	public static final int SECOND_BUTTON = 0x402;
	public static final int THIRD_BUTTON = 0x403;
	public static final int REFRESH = 0x404;
	public static final int FIRST_BUTTON2 = 0x405;
	public static final int FOURTH_BUTTON = 0x406;

	// 筛选条件
	private String brand_code;
	/**
	 * Filter state read by filterData: an empty code means that filter is off, and the names feed
	 * the truncated labels in the product list. onCreate sets all of them before any filterData
	 * call, because filterData calls equals on the codes.
	 */
	private String brand_name;
	private String category_code;
	private String category_name;
	private String package_code;
	private String package_name;
	private String headsale_code;
	private String headsale_name;
	/**
	 * Search text from FOURTH_BUTTON; null or empty turns the text filter off.
	 */
	private String text;

	/**
	 * Full, unfiltered product list: a clone of productList made once in onCreate. filterData
	 * always starts from a copy of it, so filters never compound, and updateKCSL walks it to
	 * rewrite stock.
	 */
	private ArrayList<HashMap<String, String>> ProductListSearch;

	/**
	 * Created as a field, so it binds to the thread that builds the activity; every case runs
	 * there and can touch views and dialogs directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:// 刷新订单数量显示
				// The + "" turns the int count into the CharSequence overload of setText rather
				// than a resource id.
				neworder_tv_ordnum.setText(orders.size() + "");
				break;
			case FOURTH_BUTTON: // 单品查找
				// The sender must put a non-null object in msg.obj; its toString becomes the
				// search text.
				text = msg.obj.toString();
				filterData();
				break;

			case FIRST_BUTTON: // 品牌
				// The union adds a row with empty code and sort '0', so "all brands" always sorts
				// first at position 0 and picking it clears the brand filter. Real brands follow,
				// ordered by code.
				dbHelper = new DatabaseHelper(OrderMainAct.this, 0);
				final String dmsId = DataSource.getValue(OrderMainAct.this,
						"DMSID", DataSource.DMSID_VALUE);
				final String[][] getB = dbHelper
						.query("select code,name from (select code,name,'1' as sort from ProductBrand where dms_id = '"
								+ dmsId
								+ "' union select '' as code,'所有品牌' as name,'0' as sort) a order by sort,code",
								new String[] { "code", "name" });
				dbHelper.close();
				// Shows a toast and no dialog when the query yields nothing.
				if (getB == null || getB.length == 0) {
					Toast.makeText(OrderMainAct.this, "没有品牌选项", Toast.LENGTH_LONG)
							.show();
				} else {
					// b holds only the names for the adapter; getB keeps the same index order, so
					// a clicked position maps straight back to its code.
					final String[] b = new String[getB.length];
					for (int i = 0; i < getB.length; i++) {
						b[i] = getB[i][1];
					}
					GridView brandGridView = new GridView(OrderMainAct.this);
					// Four columns at width 60 for brand names.
					brandGridView.setColumnWidth(60);
					brandGridView.setNumColumns(4);
					brandGridView.setAdapter(new BrandGridAdapter(
							OrderMainAct.this, b));
					bdialog = new AlertDialog.Builder(OrderMainAct.this)
							.setTitle("品牌").setView(brandGridView).create();
					Window w = bdialog.getWindow();
					WindowManager.LayoutParams lp = w.getAttributes();
					lp.alpha = 0.8f;
					lp.screenBrightness = 0.8f;
					if (!bdialog.isShowing()) {
						bdialog.show();
					}

					brandGridView
							.setOnItemClickListener(new GridView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Stores the picked brand, then filters at once. For position
									// 0 it sets category_code to empty and closes the dialog.
									// Otherwise it posts FIRST_BUTTON2 so the category dialog
									// opens on top of the still-open brand dialog, and the
									// previous category code stays in force until a category is
									// picked.
									brand_code = getB[position][0];
									brand_name = b[position];

									// 点击所有品牌时，不显示类别选择
									if (position == 0) {
										category_code = "";
										category_name = "所有品牌";
										bdialog.dismiss();
									} else {
										handler.sendEmptyMessage(FIRST_BUTTON2);
									}
									// 获取数据
									filterData();
								}
							});
				}
				break;
			case FIRST_BUTTON2: // 品牌--类别
				dbHelper = new DatabaseHelper(OrderMainAct.this, 0);
				final String dmsId2 = DataSource.getValue(OrderMainAct.this,
						"DMSID", DataSource.DMSID_VALUE);
				// Only categories with a 7-character code whose name contains the picked brand
				// name are offered. An "all categories" row with empty code again sorts first.
				final String[][] getC = dbHelper
						.query("select code,name from (select code,name,'1' as sort from ProductCategory where length(code) = 7 and dms_id = '"
								+ dmsId2
								+ "' and name like '%"
								+ brand_name
								+ "%' union select '' as code,'所有品类' as name,'0' as sort) a  order by sort,code",
								new String[] { "code", "name" });
				dbHelper.close();
				if (getC == null || getC.length <= 0) {
					Toast.makeText(OrderMainAct.this, "没有品类选项", Toast.LENGTH_LONG)
							.show();
				} else {
					final String[] c = new String[getC.length];
					for (int i = 0; i < getC.length; i++) {
						c[i] = getC[i][1];
					}
					// Three columns at width 80; the category adapter also receives brand_name.
					GridView brandGridView = new GridView(OrderMainAct.this);
					brandGridView.setColumnWidth(80);
					brandGridView.setNumColumns(3);
					brandGridView.setAdapter(new CategoryGridAdapter(
							OrderMainAct.this, brand_name, c));
					cdialog = new AlertDialog.Builder(OrderMainAct.this)
							.setTitle("品类").setView(brandGridView).create();
					Window w = cdialog.getWindow();
					WindowManager.LayoutParams lp = w.getAttributes();
					lp.alpha = 0.8f;
					lp.screenBrightness = 0.8f;
					cdialog.show();
					brandGridView
							.setOnItemClickListener(new GridView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Picking position 0 sets an empty category code, which leaves
									// a brand-only filter. Both dialogs close after filtering;
									// bdialog is the brand dialog left open by FIRST_BUTTON.
									category_code = getC[position][0];
									category_name = c[position];

									// 获取数据
									filterData();

									bdialog.dismiss();
									cdialog.dismiss();
								}
							});
				}
				break;
			case SECOND_BUTTON: // 套餐
				dbHelper = new DatabaseHelper(OrderMainAct.this, 0);
				final String dmsId3 = DataSource.getValue(OrderMainAct.this,
						"DMSID", DataSource.DMSID_VALUE);
				// Distinct code and name pairs from PackageProduct, ordered only by sort, so the
				// "all goods" row with empty code comes first and packages follow in database
				// order.
				final String[][] getP = dbHelper
						.query("select code,name from (select distinct code,name,'1' as sort from PackageProduct where dms_id = '"
								+ dmsId3
								+ "' union select '' as code,'所有商品' as name,'0' as sort) a order by sort",
								new String[] { "code", "name" });
				dbHelper.close();
				if (getP == null || getP.length <= 0) {
					Toast.makeText(OrderMainAct.this, "没有套餐选项", Toast.LENGTH_LONG)
							.show();
				} else {
					final String[] p = new String[getP.length];
					for (int i = 0; i < getP.length; i++) {
						p[i] = getP[i][1];
					}
					// Single-choice list that preselects index 0; tapping any item, including the
					// preselected one, applies it and closes the dialog.
					new AlertDialog.Builder(OrderMainAct.this)
							.setTitle("套餐")
							.setSingleChoiceItems(p, 0,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											package_code = getP[which][0];
											package_name = p[which];
											// 获取数据
											filterData();
											dialog.dismiss();
										}
									}).create().show();
				}
				break;
			case THIRD_BUTTON: // 热销
				// Because cust_code is pinned to the current customer, the distinct part yields at
				// most one row, whose code is the customer code. The list therefore has one entry
				// ("all") or two ("all" plus recent hot sellers).
				DatabaseHelper db = new DatabaseHelper(OrderMainAct.this, 0);
				final String dmsId4 = DataSource.getValue(OrderMainAct.this,
						"DMSID", DataSource.DMSID_VALUE);
				String custcode = DataSource.getValue(OrderMainAct.this,
						"CUSTCODE", DataSource.CUSTCODE_VALUE);
				final String[][] getH = db
						.query("select code,name from (select distinct cust_code as code,'最近三月热销商品' as name,'1' as sort from FeverSaleProduct where dms_id = '"
								+ dmsId4
								+ "' and cust_code = '"
								+ custcode
								+ "' " + "union select '' as code,'所有热销' as name,'0' as sort) a order by sort",
								new String[] { "code", "name" });
				db.close();
				if (getH == null || getH.length <= 0) {
					Toast.makeText(OrderMainAct.this, "没有热销选项", Toast.LENGTH_LONG)
							.show();
				} else {
					final String[] h = new String[getH.length];
					for (int i = 0; i < getH.length; i++) {
						h[i] = getH[i][1];
					}
					new AlertDialog.Builder(OrderMainAct.this)
							.setTitle("热销")
							.setSingleChoiceItems(h, 0,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// headsale_code becomes either empty (filter off) or
											// the customer code. filterData only checks that it is
											// non-empty and then reloads that customer's hot-sale
											// products itself.
											headsale_code = getH[which][0];
											headsale_name = h[which];
											// 获取数据
											filterData();
											dialog.dismiss();
										}
									}).create().show();
				}
				break;
			}
		}
	};

	/**
	 * @Method: filterData
	 * @Description: 根据筛选条件获取数据
	 */
	public void filterData() {
		// Shallow clone: removing rows from tempData leaves ProductListSearch intact, though the
		// row maps themselves are shared.
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> tempData = (ArrayList<HashMap<String, String>>) ProductListSearch
				.clone();
		// 当品牌/品类发生变化时,过滤查询
		if (!brand_code.equals("")) {
			// Walks backwards so remove(i) shifts only rows already checked. For example, with 3
			// rows where 0 and 2 fail, it removes 2 and then 0 and keeps the old row 1.
			for (int i = tempData.size() - 1; i > -1; i--) {
				if (!brand_code.equals(tempData.get(i).get("brand"))) {
					tempData.remove(i);
				}
			}
			// Nested inside the brand check, so a category code is ignored while the brand is
			// "all".
			if (!category_code.equals("")) {
				for (int i = tempData.size() - 1; i > -1; i--) {
					if (!category_code.equals(tempData.get(i).get("category"))) {
						tempData.remove(i);
					}
				}
			}
		}

		// One helper serves both the package and hot-sale lookups and is closed after the text
		// filter.
		dbHelper = new DatabaseHelper(OrderMainAct.this, 0);
		// 当套餐发生变化时，过滤查询
		if (!package_code.equals("")) {
			String dmsId = DataSource.getValue(this, "DMSID",
					DataSource.DMSID_VALUE);
			// Keeps only rows whose code appears among the package's prod_code values. A null or
			// empty lookup skips this filter, so every row stays.
			String[] getPackStyle = dbHelper
					.query_array("select prod_code from PackageProduct where dms_id = '"
							+ dmsId + "' and code='" + package_code + "'");
			if (getPackStyle != null && getPackStyle.length > 0) {
				for (int i = tempData.size() - 1; i > -1; i--) {
					boolean save = false;
					for (int j = 0; j < getPackStyle.length; j++) {
						if (getPackStyle[j].equals(tempData.get(i).get("code"))) {
							save = true;
							break;
						}
					}
					if (!save) {
						tempData.remove(i);
					}
				}
			}
		}

		// 当热销发生变化时，过滤查询
		if (!headsale_code.equals("")) {
			String dmsId5 = DataSource.getValue(this, "DMSID",
					DataSource.DMSID_VALUE);
			String custcode = DataSource.getValue(OrderMainAct.this,
					"CUSTCODE", DataSource.CUSTCODE_VALUE);
			// Same keep-if-listed rule against the current customer's FeverSaleProduct codes. An
			// empty result leaves the list unfiltered instead of empty.
			String[] getHeatStyle = dbHelper.query_array("select prod_code from FeverSaleProduct where dms_id = '"
							+ dmsId5 + "' and cust_code = '" + custcode + "'");
			if (getHeatStyle != null && getHeatStyle.length > 0) {
				for (int i = tempData.size() - 1; i > -1; i--) {
					boolean save = false;
					for (int j = 0; j < getHeatStyle.length; j++) {
						if (getHeatStyle[j].equals(tempData.get(i).get("code"))) {
							save = true;
							break;
						}
					}
					if (!save) {
						tempData.remove(i);
					}
				}
			}
		}

		// 当输入的值发生变化时，过滤查询
		if (text != null && !text.equals("")) {
			// A row stays when code, name or barcode contains the text as a case-sensitive
			// substring; for example, "12" keeps a row with code "A123".
			for (int i = tempData.size() - 1; i > -1; i--) {
				if (!tempData.get(i).get("code").contains(text)
						&& !tempData.get(i).get("name").contains(text)
						&& !tempData.get(i).get("barcode").contains(text)) {
					tempData.remove(i);
				}
			}
		}

		dbHelper.close();

		// Clears and refills rather than reassigning, because ProductListView holds this same list
		// object from its constructor.
		productList.clear();
		productList.addAll(tempData);

		// 刷新视图
		plv.refresh();
		// Labels are cut to four characters to fit the list header.
		plv.setChooseText(cut(category_name), cut(package_name),
				cut(headsale_name));
	}

	/**
	 * Returns the first four characters when longer, for example "ABCDEFG" gives "ABCD"; four or
	 * fewer come back unchanged.
	 */
	public String cut(String s) {
		if (s.length() > 4) {
			return s.substring(0, 4);
		} else {
			return s;
		}
	}

	/**
	 * 用于接收订单编号
	 */
	private String initOrderId;
	/**
	 * Storage, sales organisation and comments read from OrderHead when editing; they seed
	 * OrderPreviewView.
	 */
	private String initStorageId;
	private String initSalesId;
	private String initComments;
	/**
	 * Set in onCreate before makeSQL runs and chooses the five-part VDSR query that also lists
	 * zero-stock items already in this order.
	 */
	private boolean isModifyOrder;

	/**
	 * 订单列表
	 */
	private ArrayList<HashMap<String, String>> orderList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ordermain);

		/* 获取页面组件对象 */
		neworder_ll = (RelativeLayout) findViewById(R.id.neworder_ll);
		// 标签1
		neworder_tv_ordnum = (TextView) findViewById(R.id.neworder_tv_ordnum);
		neworder_tv_goodsdetail = (TextView) findViewById(R.id.neworder_tv_goodsdetail);
		neworder_tv_orderpreview = (TextView) findViewById(R.id.neworder_tv_orderpreview);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_save = (TextView) findViewById(R.id.tv_save);
		// Title view looked up by an id from a library resource class; its text changes only when
		// the "order" extra is true.
		custtitle = (TextView) findViewById(com.baidu.navisdk.R.id.route_desc_time);
		if (getIntent().getBooleanExtra("order", false)) {
			custtitle.setText("订单管理");
		}
		// 设置布局填充参数
		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places a swapped-in page between the tab bar and the title bar.
		rlp.addRule(RelativeLayout.ABOVE, R.id._neworder_ll_tab);
		rlp.addRule(RelativeLayout.BELOW, R.id.neworder_ll_title);

		// 初始化数据
		productList = new ArrayList<HashMap<String, String>>();
		ProductListSearch = new ArrayList<HashMap<String, String>>();
		orders = new HashMap<String, OrderProductDetail>();

		// Empty codes mean filterData applies no brand, package or hot-sale filter until a picker
		// sets one.
		brand_code = "";
		brand_name = "所有品类";
		category_code = "";
		category_name = "所有品牌";
		package_code = "";
		package_name = "所有商品";
		headsale_code = "";
		headsale_name = "所有热销";

		/* 传入订单编号时加载已有订单 */
		initOrderId = getIntent().getStringExtra("order_id");
		// An order_id extra means edit mode: the existing order is loaded into orders.
		if (initOrderId != null) {
			isModifyOrder = true;
			dbHelper = new DatabaseHelper(this, 0);
			initStorageId = dbHelper
					.queryCloume("select storage from OrderHead where order_id='"
							+ initOrderId + "'");
			initSalesId = dbHelper
					.queryCloume("select org from OrderHead where order_id='"
							+ initOrderId + "'");
			initComments = dbHelper
					.queryCloume("select comments from OrderHead where order_id='"
							+ initOrderId + "'");
			// 查询该订单对应的客户编号、拜访编号
			String[][] data = dbHelper
					.query_array2d("select a.dms_id,a.cust_code,a.cust_name,a.visit_id,c.type from HistoryOrderHead a left join Customer c on a.cust_code=c.code where order_id='"
							+ initOrderId + "'");
			// The order's DMS, customer, visit and customer type go into DataSource before
			// makeSQL, because getHeadSql and getWhereSql read those values when building the
			// product query.
			DataSource.setValue(OrderMainAct.this, "DMSID",
					DataSource.DMSID_VALUE, data[0][0]);
			DataSource.setValue(OrderMainAct.this, "CUSTCODE",
					DataSource.CUSTCODE_VALUE, data[0][1]);
			DataSource.setValue(OrderMainAct.this, "CUSTNAME",
					DataSource.CUSTNAME_VALUE, data[0][2]);
			DataSource.setValue(OrderMainAct.this, "VISITID",
					DataSource.VISITID_VALUE, data[0][3]);
			DataSource.setValue(this, "CUSTTYPE",
					DataSource.CUSTTYPE_VALUE, data[0][4]);// 保存客户类型
			// 查询该订单对应的商品编号、商品数量
			opv = new OrderPreviewView(OrderMainAct.this, handler, orders,
					initStorageId, initSalesId, initOrderId, initComments);
			// opv is built just above because makeSQL's "X" part embeds opv.getOrderId() to find
			// zero-stock items already in this order.
			productList = dbHelper.query_maplist2(makeSQL());
			// 根据initOrderId查询订单内详情
			orderList = dbHelper
					.query_maplist2("select p.name,od.prod_code,od.prod_unit,od.disc_case_amount,od.disc_piece_amount,od.disc_unit,od.case_amount,od.piece_amount,p.bzhl,od.quantity, od.disc_quantity,od.piece_price,od.case_price,od.sumprice,od.disc,(od.quantity + od.disc_quantity + ps.kcsl) as kcsl"
							+ " from OrderDetail od "
							+ " left join Product p on p.code=od.prod_code "
							+ " left join ProductStock ps on ps.dms_id='"
							+ DataSource.getValue(this, "DMSID",
									DataSource.DMSID_VALUE)
							+ "' and ps.prod_code=od.prod_code and ps.storage_code='"
							+ initStorageId
							+ "'"
							+ "  where order_id='"
							+ initOrderId + "'");
			// The detail query reports kcsl as quantity + disc_quantity + current stock, adding
			// this order's goods back: stock 5 with 3 ordered and 1 free gives 9.
			dbHelper.close();
			// One OrderProductDetail per detail row, keyed by prod_code; if a product appeared on
			// two rows, the later one would replace the earlier.
			for (int i = 0; i < orderList.size(); i++) {
				OrderProductDetail one = new OrderProductDetail(orderList
						.get(i).get("name"), orderList.get(i).get("prod_code"),
						orderList.get(i).get("prod_unit"), orderList.get(i)
								.get("case_amount"), orderList.get(i).get(
								"piece_amount"), orderList.get(i).get(
								"piece_price"), orderList.get(i).get(
								"case_price"), orderList.get(i).get(
								"disc_unit"), orderList.get(i).get(
								"disc_case_amount"), orderList.get(i).get(
								"disc_piece_amount"),
						orderList.get(i).get("bzhl"), orderList.get(i).get(
								"kcsl"), orderList.get(i).get("quantity"),
						orderList.get(i).get("disc_quantity"), orderList.get(i)
								.get("disc"), orderList.get(i).get("sumprice"));
				orders.put(orderList.get(i).get("prod_code"), one);
			}
			// 已下订单的产品使用订单中计算的库存数量
			for (int i = 0; i < productList.size(); i++) {
				// Products already in the order show the adjusted kcsl from the order line instead
				// of the raw stock figure.
				if (orders.get(productList.get(i).get("code")) != null) {
					productList.get(i).put(
							"kcsl",
							orders.get(productList.get(i).get("code"))
									.getKcsl());
				}
			}
		} else {
			// New order: storage comes from the seller's DSRSTORAGE, and sales organisation, order
			// id and comments start empty.
			isModifyOrder = false;
			dbHelper = new DatabaseHelper(this, 0);
			opv = new OrderPreviewView(OrderMainAct.this, handler, orders,
					DataSource.getValue(this, "DSRSTORAGE",
							DataSource.DSRSTORAGE_VALUE), "", "", "");
			productList = dbHelper.query_maplist2(makeSQL());
			dbHelper.close();
		}

		// 初始化订单预览页面
		opvv = opv.getView();
		opvv.setTag(com.baidu.navisdk.R.id.progress_tip_text, "opvv");
		// Snapshots taken after loading. savedOrders equals orders at this point, so leaving
		// without edits skips the warning dialog.
		ProductListSearch = (ArrayList<HashMap<String, String>>) productList
				.clone();
		savedOrders = (HashMap<String, OrderProductDetail>) orders.clone();

		// Receives the same productList and orders objects, so filterData and onActivityResult
		// changes reach it through refresh calls alone.
		plv = new ProductListView(OrderMainAct.this, handler, productList,
				orders);
		plvv = plv.getView();
		plvv.setTag(com.baidu.navisdk.R.id.progress_tip_text, "plvv");

		// 默认加载商品详情页面
		neworder_ll.addView(plvv, 1, rlp);
		tv_save.setVisibility(View.GONE);

		/* 事件监听 */
		// 商品详情
		neworder_tv_goodsdetail.setEnabled(false);
		neworder_tv_goodsdetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				neworder_tv_goodsdetail.setEnabled(false);
				neworder_tv_goodsdetail
						.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_off_night);
				neworder_tv_orderpreview
						.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on_night);
				neworder_tv_orderpreview.setEnabled(true);
				neworder_ll.removeViewAt(1);
				neworder_ll.addView(plvv, 1, rlp);
				tv_save.setVisibility(View.GONE);
				plv.refresh();// 刷新该页面
			}
		});
		// 查看订单
		neworder_tv_orderpreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				neworder_tv_goodsdetail.setEnabled(true);
				neworder_tv_orderpreview.setEnabled(false);
				neworder_tv_orderpreview
						.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_off_night);
				neworder_tv_goodsdetail
						.setBackgroundResource(com.baidu.navisdk.R.drawable.nsdk_drawable_common_ic_map_its_on_night);
				neworder_tv_goodsdetail.setTextColor(Color.parseColor("#676767"));
				neworder_ll.removeViewAt(1);
				neworder_ll.addView(opvv, 1, rlp);
				tv_save.setVisibility(View.VISIBLE);
				opv.refresh();// 刷新该页面
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order, and only the first failure is reported: storage, then sales
				// organisation, then at least one product. The literal text "null" counts as
				// missing.
				if (opv.getStorageId() == null || opv.getStorageId().equals("")
						|| opv.getStorageId().equals("null")) {
					Toast.makeText(OrderMainAct.this, "请选择仓库",
							Toast.LENGTH_SHORT).show();
				} else if (opv.getSalesId() == null
						|| opv.getSalesId().equals("")
						|| opv.getSalesId().equals("null")) {
					Toast.makeText(OrderMainAct.this, "请选择经营部",
							Toast.LENGTH_SHORT).show();
				} else if (orders.size() == 0) {
					Toast.makeText(OrderMainAct.this, "请选添加商品",
							Toast.LENGTH_SHORT).show();
				} else {
					// Snapshot taken before the writes, so tv_back treats the current orders as
					// saved.
					savedOrders = (HashMap<String, OrderProductDetail>) orders
							.clone();// 存储在保存的订单里面
					// The four deletes use the id held before setOrderId, clearing the old version
					// of an edited order. A new order's empty id matches nothing that has a real
					// id. The new rows then use a freshly generated id.
					ArrayList<String> sqls = new ArrayList<String>();

					// 删除之前订单的记录
					sqls.add("delete from OrderHead where order_id='"
							+ opv.getOrderId() + "'");
					sqls.add("delete from OrderDetail where order_id='"
							+ opv.getOrderId() + "'");
					sqls.add("delete from HistoryOrderHead where order_id='"
							+ opv.getOrderId() + "'");
					sqls.add("delete from HistoryOrderDetail where order_id='"
							+ opv.getOrderId() + "'");

					// 再处理新的记录
					String update_time = Common.getSysDate();

					// 生成新的订单编号
					opv.setOrderId(Common.getAutoNum(
							"D",
							DataSource.getValue(OrderMainAct.this,
									"DSRCODE",
									DataSource.DSRCODE_VALUE)));

					// 保存或者修改订单
					int totalamount = 0; // 所有商品合计总数量
					// Totals for the head rows; quantities must be integer strings, or
					// Integer.parseInt throws and nothing is written.
					int totaldisamount = 0; // 所有商品合计赠送总数量
					double totalmoney = 0;
					double totaldismoney = 0;
					// Each pass converts the key set to an array and takes the i-th key, so lines
					// are written in the map's iteration order.
					for (int i = 0; i < orders.size(); i++) {
						OrderProductDetail one = (OrderProductDetail) orders
								.get(orders.keySet().toArray()[i].toString());// 逐个取出订单中的产品

						// The insert gives no column list, so this value order must match the
						// OrderDetail and HistoryOrderDetail table layouts; the same string serves
						// both.
						String cloume = "values('"
								+ opv.getOrderId()
								+ "','"
								+ DataSource.getValue(OrderMainAct.this,
										"DMSID",
										DataSource.DMSID_VALUE)
								+ "','"
								+ one.getProd_code()
								+ "','"
								+ one.getProd_unit()
								+ "','"
								+ one.getDisc_case_amount()
								+ "','"
								+ one.getDisc_piece_amount()
								+ "','"
								+ one.getDisc_unit()
								+ "','"
								+ one.getCase_amount()
								+ "','"
								+ one.getPiece_amount()
								+ "','"
								+ one.getBzhl()
								+ "','"
								+ one.getQuantity()
								+ "','"
								+ one.getDisc_quantity()
								+ "','"
								+ one.getPiece_price()
								+ "','"
								+ one.getCase_price()
								+ "','"
								+ one.getSumprice()
								+ "','"
								+ one.getDisc()
								+ "','"
								+ DataSource.getValue(OrderMainAct.this,
										"DSRCODE",
										DataSource.DSRCODE_VALUE)
								+ "','"
								+ update_time + "')";
						String orderDetail = "insert into OrderDetail "
								+ cloume;
						String historyOrderDetail = "insert into HistoryOrderDetail "
								+ cloume;

						sqls.add(orderDetail);
						sqls.add(historyOrderDetail);

						// 累计数量和金额
						totalamount += Integer.parseInt(one.getQuantity());
						totaldisamount += Integer.parseInt(one
								.getDisc_quantity());
						// Both money totals multiply by the piece price whatever the unit:
						// quantity 3 at 2.5 gives 7.5, and getS later writes "7.5000".
						totalmoney += Integer.parseInt(one.getQuantity())
								* Double.parseDouble(one.getPiece_price());
						totaldismoney += Integer.parseInt(one
								.getDisc_quantity())
								* Double.parseDouble(one.getPiece_price());
					}

					// Head values in table column order, with a fixed '2' after the seller code.
					// The history head below differs only by the extra customer name after the
					// customer code.
					String orderHead = "insert into OrderHead values('"
							+ opv.getOrderId()
							+ "','"
							+ update_time
							+ "','"
							+ DataSource.getValue(OrderMainAct.this,
									"DMSID",
									DataSource.DMSID_VALUE)
							+ "','"
							+ DataSource.getValue(OrderMainAct.this,
									"CUSTCODE",
									DataSource.CUSTCODE_VALUE)
							+ "','"
							+ DataSource.getValue(OrderMainAct.this,
									"VISITID",
									DataSource.VISITID_VALUE)
							+ "','"
							+ DataSource.getValue(OrderMainAct.this,
									"DSRCODE",
									DataSource.DSRCODE_VALUE) + "','2','"
							+ opv.getStorageId() + "','" + getS(totalmoney)
							+ "','" + totalamount + "','" + totaldisamount
							+ "','" + getS(totaldismoney) + "','"
							+ opv.getSalesId() + "','" + opv.getComment()
							+ "','"
							+ DataSource.getValue(OrderMainAct.this,
									"DSRCODE",
									DataSource.DSRCODE_VALUE) + "','"
							+ update_time + "')";
					String historyOrderHead = "insert into HistoryOrderHead values('"
							+ opv.getOrderId()
							+ "','"
							+ update_time
							+ "','"
							+ DataSource.getValue(OrderMainAct.this,
									"DMSID",
									DataSource.DMSID_VALUE)
							+ "','"
							+ DataSource.getValue(OrderMainAct.this,
									"CUSTCODE",
									DataSource.CUSTCODE_VALUE)
							+ "','"
							+ DataSource.getValue(OrderMainAct.this,
									"CUSTNAME",
									DataSource.CUSTNAME_VALUE)
							+ "','"
							+ DataSource.getValue(OrderMainAct.this,
									"VISITID",
									DataSource.VISITID_VALUE)
							+ "','"
							+ DataSource.getValue(OrderMainAct.this,
									"DSRCODE",
									DataSource.DSRCODE_VALUE) + "','2','"
							+ opv.getStorageId() + "','" + getS(totalmoney)
							+ "','" + totalamount + "','" + totaldisamount
							+ "','" + getS(totaldismoney) + "','"
							+ opv.getSalesId() + "','" + opv.getComment()
							+ "','"
							+ DataSource.getValue(OrderMainAct.this,
									"DSRCODE",
									DataSource.DSRCODE_VALUE) + "','"
							+ update_time + "')";

					// Heads are appended last; the whole list, deletes first, goes to one execSQL
					// call.
					sqls.add(orderHead);
					sqls.add(historyOrderHead);

					dbHelper = new DatabaseHelper(OrderMainAct.this, 1);
					dbHelper.execSQL(sqls);
					dbHelper.close();

					// Refreshes the preview so it shows the newly generated order id.
					opv.refresh();

					Toast.makeText(OrderMainAct.this, "数据保存成功",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果在没有保存的情况下修改产品，那么退出时需要提示没有保存
				// 如果两者有区别那么就要重新保存
				if (!orders.equals(savedOrders)) {
					new AlertDialog.Builder(OrderMainAct.this)
							.setTitle("警告")
							.setMessage("订单未保存是否确定离开？")
							.setNeutralButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 更新库存
											if (DataSource
													.getValue(
															OrderMainAct.this,
															"DSRTYPE",
															DataSource.DSRTYPE_VALUE)
													.equals("VDSR")) {
												updateKCSL();// 如果前面已经保存了，那么这里也应该修改库存信息
											}

											finish();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} else {
					// 如果商品详细中没有对应的商品，如类型是餐车，那么退出时需要商品的库存加上原来订单的商品数量
					// 如果类型是传统分销商，那么库存不要改变
					if (DataSource.getValue(OrderMainAct.this, "DSRTYPE",
							DataSource.DSRTYPE_VALUE).equals("VDSR")) {
						updateKCSL();// 如果前面已经保存了，那么这里也应该修改库存信息
					}
					finish();
				}
			}
		});
	}

	/**
	 * 
	 * @Method: updateKCSL
	 * @Description: 库存更新
	 */
	public void updateKCSL() {
		// For each product in the full list: if savedOrders holds it, the new stock is kcsl -
		// (quantity + disc_quantity), so 9 - (3 + 1) = 5; otherwise the list's own kcsl is written
		// back. Storage comes from OrderHead under the current order id.
		dbHelper = new DatabaseHelper(OrderMainAct.this, 1);
		ArrayList<String> sqls = new ArrayList<String>();
		// 首先获取订单头中的库存信息
		String storageId = dbHelper
				.queryCloume("select storage from OrderHead where order_id='"
						+ opv.getOrderId() + "'");
		// 获取ProductListSearch中的数据，与之间的数据进行数量上的对比
		for (int i = 0; i < ProductListSearch.size(); i++) {
			// 根据编号找到所有数据
			OrderProductDetail one = savedOrders.get(ProductListSearch.get(i)
					.get("code"));
			int orderNum;
			if (one != null) {
				orderNum = Integer.parseInt(one.getQuantity())
						+ Integer.parseInt(one.getDisc_quantity());
				orderNum = Integer.parseInt(one.getKcsl()) - orderNum;// 保存数的基础上做的修改
			} else {
				orderNum = Integer.parseInt(ProductListSearch.get(i).get("kcsl"));
			}
			// update原来的库存系统
			sqls.add("UPDATE ProductStock SET kcsl = '" + orderNum
					+ "' WHERE " + "dms_id='"
					+ DataSource.getValue(this, "DMSID",
							DataSource.DMSID_VALUE) + "' and storage_code='"
					+ storageId + "' and prod_code='"
					+ ProductListSearch.get(i).get("code") + "'");
		}

		dbHelper.execSQL(sqls);
		dbHelper.close();
	}

	@Override
	protected void onResume() {
		// Resyncs the count label with orders whenever the screen returns.
		super.onResume();
		// 刷新订单数量信息
		handler.sendEmptyMessage(REFRESH);
	}

	/**
	 * @Method: onActivityResult
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            响应码
	 * @param data
	 *            数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果data没有，那么下面语句也不执行（此时没有任何数据返回）
		if (data != null) {
			// 如果是扫码后的回调
			if (resultCode == 1234 && requestCode == 1111) {
				plv.setCustomerText(data.getStringExtra("barcode"));
			} else {
				// 接收数据为true，再进行判断
				boolean flag = data.getBooleanExtra("remove", true);
				// 判断修改还是移除
				boolean modify = data.getBooleanExtra("modify", true);
				// 获取传回来的数据
				OrderProductDetail orderdata = (OrderProductDetail) data
						.getSerializableExtra("orderdata");
				// 根据不同的flag值进行操作（是否点击移除）
				if (flag && modify) {
					orders.remove(orderdata.getProd_code());
				} else {
					orders.put(orderdata.getProd_code(), orderdata);
				}
				// Refreshes both pages and the count after orders changes.
				plv.refreshView();
				opv.refresh();// 订单刷新
				handler.sendEmptyMessage(REFRESH);
			}
		}
	}

	// 金额四舍五入保留四位小数
	public String getS(double s) {
		// Goes through the double's string form so BigDecimal rounds the printed value, not its
		// binary expansion: 7.123456 gives "7.1235" and 7.5 gives "7.5000".
		String result = new BigDecimal(s + "").setScale(4, BigDecimal.ROUND_HALF_UP).toString();
		return result;
	}

	/**
	 * 
	 * @Method: makeSQL
	 * @Return: String
	 * @Description: 拼接商品列表查询语句
	 */
	private String makeSQL() {
		// Glues sub-selects with union all in this order: promoted hot sellers, promoted others,
		// unpromoted hot sellers, unpromoted others. Non-VDSR sellers (A to D) ignore stock; VDSR
		// sellers (E to H) keep only nonzero stock, and when editing add "X", the zero-stock
		// products already in this order.
		String allSql = "";
		if (DataSource.getValue(this, "DSRTYPE",
				DataSource.DSRTYPE_VALUE).equals("VDSR")) {
			if (isModifyOrder) {
				String h1 = getHeadSql("Y");
				String w1 = getWhereSql("E");
				String h2 = getHeadSql("N");
				String w2 = getWhereSql("F");
				String h3 = getHeadSql("Y");
				String w3 = getWhereSql("G");
				String h4 = getHeadSql("N");
				String w4 = getWhereSql("H");
				String w5 = getWhereSql("X");
				allSql = "select * from ( "
						+ h1 + w1 + ") union all select * from ( "
						+ h2 + w2 + ") union all select * from ( "
						+ h3 + w3 + ") union all select * from ( "
						+ h4 + w4 + ") union all select * from ( "
						+ w5 + ")";
			} else {
				String h1 = getHeadSql("Y");
				String w1 = getWhereSql("E");
				String h2 = getHeadSql("N");
				String w2 = getWhereSql("F");
				String h3 = getHeadSql("Y");
				String w3 = getWhereSql("G");
				String h4 = getHeadSql("N");
				String w4 = getWhereSql("H");
				allSql = "select * from ( "
						+ h1 + w1 + ") union all select * from ( "
						+ h2 + w2 + ") union all select * from ( "
						+ h3 + w3 + ") union all select * from ( "
						+ h4 + w4 + ")";
			}
		} else {
			String h1 = getHeadSql("Y");
			String w1 = getWhereSql("A");
			String h2 = getHeadSql("N");
			String w2 = getWhereSql("B");
			String h3 = getHeadSql("Y");
			String w3 = getWhereSql("C");
			String h4 = getHeadSql("N");
			String w4 = getWhereSql("D");
			allSql = "select * from ( "
					+ h1 + w1 + ") union all select * from ( "
					+ h2 + w2 + ") union all select * from ( "
					+ h3 + w3 + ") union all select * from ( "
					+ h4 + w4 + ")";
		}
		return allSql;
	}

	/**
	 * Shared select and joins: stock from the seller's storage defaults to 0, distribution to 'N',
	 * target_type to '0' and sale_quantity to '1'. v is written as the literal noname column, 'Y'
	 * for the hot-seller parts.
	 */
	private String getHeadSql(String v) {
		return "select p.*, ifnull(ps.kcsl,0) as kcsl, ifnull(v.distribution,'N') as distribution, ifnull(bp.target_type,'0') as target_type,'"
				+ v
				+ "' as noname,ifnull(fp.sale_quantity,'1') as sale_quantity from Product p "
				+ " left join ChannelProductMapping cpm on cpm.channel_code='"
				+ DataSource.getValue(this, "CUSTTYPE",
						DataSource.CUSTTYPE_VALUE)
				+ "' and cpm.prod_code=p.code "
				+ " left join VisitProductDetailLast v on p.dms_id = v.dms_id and p.code = v.prod_code and v.cust_code = '"
				+ DataSource.getValue(this, "CUSTCODE",
						DataSource.CUSTCODE_VALUE)
				+ "' left join ProductStock ps on ps.dms_id = p.dms_id and ps.prod_code = p.code and ps.storage_code = '"
				+ DataSource.getValue(this, "DSRSTORAGE",
						DataSource.DSRSTORAGE_VALUE)
				+ "' left join (select distinct bi.prod_code,bt.target_type from BasePackUnTarget bt inner join BasePackItem bi on bt.basepack_code = bi.basepack_code where bt.cust_code = '"
				+ DataSource.getValue(this, "CUSTCODE",
						DataSource.CUSTCODE_VALUE)
				+ "' union select distinct basepack_code prod_code,target_type from BasePackUnTarget where target_type <> 'OSA' and cust_code='"
				+ DataSource.getValue(this, "CUSTCODE",
						DataSource.CUSTCODE_VALUE)
				+ "') bp on bp.prod_code = p.code left join FeverSaleProduct fp on fp.dms_id = '"
				+ DataSource.getValue(this, "DMSID",
						DataSource.DMSID_VALUE)
				+ "' and fp.cust_code = '"
				+ DataSource.getValue(this, "CUSTCODE",
						DataSource.CUSTCODE_VALUE) + "' and fp.prod_code = p.code";
	}

	private String getWhereSql(String v) {
		// A letter from A to H picks the where clause. Any other letter falls through to a
		// complete standalone select used for "X", which makeSQL adds without a head.
		String flag = "A";
		// Every clause drops products that have a ChannelProductMapping row for this customer
		// type. The "X" select returns the same number of columns as getHeadSql, so union all
		// matches by position and takes column names from the first part.
		return v.equals(flag) ? " where cpm.prod_code is null and p.dms_id = '"
				+ DataSource.getValue(this, "DMSID",
						DataSource.DMSID_VALUE)
				+ "' and p.promotion_flag = 'Y' and fp.fever_flag is not null order by p.brand,p.category,p.code"
				: v.equals("B") ? " where cpm.prod_code is null and  p.dms_id = '"
						+ DataSource.getValue(this, "DMSID",
								DataSource.DMSID_VALUE)
						+ "' and p.promotion_flag = 'Y' and fp.fever_flag is null order by p.brand,p.category,p.code"
						: v.equals("C") ? " where cpm.prod_code is null and  p.dms_id = '"
								+ DataSource.getValue(this,
										"DMSID",
										DataSource.DMSID_VALUE)
								+ "' and p.promotion_flag = 'N' and fp.fever_flag is not null order by p.brand,p.category,p.code"
								: v.equals("D") ? " where cpm.prod_code is null and  p.dms_id = '"
										+ DataSource.getValue(this, "DMSID",
													DataSource.DMSID_VALUE)
									+ "' and p.promotion_flag = 'N' and fp.fever_flag is null order by p.brand,p.category,p.code"
									: v.equals("E") ? " where cpm.prod_code is null and  p.dms_id = '"
													+ DataSource.getValue(this, "DMSID",
															DataSource.DMSID_VALUE)
									+ "' and ps.kcsl<>0 and p.promotion_flag = 'Y' and fp.fever_flag is not null order by p.brand,p.category,p.code"
									: v.equals("F") ? " where cpm.prod_code is null and  p.dms_id = '"
											+ DataSource.getValue(this,"DMSID",
													DataSource.DMSID_VALUE)
										+ "' and ps.kcsl<>0 and p.promotion_flag = 'Y' and fp.fever_flag is null order by p.brand,p.category,p.code"
								: v.equals("G") ? " where cpm.prod_code is null and  p.dms_id = '"
										+ DataSource.getValue(this, "DMSID",
											DataSource.DMSID_VALUE)
									+ "' and ps.kcsl<>0 and p.promotion_flag = 'N' and fp.fever_flag is not null order by p.brand,p.category,p.code"
									:v.equals("H") ? " where cpm.prod_code is null and  p.dms_id = '"
										+ DataSource.getValue(this,"DMSID",
												DataSource.DMSID_VALUE) + "'" + " and ps.kcsl<>0"
											+ " and p.promotion_flag = 'N' and fp.fever_flag is null order by p.brand,p.category,p.code"
	: "select p.*, ifnull(ps.kcsl,0), v.distribution, bp.target_type,(case when fp.fever_flag is not null then 'Y' else 'N' end)  as noname,fp.sale_quantity as sale_quantity from Product p "
	+ " left join ChannelProductMapping cpm on cpm.channel_code='"
	+ DataSource.getValue(this, "CUSTTYPE",
	DataSource.CUSTTYPE_VALUE)
	+ "' and cpm.prod_code=p.code "
	+ " left join VisitProductDetailLast v on p.dms_id = v.dms_id and p.code = v.prod_code and v.cust_code = '"
	+ DataSource.getValue(this,
			"CUSTCODE",
			DataSource.CUSTCODE_VALUE)
	+ "' "
	+ "left join ProductStock ps on ps.dms_id = p.dms_id and ps.prod_code = p.code and ps.storage_code = '"
	+ DataSource.getValue(this,
			"DSRSTORAGE",
			DataSource.DSRSTORAGE_VALUE)
	+ "' "
	+ "left join (select distinct bi.prod_code,bt.target_type from BasePackUnTarget bt inner join BasePackItem bi on bt.basepack_code = bi.basepack_code where bt.cust_code = '"
	+ DataSource.getValue(this,
			"CUSTCODE",
			DataSource.CUSTCODE_VALUE)
	+ "' union select distinct basepack_code prod_code,target_type from BasePackUnTarget "
	+ "where target_type <> 'OSA' and cust_code='"
	+ DataSource.getValue(this,
			"CUSTCODE",
			DataSource.CUSTCODE_VALUE)
	+ "') bp on bp.prod_code = p.code left join FeverSaleProduct fp on fp.dms_id = '"
	+ DataSource.getValue(this,
			"DMSID",
			DataSource.DMSID_VALUE)
	+ "' and fp.cust_code = '"
	+ DataSource.getValue(this,
			"CUSTCODE",
			DataSource.CUSTCODE_VALUE)
	+ "' and fp.prod_code = p.code " + " left join OrderDetail od on od.order_id = '"
			+ opv.getOrderId()
			+ "' and od.prod_code = p.code"
			+ " where  cpm.prod_code is null and  p.dms_id = '"
			+ DataSource.getValue(this, "DMSID",
					DataSource.DMSID_VALUE)
			+ "' and ps.kcsl=0 and od.order_id is not null order by p.brand,p.category,p.code";
	}
}
