/*
 * Builds the visit home panel for the current customer: it inflates a layout, fills the
 * sales-target text from KpiAchievement, counts the required SKUs per target type, and shows a
 * flag when display-collection tasks apply to the customer. The customer code, customer name,
 * account type, company and source code are read from DataSource. All queries share one
 * DatabaseHelper, which is closed before the click listeners are attached. For sales accounts the
 * task list is built by running one count query per candidate head; other accounts use a single
 * date-bounded query. Tapping the order row opens OrderMainAct only for sales accounts, and
 * tapping the view row sends message 0 to the handler given at construction.
 */
package com.calsalix.sfa.activity.visit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.util.ArrayList;

/**
 * The panel content shown to the user is the layout returned by getView, not anything drawn by
 * this View itself.
 */
public class VisitMainHomeView extends View{

	
	private Context context;
	private LinearLayout ll_view,ll_neworder;
	private TextView tv_foods_target,tv_foods_finish,tv_hpc_target,tv_hpc_finish,tv_osa,tv_npd,tv_pro,visitmainkpi_title,visitmainkpi_content,
				salesreached_date;

	
	/**
	 * Receives an empty message 0 each time ll_view is tapped.
	 */
	private Handler handler;
	
	public VisitMainHomeView(Context context,Handler handler) {
		super(context);
		this.context = context; 
		this.handler = handler;
	}

