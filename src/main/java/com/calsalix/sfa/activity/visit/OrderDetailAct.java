/*
 * Lets the user enter one order line for a product: a price and quantity in either the base unit
 * or in cases, plus a gift quantity, and then hands the edited record back to the calling screen.
 * onCreate reads product values from the Intent and looks up a minimum-order flag and a minimum
 * sale quantity in the local database. It then fills the form from an existing OrderProductDetail
 * or a new one and attaches the listeners. The two price fields are kept in step through the
 * per-case conversion factor, and quantities are checked against stock when the sales type is
 * VDSR. On submit, the minimum-order rule is applied before the values are written into orderdata
 * and returned with result code 1001.
 */
package com.calsalix.sfa.activity.visit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.goods.GoodsDetailAct;
import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述:单个订单商品
 */
public class OrderDetailAct extends BaseActivity{

	/**
	 * Tapping this text opens the goods detail screen for the current product code.
	 */
	private TextView orderDeatil_info;
	private TextView orderDetail_name;//商品名称
	/**
	 * Chooses whether the order quantity is counted in the base unit (unit1, labelled with i_unit)
	 * or in cases (unit2). Only the price and number fields that match the chosen unit are
	 * enabled; the other pair is greyed out.
	 */
	private RadioGroup orderdetail_unit;//商品单位选择
	private RadioButton orderDetail_unit1;
	private RadioButton orderDetail_unit2;

	private TextView orderDetail_reference1;//单位参考价格
	private TextView orderDetail_reference2;

	/**
	 * price1 is the per-unit price and price2 is the case price. The watchers keep price2 equal to
	 * price1 multiplied by i_bzhl, whichever of the two the user types in.
	 */
	private EditText orderDetail_price1;//单位输入价格
	private EditText orderDetail_price2;

	private EditText orderDetail_number1;//订货数量
	private EditText orderDetail_number2;

	/**
	 * Gift unit selector, which works like the order selector, but no gift price is entered on
	 * this screen.
	 */
	private RadioGroup orderdetail_gift_unit;//赠品单位选择
	private RadioButton orderDetail_gift_unit1;
	private RadioButton orderDetail_gift_unit2;

	private TextView orderDetail_gift_reference1;//赠品单位参考价格
	private TextView orderDetail_gift_reference2;

	private EditText orderDetail_gift_number1;//赠品数量
	private EditText orderDetail_gift_number2;

	private Button orderDetail_sumbit;//确定
	private Button orderDetail_cancel;//取消

	/**
	 * Taken from the Intent extras "name", "code", "case_price", "piece_price", "unit" and "bzhl".
	 * i_bzhl is the number of base units in one case and is parsed as an integer whenever a case
	 * count is converted to base units.
	 */
	private String i_name;
	private String i_code;
	private String i_case_price;
	private String i_piece_price;
	private String i_unit;
	private String i_bzhl;

	/** 原始数据 */
	private OrderProductDetail orderdata;
	/** 数量最小起订量 */
	private String quantity_min_sale = "";
	/**
	 * Minimum order expressed in cases: quantity_min_sale divided by i_bzhl, kept as an unrounded
	 * double string. It is empty when that ratio is below 1 or when no minimum applies. For
	 * example, a minimum of 30 with 12 per case gives "2.5", which formatBoxNum shows as 3.
	 */
	private String min_box = "";
	/**
	 * The Organizations row for the current DMS id sets this to "Y" to turn on minimum-order
	 * prefilling and checking. It stays "N" when no row matches.
	 */
	private String min_flag = "N";
	
