/*
 * Wraps the local SQLite database. Instances with the same database name share one
 * SQLiteOpenHelper held in a static map with a user count. Each instance adds one to the count
 * when built and removes one on its first close, and the database really closes when the count
 * reaches zero. The schema comes from the TABLES create-if-not-exists statements. The methods
 * cover statements and transactions, string, array, map and JSON queries, a key-value store in
 * TempData, and sync helpers for server JSON and SQL text files. Every method catches its own
 * errors, logs a warning and returns its failure value.
 */
package com.calsalix.sfa.dao.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.calsalix.sfa.activity.pjp.PjpEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库 SfaSystem.db 的访问类.
 * 所有实例共用一个 SQLiteOpenHelper(同一数据库名), 最后一个实例 close() 时才真正关闭数据库.
 * mode(0 读/1 写)只是调用者的意图, 数据库总是以可写方式打开.
 * 出错时不抛异常, 而是返回各方法约定的失败值.
 */
public class DatabaseHelper {

	/**
	 * Used when a caller gives no name or an empty name.
	 */
	public static final String DB_NAME = "SfaSystem.db";
	/**
	 * onUpgrade only reruns the create statements, so raising this version adds tables that are
	 * missing but never changes the columns of existing tables.
	 */
	public static final int DB_VERSION = 1;
	private static final String TAG = "DatabaseHelper";

