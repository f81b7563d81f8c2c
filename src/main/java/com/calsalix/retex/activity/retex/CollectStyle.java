/*
 * Builds a view that lists the display-collection plans that apply to the current customer and
 * shows whether each plan has been collected. getView inflates the layout, binds an adapter to
 * easyData, and starts a background thread that queries the local database into data. When the
 * thread is done it sends message 1 to the handler. initView then turns data into display rows in
 * easyData, and refreshView rebuilds those rows in place after later collections. The customer
 * code, account type, company, source code and visit id are all read through DataSource.
 */
package com.calsalix.retex.activity.retex;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most of the state is shared between the background thread (which fills data and db) and the
 * later calls from initView and refreshView (which read data and write easyData).
 */
public class CollectStyle extends View {

	//获取布局的实例
	private ListView collectstylelist;
	
	//获取当前环境
	private Context context;
	
	//获取手机界面加载完毕之后继续显示主页
	private Handler handler;
	
	//客户编码
	private String code;
	
	//存放适配ListView的数据
	private ArrayList<HashMap<String, Object>> data;

	//获取自定义的Adapter
	private mySimpleAdapter simpleAdapter;
	
	//存放适配ListView的数据(简化之后的data)
	private ArrayList<HashMap<String, Object>> easyData;
	
	
	//获取数据的实例
	private DatabaseHelper db;
	
	
	