	/**
	 * Returns -1 instead of throwing when the text is not an integer, for example when it is null,
	 * blank or decimal.
	 */
	int str2int(String s) {
		int p = -1;
		try {
			p = Integer.parseInt(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}

	/**
	 * Like str2int, but for doubles: any text that cannot be parsed yields -1.
	 */
	double str2duble(String s) {
		double p = -1;
		try {
			p = Double.parseDouble(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return p;
	}
	
	/**
	 * Rounds up to the next whole number of cases and returns it as text, for example 2.5 becomes
	 * "3" and 2.0 becomes "2".
	 */
	String formatBoxNum(double min_box){
		 int i1 = (int) Math.ceil(min_box);// 取整 不四舍五入
		return i1+"";
	}

	/**
	 * Stock in base units. In edit mode it is replaced by the figure stored in the passed
	 * orderdata.
	 */
	private String i_kcsl;//默认单位1的数量，此处用作库存数量
	/**
	 * True when an existing OrderProductDetail was passed in. It decides whether the minimum is
	 * prefilled on open and whether an all-zero submit still returns a result.
	 */
	private boolean modify;//是否修改数据

	/**
	 * The database lookup runs first, because the unit listeners, the prefill and the submit
	 * handler all read min_flag, quantity_min_sale and min_box.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderdetail);

		//获取传过来的信息
		i_name=getIntent().getStringExtra("name");
		i_code=getIntent().getStringExtra("code");
		i_bzhl=getIntent().getStringExtra("bzhl");
		
		System.out.println("商品编码："+i_code);
		System.out.println("转换因子："+i_bzhl);

		// 获取数量最小起订量
		int bzxl = 0;
		double quantity_min_salee = 0;
		DatabaseHelper dbb = null;
		try {
			// Both queries double any single quotes in the values before concatenating them into
			// SQL. sql1 reads the flag for the DMS id held by DataSource, and sql2 reads the
			// product's minimum sale quantity.
			String sql1 = "select min_flag from Organizations where dms_id='" + String.valueOf(DataSource.getValue(this, "DMSID", DataSource.DMSID_VALUE)).replace("'", "''") + "' ";
			String sql2 = "select quantity_min_sale from Product where code='" + String.valueOf(i_code).replace("'", "''") + "' ";
			dbb = new DatabaseHelper(this, 0);
			List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
			dataList.clear();
			dataList = dbb.query_maplist(sql1);
			System.out.println(dataList.size() + " size ");
			// Only the first returned row is used.
			if (dataList.size() >= 1) {
				System.out.println(dataList.get(0).get("min_flag"));
				min_flag = dataList.get(0).get("min_flag");
			}
			
			dataList.clear();
			dataList = dbb.query_maplist(sql2);
			System.out.println(dataList.size() + " size ");
			if (dataList.size() >= 1) {
				System.out.println("quantity_min_sale is " + dataList.get(0).get("quantity_min_sale"));
				quantity_min_sale = dataList.get(0).get("quantity_min_sale");
				// The values null, "null", "-1" and "" all mean that no minimum is set, and in
				// that case min_box stays empty.
				if (!(quantity_min_sale == null || quantity_min_sale.equals("null") || quantity_min_sale.equals("-1") || quantity_min_sale.equals(""))) {
					// Strips ".00" so that a stored "24.00" is shown and prefilled as "24".
					quantity_min_sale = quantity_min_sale.replace(".00", "");
					bzxl = str2int(i_bzhl);
					quantity_min_salee = str2duble(quantity_min_sale);

					// Example: a minimum of 24 with 12 per case gives 2.0, so min_box is "2.0". A
					// minimum of 6 gives 0.5, so min_box is empty and no case minimum applies. If
					// bzhl cannot be parsed, bzxl is -1, the ratio is negative and min_box is
					// empty as well.
					double min_boxx = quantity_min_salee / bzxl;
					if (min_boxx < 1) {
						min_box = "";
					} else {
						min_box = min_boxx + "";
					}
					System.out.println("min_box is " + min_box);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbb.close();
		}
		
		System.out.println("min_num is "+ quantity_min_sale);
		
		i_piece_price=getIntent().getStringExtra("piece_price");
		i_case_price=getIntent().getStringExtra("case_price");
		i_unit=getIntent().getStringExtra("unit");
		i_kcsl=getIntent().getStringExtra("kcsl");
		// With no "orderdata" extra, a new record is built from the Intent values and the screen
		// is in add mode. Otherwise it is in edit mode and uses the stock value saved with the
		// record.
		orderdata = (OrderProductDetail) getIntent().getSerializableExtra("orderdata");
		if (orderdata == null) {
			orderdata = new OrderProductDetail(i_name,
					i_code, i_piece_price, i_case_price,i_bzhl,i_kcsl);
			modify = false;
		} else {
			modify = true;
			i_kcsl = orderdata.getKcsl();
		}
		
		//初始化控件
		orderDeatil_info = (TextView) this.findViewById(R.id.orderdetail_tv_info);
		orderDetail_name = (TextView) this.findViewById(R.id.orderdetail_tv_name);
		orderdetail_unit = (RadioGroup) this.findViewById(R.id.orderdetail_rg_unit);
		orderDetail_unit1 = (RadioButton) this.findViewById(R.id.orderdetail_rb_unit1);
		orderDetail_unit2 = (RadioButton) this.findViewById(R.id.orderdetail_rb_unit2);
		orderDetail_reference1 = (TextView) this.findViewById(R.id.orderdetail_tv_reference1);
		orderDetail_reference2 = (TextView) this.findViewById(R.id.orderdetail_tv_reference2);
		orderDetail_price1 = (EditText) this.findViewById(R.id.orderdetail_et_price1);
		orderDetail_price2 = (EditText) this.findViewById(R.id.orderdetail_et_price2);
		orderDetail_number1 = (EditText) this.findViewById(R.id.orderdetail_et_number1);
		orderDetail_number2 = (EditText) this.findViewById(R.id.orderdetail_et_number2);
		orderdetail_gift_unit = (RadioGroup) this.findViewById(R.id.orderdetail_rg_gift_unit);
		orderDetail_gift_unit1 = (RadioButton) this.findViewById(R.id.orderdetail_rb_gift_unit1);
		orderDetail_gift_unit2 = (RadioButton) this.findViewById(R.id.orderdetail_rb_gift_unit2);
		orderDetail_gift_reference1 = (TextView) this.findViewById(R.id.orderdetail_tv_gift_reference1);
		orderDetail_gift_reference2 = (TextView) this.findViewById(R.id.orderdetail_tv_gift_reference2);
		orderDetail_gift_number1 = (EditText) this.findViewById(R.id.orderdetail_et_gift_number1);
		orderDetail_gift_number2 = (EditText) this.findViewById(R.id.orderdetail_et_gift_number2);
		orderDetail_sumbit = (Button) this.findViewById(R.id.orderdetail_btn_sumbit);
		orderDetail_cancel = (Button) this.findViewById(R.id.orderdetail_btn_cancel);

		orderDetail_name.setText(i_name);
		orderDetail_unit1.setText(i_unit+"  ");
		orderDetail_unit2.setText("箱  ");
		// The reference texts show the prices passed in, while the editable price fields show the
		// values held in orderdata; in edit mode these two can differ.
		orderDetail_reference1.setText(s2s(i_piece_price));
		orderDetail_reference2.setText(s2s(i_case_price));
		orderDetail_price1.setText(s2s(orderdata.getPiece_price()));
		orderDetail_price2.setText(s2s(orderdata.getCase_price()));
		orderDetail_gift_unit1.setText(i_unit+"  ");
		orderDetail_gift_unit2.setText("箱  ");
		orderDetail_gift_reference1.setText(s2s(i_piece_price));
		orderDetail_gift_reference2.setText(s2s(i_case_price));
		// The initial unit follows the stored prod_unit: "箱" (the case unit) enables the case
		// fields, and any other value enables the base-unit fields. When the quantity is not
		// empty, the cursor is placed at its end.
		if (orderdata.getProd_unit().equals("箱")) {
			orderDetail_number2.setBackgroundColor(Color.rgb(255, 255, 255));
			orderDetail_price2.setBackgroundColor(Color.rgb(255, 255, 255));
			orderDetail_unit2.setChecked(true);
			orderDetail_price2.setEnabled(true);
			orderDetail_number2.setEnabled(true);
			orderDetail_number2.setText(s2s(orderdata.getCase_amount()));
			if (orderDetail_number2.getText().length() != 0) {
				orderDetail_number2.requestFocus();
				orderDetail_number2.setSelection(orderDetail_number2.getText().length());
			}
			orderDetail_price1.setEnabled(false);
			orderDetail_number1.setEnabled(false);
		} else {
			orderDetail_number1.setBackgroundColor(Color.rgb(255, 255, 255));
			orderDetail_price1.setBackgroundColor(Color.rgb(255, 255, 255));
			orderDetail_unit1.setChecked(true);
			orderDetail_price1.setEnabled(true);
			orderDetail_number1.setEnabled(true);
			orderDetail_number1.setText(s2s(orderdata.getPiece_amount()));
			if (orderDetail_number1.getText().length() != 0) {
				orderDetail_number1.requestFocus();
				orderDetail_number1.setSelection(orderDetail_number1.getText().length());
			}
			orderDetail_price2.setEnabled(false);
			orderDetail_number2.setEnabled(false);
		}
		if (orderdata.getDisc_unit().equals("箱")) {
			orderDetail_gift_number2.setBackgroundColor(Color.rgb(255,255,255));
			orderDetail_gift_unit2.setChecked(true);
			orderDetail_gift_number2.setText(s2s(orderdata.getDisc_case_amount()));
			// The gift field takes focus only when both order quantities are empty and the gift
			// field has text, so an existing order quantity keeps the focus it was given above.
			if (orderDetail_number1.getText().length() == 0  && orderDetail_number2.getText().length() == 0
					&& orderDetail_gift_number2.getText().length() != 0) {
				orderDetail_gift_number2.requestFocus();
				orderDetail_gift_number2.setSelection(orderDetail_gift_number2.getText().length());
			}
			orderDetail_gift_number1.setEnabled(false);
		} else {
			orderDetail_gift_number1.setBackgroundColor(Color.rgb(255,255,255));
			orderDetail_gift_unit1.setChecked(true);
			orderDetail_gift_number1.setText(s2s(orderdata.getDisc_piece_amount()));
			if (orderDetail_number1.getText().length() == 0 && orderDetail_number2.getText().length() == 0
					&& orderDetail_gift_number1.getText().length() != 0) {
				orderDetail_gift_number1.requestFocus();
				orderDetail_gift_number1.setSelection(orderDetail_gift_number1.getText().length());
			}
			orderDetail_gift_number2.setEnabled(false);
		}

		//查看商品详情
		orderDeatil_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent(OrderDetailAct.this, GoodsDetailAct.class);
				intent.putExtra("code", i_code);
				// 跳转到商品详细页面
				OrderDetailAct.this.startActivity(intent);
		}});

		//单位输入箱和支  价格联动
		orderDetail_price1.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Acts only while price1 has focus, so that the setText on price1 made by the other
			// watcher does not trigger this one and bounce back and forth. Example: a unit price
			// of 2.5 with 12 per case gives 30.0, which s2s shows as "30.0000".
			public void afterTextChanged(Editable s) {
				try {
					if (orderDetail_price1.hasFocus()) {// 只有手动输入框内容才有效
						String value = orderDetail_price1.getText().toString();
						if(!("").equals(value)){
							float p_price = Float.parseFloat(value);
							float p_count = Float.parseFloat(i_bzhl);
							// A case price over 10000 resets both prices to "0", and an empty unit
							// price sets the case price to "0". Input that cannot be parsed, such
							// as a lone ".", throws and is only printed.
							if(p_price*p_count > 10000){
								Toast.makeText(OrderDetailAct.this, "箱价超过10000元,请重新输入", Toast.LENGTH_SHORT).show();
								orderDetail_price2.setText("0");
								orderDetail_price1.setText("0");
							}else{
								orderDetail_price2.setText(s2s(p_price*p_count+""));
							}
						}else{
							orderDetail_price2.setText("0");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		orderDetail_price2.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The reverse direction: the case price is divided by bzhl, for example 30 / 12 gives
			// "2.5000". The same 10000 limit applies, this time to the typed case price.
			public void afterTextChanged(Editable s) {
				try {
					if (orderDetail_price2.hasFocus()) {// 只有手动输入框内容才有效
						String value = orderDetail_price2.getText().toString();
						if(!("").equals(value)){
							float p_price = Float.parseFloat(value);
							if(p_price > 10000){
								Toast.makeText(OrderDetailAct.this, "箱价超过10000元,请重新输入", Toast.LENGTH_SHORT).show();
								orderDetail_price2.setText("0");
								orderDetail_price1.setText("0");
							}else{
								float p_count = Float.parseFloat(i_bzhl);
								orderDetail_price1.setText(s2s(p_price/p_count+""));
							}
						}else{
							orderDetail_price1.setText("0");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		orderdetail_unit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching the unit enables the chosen pair of fields, greys the other pair with
				// rgb 214 and clears the other quantity, so only one quantity is ever filled in at
				// submit.
				if (checkedId == orderDetail_unit1.getId()) {
					orderDetail_price1.setEnabled(true);
					orderDetail_number1.setEnabled(true);
					orderDetail_number1.setBackgroundColor(Color.rgb(255,255,255));
					orderDetail_price1.setBackgroundColor(Color.rgb(255,255,255));
					orderDetail_price2.setEnabled(false);
					orderDetail_number2.setEnabled(false);
					orderDetail_price2.setBackgroundColor(Color.rgb(214,214,214));
					orderDetail_number2.setBackgroundColor(Color.rgb(214,214,214));
					orderDetail_number2.setText("");

					// When the minimum rule is on, the base-unit field is prefilled with
					// quantity_min_sale itself.
					if (min_flag.equals("Y")&&!quantity_min_sale.equals("-1")&& !quantity_min_sale.equals("")) {
						orderDetail_number1.setText(quantity_min_sale);
						orderDetail_number1.setSelection(quantity_min_sale.length());
					}
					orderDetail_number1.requestFocus();
				} else {
					orderDetail_number2.setBackgroundColor(Color.rgb(255,255,255));
					orderDetail_price2.setBackgroundColor(Color.rgb(255,255,255));
					orderDetail_price2.setEnabled(true);
					orderDetail_number2.setEnabled(true);
					orderDetail_number1.setBackgroundColor(Color.rgb(214,214,214));
					orderDetail_price1.setBackgroundColor(Color.rgb(214,214,214));
					orderDetail_price1.setEnabled(false);
					orderDetail_number1.setEnabled(false);
					orderDetail_number1.setText("");

					// The case field is prefilled with min_box rounded up, for example "2.5"
					// becomes "3". Nothing is prefilled when min_box is empty.
					if (min_flag.equals("Y")&&!quantity_min_sale.equals("-1") && !min_box.equals("")&& !quantity_min_sale.equals("")) {
						double dd = str2duble(min_box);
						orderDetail_number2.setText(formatBoxNum(dd));
						orderDetail_number2.setSelection(formatBoxNum(dd).length());
					}
					orderDetail_number2.requestFocus();
				}
			}
		});

		orderdetail_gift_unit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Gift unit switching only toggles and clears the fields; no minimum applies to
				// gifts.
				if (checkedId == orderDetail_gift_unit1.getId()) {
					orderDetail_gift_number2.setBackgroundColor(Color.rgb(214,214,214));
					orderDetail_gift_number1.setBackgroundColor(Color.rgb(255,255,255));
					orderDetail_gift_number1.setEnabled(true);
					orderDetail_gift_number2.setEnabled(false);
					orderDetail_gift_number2.setText("");
					orderDetail_gift_number1.requestFocus();
				} else {
					orderDetail_gift_number1.setBackgroundColor(Color.rgb(214,214,214));
					orderDetail_gift_number2.setBackgroundColor(Color.rgb(255,255,255));
					orderDetail_gift_number2.setEnabled(true);
					orderDetail_gift_number1.setEnabled(false);
					orderDetail_gift_number1.setText("");
					orderDetail_gift_number2.requestFocus();
				}
			}
		});

		// Prefills the minimum only in add mode. This runs before configWatcher attaches the
		// quantity watchers, so the prefill does not trigger the stock warning.
		if ("Y".equals(min_flag) && !modify && !(quantity_min_sale == null || quantity_min_sale.equals("null") || quantity_min_sale.equals("-1") || quantity_min_sale.equals(""))) {
			orderDetail_number1.setText(quantity_min_sale);
			orderDetail_number1.setSelection(quantity_min_sale.length());
		}

		//订货数量一输入
		configWatcher(orderDetail_number1, 1);
		//订货数量二输入
		configWatcher(orderDetail_number2, 2);
		//赠品数量一输入
		configWatcher(orderDetail_gift_number1, 3);
		//赠品数量二输入
		configWatcher(orderDetail_gift_number2, 4);

		//给“完成”按钮添加单击监听
		orderDetail_sumbit.setOnClickListener(new View.OnClickListener() {
			// Submit runs three stages in order: the stock check (VDSR only), the minimum-order
			// check, and then writing the values back. A failed check shows a dialog that cannot
			// be cancelled and returns without finishing the screen.
			public void onClick(View v) {
				//获取输入的数量
				if (DataSource.getValue(OrderDetailAct.this, "DSRTYPE", DataSource.DSRTYPE_VALUE).equals("VDSR")) {
					// Totals the order and gift quantities in base units, using whichever unit
					// each selector has checked and multiplying case counts by bzhl. Example: 3
					// cases at 12 per case plus 5 gift units gives 41; with stock of 40 the dialog
					// title reports an excess of 1 in i_unit.
					int number = 0;
					int count = Integer.parseInt(i_bzhl);
					//获取订货数量
					if(orderDetail_unit1.isChecked()){
						String prod_num1 = orderDetail_number1.getText().toString();
						int prod_numb1 = 0;
						if(!("").equals(prod_num1)){
							prod_numb1 = str2int(prod_num1);
						}
						number += prod_numb1;
					}else{
						String prod_num2 = orderDetail_number2.getText().toString();
						int prod_numb2 = 0;
						if(!("").equals(prod_num2)){
							prod_numb2 = str2int(prod_num2)*count;
						}
						number += prod_numb2;
					}
					//获取赠品数量
					if(orderDetail_gift_unit1.isChecked()){
						String gift_num1 = orderDetail_gift_number1.getText().toString();
						int gift_numb1 = 0;
						if(!("").equals(gift_num1)){
							gift_numb1 = str2int(gift_num1);
						}
						number += gift_numb1;
					}else{
						String gift_num2 = orderDetail_gift_number2.getText().toString();
						int gift_numb2 = 0;
						if(!("").equals(gift_num2)){
							gift_numb2 = str2int(gift_num2)*count;
						}
						number += gift_numb2;
					}
					int totalnum = str2int(i_kcsl);
					if (number > totalnum) {
						new AlertDialog.Builder(OrderDetailAct.this).setCancelable(false).setTitle("输入数量超过库存"+(number-totalnum)+i_unit)
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
						return;
					}
				}
					// The minimum is enforced only for entered quantities of 1 or more, so an
					// empty field passes (str2duble gives -1). Confirming the dialog writes the
					// minimum into the field but does not submit; the user has to press the button
					// again.
					if (orderDetail_unit1.isChecked()) {
						if (min_flag.equals("Y") && !quantity_min_sale.equals("-1") && !quantity_min_sale.equals("")) {
							double _minnum = str2duble(quantity_min_sale);
							double n = str2duble(orderDetail_number1.getText().toString());
							System.out.println("_minnum is " + _minnum);
							System.out.println("n is " + n);
							// Removes ".0" so that a minimum such as "24.0" appears as "24" in the
							// dialog title and in the refilled field.
							quantity_min_sale = quantity_min_sale.replace(".0", "");
							if (n < _minnum && n < _minnum && n >= 1) {
								new AlertDialog.Builder(OrderDetailAct.this).setCancelable(false).setTitle("不得少于" + quantity_min_sale).setNegativeButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										orderDetail_number1.setText(quantity_min_sale);
										orderDetail_number1.setSelection(quantity_min_sale.length());
									}
								}).create().show();
								return;
							}
						}
					} else {
						if (min_flag.equals("Y") && !quantity_min_sale.equals("-1") && !min_box.equals("") && !quantity_min_sale.equals("")) {
							double _min_box = str2duble(min_box);
							double n = str2duble(orderDetail_number2.getText().toString());

							// The comparison uses the unrounded min_box. With min_box 2.5,
							// entering 2 fails and the dialog offers 3, while entering 3 passes.
							if (n < _min_box && n >= 1) {
								new AlertDialog.Builder(OrderDetailAct.this).setCancelable(false).setTitle("不得少于" + formatBoxNum(_min_box)).setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									orderDetail_number2.setText(formatBoxNum(_min_box));
									orderDetail_number2.setSelection(formatBoxNum(_min_box).length());
								}
							}).create().show();
							return;
							}
						}
					}
					// isZero stays true only when both the selected order amount and the selected
					// gift amount are "0"; empty fields are stored as "0".
					boolean isZero = true;

					// In base units, quantity equals the piece amount and sumprice is piece amount
					// times piece price. For example, 10 units at 2.5 give "25.0", stored as
					// "25.0000".
					if (orderDetail_unit1.isChecked()) {
						orderdata.setProd_unit(i_unit);
						orderdata.setPiece_price("".equals(orderDetail_price1.getText().toString()) ? "0" : orderDetail_price1.getText().toString());
						orderdata.setCase_price(orderDetail_price2.getText().toString());
						String number = orderDetail_number1.getText().toString();
						orderdata.setPiece_amount("".equals(number) ? "0" : number);
						orderdata.setCase_amount("0");
						orderdata.setQuantity("".equals(number) ? "0" : number);
						orderdata.setSumprice(s2s(Integer.parseInt(orderdata.getPiece_amount())  * Double.parseDouble(orderdata.getPiece_price())+""));
						if (!"0".equals(orderdata.getPiece_amount())) {
							isZero = false;;
						}
					} else {
						// In cases, quantity is stored in base units, for example 3 cases at 12
						// per case gives "36". sumprice is cases times case price, so 3 cases at
						// 30 give "90.0000".
						orderdata.setProd_unit("箱");
						orderdata.setPiece_price(orderDetail_price1.getText().toString());
						orderdata.setCase_price("".equals(orderDetail_price2.getText().toString()) ? "0" : orderDetail_price2.getText().toString());
						String number = orderDetail_number2.getText().toString();
						orderdata.setPiece_amount("0");
						orderdata.setCase_amount("".equals(number) ? "0" : number);
						orderdata.setQuantity(Integer.parseInt(orderdata.getCase_amount()) * Integer.parseInt(i_bzhl) + "");
						orderdata.setSumprice(s2s(Integer.parseInt(orderdata.getCase_amount()) * Double.parseDouble(orderdata.getCase_price())+ ""));
						if (!"0".equals(orderdata.getCase_amount())) {
							isZero = false;;
						}
					}

					// For base-unit gifts, disc is the gift units times the piece price, not
					// rounded. For case gifts, disc is the gift cases times the case price,
					// rounded by s2s, and disc_quantity is converted to base units.
					if (orderDetail_gift_unit1.isChecked()) {
						orderdata.setDisc_unit(i_unit);
						String number = orderDetail_gift_number1.getText().toString();
						orderdata.setDisc_piece_amount("".equals(number) ? "0" : number);
						orderdata.setDisc_case_amount("0");
						orderdata.setDisc_quantity("".equals(number) ? "0" : number);
						orderdata.setDisc(Integer.parseInt(orderdata.getDisc_piece_amount()) * Double.parseDouble(orderdata.getPiece_price()) + "");
						if (!"0".equals(orderdata.getDisc_piece_amount())) {
							isZero = false;;
						}
					} else {
						orderdata.setDisc_unit("箱");
						String number = orderDetail_gift_number2.getText().toString();
						orderdata.setDisc_piece_amount("0");
						orderdata.setDisc_case_amount("".equals(number) ? "0" : number);
						orderdata.setDisc_quantity(Integer.parseInt(orderdata.getDisc_case_amount()) * Integer.parseInt(i_bzhl)+ "");
						orderdata.setDisc(s2s(Integer.parseInt(orderdata.getDisc_case_amount()) * Double.parseDouble(orderdata.getCase_price())+ ""));
						if (!"0".equals(orderdata.getDisc_case_amount())) {
							isZero = false;;
						}
					}
					// A new line with all zeros finishes without setting a result, so the caller
					// receives nothing to add. Otherwise result 1001 carries "remove" (true when
					// an edited line has been zeroed), "modify" and the updated record.
					if (isZero && !modify) {
					} else {
						Intent i = new Intent();
						i.putExtra("remove", isZero);
						i.putExtra("modify", modify);
						i.putExtra("orderdata", orderdata);
						OrderDetailAct.this.setResult(1001, i);
					}
					OrderDetailAct.this.finish();
			}
		});

		//给“取消”添加单击事件监听
		orderDetail_cancel.setOnClickListener(new View.OnClickListener() {
			// Cancel closes the screen without setting a result, leaving orderdata unchanged for
			// the caller.
			public void onClick(View v) {

				OrderDetailAct.this.finish();

		}});

		
	
	}

	/**
	 * Adds a watcher to one quantity field. It first strips a leading zero: "05" becomes "5", and
	 * that deletion calls afterTextChanged again with the new text, where the stock check then
	 * runs. A single "0" is kept. In VDSR mode the check repeats the submit total and only warns;
	 * it does not clear the field, so the submit check still blocks the order.
	 */
	public void configWatcher(final EditText et, final int index) {
		et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				
				if(!("").equals(s.toString()) && s.toString().length() > 1 && s.toString().startsWith("0")){
					s.delete(0, 1);
				}else{
					// 销售行为为VDSR时验证库存
					if (DataSource.getValue(OrderDetailAct.this, "DSRTYPE", DataSource.DSRTYPE_VALUE).equals("VDSR")) {
						int number = 0;
						int count = Integer.parseInt(i_bzhl);
						//获取订货数量
						if(orderDetail_unit1.isChecked()){
							String prod_num1 = orderDetail_number1.getText().toString();
							int prod_numb1 = 0;
							if(!("").equals(prod_num1)){
								prod_numb1 = Integer.parseInt(prod_num1);
							}
							number += prod_numb1;
						}else{
							String prod_num2 = orderDetail_number2.getText().toString();
							int prod_numb2 = 0;
							if(!("").equals(prod_num2)){
								prod_numb2 = Integer.parseInt(prod_num2)*count;
							}
							number += prod_numb2;
						}
						//获取赠品数量
						if(orderDetail_gift_unit1.isChecked()){
							String gift_num1 = orderDetail_gift_number1.getText().toString();
							int gift_numb1 = 0;
							if(!("").equals(gift_num1)){
								gift_numb1 = Integer.parseInt(gift_num1);
							}
							number += gift_numb1;
						}else{
							String gift_num2 = orderDetail_gift_number2.getText().toString();
							int gift_numb2 = 0;
							if(!("").equals(gift_num2)){
								gift_numb2 = Integer.parseInt(gift_num2)*count;
							}
							number += gift_numb2;
						}
						int totalnum = Integer.parseInt(i_kcsl);
						if (number > totalnum) {
							new AlertDialog.Builder(OrderDetailAct.this).setCancelable(false).setTitle("输入数量超过库存"+(number-totalnum)+i_unit)
									.setNegativeButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
						}
					}
				}
				
			}
			
		});

	}
	
	/**
	 * Returns false for the back key without calling the superclass handler, so the inherited back
	 * handling does not run from here and the screen is left through the confirm or cancel
	 * buttons.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 四舍五入保留4位小数
	 */
	public String s2s(String sparam){
		// Only text that contains a decimal point is rounded, to four places half up, for example
		// "2.345678" gives "2.3457" and "30.0" gives "30.0000". Integer text such as "24", and
		// empty text, are returned unchanged.
		String s = "";
		if(!("").equals(sparam)&&sparam.indexOf(".")!=-1){
			BigDecimal b = new BigDecimal(sparam);
			//第一个参数表示保留4位小数，
			//第二个参数 ROUND_HALF_UP 是标准的四舍五入。  
			s = b.setScale(4, BigDecimal.ROUND_HALF_UP).toString();
		}else{
			s = sparam;
		}
		return s;
	}
}