	/** 所有表(列顺序对按位置插入的表有意义: OrderHead, HistoryOrderHead, OrderDetail, HistoryOrderDetail, pjp_temp, ProposalFeedback; Product 的前16列对应 GoodsMainAct 的 p.*) */
	private static final String[] TABLES = {
		"create table if not exists Announcement(code text, content text, date text, mongo_id text, title text, update_time text)",
		"create table if not exists AnnouncementFeedback(announcement_code text, dms_id text, dsr_code text, update_time text, update_user text, view_date text)",
		"create table if not exists AttendanceType(check_type text, flag text, remark text)",
		"create table if not exists BasePackItem(basepack_code text, prod_code text)",
		"create table if not exists BasePackUnTarget(basepack_code text, cust_code text, target_type text)",
		"create table if not exists BasePointCollect(bp_name text, collect_date text, dms_id text, dsr_code text, gps_flag text, update_time text, update_user text, xx real, yy real)",
		"create table if not exists BrandProtection(dms_id text, dsr_code text, collect_time text, shelf_image_name text, prod_front_image_name text, prod_reverse_image_name text, brand_code text, category_code text, prod_code text, prod_name text, display_quantity text, display_unit text, prod_price text, batch_num text, province_code text, city_code text, cust_name text, cust_address text, xx text, yy text, remarks text, update_user text, update_time text)",
		"create table if not exists CategoryTree(bar_code text, brand_code text, category_code text, code text, color text, division_code text, level text, name text, pack_size text, product_chinese text, sub_brand_code text, sub_category_code text, sub_division_code text, ul_flag text, variant text, virtual_data text)",
		"create table if not exists Channel(channel_desc text, code text, dms_id text, name text, sequence numeric)",
		"create table if not exists ChannelProductMapping(channel_code text, prod_code text)",
		"create table if not exists ChannelVisitRelation(channel_code text, max_visit_rate numeric, min_visit_rate numeric)",
		"create table if not exists Customer(address1 text, address2 text, area text, cash_name text, cash_number text, class1 text, class2 text, class3 text, code text, contact_person text, description text, dms_id text, linkage_customer_code text, market text, memo text, name text, phone1 text, phone2 text, photo_name text, pjp_flag text, province_code text, src_code text, town_code text, town_name text, type text, update_time text, update_user text, valid text, visit_rate numeric, xx real, yy real)",
		"create table if not exists CustomerAdd(address text, area text, c_xx real, c_yy real, cash_number text, collect_type text, company text, contact_person text, cust_code text, dms_id text, dsr_code text, h_xx real, h_yy real, image_name_c text, image_name_h text, linkage text, linkage_customer_code text, name text, phone text, pjp_plan text, town_code text, type text, update_time text, update_user text, visit_rate numeric)",
		"create table if not exists CustomerArea(code text, dms_id text, name text)",
		"create table if not exists CustomerImageCollect(cust_code text, dms_id text, image_name text, update_time text, update_user text, xx real, yy real)",
		"create table if not exists CustomerModified(address1 text, contact_person text, cust_code text, dms_id text, phone1 text, update_time text, update_user text)",
		"create table if not exists CustProductMapping(prod_code text, src_code text)",
		"create table if not exists DisplayCollectCustomer(cust_code text, dc_head_id text, dms_id text, role_type text, sub_division_code text)",
		"create table if not exists DisplayCollectDetail(category_code text, collect_date text, content_des text, dc_detail_content text, dc_detail_id text, dc_detail_option text, dc_detail_type text, dc_head_id text, default_content text, mongo_id text, pic_flag text, required text, sort numeric)",
		"create table if not exists DisplayCollectFeedback(category_code text, cust_code text, dc_detail_id text, dc_detail_type text, dc_head_id text, dsr_code text, feedback_content text, flag text, photo_valid text, pic_feedback text, update_time text, update_user text, visit_id text, xx real, yy real)",
		"create table if not exists DisplayCollectHead(channel_code text, collect_kind text, collect_rate numeric, content_des text, dc_head_id text, dc_name text, enddate text, keep_data text, second_display text, sort numeric, startdate text)",
		"create table if not exists DisplayCollectKind(code text, name text)",
		"create table if not exists DisplayType(code text, content_des text, name text, photo_name text, virtual_data text)",
		"create table if not exists double_dsr_reach(collect text, color1 text, color2 text, color3 text, color4 text, dsr_name text, is_reach text, reach text, reach_distance numeric, store_category_num numeric, store_num numeric)",
		"create table if not exists double_store_reach(category_four text, category_four_color text, category_four_isreach text, category_four_reach text, category_one text, category_one_color text, category_one_isreach text, category_one_reach text, category_three text, category_three_color text, category_three_isreach text, category_three_reach text, category_two text, category_two_color text, category_two_isreach text, category_two_reach text, store_code text, store_name text)",
		"create table if not exists DoubleHeroCheck(agreement_submit text, clear_agreement_submit text, clear_reach text, clear_target numeric, omo_agreement_submit text, omo_reach text, omo_target numeric, phone text, status text, store_code text, store_name text)",
		"create table if not exists DoubleQuota(achieve numeric, achieve_flag text, dsr_code text, lessbonus numeric, lessbonus_flag text, quota numeric, submit numeric, submit_flag text)",
		"create table if not exists DsrSalary(adj_reason text, bonus_all numeric, carsales_allowance numeric, com_gjj numeric, com_sb numeric, factor numeric, grass numeric, gw_cost numeric, gy_cost numeric, hht_penalty numeric, kpi_achieve numeric, kpi_actual numeric, kpi_bonus numeric, kpi_name text, kpi_target numeric, lv_salary numeric, message numeric, month_code text, net numeric, other1 numeric, other2 numeric, other3 numeric, other4 numeric, own_gjj numeric, own_sb numeric, own_tax numeric, qn_cost numeric, salary numeric, sales_achieve_f numeric, sales_achieve_h numeric, sales_actual_f numeric, sales_actual_h numeric, sales_bonus numeric, sales_bonus_f numeric, sales_bonus_h numeric, sales_target_f numeric, sales_target_h numeric, sb_gongshang numeric, sb_qita numeric, sb_shengyu numeric, sb_shiye numeric, sb_yanglao numeric, sb_yiliao numeric, seniority_wage numeric, star_bonus numeric, traffic numeric, year_bonus numeric)",
		"create table if not exists FeverSaleProduct(cust_code text, dms_id text, fever_flag text, prod_code text, sale_quantity numeric)",
		"create table if not exists HistoryAnnouncementFeedback(announcement_code text, dms_id text, dsr_code text, update_time text, update_user text, view_date text)",
		"create table if not exists HistoryCustomerAdd(address text, area text, c_xx real, c_yy real, cash_number text, collect_type text, company text, contact_person text, cust_code text, dms_id text, dsr_code text, flag text, h_xx real, h_yy real, image_name_c text, image_name_h text, linkage text, linkage_customer_code text, name text, phone text, pjp_plan text, refuse_reason text, src_code text, town_code text, type text, update_time text, update_user text, visit_rate numeric)",
		"create table if not exists HistoryDisplayCollectFeedback(category_code text, cust_code text, dc_detail_id text, dc_detail_type text, dc_head_id text, dsr_code text, feedback_content text, flag text, photo_valid text, pic_feedback text, update_time text, update_user text, visit_id text, xx real, yy real)",
		"create table if not exists HistoryOrderDetail(order_id text, dms_id text, prod_code text, prod_unit text, disc_case_amount numeric, disc_piece_amount numeric, disc_unit text, case_amount numeric, piece_amount numeric, bzhl numeric, quantity numeric, disc_quantity numeric, piece_price numeric, case_price numeric, sumprice numeric, disc numeric, update_user text, update_time text)",
		"create table if not exists HistoryOrderHead(order_id text, order_date text, dms_id text, cust_code text, cust_name text, visit_id text, dsr_code text, status text, storage text, tot_money numeric, tot_amount numeric, tot_disc_amount numeric, tot_disc numeric, org_code text, comments text, update_user text, update_time text)",
		"create table if not exists HistoryQuestionFeedback(answer_type text, code text, dms_id text, dsr_code text, feedback_content text, remarks text, update_time text, update_user text)",
		"create table if not exists HistorySecondDisplayCollectFeedback(area numeric, auto_num numeric, brand_code text, category_code text, cust_code text, dc_head_id text, dsr_code text, flag text, photo_name text, photo_valid text, place text, sub_auto_num numeric, sub_brand_code text, sub_category_code text, type text, update_time text, update_user text, virtual_data text, visit_id text, xx real, yy real)",
		"create table if not exists HistoryVisit(cust_code text, distance numeric, distribution text, dms_id text, dsr_code text, exit_flag text, gps_flag text, inline text, order_count numeric, start_time text, stop_time text, total_money numeric, update_time text, update_user text, valid text, visit_id text, xx real, yy real)",
		"create table if not exists HistoryWorkAttendance(check_time text, check_type text, dsr_code text, remark text)",
		"create table if not exists KpiAchievement(achieve_actual numeric, achieve_colour text, achieve_date text, achieve_rate numeric, achieve_target numeric, assortment_actual numeric, assortment_colour text, assortment_date text, assortment_rate numeric, assortment_target numeric, category1_actual numeric, category1_colour text, category1_date text, category1_rate numeric, category1_target numeric, category2_actual numeric, category2_colour text, category2_date text, category2_rate numeric, category2_target numeric, category3_actual numeric, category3_colour text, category3_date text, category3_rate numeric, category3_target numeric, collect_actual numeric, collect_colour text, collect_date text, collect_rate numeric, collect_target numeric, eco_actual numeric, eco_colour text, eco_date text, eco_rate numeric, eco_target numeric, foodssale_actual numeric, foodssale_colour text, foodssale_date text, foodssale_rate numeric, foodssale_target numeric, hpcsale_actual numeric, hpcsale_colour text, hpcsale_date text, hpcsale_rate numeric, hpcsale_target numeric, perfecttown_actual numeric, perfecttown_colour text, perfecttown_date text, perfecttown_rate numeric, perfecttown_target numeric, pjp_actual numeric, pjp_colour text, pjp_date text, pjp_rate numeric, pjp_target numeric)",
		"create table if not exists KpiAchievementCategory(category_code text, category_name text)",
		"create table if not exists LinkageCustomer(code text, name text)",
		"create table if not exists LocalPara(code text, value text)",
		"create table if not exists LocationType(code text, name text, virtual_data text)",
		"create table if not exists Merchant(xx real, yy real)",
		"create table if not exists NormalReport(store_code text)",
		"create table if not exists OperLog(log_date text, log_type text, log_desc text, version text, remark text, phone_number text, update_user text, model text, imei text, starttime text, stoptime text)",
		"create table if not exists OrderDetail(order_id text, dms_id text, prod_code text, prod_unit text, disc_case_amount numeric, disc_piece_amount numeric, disc_unit text, case_amount numeric, piece_amount numeric, bzhl numeric, quantity numeric, disc_quantity numeric, piece_price numeric, case_price numeric, sumprice numeric, disc numeric, update_user text, update_time text)",
		"create table if not exists OrderHead(order_id text, order_date text, dms_id text, cust_code text, visit_id text, dsr_code text, status text, storage text, totmoney numeric, totamount numeric, totdiscamount numeric, totdisc numeric, org text, comments text, update_user text, update_time text)",
		"create table if not exists Organizations(code text, dms_id text, min_flag text, name text)",
		"create table if not exists OsaAssortment(prod_code text, src_code text)",
		"create table if not exists PackageProduct(code text, dms_id text, name text, prod_code text)",
		"create table if not exists pjp_temp(id,dsr_code,week text,day text,store_code,create_person,create_date,update_person,update_date,visit_time)",
		"create table if not exists pjp_template(create_date text, create_person text, day text, dsr_code text, store_code text, update_date text, update_person text, visit_time text, week text)",
		"create table if not exists pjp_update(id,dsr_code,week text,day text,store_code,create_person,create_date,update_person,update_date,visit_time)",
		"create table if not exists pjp_validmap(valid text)",
		"create table if not exists PjpNotice(dsr_code text, pjp_execute text)",
		"create table if not exists Product(dms_id text, code text, barcode text, name text, short_desc text, category text, brand text, class text, manu_code text, piece_price numeric, case_price numeric, unit text, bzhl numeric, valid text, update_user text, update_time text, promotion_flag text, quantity_min_sale numeric)",
		"create table if not exists ProductBrand(code text, dms_id text, name text)",
		"create table if not exists ProductCategory(code text, dms_id text, name text)",
		"create table if not exists ProductImage(mongo_id text, prod_code text)",
		"create table if not exists ProductStock(dms_id text, kcsl numeric, prod_code text, storage_code text)",
		"create table if not exists ProposalFeedback(dsr_code text, phone_number text, contact_phone text, content text, create_time text, update_time text, update_user text)",
		"create table if not exists Question(answer_type text, code text, qdate text, qndate text, qnid text, question_option text, questionnaire_title text, topic text)",
		"create table if not exists QuestionFeedback(answer_type text, code text, dms_id text, dsr_code text, feedback_content text, remarks text, update_time text, update_user text)",
		"create table if not exists RoleChannel(para_desc text, para_value text)",
		"create table if not exists SalaryCategory(code text, month_code text, name text)",
		"create table if not exists SalaryExplain(code text, value text)",
		"create table if not exists SecondDisplayCollectFeedback(area numeric, auto_num numeric, brand_code text, category_code text, cust_code text, dc_head_id text, dsr_code text, flag text, photo_name text, photo_valid text, place text, sub_auto_num numeric, sub_brand_code text, sub_category_code text, type text, update_time text, update_user text, virtual_data text, visit_id text, xx real, yy real)",
		"create table if not exists Storage(code text, dms_id text, name text, valid text)",
		"create table if not exists store_house_collect(date text, dms_id text, dsr_code text, gps_name text, gps_type text, id text, xx real, yy real)",
		"create table if not exists Subordinate(sub_division text, subordinate_code text, subordinate_name text)",
		"create table if not exists SubordinateKpiCensus(cust_code text, cust_name text, dc_detail_count numeric, dc_head_id text, dsr_code text)",
		"create table if not exists SubordinateStore(cust_code text, cust_name text, dsr_code text, type text)",
		"create table if not exists TuangCollect(account_code text, account_name text, amount numeric, arera_code text, arera_name text, bill_image text, city_code text, city_name text, collect_code text, create_date text, customer_name text, customer_phone text, ismodified text, isuploaded text, kehuleixing_code text, kehuleixing_name text, province_code text, province_name text, qudao_code text, qudao_name text, receipt_image text, receipt_number text, sales_date text, sales_documents text, salesperson text, salesperson_phone text, store_code text, store_name text, voucher_save text)",
		"create table if not exists UserAccnt(account_type text, code text, dms_id text, dsr_type text, is_truck text, name text, password text, storage text, sub_division text, update_time text, update_user text)",
		"create table if not exists UserRouteCust(cust_code text, dms_id text, dsr_code text, route_date text)",
		"create table if not exists Visit(cust_code text, distance numeric, dms_id text, dsr_code text, flag text, gps_flag text, inline text, start_time text, stop_time text, update_time text, update_user text, valid text, visit_id text, xx real, yy real)",
		"create table if not exists VisitProductDetailLast(cust_code text, distribution text, dms_id text, prod_code text)",
		"create table if not exists WorkAttendance(check_time text, check_type text, dsr_code text, remark text)",
		"create table if not exists TempData(key text, value text)",
		"create table if not exists SysPara(code text, value text)",
	};