	/**
	 * Only stores the context and handler; no layout or data exists until getView is called.
	 */
	public CollectStyle(Context context,Handler handler){
		super(context);
		this.context = context;
		this.handler = handler;
	}
	
	
	/**
	 * Returns the inflated view at once, while the list is still empty; rows appear only after the
	 * thread finishes and initView fills easyData.
	 */
	public View getView(Context context){
		View v = LayoutInflater.from(context).inflate(R.layout.collectstyle, null);
		
		//获取ListView组件的实例
		collectstylelist = (ListView) v.findViewById(com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_remain_dist);
		
		//获取客户编码
		code = DataSource.getValue(context,"CUSTCODE",DataSource.CUSTCODE_VALUE);
		
		//初始化相关数据
		data = new ArrayList<HashMap<String,Object>>();
		// easyData is the same list instance the adapter holds, so later code changes its contents
		// and calls notifyDataSetChanged instead of replacing it.
		easyData = new ArrayList<HashMap<String,Object>>();
		
		//适配ListView
		simpleAdapter = new mySimpleAdapter(context, easyData, R.layout.mysimpleadapter, new String[] {"dc_name"}, new int[] {com.baidu.navisdk.R.id.bnav_rg_enlargeroadmap_image});
		// Binding the adapter here, before any data is loaded, means the list starts empty.
		collectstylelist.setAdapter(simpleAdapter);

		//启动线程获取显示的额数据
		new Thread(){
			// Chooses one of two SQL queries by account type, runs it, copies each row into a map
			// in data, closes the database and then sends message 1.
			public void run() {
				
				// Both strings are SQL fragments built by concatenation; sub_division_code is
				// reassigned on every pass of the loop below, so no value carries over from one
				// plan to the next.
				String sub_division_code = "";
				String dc_head_id_string = "";
				
				//创建数据库管理的实例
				db = new DatabaseHelper(context, 0);
				
				// The result is a $-separated list of collect kinds for the user's role.
				String userType = db.queryCloume("select ifnull(para_desc,'') from RoleChannel rc left join UserAccnt ua where ua.dsr_type=rc.para_value ");
				// Turns the $-separated list into an IN clause: for example "A$B" becomes " and
				// dch.collect_kind in ('A','B') ".
				userType = " and dch.collect_kind in ('"+userType.replaceAll("\\$", "','")+"') ";
				String sql;
				
				// Sales accounts check each candidate plan one by one with its own detail count.
				// Other accounts use a single query filtered by the user's sub-divisions and
				// today's date.
				if(DataSource.getValue(context,"ACCOUNTTYPE",DataSource.ACCOUNTTYPE_VALUE).equals("sales")){
					// Candidate plans are the union of plans whose channel_code matches the
					// customer's "type_linkage name" pattern and plans assigned to this customer
					// directly in DisplayCollectCustomer.
					ArrayList<String> dc_head_ids = db.getListString("select dc_head_id from (SELECT dc_head_id, '"+code+"' cust_code, dms_id FROM DisplayCollectHead dch LEFT JOIN UserAccnt WHERE channel_code LIKE (SELECT ('%' || c.type || '_' || lc.name || '%') FROM Customer c LEFT JOIN LinkageCustomer lc on lc.code = c.linkage_customer_code WHERE c.code = '"+code+"') UNION SELECT dc_head_id, cust_code, dms_id FROM DisplayCollectCustomer) a where cust_code = '"+code+"'");
					
					for(int i=0;i<dc_head_ids.size();i++){
						
						// An empty channel_code, or the "ERROR" marker the code treats as a failed
						// query, marks a plan that has no channel; its division filter then
						// depends on customer-specific sub-divisions.
						String isDouble = db.queryCloume("select ifnull(channel_code,'') from DisplayCollectHead where dc_head_id = '"+dc_head_ids.get(i)+"'");
						if(isDouble == null || isDouble.equals("") || isDouble.equals("ERROR")){
							// Looks up the sub-division list stored for this customer and plan,
							// taking at most one row.
							String retex_sub_division_code = db.queryCloume("select distinct sub_division_code from DisplayCollectCustomer"+ " where cust_code = '"+code+"' " + " and dc_head_id = '"+dc_head_ids.get(i)+"' limit 1");
							System.out.print(i+" = "+sub_division_code);
							if(retex_sub_division_code == null || retex_sub_division_code.equals("") || retex_sub_division_code.equals("ERROR")){
								String company = DataSource.getValue(context, "COMPANY", DataSource.COMPANY_VALUE);
								// With no customer-specific sub-divisions, HPC keeps division 4
								// details and FOODS keeps division 3 details. Second-display
								// details pass in both cases, and other companies get no division
								// filter.
								if(company.equals("HPC")){
									sub_division_code = " and ((c.division_code='4' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
								}else if(company.equals("FOODS")){
									sub_division_code = " and ((c.division_code='3' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
								}else{
									sub_division_code = "";
								}
							}else{
								// The customer's $-separated sub-divisions become an exclusion
								// list; for example "S1$S2" gives "c.sub_division_code not in
								// ('S1','S2')".
								retex_sub_division_code = "c.sub_division_code not in ('"+ retex_sub_division_code.replaceAll("\\$", "','") + "')";
								String company = DataSource.getValue(context, "COMPANY", DataSource.COMPANY_VALUE);
								if(company.equals("HPC")){
									// For HPC the condition '1' = '2' is never true, so the count
									// query below returns 0 and the plan is dropped.
									sub_division_code = " and '1' = '2' ";
								}else{
									// For other companies, division 3 details count only if their
									// sub-division is not on the customer's exclusion list.
									sub_division_code = " and ((c.division_code='3' and dch.second_display <> 'Y' and "+retex_sub_division_code+") or dch.second_display = 'Y') ";
								}
							}
							
							System.out.print(i+" = "+sub_division_code);
						}else{
							// Plans that have a channel_code use the same company rule as plans
							// without customer-specific sub-divisions.
							String company = DataSource.getValue(context, "COMPANY", DataSource.COMPANY_VALUE);
							if(company.equals("HPC")){
								sub_division_code = " and ((c.division_code='4' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
							}else if(company.equals("FOODS")){
								sub_division_code = " and ((c.division_code='3' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";
							}else{
								sub_division_code = "";
							}
						}
						
						String sencond = db.queryCloume("SELECT second_display from DisplayCollectHead where dc_head_id = '"+dc_head_ids.get(i)+"'");
						String count;
						// Second-display plans are counted as "1" without running the detail
						// query, so they are always kept.
						if(sencond != null && sencond.equals("Y")){
							count = "1";
						}else{
							// Counts the plan's detail rows that pass the collect-kind filter, the
							// division filter and the assortment rules. ASSORTMENT and OSA details
							// count only when their category is mapped to the current source code.
							sql = "select count(*) from DisplayCollectDetail dcd "
									 + " left join CategoryTree c on dcd.category_code = c.code "
									 + " left join CategoryTree d on c.category_code = d.code "
									 + " inner join DisplayCollectHead dch on dch.dc_head_id=dcd.dc_head_id "
									 + " where dcd.dc_head_id = '"+dc_head_ids.get(i)+"' "
									 + userType
									 + sub_division_code
									 + " and (dch.collect_kind not in ('ASSORTMENT','OSA') or (dch.collect_kind = 'ASSORTMENT' and c.code in (select prod_code from CustProductMapping where src_code = '"+DataSource.getValue(context,"SRCCODE",DataSource.SRCCODE_VALUE)+"')) or (dch.collect_kind = 'OSA' and c.code in (select prod_code from OsaAssortment where  src_code = '"+DataSource.getValue(context,"SRCCODE",DataSource.SRCCODE_VALUE)+"')))";
							
							System.out.println(sql);
							count = db.queryCloume(sql);
						}
						
						// Plans with a count of "0" or "ERROR" are left out. Each kept id is added
						// with a leading comma, for example ",'10','12'".
						if(!(count.equals("0")) && !(count.equals("ERROR"))){
							dc_head_id_string = dc_head_id_string+",'"+dc_head_ids.get(i)+"'";
						}
						
					}		
					
					// Strips the leading comma, so ",'10','12'" becomes "'10','12'". If no plan
					// was kept, the string stays empty and the IN list below is empty.
					if ( dc_head_id_string!=null && dc_head_id_string.length()>1 ){
						dc_head_id_string=dc_head_id_string.substring(1, dc_head_id_string.length());
					}
					
					
					// Keeps the chosen plans but drops any plan this customer has a role-typed
					// assignment for under collect kind '2ND DISPLAY'. Ordering by second_display
					// asc puts 'N' plans before 'Y' plans, with higher sort values first in each
					// group.
					sql = "select dc_head_id,dc_name,ifnull(second_display,'N') as second_display,startdate,enddate,collect_rate,keep_data,'' vaild from DisplayCollectHead where dc_head_id in ("+dc_head_id_string+") " 
							+ "and dc_head_id not in (SELECT dcc.dc_head_id FROM DisplayCollectCustomer dcc"
							+ " INNER JOIN DisplayCollectHead dch ON dch.dc_head_id = dcc.dc_head_id WHERE"
							+ " ifnull(role_type, '') != '' AND cust_code = '" + code + "'"
							+ " AND dch.collect_kind = '2ND DISPLAY') "
							+ "order by second_display asc,sort desc ";
					
				}else{
					//获取用户所属的子部门
					sub_division_code = db.queryCloume("select ifnull(sub_division,'') from UserAccnt");
					// Builds a leading WHERE fragment from the user's $-separated sub-divisions.
					// Second-display plans pass whatever their sub-division is.
					sub_division_code = " (c.sub_division_code in ('"+ sub_division_code.replaceAll("\\$", "','") + "')  or dch.second_display='Y') and ";
					
					//查询当前客户可用的陈列采集方案
					sql = "select distinct dcc.dc_head_id,dc_name,ifnull(dch.second_display,'N') as second_display,dch.startdate,dch.enddate,dch.collect_rate,dch.keep_data,'' as vaild "
							+ " from (SELECT dc_head_id, '"+code+"' cust_code, dms_id FROM DisplayCollectHead dch LEFT JOIN UserAccnt WHERE channel_code LIKE (SELECT ('%' || c.type || '_' || lc.name || '%') FROM Customer c LEFT JOIN LinkageCustomer lc on lc.code = c.linkage_customer_code WHERE c.code = '"+code+"') UNION SELECT dc_head_id, cust_code, dms_id FROM DisplayCollectCustomer) dcc "
							+ " left join DisplayCollectHead dch on dcc.dc_head_id = dch.dc_head_id "
							+ " left JOIN DisplayCollectDetail dcd on dch.dc_head_id=dcd.dc_head_id "
							+ " left join CategoryTree c on dcd.category_code = c.code "					
							+ " where "+sub_division_code+" dcc.cust_code = '"+code+"'"
							+ userType+" and Date(dch.startdate) <= '"+Common.getNowDateStr()+"' and Date(dch.enddate) >=  '"+Common.getNowDateStr()+"'"
							+ " and (dch.collect_kind not in ('ASSORTMENT','OSA') or (dch.collect_kind = 'ASSORTMENT' and c.code in (select prod_code from CustProductMapping where  src_code = '"+DataSource.getValue(context,"SRCCODE",DataSource.SRCCODE_VALUE)+"')) or (dch.collect_kind = 'OSA' and c.code in (select prod_code from OsaAssortment where  src_code = '"+DataSource.getValue(context,"SRCCODE",DataSource.SRCCODE_VALUE)+"')))"
							+ " order by dch.second_display asc, dch.sort desc";
				}	

				//获取查询到的游标
				Cursor cursor = db.rawQuery(sql, null);
				
				//将游标的每条数据放入到HashMap中去
				if(cursor!=null){
					// Each row becomes a map from column name to string value. The placeholder
					// column vaild is replaced by a computed value.
					while(cursor.moveToNext()){
						HashMap<String,Object> map = new HashMap<String, Object>();
						for(int i=0;i<cursor.getColumnCount();i++){
							if(cursor.getColumnName(i).equals("vaild")){
								// This works only because startdate and enddate come before vaild
								// in both SELECT lists, so they are already in the map when vaild
								// is reached.
								map.put("vaild",Common.dcb2(map.get("startdate").toString(), map.get("enddate").toString(),"yyyy-MM-dd"));
							}else{
								map.put(cursor.getColumnName(i), cursor.getString(i));
							}
						}
						data.add(map);
					}
					// The cursor is closed before the database so no open cursor outlives the
					// connection.
					cursor.close();
				}
				
				//关闭SQL数据库
				db.close();
				
				//发送消息显示主页面
				handler.sendEmptyMessage(1);			
				
			};
		}.start();		
		
		return v;
	}
	