	/**
	 * Inflates a fresh layout on every call and rebinds all TextView and LinearLayout fields to
	 * that newest inflation.
	 */
	public View getView(Context context){
		
		// Start time for the elapsed-time print at the end.
		long s = System.currentTimeMillis();
		
		View view = LayoutInflater.from(context).inflate(R.layout.visitmainhomeview, null);
		ll_neworder = (LinearLayout) view.findViewById(R.id.ll_neworder);
		ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
		tv_foods_target = (TextView) view.findViewById(R.id.tv_foods_target);
		tv_foods_finish = (TextView) view.findViewById(R.id.tv_foods_finish);
		tv_hpc_target = (TextView) view.findViewById(R.id.tv_hpc_target);
		tv_hpc_finish = (TextView) view.findViewById(R.id.tv_hpc_finish);
		
		tv_osa = (TextView) view.findViewById(R.id.tv_osa);
		tv_npd = (TextView) view.findViewById(R.id.tv_npd);
		tv_pro = (TextView) view.findViewById(R.id.tv_pro);
		
		visitmainkpi_title=(TextView) view.findViewById(R.id.visitmainkpi_tv_title);
		visitmainkpi_content=(TextView) view.findViewById(R.id.visitmainkpi_tv_content);
		salesreached_date=(TextView) view.findViewById(R.id.salesreached_date);
		
		// Every query below uses this one helper, which is closed before the listeners are set, so
		// the listeners do no database work.
		DatabaseHelper db=new DatabaseHelper(context, 0);
		String cust_code=DataSource.getValue(context, "CUSTCODE", DataSource.CUSTCODE_VALUE);
		String cust_name=DataSource.getValue(context, "CUSTNAME", DataSource.CUSTNAME_VALUE);
		//获取meisai内容
		String sqlMeisai = "select distinct ?,? from BasePackUnTarget bu left join BasePackitem bi on bi.basepack_code = bu.basepack_code where cust_code='"+cust_code+"' order by prod_code";
		// The second column of each row is matched against the three type names below; a row with
		// any other value adds to no counter.
		String sMeisai[][]=db.query(sqlMeisai,new String[]{"prod_code","target_type"});
		
		
		// ifnull makes a missing target or actual print as 0 instead of null; the two dates are
		// not defaulted.
		String[][] target = db.query("select ifnull(hpcsale_target,'0'),ifnull(hpcsale_actual,'0'),hpcsale_date,ifnull(foodssale_target,'0'),ifnull(foodssale_actual,'0'),foodssale_date from KpiAchievement", 
				new String[]{"hpcsale_target","hpcsale_actual","hpcsale_date","foodssale_target","foodssale_actual","foodssale_date"});
		
		// Example: rows typed OSA, OSA, NPD give osa=2, npd=1, pro=0.
		int osa = 0,npd = 0,pro = 0;
		
		if(sMeisai!=null){
			
			for(int i = 0; i < sMeisai.length; i ++){
				
				if("OSA".equals(sMeisai[i][1])){
					osa++;
				}
				
				if("NPD".equals(sMeisai[i][1])){
					npd++;
				}
				
				if("PROMOTION".equals(sMeisai[i][1])){
					pro++;
				}
			}
		}

		// Each pass overwrites the same labels, so with several rows the last one wins. Only a
		// null result takes the else branch, while an empty array leaves the layout's own text.
		if(target != null){
			for(int i = 0; i < target.length; i ++){
				tv_hpc_target.setText("本月目标: "+ target[i][0] + " 元");
				tv_hpc_finish.setText("已经完成: "+ target[i][1] + " 元");
				tv_foods_target.setText("本月目标: "+ target[i][3] + " 元");
				tv_foods_finish.setText("已经完成: "+ target[i][4] + " 元");

				// The date line is set only when the HPC date is longer than 10 characters, and it
				// shows the first 10; the FOODS date is appended only if it is also longer than
				// 10.
				if(target[i][2]!=null && target[i][2].length() > 10){
					if(target[i][5]!=null && target[i][5].length() > 10){
						salesreached_date.setText("销量达成截止至:"+"HPC-"+target[i][2].subSequence(0, 10)+" FOODS-"+target[i][5].subSequence(0, 10));
					}else{
						salesreached_date.setText("销量达成截止至:"+"HPC-"+target[i][2].subSequence(0, 10));
					}
				}
			}
		}else{
			tv_hpc_target.setText("本月目标: 0 元");
			tv_hpc_finish.setText("已经完成: 0 元");
			tv_foods_target.setText("本月目标: 0 元");
			tv_foods_finish.setText("已经完成: 0 元");
		}

		tv_osa.setText("OSA:需求 "+ osa + " 个SKU");
		tv_npd.setText("NPD:需求 "+ npd + " 个SKU");
		tv_pro.setText("PROMOTION:需求 "+ pro + " 个SKU");
		
		visitmainkpi_title.setText(cust_code);
		visitmainkpi_content.setText(cust_name);
		
		View tv_newactivityflag = view.findViewById(R.id.visitmainkpi_tv_newsflag);
		String sql = "";
		// para_desc holds $-separated kinds; the next line turns "A$B" into " and dch.collect_kind
		// in ('A','B') ".
		String dt = db.queryCloume("select ifnull(para_desc,'') from RoleChannel rc left join UserAccnt ua where ua.dsr_type=rc.para_value ");
		dt = " and dch.collect_kind in ('"+dt.replaceAll("\\$", "','")+"') ";
		if(DataSource.getValue(context, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("sales")){
			String dc_head_id_string = "";
			// Candidate heads are those whose channel_code pattern matches the customer's type and
			// linkage name, plus those listed for the customer in DisplayCollectCustomer.
			ArrayList<String> dc_head_ids = db.getListString("select dc_head_id from (SELECT dc_head_id, '"+cust_code+"' cust_code, dms_id FROM DisplayCollectHead dch LEFT JOIN UserAccnt WHERE channel_code LIKE (SELECT ('%' || c.type || '_' || lc.name || '%') FROM Customer c LEFT JOIN LinkageCustomer lc on lc.code = c.linkage_customer_code WHERE c.code = '"+cust_code+"') UNION SELECT dc_head_id, cust_code, dms_id FROM DisplayCollectCustomer) a where cust_code = '"+cust_code+"'");
			String isDouble = "";
			for (int i = 0; i < dc_head_ids.size(); i++) {
				String subsql;
				// When channel_code is empty, or the lookup fails, the customer's own sub-division
				// list decides the division filter.
				isDouble = db.queryCloume("select ifnull(channel_code,'') from DisplayCollectHead where dc_head_id = '"+dc_head_ids.get(i)+"'");
				if (isDouble == null || isDouble.equals("") || isDouble.equals("ERROR")) {
					String retex_sub_division_code = db.queryCloume("select distinct sub_division_code from DisplayCollectCustomer where cust_code = '"+cust_code+"' "+
							" and dc_head_id = '"+dc_head_ids.get(i)+"' limit 1");
					if (retex_sub_division_code != null && !retex_sub_division_code.equals("") && !retex_sub_division_code.equals("ERROR")) {
						// Example: "S1$S2" becomes c.sub_division_code not in ('S1','S2').
						retex_sub_division_code = "c.sub_division_code not in ('"+retex_sub_division_code.replaceAll("\\$", "','")+"')";
						String code = DataSource.getValue(context,"COMPANY",DataSource.COMPANY_VALUE);
						// For HPC, '1' = '2' makes the count zero, so this head is never added.
						if(code.equals("HPC"))subsql = " and '1' = '2' ";else
						subsql = " and ((c.division_code='3' and dch.second_display <> 'Y' and "+retex_sub_division_code+") or dch.second_display = 'Y') ";
					}else{
						String code = DataSource.getValue(context,"COMPANY",DataSource.COMPANY_VALUE);
						// HPC limits non-second-display details to division 4 and FOODS to
						// division 3; any other company adds no division filter.
						if(code.equals("HPC"))subsql = " and ((c.division_code='4' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";else
						if(code.equals("FOODS"))subsql = " and ((c.division_code='3' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";else
						subsql = "";
					}
				}else{
					String code = DataSource.getValue(context,"COMPANY",DataSource.COMPANY_VALUE);
					if(code.equals("HPC"))subsql = " and ((c.division_code='4' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";else
					if(code.equals("FOODS"))subsql = " and ((c.division_code='3' and dch.second_display <> 'Y') or dch.second_display = 'Y') ";else
					subsql = "";
				}
				
					// Counts the head's details that pass the kind, division and assortment
					// filters. ASSORTMENT details must appear in the source's product mapping, and
					// OSA details in its OSA assortment.
					sql = "select count(*) from DisplayCollectDetail dcd  left join CategoryTree c on dcd.category_code = c.code  left join CategoryTree d on c.category_code = d.code  inner join DisplayCollectHead dch on dch.dc_head_id=dcd.dc_head_id  where dcd.dc_head_id = '"+dc_head_ids.get(i)+"' "+dt+subsql+
					" and (dch.collect_kind not in ('ASSORTMENT','OSA') or (dch.collect_kind = 'ASSORTMENT' and c.code in (select prod_code from CustProductMapping where src_code = '"+DataSource.getValue(context, "SRCCODE", DataSource.SRCCODE_VALUE)+"')) or (dch.collect_kind = 'OSA' and c.code in (select prod_code from OsaAssortment where  src_code = '"+DataSource.getValue(context, "SRCCODE", DataSource.SRCCODE_VALUE)+"')))";

				String count = db.queryCloume(sql);
				// Each head with a nonzero count is appended with a leading comma, e.g.
				// ",'11','12'".
				if(!count.equals("0") && !count.equals("ERROR")){
					dc_head_id_string = dc_head_id_string + ",'"+dc_head_ids.get(i)+"'";
				}
			}

			// Removing the first character turns ",'11','12'" into "'11','12'"; when no head
			// matched, the string stays empty.
			if (dc_head_id_string != null && dc_head_id_string.length() > 1) {
				dc_head_id_string = dc_head_id_string.substring(1, dc_head_id_string.length());
			}

			// Among the matched heads, those of kind 2ND DISPLAY that have a role_type for this
			// customer are excluded.
			sql = "select dc_head_id,dc_name,second_display,startdate,enddate,collect_rate,keep_data,'' vaild from DisplayCollectHead where dc_head_id in ("+dc_head_id_string+") and dc_head_id not in (SELECT dcc.dc_head_id FROM DisplayCollectCustomer dcc INNER JOIN DisplayCollectHead dch ON dch.dc_head_id = dcc.dc_head_id WHERE ifnull(role_type, '') != '' AND cust_code = '"+cust_code+"' AND dch.collect_kind = '2ND DISPLAY') order by second_display asc,sort desc ";

		}else{
			// The user's $-separated sub-divisions restrict details unless the head is second
			// display; this branch also requires today's date to lie between the start and end
			// dates.
			String sub_division_code = db.queryCloume("select ifnull(sub_division,'') from UserAccnt");
	    	sub_division_code = " (c.sub_division_code in ('"+sub_division_code.replaceAll("\\$", "','")+"') "+" or dch.second_display='Y') and ";
			
				sql = "select distinct dcc.dc_head_id,dc_name,ifnull(dch.second_display,'N') as second_display,dch.startdate,dch.enddate,dch.collect_rate,dch.keep_data,'' as vaild  from (SELECT dc_head_id, '"+cust_code+"' cust_code, dms_id FROM DisplayCollectHead dch LEFT JOIN UserAccnt WHERE channel_code LIKE (SELECT ('%' || c.type || '_' || lc.name || '%') FROM Customer c LEFT JOIN LinkageCustomer lc on lc.code = c.linkage_customer_code WHERE c.code = '"+cust_code+"') UNION SELECT dc_head_id, cust_code, dms_id FROM DisplayCollectCustomer) dcc "+
						" left join DisplayCollectHead dch on dcc.dc_head_id = dch.dc_head_id "+
						" left JOIN DisplayCollectDetail dcd on dch.dc_head_id=dcd.dc_head_id "+
						" left join CategoryTree c on dcd.category_code = c.code "+
								" where "+sub_division_code+
								" dcc.cust_code = '"+cust_code+"'" +dt+
							" and Date(dch.startdate) <= '"+Common.getNowDateStr()+"' and Date(dch.enddate) >=  '"+Common.getNowDateStr()+
							"' and (dch.collect_kind not in ('ASSORTMENT','OSA') or (dch.collect_kind = 'ASSORTMENT' and c.code in (select prod_code from CustProductMapping where  src_code = '"+DataSource.getValue(context, "SRCCODE", DataSource.SRCCODE_VALUE)+"')) or (dch.collect_kind = 'OSA' and c.code in (select prod_code from OsaAssortment where  src_code = '"+DataSource.getValue(context, "SRCCODE", DataSource.SRCCODE_VALUE)+"'))) order by dch.second_display asc, dch.sort desc";
		}
		
		// Wrapping either query in count(*) shows the flag only when at least one row results;
		// "ERROR" is handled like zero.
		String count = db.queryCloume("select count(*) from ("+sql+") a");
		if(!count.equals("ERROR") && !count.equals("0")){
			tv_newactivityflag.setVisibility(View.VISIBLE);
		}
		
		db.close();
		ll_neworder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The account type is read again at click time rather than reused from when the
				// panel was built.
				if(DataSource.getValue(context, "ACCOUNTTYPE", DataSource.ACCOUNTTYPE_VALUE).equals("sales"))
				{
					Intent intent = new Intent(context,OrderMainAct.class);
					context.startActivity(intent);
				}else{
					Common.toast(context, "该功能尚未开放");
					}
			}
		});
		
		ll_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
			}
		});
		
		// Prints the milliseconds spent building the panel.
		System.out.println("sql search : " + (System.currentTimeMillis() - s));
		
		return view;
	}
}
