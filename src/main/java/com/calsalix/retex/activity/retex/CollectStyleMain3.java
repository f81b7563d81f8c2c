/*
 * Shows the categories of one collection head as a list, and writes the collected answers for the
 * current visit into the feedback tables when the user saves. onCreate builds a category filter
 * from the account type, channel and company settings. It then runs one grouped query and puts
 * each row into the static Data list, which is handed to the list adapter. The submit button and
 * the Yes choice of the back dialog both check every category's items. If any required answer is
 * missing, they stop and report the count; otherwise they copy the referenced photos to the upload
 * folder, run a delete-then-insert batch and finish.
 */
package com.calsalix.retex.activity.retex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CollectStyleMain3 extends BaseActivity {

	private ListView collectstylemain3;
	private Button submit, back;
	/**
	 * Holds one map per category: the five query columns, plus the CollectItem3 entries that the
	 * save code reads under the index keys "0", "1", and so on.
	 */
	public static ArrayList<HashMap<String, Object>> Data;
	private CollectStyleMainAdapter3 csm3;
	private String dc_head_id, dc_name;
	private ArrayList<String> imgList;  // 存放上传图片的名字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collectstylemain3);

		Intent intent = getIntent();
		// Either extra may be absent. A null dc_head_id still reaches the queries, where
		// sqlLiteral turns it into the quoted text 'null'.
		dc_head_id = intent.getStringExtra("dc_head_id");
		dc_name = intent.getStringExtra("dc_name");

		((TextView) findViewById(com.baidu.navisdk.R.id.route_desc_time)).setText(dc_name);

		Data = new ArrayList<HashMap<String, Object>>();
		Data.clear();

		DatabaseHelper db = new DatabaseHelper(this, 0);

		// strCollect becomes an SQL fragment that is appended to the category query's where
		// clause. An empty string adds no filter.
		String strCollect = "";
		// Non-sales accounts filter by the user's sub-divisions, stored as one "$"-separated
		// value: "01$02" becomes c.sub_division_code in ('01','02'). Heads marked second_display =
		// 'Y' pass regardless.
		if (!DataSource.getValue(this, "ACCOUNTTYPE",
				DataSource.ACCOUNTTYPE_VALUE).equals("sales")) {
			strCollect = db
					.queryCloume("select ifnull(sub_division,'') from UserAccnt");
			strCollect = " and (c.sub_division_code in ('"
					+ strCollect.replaceAll("\\$", "','")
					+ "')  or dch.second_display='Y') ";
		} else {
			// Sales accounts first look up the head's channel. A result of null, "" or "ERROR"
			// from queryCloume counts as no channel.
			strCollect = db
					.queryCloume("select ifnull(channel_code,'') from DisplayCollectHead where dc_head_id = "
							+ sqlLiteral(dc_head_id));
			if (strCollect == null || strCollect.equals("") || strCollect.equals("ERROR")) {
				// 没有渠道时按客户对应的子分部过滤
				String retex_sub_division_code = db
						.queryCloume("select replace(distinct sub_division_code,',','$') from DisplayCollectCustomer where cust_code = "
								+ sqlLiteral(DataSource.getValue(this, "CUSTCODE", DataSource.CUSTCODE_VALUE))
								+ "  and dc_head_id = " + sqlLiteral(dc_head_id) + " limit 1");
				// The customer's sub-divisions are read with commas turned into "$", so the same
				// replaceAll step builds the quoted list. Here that list becomes a not in
				// exclusion rather than an inclusion.
				if (retex_sub_division_code != null && !retex_sub_division_code.equals("")
						&& !retex_sub_division_code.equals("ERROR")) {
					retex_sub_division_code = "c.sub_division_code not in ('"
							+ retex_sub_division_code.replaceAll("\\$", "','") + "')";
					if (DataSource.getValue(this, "COMPANY", DataSource.COMPANY_VALUE).equals("HPC")) {
						// For HPC the condition '1' = '2' is never true, so the query returns no
						// categories when the customer has sub-division codes.
						strCollect = " and '1' = '2' ";
					} else {
						strCollect = " and ((c.division_code='3' and dch.second_display <> 'Y' and "
								+ retex_sub_division_code + ") or dch.second_display = 'Y') ";
					}
				} else {
					// With no customer sub-divisions, the filter depends only on the company. HPC
					// keeps division 4, FOODS keeps division 3, second-display heads always pass,
					// and any other company gets no extra filter.
					String company = DataSource.getValue(this, "COMPANY", DataSource.COMPANY_VALUE);
					if(company.equals("HPC")){
						strCollect = " and ((c.division_code='4' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
					}else if(company.equals("FOODS")){
						strCollect = " and ((c.division_code='3' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
					}else{
						strCollect = "";
					}
				}
			} else {
				// A head that has a channel gets the same company-based filter as the branch
				// above.
				String company = DataSource.getValue(this, "COMPANY", DataSource.COMPANY_VALUE);
				if(company.equals("HPC")){
					strCollect = " and ((c.division_code='4' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
				}else if(company.equals("FOODS")){
					strCollect = " and ((c.division_code='3' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
				}else{
					strCollect = "";
				}
			}
		}

		// Returns one row per parent category (d is the parent of the detail's category c), with
		// five columns: category_code, name, collect_kind, dc_head_id and the count of distinct
		// detail ids. ASSORTMENT heads keep only categories mapped to the current SRCCODE in
		// CustProductMapping. OSA heads keep only those listed in OsaAssortment, and other kinds
		// are not restricted. The size() - 5 arithmetic in the save code depends on these exact
		// five columns.
		String filterSql = "select ifnull(c.category_code,'') as category_code,ifnull(d.product_chinese,'') as name,dch.collect_kind,"
				+ "dcd.dc_head_id,count(distinct dcd.dc_detail_id) as count_dc_detail_id from DisplayCollectDetail dcd "
				+ " left join CategoryTree c on dcd.category_code = c.code "
				+ " left join CategoryTree d on c.category_code = d.code "
				+ " inner join DisplayCollectHead dch on dch.dc_head_id=dcd.dc_head_id"
				+ " where dcd.dc_head_id = "
				+ sqlLiteral(dc_head_id)
				+ " "
				+ strCollect
				+ " and (dch.collect_kind not in ('ASSORTMENT','OSA') or (dch.collect_kind = 'ASSORTMENT' and c.code in (select prod_code from CustProductMapping where src_code = "+sqlLiteral(DataSource.getValue(this, "SRCCODE",DataSource.SRCCODE_VALUE))+")) or (dch.collect_kind = 'OSA' and c.code in (select prod_code from OsaAssortment where  src_code = "+sqlLiteral(DataSource.getValue(this, "SRCCODE",DataSource.SRCCODE_VALUE))+")))"
				+ " group by c.category_code order by d.product_chinese";

		Cursor c = db.rawQuery(filterSql, null);
		if (c != null) {
			while (c.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Each column is stored under its column name as a string. The ifnull wrappers
				// keep the first two columns from being null.
				for (int i = 0; i < c.getColumnCount(); i++) {
					map.put(c.getColumnName(i), c.getString(i));
					// One null column aborts the screen: the cursor and database are closed and
					// the activity finishes before any view or adapter is set up.
					if (c.getString(i) == null) {
						c.close();
						db.close();
						finish();
						return;
					}
				}
				Data.add(map);
			}
			c.close();
		}
		db.close();

		collectstylemain3 = (ListView) findViewById(R.id.collectstylemain3);
		submit = (Button) findViewById(com.baidu.navisdk.R.id.tts_downloading_percent_tv);
		back = (Button) findViewById(com.baidu.navisdk.R.id.bnav_rg_scale_title);

		// The adapter receives the Data list object itself.
		csm3 = new CollectStyleMainAdapter3(this, Data);
		collectstylemain3.setAdapter(csm3);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This toast shows on every tap, even when a save is already running and only the
				// else branch's message applies.
				Toast.makeText(CollectStyleMain3.this, "正在保存数据...",
						1000).show();

				// Disabling the button first sends a second tap during saving to the else branch
				// instead of starting a second batch. Both exits below enable the button again.
				if (submit.isEnabled()) {
					submit.setEnabled(false);

					DatabaseHelper db = new DatabaseHelper(
							CollectStyleMain3.this, 1);
					ArrayList<String> sqls = new ArrayList<String>();
					imgList = new ArrayList<>();
					boolean reqired = false;
					String time = Common.getSysDate();
					int k = 0;

					String dsr_code = DataSource.getValue(
							CollectStyleMain3.this, "DSRCODE",
							DataSource.DSRCODE_VALUE);
					String visit_id = DataSource.getValue(
							CollectStyleMain3.this, "VISITID",
							DataSource.VISITID_VALUE);
					String cust_code = DataSource.getValue(
							CollectStyleMain3.this, "CUSTCODE",
							DataSource.CUSTCODE_VALUE);

					// Old feedback for this head and visit is deleted at the start of the same
					// batch, so saving again replaces rows rather than duplicating them.
					String sqlWhere = " where (dc_head_id="+sqlLiteral(dc_head_id)+" and visit_id="+ sqlLiteral(DataSource.getValue(CollectStyleMain3.this, "VISITID", DataSource.VISITID_VALUE)) +")";
					sqls.add("delete from DisplayCollectFeedback " + sqlWhere);
					sqls.add("delete from HistoryDisplayCollectFeedback "
							+ sqlWhere);

					// 提交的数据
					for (int i = 0; i < Data.size(); i++) {

						// 存在品牌，但是该品牌缺少商品
						if (Data.get(i).size() < 6) {
							// A map holding only the five query columns has no items, so the whole
							// category counts as missing. Its count_dc_detail_id is added to k: a
							// category with 3 details adds 3.
							k += Integer.parseInt(Data.get(i)
									.get("count_dc_detail_id").toString());
							reqired = true;
						}

						boolean equalsID = false;
						// Without item "0" the category is marked required but nothing is added to
						// k. equalsID stays false, so no item is read.
						if (Data.get(i).get("0") == null)
							reqired = true;
						else {
							// Counts the distinct heads that own the first item and the last item.
							// The last item's key is size - 5 - 1, so a map of nine entries
							// holding four items uses "3". Only a result of "1", meaning both
							// items sit under one head, lets the category's items be checked and
							// saved. A result of "2" skips the category without counting anything
							// as missing.
							String h_id = db
									.queryCloume("SELECT count(DISTINCT dc_head_id) FROM ( "
											+ "SELECT dc_head_id FROM DisplayCollectDetail "
											+ "WHERE dc_detail_id = "
											+ sqlLiteral(((CollectItem3) Data.get(i)
													.get("0")).getDc_detail_id())
											+ " "
											+ "UNION "
											+ "SELECT dc_head_id FROM DisplayCollectDetail "
											+ "WHERE dc_detail_id = "
											+ sqlLiteral(((CollectItem3) Data
													.get(i)
													.get(String.valueOf(Data
															.get(i).size() - 5
															- 1)))
													.getDc_detail_id()) + " "
											+ ")");
							equalsID = h_id.equals("1");
						}

						if (equalsID) {
							// Items occupy keys "0" through size - 6. With five query columns and
							// four items, j runs from 0 to 3.
							for (int j = 0; j < Data.get(i).size() - 5; j++) {
								CollectItem3 c = ((CollectItem3)Data.get(i).get(j+""));
								// 判断是否缺失,类似filter的选项不需要强制性
								if( ("2345678".indexOf(c.getDc_detail_type()) > -1 && c.getRequired().equals("Y"))&&c.getFeedback_content().equals("")) {
									reqired = true;
									k++;
								}
								
								// Type 4 feedback holds photo file names joined by "$".
								// "a.jpg$b.jpg" adds a.jpg and b.jpg, and empty pieces from
								// doubled separators are skipped.
								if( "4".equals(c.getDc_detail_type()) && !c.getFeedback_content().equals("")) {
									String[] photos = c.getFeedback_content().split("\\$");
									for(int n = 0;n < photos.length;n++) {
										if(photos[n] != null && !photos[n].equals(""))
											imgList.add(photos[n]);
									}
								}
								
								// An item with pic_flag "Y" also contributes its single
								// pic_feedback file name.
								if(  "Y".equals(c.getPic_flag()) && !c.getPic_feedback().equals("")) {
										imgList.add(c.getPic_feedback());
								}

								// 将控件中的内容提交反馈
								if (!((CollectItem3) Data.get(i).get(j + ""))
										.getFeedback_content().equals("")) {
									// Only items with non-empty feedback produce rows. The same
									// value list goes into both the current and the history table,
									// with dsr_code as update_user and one timestamp for the whole
									// batch.
									String sql = "(dc_head_id,dc_detail_id,dsr_code,"
											+ "cust_code,visit_id,feedback_content,"
											+ "dc_detail_type,update_user,update_time,category_code,pic_feedback,xx,yy,photo_valid) values "
											+ "("
											+ sqlLiteral(((CollectItem3) Data.get(i).get(j
													+ "")).getDc_head_id())
											+ ","
											+ sqlLiteral(((CollectItem3) Data.get(i).get(j
													+ "")).getDc_detail_id())
											+ ","
											+ sqlLiteral(dsr_code)
											+ ","
											+ sqlLiteral(cust_code)
											+ ","
											+ sqlLiteral(visit_id)
											+ ","
											+ sqlLiteral(((CollectItem3) Data.get(i).get(j
													+ "")).getFeedback_content())
											+ ","
											+ sqlLiteral(((CollectItem3) Data.get(i).get(j
													+ "")).getDc_detail_type())
											+ ","
											+ sqlLiteral(dsr_code)
											+ ","
											+ sqlLiteral(time)
											+ ","
											+ sqlLiteral(((CollectItem3) Data.get(i).get(j+"")).getCategory_code())
											+ ","
											+ sqlLiteral(((CollectItem3) Data.get(i).get(j+"")).getPic_feedback())
											+ ","
											+ sqlLiteral(((CollectItem3) Data.get(i).get(j+"")).getXx())
											+ ","
											+ sqlLiteral(((CollectItem3) Data.get(i).get(j+"")).getYy())
											+ "," 
											+ sqlLiteral(((CollectItem3) Data.get(i).get(j+"")).getPhoto_valid())
											+ ");";
									sqls.add("insert into DisplayCollectFeedback"
											+ sql);
									sqls.add("insert into HistoryDisplayCollectFeedback"
											+ sql);
								}
							}
						}

					}

					// A missing answer stops the save before any file is copied or statement run,
					// so the deletes queued above do not execute on this path.
					if (reqired) {
						Common.toast(CollectStyleMain3.this, "有" + k + "个产品未提交");
						submit.setEnabled(true);
						return;
					}
					
					// Each image is copied from the cache folder to the upload folder under the
					// same name. A failed copy is only printed and does not stop the save.
					for(int i = 0;i < imgList.size();i++){
						String url =imgList.get(i);
						try {
							Common.copyFile(new File(Common.getCacheDir(CollectStyleMain3.this)+"/"+url), 
									new File(Common.getCollectPictureUploadDir(CollectStyleMain3.this)+"/"+url));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The deletes and inserts run together in one call after the copies, and the
					// screen then closes.
					db.execSQL(sqls);
					db.close();
					submit.setEnabled(true);
					CollectStyleMain3.this.finish();
				} else {
					Common.toast(CollectStyleMain3.this, "正在保存中...");
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The back button always asks first: Yes saves with the same checks as submit, No
				// leaves without saving, and Cancel only closes the dialog.
				new AlertDialog.Builder(CollectStyleMain3.this)
						.setTitle("保存已采集数据?")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// Here the back button's enabled state, not the submit
										// button's, guards against a repeated save.
										if (back.isEnabled()) {
											back.setEnabled(false);

											String dsr_code = DataSource
													.getValue(
															CollectStyleMain3.this,
															"DSRCODE",
															DataSource.DSRCODE_VALUE);
											String visit_id = DataSource
													.getValue(
															CollectStyleMain3.this,
															"VISITID",
															DataSource.VISITID_VALUE);
											String cust_code = DataSource
													.getValue(
															CollectStyleMain3.this,
															"CUSTCODE",
															DataSource.CUSTCODE_VALUE);
											ArrayList<String> sqls = new ArrayList<String>();
											imgList = new ArrayList<>();
											DatabaseHelper db = new DatabaseHelper(
													CollectStyleMain3.this,
													1);
											boolean reqired = false;
											String time = Common.getSysDate();
											int k = 0;

											String sqlWhere = " where (dc_head_id="+sqlLiteral(dc_head_id)+" and visit_id="+ sqlLiteral(visit_id) +")";
											sqls.add("delete from DisplayCollectFeedback " + sqlWhere);
											sqls.add("delete from HistoryDisplayCollectFeedback "
													+ sqlWhere);

											// 提交的数据
											for (int i = 0; i < Data.size(); i++) {

												// 存在品牌，但是该品牌缺少商品
												if (Data.get(i).size() <= 5) {
													// Uses <= 5 where submit uses < 6. For integer
													// sizes, both conditions select maps that hold no
													// items.
													k += Integer.parseInt(Data.get(
															i)
															.get("count_dc_detail_id")
															.toString());
													reqired = true;
												}

												boolean equalsID = false;
												if (Data.get(i).get("0") == null)
													reqired = true;
												else {
													// Same head check as in submit: the first and last
													// items must belong to exactly one head.
													String h_id = db.queryCloume("SELECT count(DISTINCT dc_head_id) FROM ( "
																	+ "SELECT dc_head_id FROM DisplayCollectDetail "
																	+ "WHERE dc_detail_id = "
																	+ sqlLiteral(((CollectItem3) Data.get(i).get("0")).getDc_detail_id())
																	+ " "
																	+ "UNION "
																	+ "SELECT dc_head_id FROM DisplayCollectDetail "
																	+ "WHERE dc_detail_id = "
																	+ sqlLiteral(((CollectItem3) Data.get(i).get(String.valueOf(Data.get(i).size() - 5- 1))).getDc_detail_id())
																	+ " " + ")");
													equalsID = h_id.equals("1");
												}

												if (equalsID) {
													for (int j = 0; j < Data
															.get(i)
															.size() - 5; j++) {
														CollectItem3 c = ((CollectItem3)Data.get(i).get(j+""));
														
														// 判断是否缺失,types=2/3/4/5/6/7/8
														if( ("2345678".indexOf(c.getDc_detail_type()) > -1 && c.getRequired().equals("Y"))&& c.getFeedback_content().equals("")) {
															reqired = true;
															k++;
														}
														
														if( "4".equals(c.getDc_detail_type()) && !c.getFeedback_content().equals("")) {
															String[] photos = c.getFeedback_content().split("\\$");
															for(int n = 0;n < photos.length;n++) {
																if(photos[n] != null && !photos[n].equals(""))
																	imgList.add(photos[n]);
															}
														}
														if(  "Y".equals(c.getPic_flag()) && !c.getPic_feedback().equals("")) {
																imgList.add(c.getPic_feedback());
														}

														// 将控件中的内容提交反馈
														if (!((CollectItem3) Data
																.get(i)
																.get(j + ""))
																.getFeedback_content()
																.equals("")) {
															String sql = "(dc_head_id,dc_detail_id,dsr_code,"
																	+ "cust_code,visit_id,feedback_content,"
																	+ "dc_detail_type,update_user,update_time,category_code,pic_feedback,xx,yy,photo_valid) values "
																	+ "("
																	+ sqlLiteral(((CollectItem3) Data
																			.get(i)
																			.get(j
																					+ ""))
																			.getDc_head_id())
																	+ ","
																	+ sqlLiteral(((CollectItem3) Data
																			.get(i)
																			.get(j
																					+ ""))
																			.getDc_detail_id())
																	+ ","
																	+ sqlLiteral(dsr_code)
																	+ ","
																	+ sqlLiteral(cust_code)
																	+ ","
																	+ sqlLiteral(visit_id)
																	+ ","
																	+ sqlLiteral(((CollectItem3) Data
																			.get(i)
																			.get(j
																					+ ""))
																			.getFeedback_content())
																	+ ","
																	+ sqlLiteral(((CollectItem3) Data
																			.get(i)
																			.get(j
																					+ ""))
																			.getDc_detail_type())
																	+ ","
																	+ sqlLiteral(dsr_code)
																	+ ","
																	+ sqlLiteral(time)
																	+ ","
																	+ sqlLiteral(((CollectItem3) Data
																			.get(i)
																			.get(j+""))
																			.getCategory_code())
																	+ ","
																	+ sqlLiteral(((CollectItem3) Data
																			.get(i)
																			.get(j+""))
																			.getPic_feedback())
																	+ ","
																	+ sqlLiteral(((CollectItem3) Data
																			.get(i)
																			.get(j+""))
																			.getXx())
																	+ ","
																	+ sqlLiteral(((CollectItem3) Data
																			.get(i)
																			.get(j+""))
																			.getYy())
																	+ "," 
																	+ sqlLiteral(((CollectItem3) Data
																			.get(i)
																			.get(j+""))
																			.getPhoto_valid())
																	+ ");";
															sqls.add("insert into DisplayCollectFeedback"
																	+ sql);
															sqls.add("insert into HistoryDisplayCollectFeedback"
																	+ sql);
														}
													}
												}

											}

											// As in submit, a missing answer leaves the screen
											// open with nothing written.
											if (reqired) {
												Common.toast(
														CollectStyleMain3.this,
														"有" + k + "个产品未提交");
												back.setEnabled(true);
												return;
											}
											
											for(int i = 0;i < imgList.size();i++){
												String url =imgList.get(i);
												try {
													Common.copyFile(new File(Common.getCacheDir(CollectStyleMain3.this)+"/"+url), 
															new File(Common.getCollectPictureUploadDir(CollectStyleMain3.this)+"/"+url));
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											db.execSQL(sqls);
											db.close();
											back.setEnabled(true);
											CollectStyleMain3.this.finish();
										} else {
											Common.toast(CollectStyleMain3.this,"正在保存中...");
										}
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Closes the screen without running any statement.
										CollectStyleMain3.this.finish();
									}
								})
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			}

		});

	}

	/**
	 * Wraps the value in single quotes and doubles any embedded quote, so it's becomes 'it''s'.
	 * String.valueOf turns null into the text null, which gives 'null' rather than SQL NULL.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * For the back key this returns false without calling the superclass, so the inherited back
	 * handling is skipped here. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Redraws the list from Data each time the activity returns to the foreground, so changes to
	 * the shared maps are shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		csm3.notifyDataSetChanged();
	}

}