	/**
	 * 获取标题
	 */
	public String getTitle(){
		// The title is an HTML fragment whose count is the number of rows in easyData, so it reads
		// 0 until initView has run.
		return "拜访管理"+"<font color=#ff0000>&lt;总计"+easyData.size()+"个KPI&gt;</font>";
	}
	
	/**
	 * 获取展示Adapter所需要的数据
	 * @param data--有关数据的集合
	 */
	public ArrayList<HashMap<String, Object>> getEasyData(ArrayList<HashMap<String,Object>> data){
		// Builds one display map per row of data, in the same order, with its own database
		// connection that is closed before returning.
		ArrayList<HashMap<String,Object>> easydata = new ArrayList<HashMap<String,Object>>();
		
		// The visit id limits the first count to this visit; the later queries look at all history
		// for the customer.
		String visit_id = DataSource.getValue(context, "VISITID", DataSource.VISITID_VALUE);
		String cust_code = DataSource.getValue(context, "CUSTCODE", DataSource.CUSTCODE_VALUE);

		//获取数据库实例
		DatabaseHelper db = new DatabaseHelper(context, 0);
		
		for(int i=0;i<data.size();i++){
			HashMap<String,Object> map = new HashMap<String, Object>();
			String sql;
			// Second-display plans keep their feedback in a separate history table, so every query
			// here picks its table from second_display.
			if(data.get(i).get("second_display").equals("Y")){
				sql = "select count() from HistorySecondDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and visit_id='"+ visit_id +"' and cust_code='"+ cust_code + "'";
			}else{
				sql = "select count() from HistoryDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and visit_id='"+ visit_id +"' and cust_code='"+ cust_code + "'";
			}
			
			// counts is the number of feedback rows for this plan in the current visit.
			int counts = Integer.parseInt(db.queryCloume(sql));
			
			if(data.get(i).get("second_display").equals("Y")){
				sql = "select max(update_time) from HistorySecondDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
			}else{
				sql = "select max(update_time) from HistoryDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
			}
			
			String ss;
			// ss is the plan's latest feedback time for this customer at any visit, or empty when
			// none exists.
			if(db.query_array(sql)[0] == null){
				ss = "";
			}else{
				ss =  db.query_array(sql)[0].toString();
			}
			// For daily, weekly and monthly rates, Common.dcb2 is called with 1, 7 or 30 together
			// with the start date and ss. When it returns false the row is shown uncollected in
			// red without looking at counts.
			if(data.get(i).get("collect_rate").toString().equals("D")){
				if(Common.dcb2(data.get(i).get("startdate").toString(), ss, 1)){
					//判断是否有采集
					if(counts > 0){
						map.put("collect", "-已采集-");
						map.put("btn", "重新采集");
						map.put("collectcolor", "blue");
					}else{
						if(data.get(i).get("second_display").equals("Y")){
							sql = "select count() from HistorySecondDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
						}else{
							sql = "select count() from HistoryDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
						}
						//判断上次是否有采集
						if(Integer.parseInt(db.query_array(sql)[0]) > 0){
							map.put("collect", "-上次已采集-");
							map.put("btn", "重新采集");
							map.put("collectcolor", "gray");
						}else{
							map.put("collect", "-未采集-");
							map.put("btn", "采集");
							map.put("collectcolor", "red");
						}
					}
				}else{
					map.put("collect", "-未采集-");
					map.put("btn", "采集");
					map.put("collectcolor", "red");
				}
			}
			else if(data.get(i).get("collect_rate").toString().equals("W")){
				// Same checks as the daily case, with a period of 7.
				if(Common.dcb2(data.get(i).get("startdate").toString(), ss, 7)){
					//判断是否有采集
					if(counts > 0){
						map.put("collect", "-已采集-");
						map.put("btn", "重新采集");
						map.put("collectcolor", "blue");
					}else{
						if(data.get(i).get("second_display").equals("Y")){
							sql = "select count() from HistorySecondDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
						}else{
							sql = "select count() from HistoryDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
						}
						//判断上次是否有采集
						if(Integer.parseInt(db.query_array(sql)[0]) > 0){
							map.put("collect", "-上次已采集-");
							map.put("btn", "重新采集");
							map.put("collectcolor", "gray");
						}else{
							map.put("collect", "-未采集-");
							map.put("btn", "采集");
							map.put("collectcolor", "red");
						}
					}
				}else{
					map.put("collect", "-未采集-");
					map.put("btn", "采集");
					map.put("collectcolor", "red");
				}
			}
			else if(data.get(i).get("collect_rate").toString().equals("M")){
				// Same checks as the daily case, with a period of 30.
				if(Common.dcb2(data.get(i).get("startdate").toString(), ss, 30)){
					//判断是否有采集
					if(counts > 0){
						map.put("collect", "-已采集-");
						map.put("btn", "重新采集");
						map.put("collectcolor", "blue");
					}else{
						if(data.get(i).get("second_display").equals("Y")){
							sql = "select count() from HistorySecondDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
						}else{
							sql = "select count() from HistoryDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
						}
						//判断上次是否有采集
						if(Integer.parseInt(db.query_array(sql)[0]) > 0){
							map.put("collect", "-上次已采集-");
							map.put("btn", "重新采集");
							map.put("collectcolor", "gray");
						}else{
							map.put("collect", "-未采集-");
							map.put("btn", "采集");
							map.put("collectcolor", "red");
						}
					}
				}else{
					map.put("collect", "-未采集-");
					map.put("btn", "采集");
					map.put("collectcolor", "red");
				}
			}
			else{
				//判断是否有采集
				if(counts > 0){
					map.put("collect", "-已采集-");
					map.put("btn", "重新采集");
					map.put("collectcolor", "blue");
				}else{
					if(data.get(i).get("second_display").equals("Y")){
						sql = "select count() from HistorySecondDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
					}else{
						sql = "select count() from HistoryDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
					}
					//判断上次是否有采集
					if(Integer.parseInt(db.query_array(sql)[0]) > 0){
						map.put("collect", "-上次已采集-");
						map.put("btn", "重新采集");
						map.put("collectcolor", "gray");
					}else{
						map.put("collect", "-未采集-");
						map.put("btn", "采集");
						map.put("collectcolor", "red");
					}
				}
			}
			// The plan fields are copied next to the status keys, so each display map has
			// everything the adapter and later handlers read.
			map.put("dc_head_id", data.get(i).get("dc_head_id"));
			map.put("dc_name", data.get(i).get("dc_name"));
			map.put("second_display", data.get(i).get("second_display"));
			map.put("startdate", data.get(i).get("startdate"));
			map.put("enddate", data.get(i).get("enddate"));
			map.put("collect_rate", data.get(i).get("collect_rate"));
			map.put("keep_data", data.get(i).get("keep_data"));
			easydata.add(map);
		}
		
		//关闭数据库
		db.close();
		
		return easydata;
	}
	
	
	/**
	 * 更新adapter需要的数据(easyData)
	 */
	public ArrayList<HashMap<String, Object>> changeEasyData(ArrayList<HashMap<String,Object>> easydata){
		
		// Works out the same statuses as getEasyData, but loops over the data field rather than a
		// parameter and writes the results back into the given list.
		DatabaseHelper db=new DatabaseHelper(context, 0);
		
		String visit_id = DataSource.getValue(context, "VISITID", DataSource.VISITID_VALUE);
		String cust_code = DataSource.getValue(context, "CUSTCODE", DataSource.CUSTCODE_VALUE);
		
		// Before the call, easydata must hold at least as many entries as data, and in the same
		// order. Otherwise the remove after each insert does not line up with the old entry.
		for(int i=0;i<data.size();i++){
			HashMap<String,Object> map = new HashMap<String, Object>();
			String sql;
			if(data.get(i).get("second_display").equals("Y")){
				sql = "select count() from HistorySecondDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and visit_id='"+ visit_id +"' and cust_code='"+ cust_code + "'";
			}else{
				sql = "select count() from HistoryDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and visit_id='"+ visit_id +"' and cust_code='"+ cust_code + "'";
			}
			
			// The count comes from the first column of query_array here, while getEasyData uses
			// queryCloume for the same query.
			int counts = Integer.parseInt(db.query_array(sql)[0]);
			
			if(data.get(i).get("second_display").equals("Y")){
				sql = "select max(update_time) from HistorySecondDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
			}else{
				sql = "select max(update_time) from HistoryDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
			}
			
			String ss;
			if(db.query_array(sql)[0] == null){
				ss = "";
			}else{
				ss =  db.query_array(sql)[0].toString();
			}
			// The status rules and periods (1, 7 and 30) are the same as in getEasyData, so a
			// change to one method has to be made in both.
			if(data.get(i).get("collect_rate").toString().equals("D")){
				if(Common.dcb2(data.get(i).get("startdate").toString(), ss, 1)){
					//判断是否有采集
					if(counts > 0){
						map.put("collect", "-已采集-");
						map.put("btn", "重新采集");
						map.put("collectcolor", "blue");
					}else{
						if(data.get(i).get("second_display").equals("Y")){
							sql = "select count() from HistorySecondDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
						}else{
							sql = "select count() from HistoryDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
						}
						//判断上次是否有采集
						if(Integer.parseInt(db.query_array(sql)[0]) > 0){
							map.put("collect", "-上次已采集-");
							map.put("btn", "重新采集");
							map.put("collectcolor", "gray");
						}else{
							map.put("collect", "-未采集-");
							map.put("btn", "采集");
							map.put("collectcolor", "red");
						}
					}
				}else{
					map.put("collect", "-未采集-");
					map.put("btn", "采集");
					map.put("collectcolor", "red");
				}
			}
			else if(data.get(i).get("collect_rate").toString().equals("W")){
				if(Common.dcb2(data.get(i).get("startdate").toString(), ss, 7)){
					//判断是否有采集
					if(counts > 0){
						map.put("collect", "-已采集-");
						map.put("btn", "重新采集");
						map.put("collectcolor", "blue");
					}else{
						if(data.get(i).get("second_display").equals("Y")){
							sql = "select count() from HistorySecondDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
						}else{
							sql = "select count() from HistoryDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
						}
						//判断上次是否有采集
						if(Integer.parseInt(db.query_array(sql)[0]) > 0){
							map.put("collect", "-上次已采集-");
							map.put("btn", "重新采集");
							map.put("collectcolor", "gray");
						}else{
							map.put("collect", "-未采集-");
							map.put("btn", "采集");
							map.put("collectcolor", "red");
						}
					}
				}else{
					map.put("collect", "-未采集-");
					map.put("btn", "采集");
					map.put("collectcolor", "red");
				}
			} 
			else if(data.get(i).get("collect_rate").toString().equals("M")){
				if(Common.dcb2(data.get(i).get("startdate").toString(), ss, 30)){
					//判断是否有采集
					if(counts > 0){
						map.put("collect", "-已采集-");
						map.put("btn", "重新采集");
						map.put("collectcolor", "blue");
					}else{
						if(data.get(i).get("second_display").equals("Y")){
							sql = "select count() from HistorySecondDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
						}else{
							sql = "select count() from HistoryDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
						}
						//判断上次是否有采集
						if(Integer.parseInt(db.query_array(sql)[0]) > 0){
							map.put("collect", "-上次已采集-");
							map.put("btn", "重新采集");
							map.put("collectcolor", "gray");
						}else{
							map.put("collect", "-未采集-");
							map.put("btn", "采集");
							map.put("collectcolor", "red");
						}
					}
				}else{
					map.put("collect", "-未采集-");
					map.put("btn", "采集");
					map.put("collectcolor", "red");
				}
			}
			else{
				//判断是否有采集
				if(counts > 0){
					map.put("collect", "-已采集-");
					map.put("btn", "重新采集");
					map.put("collectcolor", "blue");
				}else{
					if(data.get(i).get("second_display").equals("Y")){
						sql = "select count() from HistorySecondDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
					}else{
						sql = "select count() from HistoryDisplayCollectFeedback where dc_head_id='"+data.get(i).get("dc_head_id")+"' and cust_code='"+ cust_code + "'";
					}
					//判断上次是否有采集
					if(Integer.parseInt(db.query_array(sql)[0]) > 0){
						map.put("collect", "-上次已采集-");
						map.put("btn", "重新采集");
						map.put("collectcolor", "gray");
					}else{
						map.put("collect", "-未采集-");
						map.put("btn", "采集");
						map.put("collectcolor", "red");
					}
				}
			}
			map.put("dc_head_id", data.get(i).get("dc_head_id"));
			map.put("dc_name", data.get(i).get("dc_name"));
			map.put("second_display", data.get(i).get("second_display"));
			map.put("startdate", data.get(i).get("startdate"));
			map.put("enddate", data.get(i).get("enddate"));
			map.put("collect_rate", data.get(i).get("collect_rate"));
			map.put("keep_data", data.get(i).get("keep_data"));
			// Inserting at i moves the old entry to i+1, and removing i+1 drops it. The slot is
			// replaced without changing the list instance the adapter holds.
			easydata.add(i,map);
			easydata.remove(i+1);
		}
		
		//关闭数据库
		db.close();
		
		return easydata;
	}
	
	/**
	 * 更新页面的显示
	 */
	public void refreshView(){
		// The returned list is ignored because changeEasyData changes easyData in place;
		// notifyDataSetChanged then redraws the rows.
		changeEasyData(easyData);
		simpleAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化显示的内容
	 */
	public void initView(){
		// Appends rows, so calling this twice would list each plan twice. It reads data, which is
		// only complete after the background thread has sent message 1.
		easyData.addAll(getEasyData(data));				
		simpleAdapter.notifyDataSetChanged();
	}

	
}