	/** 共用的 SQLiteOpenHelper, users = 未关闭的 DatabaseHelper 数 */
	private static class OpenHelper extends SQLiteOpenHelper {
		/**
		 * The application context the helper was built with; the constructor compares it by
		 * identity to decide whether a cached helper can be reused.
		 */
		final Context app;
		/**
		 * Changed only while holding the HELPERS lock.
		 */
		int users;

		OpenHelper(Context app, String name) {
			super(app, name, null, DB_VERSION);
			this.app = app;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every statement is create-if-not-exists, so running the whole list against a partly
			// built database only adds the missing tables.
			for (String sql : TABLES) {
				db.execSQL(sql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	/**
	 * One helper per database name. The map and each helper's users count are guarded by
	 * synchronizing on this map.
	 */
	private static final Map<String, OpenHelper> HELPERS = new HashMap<String, OpenHelper>();

	private OpenHelper helper;
	/**
	 * Handle cached per instance; db() replaces it when it is null or closed.
	 */
	private SQLiteDatabase db;
	/**
	 * Makes close idempotent for this instance, so repeated calls remove only one user from the
	 * shared count.
	 */
	private boolean closed;

	public DatabaseHelper(Context context, int mode) {
		this(context, DB_NAME, mode);
	}

	/** dbName 为空时使用默认数据库 SfaSystem.db */
	public DatabaseHelper(Context context, String dbName, int mode) {
		String name = (dbName == null || dbName.equals("")) ? DB_NAME : dbName;
		// The application context lets the cached helper outlive the caller; the given context is
		// used only when it has no application context.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (HELPERS) {
			helper = HELPERS.get(name);
			// A helper built with another context is replaced in the map. Instances already
			// holding the old helper keep using it.
			if (helper == null || helper.app != app) {
				helper = new OpenHelper(app, name);
				HELPERS.put(name, helper);
			}
			// The user is counted before opening, so an instance whose open fails must still call
			// close to give its count back.
			helper.users++;
		}
		try {
			// The database is always opened writable, whatever the mode. A failure here leaves db
			// null, and db() retries on first use.
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			Log.w(TAG, "open " + name + " - " + e.getMessage());
		}
	}

	private SQLiteDatabase db() {
		// This covers a failed open in the constructor and a handle closed when the last user
		// closed the helper. getWritableDatabase returns the helper's cached database while it is
		// still open, or opens it again.
		if (db == null || !db.isOpen()) {
			synchronized (HELPERS) {
				db = helper.getWritableDatabase();
			}
		}
		return db;
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return db();
	}

	public boolean close() {
		try {
			synchronized (HELPERS) {
				if (!closed) {
					closed = true;
					helper.users--;
					// The last user closes the shared helper and its database; a later instance
					// opens it again through getWritableDatabase.
					if (helper.users <= 0) {
						helper.users = 0;
						helper.close();
					}
				}
			}
			return true;
		} catch (Exception e) {
			Log.w(TAG, "close - " + e.getMessage());
			return false;
		}
	}

	/** 团购(Tuang*)画面用的关闭 */
	public void tclose() {
		close();
	}

	/********************************** 更新 **********************************/

	public boolean execSQL(String sql) {
		try {
			// One statement without an explicit transaction; any SQLite error gives false.
			db().execSQL(sql);
			return true;
		} catch (Exception e) {
			Log.w(TAG, "execSQL - " + e.getMessage() + " - " + sql);
			return false;
		}
	}

	/** 在一个事务中执行全部语句, 任何一条失败则全部回滚 */
	public boolean execSQL(List<String> sqls) {
		SQLiteDatabase d = null;
		String sql = "";
		try {
			d = db();
			d.beginTransaction();
			try {
				for (int i = 0; i < sqls.size(); i++) {
					// sql holds the statement currently running, so the log names the one that
					// failed. If the third of five fails, the first two are rolled back as well.
					sql = sqls.get(i);
					d.execSQL(sql);
				}
				// An exception skips this call, and endTransaction then rolls back everything run
				// so far.
				d.setTransactionSuccessful();
			} finally {
				d.endTransaction();
			}
			return true;
		} catch (Exception e) {
			Log.w(TAG, "execSQL(list) - " + e.getMessage() + " - " + sql);
			return false;
		}
	}

	/** 清空表 */
	public boolean delete(String table) {
		// The table name is pasted into the SQL as given.
		return execSQL("delete from " + table);
	}

	/** delete from table where column=value */
	public void delete(String table, String column, String value) {
		try {
			// The value is bound as an argument and the column name is pasted in. For example,
			// "Visit", "visit_id", "V1" removes every Visit row whose visit_id is V1. Errors are
			// only logged, because the method returns nothing.
			db().delete(table, column + "=?", new String[] { value });
		} catch (Exception e) {
			Log.w(TAG, "delete - " + e.getMessage());
		}
	}

	/** 是否存在所有 key=value 都相符的行 */
	public boolean exists(String table, ContentValues where) {
		StringBuilder sql = new StringBuilder("select 1 from " + table);
		List<String> args = new ArrayList<String>();
		String and = " where ";
		for (Map.Entry<String, Object> e : where.valueSet()) {
			// "=?" can never match SQL NULL, so null values become "is null". For example,
			// cust_code C1 with a null flag gives "select 1 from T where cust_code=? and flag is
			// null limit 1". An empty ContentValues matches any row.
			if (e.getValue() == null) {
				sql.append(and).append(e.getKey()).append(" is null");
			} else {
				sql.append(and).append(e.getKey()).append("=?");
				args.add(e.getValue().toString());
			}
			and = " and ";
		}
		sql.append(" limit 1");
		Cursor c = null;
		try {
			c = db().rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			// moveToFirst is true exactly when at least one row matched.
			return c.moveToFirst();
		} catch (Exception e) {
			Log.w(TAG, "exists - " + e.getMessage());
			return false;
		} finally {
			// The cursor is closed on every path, so no cursor escapes this method.
			close(c);
		}
	}

	/********************************** 查询 **********************************/

	public Cursor rawQuery(String sql, String[] args) {
		try {
			// The caller owns the returned cursor and has to close it. Any error returns null, so
			// callers must check before use.
			return db().rawQuery(sql, args);
		} catch (Exception e) {
			Log.w(TAG, "rawQuery - " + e.getMessage() + " - " + sql);
			return null;
		}
	}

	/** 整张表 */
	public Cursor query(String table) {
		return rawQuery("select * from " + table, null);
	}

	/** 第一行第一列; 无数据或值为 null 时 "", 出错时 "ERROR" */
	public String queryCloume(String sql) {
		Cursor c = null;
		try {
			c = db().rawQuery(sql, null);
			// Only the first row is read. For example, "select count(*) from Visit" gives "3"; no
			// rows or a NULL value gives "", so "ERROR" is the only way to tell that the query
			// failed.
			if (c.moveToFirst()) {
				String v = text(c, 0);
				return v == null ? "" : v;
			}
			return "";
		} catch (Exception e) {
			Log.w(TAG, "queryCloume - " + e.getMessage() + " - " + sql);
			return "ERROR";
		} finally {
			close(c);
		}
	}

	/** 每一行的第一列(保留 null); 出错时 null */
	public String[] query_array(String sql) {
		return query(sql, 0);
	}

	/** 每一行的第 column 列(保留 null); 无数据时空数组, 出错时 null */
	public String[] query(String sql, int column) {
		Cursor c = null;
		try {
			c = db().rawQuery(sql, null);
			// Sized from getCount and filled in row order. A NULL column stays null in its slot,
			// and a column index past the last column throws, which makes the result null.
			String[] result = new String[c.getCount()];
			int i = 0;
			while (c.moveToNext()) {
				result[i++] = text(c, column);
			}
			return result;
		} catch (Exception e) {
			Log.w(TAG, "query - " + e.getMessage() + " - " + sql);
			return null;
		} finally {
			close(c);
		}
	}

	/** 所有行 x 所有列; 无数据时空数组, 出错时 null */
	public String[][] query_array2d(String sql) {
		// A column count of -1 tells rows to take every column the cursor has.
		return rows(sql, -1, 0, null, false);
	}

	/** 所有行 x 前 ncols 列(a, b 未使用); 无数据时空数组, 出错时 null */
	public String[][] query(String sql, int ncols, int a, int b) {
		return rows(sql, ncols, 0, null, false);
	}

	/**
	 * 所有行 x cols.length 列, 按位置取值(cols 只是标签).
	 * SQL 中(引号外)的每个 ? 依次替换为 cols 中的列名, 例如 "select ?,? from T" + {"code","name"}.
	 * 无数据或出错时 null.
	 */
	public String[][] query(String sql, String[] cols) {
		String[][] result = rows(replaceMarks(sql, cols), cols.length, 0, null, false);
		// Unlike the other array queries, no rows also yields null here, so callers cannot tell an
		// empty result from a failure.
		return (result == null || result.length == 0) ? null : result;
	}

	/**
	 * 同上, 但最后 extraCols 列不从查询读取(填 ""); 游标中有同名列时按列名取值(用于 p.* 这种列数不定的查询).
	 * 无数据时空数组, 出错时 null.
	 */
	public String[][] query(String sql, String[] cols, int extraCols) {
		// cols serves twice: it fills the ? marks and gives the names looked up in the cursor.
		return rows(replaceMarks(sql, cols), cols.length, extraCols, cols, true);
	}

	private String[][] rows(String sql, int ncols, int extra, String[] names, boolean byName) {
		Cursor c = null;
		try {
			c = db().rawQuery(sql, null);
			// n is the width of every result row, and read is how many of those columns come from
			// the cursor; the last extra columns are filled with "".
			int n = ncols < 0 ? c.getColumnCount() : ncols;
			int read = n - extra;
			int[] index = new int[read];
			for (int j = 0; j < read; j++) {
				// Column j is read by its name when byName is set and the cursor has that name.
				// Otherwise it is read by position j if the cursor is that wide; if not, it is -1
				// and the cell stays null. For example, cols code, name, price, stock with extra 1
				// over "select p.*": code and name are found by name, price falls back to position
				// 2, and stock is "".
				index[j] = byName ? c.getColumnIndex(names[j]) : -1;
				if (index[j] < 0)
					index[j] = j < c.getColumnCount() ? j : -1;
			}
			// Rows are allocated up front from getCount, so cells that read nothing stay null
			// rather than "".
			String[][] result = new String[c.getCount()][n];
			int i = 0;
			while (c.moveToNext()) {
				for (int j = 0; j < n; j++) {
					if (j >= read)
						result[i][j] = "";
					else if (index[j] >= 0)
						result[i][j] = text(c, index[j]);
				}
				i++;
			}
			return result;
		} catch (Exception e) {
			Log.w(TAG, "query - " + e.getMessage() + " - " + sql);
			return null;
		} finally {
			close(c);
		}
	}

	/** 把 SQL 中(引号外)的 ? 依次替换为 cols 中的列名 */
	private static String replaceMarks(String sql, String[] cols) {
		StringBuilder sb = new StringBuilder();
		int k = 0;
		// quote holds the open quote character, or 0 outside quotes. A doubled '' closes and
		// reopens the quote, so the state stays correct.
		char quote = 0;
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (quote != 0) {
				if (ch == quote)
					quote = 0;
			} else if (ch == '\'' || ch == '"') {
				quote = ch;
			} else if (ch == '?' && k < cols.length) {
				sb.append(cols[k++]);
				continue;
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	/** 每一行的第一列, 不会返回 null */
	public ArrayList<String> getListString(String sql) {
		ArrayList<String> list = new ArrayList<String>();
		String[] values = query(sql, 0);
		if (values != null) {
			// A failed query gives an empty list rather than null, so callers cannot tell an error
			// from no rows.
			for (String v : values)
				list.add(v);
		}
		return list;
	}

	/** 每行一个 Map(键为列名/别名), 不会返回 null */
	public List<Map<String, String>> query_maplist(String sql) {
		// Copies the rows into a list typed by Map; the row maps themselves are the same objects.
		return new ArrayList<Map<String, String>>(query_maplist2(sql));
	}

	/** 每行一个 HashMap(键为列名/别名), 不会返回 null */
	public ArrayList<HashMap<String, String>> query_maplist2(String sql) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = null;
		try {
			c = db().rawQuery(sql, null);
			// Keys are the cursor column names. When two columns share a name, for example code
			// from both sides of a join, only the last value is kept.
			String[] names = c.getColumnNames();
			while (c.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int j = 0; j < names.length; j++)
					map.put(names[j], text(c, j));
				list.add(map);
			}
		} catch (Exception e) {
			// The rows collected before the error are still returned, and there may be none.
			Log.w(TAG, "query_maplist - " + e.getMessage() + " - " + sql);
		} finally {
			close(c);
		}
		return list;
	}

	/** 列 src_code, name, xx, yy, rational(按列名) -> PjpEntity */
	public ArrayList<PjpEntity> query_pjpEntity(String sql) {
		ArrayList<PjpEntity> list = new ArrayList<PjpEntity>();
		for (HashMap<String, String> m : query_maplist2(sql)) {
			// A row without a rational column, or with it NULL, gets "Y".
			String rational = m.get("rational");
			list.add(new PjpEntity(m.get("src_code"), m.get("name"), m.get("xx"), m.get("yy"),
					rational == null ? "Y" : rational));
		}
		return list;
	}

	/********************************** TempData **********************************/

	/** 没有时返回 "" */
	public String getTempData(String key) {
		Cursor c = null;
		try {
			// The key is bound as an argument. With duplicate keys the first row returned wins,
			// and a NULL value also falls through to "".
			c = db().rawQuery("select value from TempData where key=?", new String[] { key });
			if (c.moveToFirst() && c.getString(0) != null)
				return c.getString(0);
		} catch (Exception e) {
			Log.w(TAG, "getTempData - " + e.getMessage());
		} finally {
			close(c);
		}
		return "";
	}

	public void setTempData(String key, String value) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("key", key);
			cv.put("value", value);
			// Every row with this key is updated. Only when no row matched is a new row inserted,
			// so one call never adds a second row for an existing key.
			if (db().update("TempData", cv, "key=?", new String[] { key }) == 0)
				db().insert("TempData", null, cv);
		} catch (Exception e) {
			Log.w(TAG, "setTempData - " + e.getMessage());
		}
	}

	/********************************** 同步 **********************************/

	/**
	 * 服务器下载的数据 {"COLUMN":value,...} 逐行 insert into table(列) values(?,...);
	 * JSON null -> NULL. 一个事务, 任何失败返回 false.
	 */
	public boolean insertForJSON(String table, JSONArray rows) {
		SQLiteDatabase d = null;
		try {
			d = db();
			d.beginTransaction();
			try {
				// Rows can have different keys, so the insert is built and compiled for each row,
				// and its column names come straight from the JSON keys. For example,
				// {"CODE":"A1","PRICE":2.5} gives insert into T(CODE,PRICE) values(?,?), bound to
				// "A1" and "2.5".
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					List<String> keys = new ArrayList<String>();
					StringBuilder cols = new StringBuilder();
					StringBuilder marks = new StringBuilder();
					Iterator<?> it = row.keys();
					while (it.hasNext()) {
						String key = it.next().toString();
						keys.add(key);
						cols.append(keys.size() > 1 ? "," : "").append(key);
						marks.append(keys.size() > 1 ? ",?" : "?");
					}
					// An object with no keys is skipped rather than treated as an error.
					if (keys.size() == 0)
						continue;
					SQLiteStatement st = d.compileStatement("insert into " + table + "(" + cols + ") values(" + marks + ")");
					try {
						for (int j = 0; j < keys.size(); j++) {
							// isNull is true both for JSON null and for a missing key, so either
							// binds SQL NULL.
							if (row.isNull(keys.get(j)))
								st.bindNull(j + 1);
							else
								st.bindString(j + 1, row.get(keys.get(j)).toString());
						}
						st.executeInsert();
					} finally {
						st.close();
					}
				}
				// A failure on any row, including a malformed JSON element, skips this call, and
				// endTransaction rolls back all rows of the batch.
				d.setTransactionSuccessful();
			} finally {
				d.endTransaction();
			}
			return true;
		} catch (Exception e) {
			Log.w(TAG, "insertForJSON " + table + " - " + e.getMessage());
			return false;
		}
	}

	/** {"rows":N,"data":[{"列":"值",...}]}(null -> ""); 无数据 "empty"; 出错 "error" */
	public String queryForJSON(String sql) {
		Cursor c = null;
		try {
			c = db().rawQuery(sql, null);
			// A query with no rows returns "empty" before any JSON is built.
			if (c.getCount() == 0)
				return "empty";
			String[] names = c.getColumnNames();
			JSONArray data = new JSONArray();
			while (c.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int j = 0; j < names.length; j++) {
					String v = text(c, j);
					// NULL becomes "", so every value in data is a string. For example:
					// {"rows":1,"data":[{"code":"A","xx":"31.0"}]}.
					row.put(names[j], v == null ? "" : v);
				}
				data.put(row);
			}
			JSONObject json = new JSONObject();
			json.put("rows", data.length());
			json.put("data", data);
			return json.toString();
		} catch (Exception e) {
			Log.w(TAG, "queryForJSON - " + e.getMessage() + " - " + sql);
			return "error";
		} finally {
			close(c);
		}
	}

	/**
	 * DMS 上传文件: 每行一条 insert into <表>(head) values('v1',...), 表名取文件名(去掉 .txt).
	 * 无数据时不生成文件, 也返回 true.
	 */
	public boolean queryIntoSQLFile(String head, String sql, String path) {
		return writeSQLFile(head, sql, path, false);
	}

	/** 同上, 但每行是 update Customer set 列='值',... where code='<cust_code>' (DMS 端修改其 Customer 表) */
	public boolean queryCustomerModifiedIntoSQLFile(String head, String sql, String path) {
		return writeSQLFile(head, sql, path, true);
	}

	private boolean writeSQLFile(String head, String sql, String path, boolean customerModified) {
		Cursor c = null;
		Writer out = null;
		try {
			c = db().rawQuery(sql, null);
			// No rows: no file is created and any existing file stays as it was.
			if (c.getCount() == 0)
				return true;
			// The table comes from the file name, so ".../Visit.txt" inserts into Visit. The
			// ".txt" check ignores case, and any other extension stays part of the name.
			String table = new File(path).getName();
			if (table.toLowerCase().endsWith(".txt"))
				table = table.substring(0, table.length() - 4);
			String[] cols = head.split(",");
			int custIndex = -1;
			// Head names are trimmed and matched case-insensitively. A cust_code entry counts only
			// when the cursor has a column at that position.
			for (int j = 0; j < cols.length; j++) {
				cols[j] = cols[j].trim();
				if (cols[j].equalsIgnoreCase("cust_code") && j < c.getColumnCount())
					custIndex = j;
			}
			if (customerModified && custIndex < 0) {
				// Fallback: look for a cursor column named cust_code. Without one, an update
				// cannot name its row, so the method returns false before creating the file.
				custIndex = c.getColumnIndex("cust_code");
				if (custIndex < 0)
					return false;
			}
			File file = new File(path);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			// FileOutputStream replaces any existing file, and the content is written as UTF-8.
			out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			while (c.moveToNext()) {
				StringBuilder line = new StringBuilder();
				if (customerModified) {
					// Head names are paired with cursor columns by position, up to the shorter of
					// the two. For example, head "cust_code,address1,phone1" gives "update
					// Customer set address1='a',phone1='p' where code='C1'".
					int n = Math.min(cols.length, c.getColumnCount());
					for (int j = 0; j < n; j++) {
						if (j == custIndex)
							continue;
						line.append(line.length() == 0 ? "update Customer set " : ",");
						line.append(cols[j]).append("=").append(literal(text(c, j)));
					}
					// When cust_code is the only column, there is nothing to set, so the row is
					// left out.
					if (line.length() == 0)
						continue;
					line.append(" where code=").append(literal(text(c, custIndex)));
				} else {
					// Every cursor column is written after the head text exactly as given, so the
					// statement is valid SQL only when the head names as many columns as the query
					// returns.
					line.append("insert into ").append(table).append("(").append(head.trim()).append(") values(");
					for (int j = 0; j < c.getColumnCount(); j++)
						line.append(j > 0 ? "," : "").append(literal(text(c, j)));
					line.append(")");
				}
				out.write(line.append("\n").toString());
			}
			return true;
		} catch (Exception e) {
			Log.w(TAG, "queryIntoSQLFile " + path + " - " + e.getMessage());
			return false;
		} finally {
			close(c);
			// Closing the writer flushes the buffered text to the file; before that point the file
			// may be incomplete.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 'v'(单引号加倍, 换行变空格, 以保持一行一条语句); null -> NULL */
	private static String literal(String v) {
		if (v == null)
			return "NULL";
		// For example, O'Hara with a line break and X gives 'O''Hara X'. This keeps each statement
		// on one line, which executeSQLFile relies on.
		return "'" + v.replace("'", "''").replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ') + "'";
	}

	/** 执行 DMS 下载的文件: UTF-8, 每个非空行一条 SQL, 一个事务 */
	public boolean executeSQLFile(String path) {
		BufferedReader in = null;
		String line = "";
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			// The file is opened before the transaction starts, so a missing file fails without
			// touching the database.
			SQLiteDatabase d = db();
			d.beginTransaction();
			try {
				while ((line = in.readLine()) != null) {
					// Removes byte-order-mark characters and surrounding spaces. Blank lines and
					// lines starting with "--" are skipped, so each remaining line must be one
					// complete statement.
					line = line.replace("\uFEFF", "").trim();
					if (line.length() == 0 || line.startsWith("--"))
						continue;
					// When any line fails, the whole file is rolled back, and the log shows the
					// failing line through the outer line variable.
					d.execSQL(line);
				}
				d.setTransactionSuccessful();
			} finally {
				d.endTransaction();
			}
			return true;
		} catch (Exception e) {
			Log.w(TAG, "executeSQLFile " + path + " - " + e.getMessage() + " - " + line);
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 列的文本; real 列按 SQLite 自己的文本形式(15 位有效数字, 如 121.4762, 31.0), 而不是 Cursor.getString 的 %g(6 位) */
	private static String text(Cursor c, int column) {
		// Integer, text and blob columns go through getString, and a NULL column gives null.
		if (c.getType(column) != Cursor.FIELD_TYPE_FLOAT)
			return c.getString(column);
		// Rounding to 15 significant digits hides the binary error of the double. A stored
		// 121.4762 is exactly 121.47619999…, which rounds to 121.476200000000 and is stripped to
		// 121.4762. A stored 31.0 is stripped to 31.
		String s = new BigDecimal(c.getDouble(column)).round(new MathContext(15)).stripTrailingZeros().toPlainString();
		// A whole number gets ".0" back, so 31 becomes "31.0" and 100 becomes "100.0", the way
		// SQLite itself prints real values.
		return s.indexOf('.') < 0 ? s + ".0" : s;
	}

	private static void close(Cursor c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
