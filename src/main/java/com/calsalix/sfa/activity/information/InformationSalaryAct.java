/*
 * Downloads the user's salary rows into the local DsrSalary table, lets the user pick a month, and
 * shows that month's items as an expandable list grouped by the first letter of a sort key. All
 * network work runs on background threads, which report back only through sendToastMsg; it posts
 * numbered messages to handler on the main thread, and handler updates views, shows toasts or
 * starts the next step. An appeal runs in three steps: isAppealable asks the server whether the
 * item may be appealed, message 3 opens the appeal form (dialog 4), and message 4 sends the form.
 * A second tab lists past appeal records fetched from the server. Every handled message first
 * closes progress dialog 1, so each path that shows it must end by posting some message.
 */
package com.calsalix.sfa.activity.information;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.SpinnerItems;
import com.calsalix.sfa.dao.db.DatabaseHelper;
import com.calsalix.sfa.net.HttpDataHandlerImpl;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工资信息
 */
public class InformationSalaryAct extends BaseActivity {

	/**
	 * Bound in message 1; the view holders also read it to test and toggle whether a group is
	 * expanded.
	 */
	private ExpandableListView myExpListView;
	/**
	 * Created in message 1 and redrawn by message 7.
	 */
	private MyExpandableListAdapter myExpandableListAdapter;
	/**
	 * Groups of salary rows built by selectDB. Inside each group, index 0 is the group's header
	 * row and later entries are its children, which is why the adapter and the holders add 1 to
	 * child positions.
	 */
	private ArrayList<ArrayList<HashMap<String, String>>> data;
	/**
	 * Reassigned for each local read in getSpinnerItemsData and selectDB, and closed at the end of
	 * each.
	 */
	private DatabaseHelper myHelper;
	private ListView appeal_list;
	/**
	 * infosalary_ll holds the salary panel; the two tab buttons swap it with appeal_list.
	 */
	LinearLayout infosalary_ll,con;
	/**
	 * Only its width is read, to size the slide animations of the tabs.
	 */
	private LinearLayout appeal_result;
	TextView infosalary_tv;
	private Button appeal_result_left,appeal_result_right;
	/**
	 * Backs appeal_list with the appeal records held in results; message 5 redraws it.
	 */
	private SimpleAdapter sa;
	/**
	 * Refilled by the appeal-record thread off the main thread, and redrawn only when message 5 is
	 * handled.
	 */
	private ArrayList<HashMap<String, String>> results;
	/**
	 * Fields of the appeal form. They are bound once, when dialog 4 is first created, and cleared
	 * each time it is shown.
	 */
	private EditText salary_except,appeal_reason;
	/**
	 * Item codes returned by the c=6 request for the selected month. The adapter paints the amount
	 * red for any row whose item_code is in this list. The list is cleared before each refill and
	 * on any exception.
	 */
	private ArrayList<String> salaryappeal_data;
    /**
     * The item under appeal, with keys item_code, item_name, salary_current and month_code.
     * Message 3 sets it and message 4 reads it when sending the form.
     */
    private Bundle appealBundle;
    /**
     * The most recent AlertDialog opened by this screen, including the appeal form. Click handlers
     * open a new dialog only while this is null or not showing, so dialogs do not stack.
     */
    private AlertDialog dialog = null;
    /**
     * Dispatches the numbered messages posted by sendToastMsg. It is built with the no-argument
     * constructor while the activity is constructed, so it runs on the main thread, and background
     * threads reach views only through it.
     */
    public Handler handler = new Handler() {

		public void handleMessage(android.os.Message message) {
			super.handleMessage(message);
			// Each message closes progress dialog 1 first, whatever its case.
			dismissDialog(1);
			switch (message.what) {
			case 1:
				// Case 1: DsrSalary has been refreshed, so the month spinner is built from the
				// local data.
				Toast.makeText(InformationSalaryAct.this, "查询数据成功", 100).show();
				final Spinner spinner = (Spinner) findViewById(R.id.infosalary_spinner);
				List<SpinnerItems> list = getSpinnerItemsData();

				// With no months stored, the salary panel is hidden and nothing else is bound.
				if(list.size()>0){
					myExpListView = (ExpandableListView) findViewById(R.id.infosalary_exp_list);
					myExpListView.setGroupIndicator(null);
					ArrayAdapter<SpinnerItems> adapter = new ArrayAdapter<SpinnerItems>(
							InformationSalaryAct.this,
							android.R.layout.simple_spinner_item, list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
					spinner.setPrompt("请选择月份");
					spinner.setClickable(true);
					// Months come in descending order, so position 0 is the latest month. Posting
					// message 6 with it loads that month's items right away.
					SpinnerItems item = (SpinnerItems) spinner
							.getItemAtPosition(0);
					sendToastMsg(6, item.toString());
					// The adapter shares the data and salaryappeal_data lists by reference.
					// Changes made by selectDB and by the c=6 thread appear once message 7 calls
					// notifyDataSetChanged.
					myExpandableListAdapter = new MyExpandableListAdapter(
							InformationSalaryAct.this, data,salaryappeal_data);
					myExpListView.setAdapter(myExpandableListAdapter);
					// Row children never take focus; the rows handle their own clicks through the
					// view holders.
					myExpListView
							.setDescendantFocusability(ExpandableListView.FOCUS_BLOCK_DESCENDANTS);
	
					// Each selection posts message 6 with the chosen month to reload the list.
					spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
	
							SpinnerItems item = (SpinnerItems) spinner
									.getSelectedItem();
							sendToastMsg(6, item.GetValue());
						}
	
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					
				}else{
					infosalary_ll.setVisibility(View.INVISIBLE);
				}

				break;
			// Case 2 shows the text in obj as a short toast; background threads use it for every
			// success and error message.
			case 2:
				Toast toast = Toast.makeText(InformationSalaryAct.this,
						message.obj.toString(), Toast.LENGTH_SHORT);
				toast.show();
				break;
			// Case 3 stores the appeal bundle and shows dialog 4. onCreateDialog builds that form
			// once, and onPrepareDialog clears it each time it is shown.
			case 3:
				appealBundle = (Bundle) message.obj;
				showDialog(4);
				break;
			// Case 4 sends the filled appeal form to the upload servlet on a new thread. Each
			// value is URL-encoded twice before it goes into the query string.
			case 4:
				new Thread(){
					public void run(){
						try{
							if (Common.isNetworkAvailable(InformationSalaryAct.this)) {
								String url = Common.getMobileUploadServletUrl(getBaseContext())
										+ "?type=salary" + "&a="
										+ DataSource.getValue(InformationSalaryAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)
										+ "&b="
										+ URLEncoder.encode(URLEncoder.encode(appealBundle.get("month_code").toString(), "UTF-8"), "UTF-8")
										+ "&c=5"
										+ "&d="+URLEncoder.encode(URLEncoder.encode(appealBundle.get("item_code").toString(), "UTF-8"), "UTF-8")
										+ "&e="+URLEncoder.encode(URLEncoder.encode(appealBundle.get("item_name").toString(), "UTF-8"), "UTF-8")
										+ "&f="+URLEncoder.encode(URLEncoder.encode(appealBundle.get("salary_current").toString(), "UTF-8"), "UTF-8")
										+ "&g="+URLEncoder.encode(URLEncoder.encode(salary_except.getText().toString(), "UTF-8"), "UTF-8")
										+ "&h="+URLEncoder.encode(URLEncoder.encode(appeal_reason.getText().toString(), "UTF-8"), "UTF-8");
								HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();
								// Only a reply of exactly "0" counts as success; any other reply
								// is reported as a failure. Any exception, including a null reply
								// reaching equals, ends in the exception toast.
								String datas = httpClient.doRequestGet(url, null);
								
								if(datas.equals("0")){
									sendToastMsg(2,"申诉提交成功");
								}else{
									sendToastMsg(2,"申诉提交失败");
								}
							}else{
								sendToastMsg(2,"没有网络,请稍后再试!");
							}
						}catch(Exception e){
							sendToastMsg(2,"申诉提交异常");
						}
					}
				}.start();
				
				break;
			// Case 5 redraws the appeal record list after the c=4 thread has refilled results.
			case 5:
				sa.notifyDataSetChanged();
				break;
			// Case 6 means a month was chosen. The local rows are loaded and shown at once through
			// message 7, and handling that first message 7 already closes the progress dialog. A
			// thread then fetches the month's item codes with c=6 and posts message 7 again from
			// finally, so the red amounts are redrawn whether the fetch succeeds or fails.
			case 6:
				showDialog(1);
				selectDB(message.obj.toString());
				sendToastMsg(7, null);
				final String s=message.obj.toString();
				new Thread() {

					public void run() {
						try {
							if (Common.isNetworkAvailable(InformationSalaryAct.this)) {
								String url = Common.getMobileServletUrl(getBaseContext())
										+ "?type=salary" + "&a="
										+ DataSource.getValue(InformationSalaryAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)
										+ "&b="
										+ URLEncoder.encode(URLEncoder.encode(s, "UTF-8"), "UTF-8") 
										+ "&c=6";
								HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();
								String datas = httpClient.doZipRequestGet(url);
								
								// A reply of "error" or an empty reply leaves salaryappeal_data as
								// it was. A parsed reply replaces the list, and a row count of 0
								// leaves it empty. The loop reads up to rows entries from the data
								// array.
								if (!"error".equals(datas) && !"".equals(datas)) {
									JSONObject json = new JSONObject(datas);
									int row = json.getInt("rows");
									salaryappeal_data.clear();
									if(row != 0){
										JSONArray array = json.getJSONArray("data");
										for (int j = 0; j < row; j++) {
											JSONObject jobj = array.getJSONObject(j);
											salaryappeal_data.add(jobj.get("ITEM_CODE").toString());
										}
									}	
								}
							}
						} catch (Exception e) {
							// After any failure, no row is painted red.
							salaryappeal_data.clear();
						}finally{
							sendToastMsg(7, null);
						}
					}
				}.start();
				break;
				
			// Case 7 redraws the salary list from data and salaryappeal_data.
			case 7:
				myExpandableListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 实现下拉表格的适配器
	 * 
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {

		LayoutInflater myInflater;
		/**
		 * Item codes whose amounts are painted red; this is the same list object as
		 * salaryappeal_data.
		 */
		private ArrayList<String> list;
		/**
		 * The same list object as the activity's data field. Group g has data.get(g).size() - 1
		 * children, because entry 0 is the header.
		 */
		private ArrayList<ArrayList<HashMap<String, String>>> data;
		Activity activity;

		/**
		 * Keeps references to both lists rather than copies, so later changes to them show after
		 * notifyDataSetChanged.
		 */
		public MyExpandableListAdapter(Activity activity,
				ArrayList<ArrayList<HashMap<String, String>>> data,ArrayList<String> list) {
			super();
			this.activity = activity;
			myInflater = LayoutInflater.from(this.activity);
			this.data = data;
			this.list = list;
		}
		
		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, and they change when data is rebuilt for another month.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public HashMap<String, String> getChild(int groupPosition, int childPosition) {
			// 每组第一行是组标题，子项从第二行开始
			return data.get(groupPosition).get(childPosition + 1);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Binds one child row. The holder's positions are reset on every bind because its click
		 * listeners read them at click time, so a recycled row acts on the item it now shows.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ChildViewHolder holder;
			if (convertView == null) {
				convertView = myInflater.inflate(
						R.layout.infosalary_exp_list_item1, null);
				holder = new ChildViewHolder(convertView);
				convertView.setTag(holder);
				holder.childPosition=childPosition;
				holder.groupPosition=groupPosition;
			} else {
				holder = (ChildViewHolder) convertView.getTag();
				holder.childPosition=childPosition;
				holder.groupPosition=groupPosition;
			}
			// An empty item_code means the item has no appeal: the button is gone and the amount
			// is black. Otherwise the amount is red when the c=6 reply listed the code. For
			// example, if the reply listed traffic, the 交通补贴 row shows its amount in red.
			if(!getChild(groupPosition, childPosition).get("item_code").equals("")){
				holder.appeal.setVisibility(View.VISIBLE);
				if(list.contains(getChild(groupPosition, childPosition).get("item_code"))){
					holder.money.setTextColor(Color.RED);
				}else{
					holder.money.setTextColor(Color.BLACK);
				}
			}else{
				holder.appeal.setVisibility(View.GONE);
				holder.money.setTextColor(Color.BLACK);
			}
			convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_assist_overtakeforbidden));
			// A row with an empty id has no explanation to look up, so its label does not take
			// clicks. The four-space prefix indents children under their header.
			if (!getChild(groupPosition, childPosition).get("id").equals("")) {
				holder.text.setClickable(true);
				String s = "    "
						+ getChild(groupPosition, childPosition).get("item_name");
				holder.text.setText(s);
			} else {
				holder.text.setClickable(false);
				holder.text.setText("    "
						+ getChild(groupPosition, childPosition).get(
								"item_name"));
			}
			holder.money
				.setText(getChild(groupPosition, childPosition)
						.get("salary_current"));

			return convertView;
		}

		/**
		 * A group holding only its header row reports 0 children, and getGroupView then shows no
		 * arrow.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return data.get(groupPosition).size() - 1;
		}

		@Override
		public HashMap<String, String> getGroup(int groupPosition) {
			return data.get(groupPosition).get(0);
		}

		@Override
		public int getGroupCount() {
			return data.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Binds a group row from entry 0 of its list and resets the holder's groupPosition, which
		 * the listeners read at click time.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			ParentViewHolder holder;
			if (convertView == null) {
				convertView = myInflater.inflate(
						R.layout.infosalary_exp_list_item1, null);
				holder = new ParentViewHolder(convertView);
				holder.groupPosition=groupPosition;
				convertView.setTag(holder);
			} else {
				holder =  (ParentViewHolder) convertView.getTag();
				holder.groupPosition=groupPosition;
			}
			// Same appeal and red-amount rule as for child rows, applied to the header entry.
			if(!getGroup(groupPosition).get("item_code").equals("")){
				holder.appeal.setVisibility(View.VISIBLE);
				if(list.contains(getGroup(groupPosition).get("item_code"))){
					holder.money.setTextColor(Color.RED);
				}else{
					holder.money.setTextColor(Color.BLACK);
				}
				
			}else{
				holder.appeal.setVisibility(View.GONE);
				holder.money.setTextColor(Color.BLACK);
			}
			holder.money.setText(getGroup(groupPosition).get("salary_current"));
			convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_rg_ic_turn_branch_right_straight));
			String s;
			// Groups with children get an arrow prefix chosen from the expansion state read at
			// bind time. One-row groups such as 实发 show the name alone.
			if(getChildrenCount(groupPosition)>0){
				if(myExpListView.isGroupExpanded(groupPosition)){
					s="→ \t"+ getGroup(groupPosition).get("item_name");
				}else{
					s="↓ \t"+ getGroup(groupPosition).get("item_name");
				}
			}else{
				s=getGroup(groupPosition).get("item_name");
			}
			holder.text.setText(s);
			holder.text.setTextColor(Color.BLACK);
			// For example, 固定补贴 has an empty id, so its header label takes no clicks, while 奖金总额
			// has id bonus_all and opens its explanation.
			if(!getGroup(groupPosition).get("id").equals("")){
				holder.text.setClickable(true);
			}else{
				holder.text.setClickable(false);
			}
			return convertView;
		}
	}
	
	/**
	 * Holds the views of one group row and wires their clicks. The listeners use groupPosition as
	 * it is at click time, and getGroupView sets it on each bind.
	 */
	class ParentViewHolder{
		TextView text,money;
		Button appeal;
		int groupPosition;
		
		//parent holder
		public ParentViewHolder(View convertView){
			text = (TextView) convertView
					.findViewById(R.id.infosalary_exp_list_tvleft);
			money = (TextView) convertView
					.findViewById(R.id.infosalary_exp_list_tvright);
			appeal = (Button) convertView
					.findViewById(R.id.infosalary_exp_list_btnappeal);
			
			// 申诉
			appeal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Appeals the group's header row, which is entry 0 of its list.
					isAppealable(data.get(groupPosition).get(0));
				}
			});
			// 说明
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens an explanation only while no other dialog is showing. The message is
					// the value in SalaryExplain whose code equals the item's id, and the title is
					// the item name.
					if (null == dialog || !dialog.isShowing()){
						DatabaseHelper dbHelper = new DatabaseHelper(
								InformationSalaryAct.this, 0);
						String msg = dbHelper
								.queryCloume("select value from SalaryExplain where code='"
										+ data.get(groupPosition).get(0)
												.get("id") + "'");
						dbHelper.close();
						dialog = new AlertDialog.Builder(
								InformationSalaryAct.this)
								.setTitle(
										data.get(groupPosition).get(0)
												.get("item_name"))
								.setMessage(msg)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
						dialog.show();
					}
				
				}
			});
			
			// The row handles its own click, so expanding and collapsing happen here. getGroupView
			// reads the new state when the row is redrawn.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(myExpListView.isGroupExpanded(groupPosition)){
						myExpListView.collapseGroup(groupPosition);
					}else{
						myExpListView.expandGroup(groupPosition);
					}
					
				}
			});
		}
	
	}
	/**
	 * Holds the views of one child row. Both positions are reset on each bind and read when a
	 * listener fires.
	 */
	class ChildViewHolder{
		int childPosition,groupPosition;
		TextView text,money;
		Button appeal;
		
		//child holder
		public ChildViewHolder(View convertView){
			text = (TextView) convertView
					.findViewById(R.id.infosalary_exp_list_tvleft);
			money = (TextView) convertView
					.findViewById(R.id.infosalary_exp_list_tvright);
			appeal = (Button) convertView
					.findViewById(R.id.infosalary_exp_list_btnappeal);
			// 申诉
			appeal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击明细项
					if(groupPosition==3&&childPosition==1){
						showDialog1();
					}else if(groupPosition==3&&childPosition==2){
						showDialog2();
					}else{
						// Any other child appeals its own row, which is entry childPosition + 1 of
						// its group.
						isAppealable(data.get(groupPosition).get(childPosition+1));
					}
														
				}



			});
			// 说明
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same explanation lookup as for group rows, using the child's own entry.
					if (null == dialog || !dialog.isShowing()){
						
						DatabaseHelper dbHelper = new DatabaseHelper(
								InformationSalaryAct.this, 0);
						String msg = dbHelper
								.queryCloume("select value from SalaryExplain where code = '"
										+ data.get(groupPosition).get(
												childPosition + 1).get("id")
										+ "'");
						dbHelper.close();
						dialog = new AlertDialog.Builder(
								InformationSalaryAct.this)
								.setTitle(
										data.get(groupPosition).get(
												childPosition + 1)
												.get("item_name"))
								.setMessage(msg)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
						dialog.show();
					
					}
					
								
				}
			});
						
			// A plain row click opens only the two table dialogs, and only while no dialog is
			// showing; other child rows ignore it.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null == dialog || !dialog.isShowing()) {
						if (groupPosition == 3 && childPosition == 1) {
							showDialog1();
						} else if (groupPosition == 3 && childPosition == 2) {
							showDialog2();
						}
					}
				}
			});
		}
		/*
		 * 弹出销售绩效表格
		 */
		private void showDialog1() {
			// Shows the sales-bonus figures for the clicked row's month. The first result row
			// fills all eight fields, so the month must have a DsrSalary row. findTableView1 must
			// run first, because it binds the fields written below to this newly inflated view.
			if (null == dialog || !dialog.isShowing()) {
				View myView1 = LayoutInflater.from(InformationSalaryAct.this)
						.inflate(R.layout.salarytable1, null);
				findTableView1(myView1);
				DatabaseHelper dbHelper = new DatabaseHelper(
						InformationSalaryAct.this, 0);
				final ArrayList<HashMap<String, String>> list = dbHelper
						.query_maplist2("select sales_target_h,sales_target_f,sales_actual_h,sales_actual_f,sales_achieve_h,sales_achieve_f,sales_bonus_h,sales_bonus_f "
								+ "from DsrSalary where date(month_code)=date('"
								+ data.get(groupPosition).get(
										childPosition + 1).get("month_code")
								+ "')");
				dbHelper.close();
				t_hpc_value.setText(list.get(0).get("sales_target_h"));
				t_foods_value.setText(list.get(0).get("sales_target_f"));
				f_hpc_value.setText(list.get(0).get("sales_actual_h"));
				f_foods_value.setText(list.get(0).get("sales_actual_f"));
				b_hpc_value.setText(list.get(0).get("sales_achieve_h"));
				b_foods_value.setText(list.get(0).get("sales_achieve_f"));
				all_hpc_value.setText(list.get(0).get("sales_bonus_h"));
				all_foods_value.setText(list.get(0).get("sales_bonus_f"));
				// Not cancelable, so only its buttons close it. The FOODS and HPC buttons each
				// start an appeal for one bonus column, passing that column's current value from
				// the same query row.
				dialog = new AlertDialog.Builder(InformationSalaryAct.this)
						.setTitle("销售奖金情况").setView(myView1).setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).setNegativeButton("FOODS申诉",new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Builds the same four keys that isAppealable and
												// the appeal form read.
												HashMap<String, String> map = new HashMap<String, String>();
												map.put("item_code","sales_bonus_f");
												map.put( "month_code", data.get(groupPosition).get(childPosition + 1).get("month_code"));
												map.put("item_name","FOODS销量奖金");
												map.put("salary_current",list.get(0).get("sales_bonus_f"));	
												isAppealable(map);
											}
										}).setNeutralButton("HPC申诉",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												HashMap<String, String> map = new HashMap<String, String>();
												map.put("item_code","sales_bonus_h");
												map.put( "month_code", data.get(groupPosition).get(childPosition + 1).get("month_code"));
												map.put("item_name","HPC销量奖金");
												map.put("salary_current",list.get(0).get("sales_bonus_h"));	
												isAppealable(map);
											}
										}).create();
				dialog.show();
			}

		}
		
		/**
		 * 弹出KPI2绩效表格
		 * 
		 */
		private void showDialog2() {
			// Shows the KPI2 figures for the clicked row's month, using the same first-row and
			// bind-first rules as showDialog1.
			if (null == dialog || !dialog.isShowing()) {
				View myView2 = LayoutInflater.from(InformationSalaryAct.this)
						.inflate(R.layout.salarytable2, null);
				findTableView2(myView2);
				DatabaseHelper dbHelper = new DatabaseHelper(
						InformationSalaryAct.this, 0);
				final ArrayList<HashMap<String, String>> list = dbHelper
						.query_maplist2("select kpi_target,kpi_actual,kpi_achieve,kpi_bonus,kpi_name from DsrSalary "
										+ "where date(month_code)=date('"
										+ data.get(groupPosition).get(
												childPosition + 1).get(
												"month_code") + "')");
				dbHelper.close();
				// kpi_actual goes to kpi2_achive and kpi_achieve goes to kpi2_lv, matching the
				// popu2_achieve and popu2_achieve_lv views.
				kpi2_target.setText(list.get(0).get("kpi_target"));
				kpi2_achive.setText(list.get(0).get("kpi_actual"));
				kpi2_lv.setText(list.get(0).get("kpi_achieve"));
				kpi2_jiangjin.setText(list.get(0).get("kpi_bonus"));
				kpi2_name.setText(list.get(0).get("kpi_name"));

				dialog = new AlertDialog.Builder(InformationSalaryAct.this)
						.setTitle("KPI2奖金情况").setView(myView2).setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).setNegativeButton("KPI2奖金申诉",new DialogInterface.OnClickListener() {
											// Starts the appeal check for the KPI2 bonus with
											// item_code KPI_bonus and closes this table. The
											// appeal form follows once the server replies.
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												HashMap<String, String> map = new HashMap<String, String>();
												map.put("item_code","KPI_bonus");
												map.put( "month_code", data.get(groupPosition).get(childPosition + 1).get("month_code"));
												map.put("item_name","KPI2销量奖金");
												map.put("salary_current",list.get(0).get("kpi_bonus"));	
												isAppealable(map);
												dialog.dismiss();
											}
										}).create();
				dialog.show();
			}

		}

	}
	/**
	 * Sets up the two tabs, then downloads DsrSalary in the background. Message 1 builds the month
	 * spinner once the local data is ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Must come before setContentView for the title bar to be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infosalary);
		
		// The progress dialog stays up until the download thread posts its first message.
		showDialog(1);
		// All three lists are created before any thread starts and are never replaced, because
		// adapters hold references to them.
		data = new ArrayList<ArrayList<HashMap<String, String>>>();
		results = new ArrayList<HashMap<String, String>>();
		salaryappeal_data=new ArrayList<String>();
		// Maps the five keys of each results entry to the matching views of one appeal record row.
		sa=new SimpleAdapter(this, results, R.layout.salaryresultadapter,
				new String[]{"month_code","create_date","item_name","status","appeal_result"},
				new int[]{R.id.month_code,R.id.create_date,R.id.item_name,R.id.status,R.id.appeal_result});
		
		appeal_result=(LinearLayout) findViewById(R.id.appeal_result);
		appeal_result_left=(Button) findViewById(R.id.appeal_result_left);
		appeal_result_right=(Button) findViewById(R.id.appeal_result_right);
		appeal_list=(ListView) findViewById(R.id.appeal_list);
		infosalary_ll=(LinearLayout) findViewById(R.id.infosalary_ll);
		con=(LinearLayout) findViewById(R.id.con);
		appeal_list.setAdapter(sa);
		appeal_result_right.setText("工资单");
		// Shows the appeal-record tab. It fetches the user's records with c=4, slides the record
		// list in from the left and slides the salary panel out to the right, each over 500 ms.
		appeal_result_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(1);
				if(Common.isNetworkAvailable(InformationSalaryAct.this)){
					new Thread(){
						public void run(){
							try{
								String url = Common.getMobileServletUrl(getBaseContext())
										+ "?type=salary"
										+ "&a="
										+ DataSource.getValue(InformationSalaryAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)
										+ "&c=4";
								HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();
								String datas = httpClient.doZipRequestGet(url);					
								
								if (!"error".equals(datas) && !"".equals(datas)) {
									JSONObject json = new JSONObject(datas);
									int row = json.getInt("rows");
									// A zero row count keeps the previous records and only shows a
									// toast; otherwise results is replaced entirely.
									if (row != 0) {
										results.clear();
										JSONArray array = json.getJSONArray("data");
										HashMap<String,String> map = new HashMap<String,String>();
										for (int i = 0; i < row; i++) {
											map=new HashMap<String,String>();
											JSONObject obj=array.getJSONObject(i);
											map.put("month_code", obj.get("MONTH_CODE").toString());
											map.put("create_date", obj.get("CREATE_DATE").toString());
											map.put("item_name", obj.get("ITEM_NAME").toString());
											map.put("status", obj.get("STATUS").toString());
											map.put("appeal_result", obj.get("APPEAL_RESULT").toString());
											results.add(map);
										}
										sendToastMsg(5, "查询成功");
									}else{
										sendToastMsg(2, "没有提交记录");
									}	
								}else{

									sendToastMsg(2, "数据获取失败");	
								}
							}catch (Exception e){
								e.printStackTrace();	
								sendToastMsg(2, "数据获取异常");	
							}
						}
					}.start();
				}else{

					sendToastMsg(2, "没有网络,请稍后再试!");			
				}
				// The offsets use the width of the appeal_result bar, so each slide spans one full
				// bar width.
				TranslateAnimation ta1 = new TranslateAnimation(-appeal_result.getWidth(),0,0,0);
				ta1.setDuration(500);
				TranslateAnimation ta2 = new TranslateAnimation(0,appeal_result.getWidth(),0,0);
				ta2.setDuration(500);
				appeal_list.startAnimation(ta1);
				infosalary_ll.startAnimation(ta2);
				appeal_list.setVisibility(View.VISIBLE);
				infosalary_ll.setVisibility(View.GONE);
				appeal_result_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_common_ic_map_its_off_night));
				appeal_result_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_common_ic_map_its_on_night));

				appeal_result_right.setText("工资单");
				appeal_result_left.setText("申诉结果查询");
				// The active tab's button is disabled so it cannot be pressed again until the
				// other tab is chosen.
				appeal_result_left.setEnabled(false);
				appeal_result_right.setEnabled(true);
			}
		});
		
		
		// Returns to the salary tab with the opposite slides. It makes no network call, so the
		// list keeps the month it last showed.
		appeal_result_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TranslateAnimation ta1 = new TranslateAnimation(0,-appeal_result.getWidth(),0,0);
				ta1.setDuration(500);
				TranslateAnimation ta2 = new TranslateAnimation(appeal_result.getWidth(),0,0,0);
				ta2.setDuration(500);
				appeal_list.startAnimation(ta1);
				infosalary_ll.startAnimation(ta2);
				appeal_result_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_common_ic_map_its_on_night));
				appeal_result_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.nsdk_drawable_common_ic_map_its_off_night));
				appeal_result_left.setText("申诉结果查询");
				appeal_result_right.setText("工资单");
				infosalary_ll.setVisibility(View.VISIBLE);
				appeal_list.setVisibility(View.GONE);
				appeal_result_left.setEnabled(true);
				appeal_result_right.setEnabled(false);
			}
		});

		if (Common.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					// Opened with argument 1, unlike the 0 used for reads elsewhere, and closed in
					// finally whatever happens.
					DatabaseHelper dbHelper = new DatabaseHelper(
							InformationSalaryAct.this, 1);
					try {
						// Requests the DsrSalary class for this user, identified by four stored
						// DataSource values.
						String url = Common.getMobileServletUrl(getBaseContext())
								+ "?type=download&dsr_code="
								+ DataSource.getValue(InformationSalaryAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)
								+ "&dms_id="
								+ DataSource.getValue(InformationSalaryAct.this, "DMSID", DataSource.DMSID_VALUE)
								+ "&dms_region="
								+ DataSource.getValue(InformationSalaryAct.this, "DMSREGION", DataSource.DMSREGION_VALUE)
								+ "&dsr_type="
								+ DataSource.getValue(InformationSalaryAct.this, "DSRTYPE", DataSource.DSRTYPE_VALUE)
								
								+"&class=DsrSalary&status=N&llt=0001-01-01_00:00:00";
						HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();
						String datas = httpClient.doZipRequestGet(url);
						
						if (!"error".equals(datas)&&!"".equals(datas)) {
							JSONObject json = new JSONObject(datas);
							JSONArray array = json.getJSONArray("data");
							// The local table is emptied as soon as the reply parses and has a
							// data array, before the row count is read. A reply with 0 rows
							// therefore leaves no local months, and message 1 then hides the
							// salary panel.
							dbHelper.delete("DsrSalary");
							int row=json.getInt("rows");
							if(row!=0){
								// Message 1 is posted only when the insert succeeds or there were
								// no rows. A failed insert only shows a toast, which also closes
								// the progress dialog.
								if(dbHelper.insertForJSON("DsrSalary", array)){
									handler.sendEmptyMessage(1);
								}else{
									sendToastMsg(2, "插入数据失败");	
								}
							}else{
								handler.sendEmptyMessage(1);
							}
						}else{
								sendToastMsg(2, "联网查询失败");
						}
					} catch (Exception e) {
						sendToastMsg(2, "获取数据异常");
					}finally{
						dbHelper.close();
					}
				}
			}.start();
		} else {
			// Without a network, the toast still closes the progress dialog, and no spinner is
			// built.
			sendToastMsg(2, "联网查询失败");
		}

	}

	/**
	 * 发送Toast消息
	 * @param i
	 * @param obj
	 */
	private void sendToastMsg(int i, Object obj) {
		// Carries every message kind, not only toasts: obj holds the toast text for case 2, the
		// month for case 6 and a Bundle for case 3. Background threads call it too, since it only
		// posts to handler.
		Message message = new Message();
		message.what = i;
		message.obj = obj;
		handler.sendMessage(message);
	}

	/**
	 * 获取工资月份数据
	 * @return
	 */
	private List<SpinnerItems> getSpinnerItemsData() {
		// One item per DsrSalary row, newest month first, with date(month_code) as both label and
		// value.
		List<SpinnerItems> lst = new ArrayList<SpinnerItems>();
		myHelper = new DatabaseHelper(InformationSalaryAct.this,
				0);
		Cursor cur = myHelper
				.rawQuery(
						"select date(month_code) month_code from DsrSalary order by month_code desc",
						null);
		// moveToFirst fails on an empty result, leaving the list empty.
		if (cur != null && cur.moveToFirst()) {
			while (!cur.isAfterLast()) {
				String code = cur.getString(cur.getColumnIndex("month_code"));
				SpinnerItems item = new SpinnerItems(code, code);
				lst.add(item);
				cur.moveToNext();
			}
		}
		cur.close();
		myHelper.close();
		return lst;
	}

	/**
	 * 根据月份选择数据
	 * @param month
	 */
	void selectDB(final String month) {
		// Clearing first means nothing from the previous month remains, even when the query
		// returns no rows.
		data.clear();
		myHelper = new DatabaseHelper(InformationSalaryAct.this,0);
		// A UNION of fixed selects turns one DsrSalary row into one result row per item, each with
		// item_code, item_name, salary_current, a sort key, month_code and id. An empty item_code
		// hides the appeal button, and an empty id blocks the explanation. Header rows such as
		// 固定补贴 carry the sum of their children: traffic 300 plus message 100 gives 400. The four
		// other rows take their labels from SalaryCategory by code, falling back to fixed labels
		// and '0.0'.
		String sqlString = "SELECT * FROM ("
				+ " SELECT 'salary' AS item_code, '基本工资' AS item_name, salary AS salary_current, 'a0' AS sort, month_code, 'salary' AS id FROM DsrSalary"
				+ " UNION SELECT 'Seniority_wage' AS item_code, '工龄工资' AS item_name, seniority_wage AS salary_current, 'b0' AS sort, month_code, 'Seniority_wage' AS id FROM DsrSalary"
				+ " UNION SELECT '' AS item_code, '固定补贴' AS item_name, traffic + message AS salary_current, 'c0' AS sort, month_code, '' AS id FROM DsrSalary"
				+ " UNION SELECT 'traffic' AS item_code, '交通补贴' AS item_name, traffic AS salary_current, 'c1' AS sort, month_code, 'traffic' AS id FROM DsrSalary"
				+ " UNION SELECT 'message' AS item_code, '通讯费' AS item_name, message AS salary_current, 'c2' AS sort, month_code, 'message' AS id FROM DsrSalary"

				+ " UNION SELECT '' AS item_code, '奖金总额' AS item_name, bonus_all AS salary_current, 'd0' AS sort, month_code, 'bonus_all' AS id FROM DsrSalary"
				+ " UNION SELECT 'factor' AS item_code, '奖金基数' AS item_name, factor AS salary_current, 'd1' AS sort, month_code, 'factor' AS id FROM DsrSalary"
				+ " UNION SELECT '___' AS item_code, '销售奖金' AS item_name, sales_bonus AS salary_current, 'd2' AS sort, month_code, 'sales_bonus' AS id FROM DsrSalary"
				+ " UNION SELECT '___' AS item_code, 'KPI2奖金' AS item_name, KPI_bonus AS salary_current, 'd3' AS sort, month_code, 'KPI2' AS id FROM DsrSalary"

				+ " UNION SELECT '' AS item_code, '其他奖励' AS item_name, star_bonus + hht_penalty + other1 + other2 + other3 + other4 AS salary_current, 'e0' AS sort, month_code, '' AS id FROM DsrSalary"
				+ " UNION SELECT 'star_bonus' AS item_code, '星级勋章奖励' AS item_name, star_bonus AS salary_current, 'e1' AS sort, month_code, 'star_bonus' AS id FROM DsrSalary"
				+ " UNION SELECT 'HHT_penalty' AS item_code, 'PJP处罚' AS item_name, hht_penalty AS salary_current, 'e2' AS sort, month_code, 'HHT_penalty' AS id FROM DsrSalary"
				+ " UNION SELECT 'other1' AS item_code, ifnull(sc.name, '其他奖励一') AS item_name, ifnull(other1, '0.0') AS salary_current, 'e3' AS sort, ds.month_code, 'other1' AS id FROM DsrSalary ds LEFT JOIN SalaryCategory sc ON ds.month_code = sc.month_code AND sc.code = '001'"
				+ " UNION SELECT 'other2' AS item_code, ifnull(sc.name, '其他奖励二') AS item_name, ifnull(other2, '0.0') AS salary_current, 'e4' AS sort, ds.month_code, 'other2' AS id FROM DsrSalary ds LEFT JOIN SalaryCategory sc ON ds.month_code = sc.month_code AND sc.code = '002'"
				+ " UNION SELECT 'other3' AS item_code, ifnull(sc.name, '其他奖励三') AS item_name, ifnull(other3, '0.0') AS salary_current, 'e5' AS sort, ds.month_code, 'other3' AS id FROM DsrSalary ds LEFT JOIN SalaryCategory sc ON ds.month_code = sc.month_code AND sc.code = '003'"
				+ " UNION SELECT 'other4' AS item_code, ifnull(sc.name, '其他奖励四') AS item_name, ifnull(other4, '0.0') AS salary_current, 'e6' AS sort, ds.month_code, 'other4' AS id FROM DsrSalary ds LEFT JOIN SalaryCategory sc ON ds.month_code = sc.month_code AND sc.code = '004'"

				+ " UNION SELECT '' AS item_code, '其他补贴' AS item_name, gw_cost + gy_cost + qn_cost + carsales_allowance + year_bonus + lv_salary AS salary_current, 'f0' AS sort, month_code, '' AS id FROM DsrSalary"
				+ " UNION SELECT 'GWcost' AS item_code, '高温费' AS item_name, gw_cost AS salary_current, 'f1' AS sort, month_code, 'GWcost' AS id FROM DsrSalary"
				+ " UNION SELECT 'GYcost' AS item_code, '高原费' AS item_name, gy_cost AS salary_current, 'f2' AS sort, month_code, 'GYcost' AS id FROM DsrSalary"
				+ " UNION SELECT 'QNcost' AS item_code, '取暖费' AS item_name, qn_cost AS salary_current, 'f3' AS sort, month_code, 'QNcost' AS id FROM DsrSalary"
				+ " UNION SELECT 'car_sales_allowance' AS item_code, '车销津贴' AS item_name, carsales_allowance AS salary_current, 'f6' AS sort, month_code, 'car_sales_allowance' AS id FROM DsrSalary"
				+ " UNION SELECT 'year_bonus' AS item_code, '年终奖' AS item_name, year_bonus AS salary_current, 'f8' AS sort, month_code, 'year_bonus' AS id FROM DsrSalary"
				+ " UNION SELECT 'lv_salary' AS item_code, '休假薪资' AS item_name, lv_salary AS salary_current, 'f90' AS sort, month_code, 'lv_salary' AS id FROM DsrSalary"

				+ " UNION SELECT '' AS item_code, '应发工资' AS item_name, grass AS salary_current, 'j0' AS sort, month_code, 'grass' AS id FROM DsrSalary"

				+ " UNION SELECT 'sb' AS item_code, '公司部分社保金' AS item_name, com_sb AS salary_current, 'l0' AS sort, month_code, 'sb' AS id FROM DsrSalary"
				+ " UNION SELECT '' AS item_code, '公司部分社保(养老)' AS item_name, sb_yanglao AS salary_current, 'l1' AS sort, month_code, 'sb_yanglao' AS id FROM DsrSalary"
				+ " UNION SELECT '' AS item_code, '公司部分社保(医疗)' AS item_name, sb_yiliao AS salary_current, 'l2' AS sort, month_code, 'sb_yiliao' AS id FROM DsrSalary"
				+ " UNION SELECT '' AS item_code, '公司部分社保(工伤)' AS item_name, sb_gongshang AS salary_current, 'l3' AS sort, month_code, 'sb_gongshang' AS id FROM DsrSalary"
				+ " UNION SELECT '' AS item_code, '公司部分社保(失业)' AS item_name, sb_shiye AS salary_current, 'l4' AS sort, month_code, 'sb_shiye' AS id FROM DsrSalary"
				+ " UNION SELECT '' AS item_code, '公司部分社保(生育)' AS item_name, sb_shengyu AS salary_current, 'l5' AS sort, month_code, 'sb_shengyu' AS id FROM DsrSalary"
				+ " UNION SELECT '' AS item_code, '公司部分社保(其他)' AS item_name, sb_qita AS salary_current, 'l6' AS sort, month_code, 'sb_qita' AS id FROM DsrSalary"

				+ " UNION SELECT 'gjj' AS item_code, '公司部分公积金' AS item_name, com_gjj AS salary_current, 'k0' AS sort, month_code, 'gjj' AS id FROM DsrSalary"

				+ " UNION SELECT '' AS item_code, '调整' AS item_name, own_gjj + own_sb + own_tax AS salary_current, 'm0' AS sort, month_code, 'salary_adj' AS id FROM DsrSalary"
				+ " UNION SELECT 'ownsb' AS item_code, '个人承担社保' AS item_name, own_sb AS salary_current, 'g0' AS sort, month_code, 'ownsb' AS id FROM DsrSalary"
				+ " UNION SELECT 'owngjj' AS item_code, '个人公积金' AS item_name, own_gjj AS salary_current, 'h0' AS sort, month_code, 'owngjj' AS id FROM DsrSalary"
				+ " UNION SELECT 'owntax' AS item_code, '个人所得税' AS item_name, own_tax AS salary_current, 'i0' AS sort, month_code, 'owntax' AS id FROM DsrSalary"

				+ " UNION SELECT '' AS item_code, '实发' AS item_name, net AS salary_current, 'n0' AS sort, month_code, 'net' AS id FROM DsrSalary"
				+ " UNION SELECT '' AS item_code, '调整原因' AS item_name, adj_reason AS salary_current, 'm1' AS sort, month_code, 'adj_reason' AS id FROM DsrSalary"
				+ " ) aa where date(month_code) = '" + month
				+ "' order by sort";

		Cursor cursor = myHelper.rawQuery(sqlString, null);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (cursor != null) {
			// Every column is copied as a string, keyed by its alias.
			while (cursor.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				
				// 按sort首字母分组
				if (list.size() > 0) {
					if (map.get("sort").substring(0, 1).equals(list.get(list.size() - 1).get("sort")
									.substring(0, 1))) {
						list.add(map);
					} else {
						data.add(list);
						list = new ArrayList<HashMap<String, String>>();
						list.add(map);
					}
				} else {
					list.add(map);
				}
				// The last row closes the open group; without this the final group, n0 实发, would
				// be dropped.
				if (cursor.isLast()) {
					data.add(list);
				}
			}
			cursor.close();
		}
		myHelper.close();
	}

	/*
	 * 销售奖金申诉界面所用组件ID
	 */
	TextView t_hpc_value,t_foods_value,f_hpc_value,f_foods_value,
	b_hpc_value,b_foods_value,all_hpc_value,all_foods_value;
	
	/**
	 * 查找销售奖金申诉界面所用组件
	 * 
	 * @param myView1
	 */
	private void findTableView1(View myView1) {
		
		// Rebinds the eight fields to the table just inflated by showDialog1, which fills them
		// right after.
		t_hpc_value=(TextView)myView1.findViewById(R.id.popu1_t_hpc_value);
		t_foods_value=(TextView)myView1.findViewById(R.id.popu1_t_foods_value);
		f_hpc_value=(TextView)myView1.findViewById(R.id.popu1_f_hpc_value);
		f_foods_value=(TextView)myView1.findViewById(R.id.popu1_f_foods_value);
		b_hpc_value=(TextView)myView1.findViewById(R.id.popu1_bili_hpc_value);
		b_foods_value=(TextView)myView1.findViewById(R.id.popu1_bili_foods_value);
		all_hpc_value=(TextView)myView1.findViewById(R.id.popu1_all_hpc_value);
		all_foods_value=(TextView)myView1.findViewById(R.id.popu1_all_foods_value);
		
	}

	/*
	 * KPI2绩效申诉界面所用组件ID
	 */
	TextView kpi2_name,kpi2_target,kpi2_achive,kpi2_lv,kpi2_jiangjin;
	
	/**
	 * 查找KPI2绩效申诉界面所用组件
	 * 
	 * @param myView2
	 */
	private void findTableView2(View myView2) {
		// Rebinds the five KPI2 fields to the table just inflated by showDialog2.
		kpi2_name=(TextView)myView2.findViewById(R.id.popu2_name);
		kpi2_target=(TextView)myView2.findViewById(R.id.popu2_target);
		kpi2_achive=(TextView)myView2.findViewById(R.id.popu2_achieve);
		kpi2_lv=(TextView)myView2.findViewById(R.id.popu2_achieve_lv);
		kpi2_jiangjin=(TextView)myView2.findViewById(R.id.popu2_jiangjin);
	}

	/**
	 * 查找工资申诉界面所用组件
	 * 
	 * @param myView3
	 */
	private void findTableView3(View myView3) {
		// Called only from onCreateDialog case 4, so these fields point at the one appeal form the
		// activity reuses.
		salary_except=(EditText) myView3.findViewById(R.id.salary_except);
		appeal_reason=(EditText) myView3.findViewById(R.id.appeal_reason);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// This local dialog shadows the field of the same name; case 4 sets both.
		Dialog dialog = null;
		switch (id) {
		// Dialog 1 is the non-cancelable progress spinner shown during every load.
		case 1:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("正在查询数据");
			progressDialog.setMessage("请稍候...");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog = progressDialog;
			break;
		// The activity creates this form once and reuses it. Its buttons close it after any click.
		case 4:
			View myView3 = LayoutInflater.from(this).inflate(R.layout.salaryappeal, null);
			this.findTableView3(myView3);
			this.dialog = new AlertDialog.Builder(InformationSalaryAct.this)
			.setTitle("申诉")	
		    .setView(myView3)	
		    .setPositiveButton("确定",							//确定	
		        new DialogInterface.OnClickListener() {			
		            public void onClick(DialogInterface dialog,		
		                                int whichButton) {
		               // A reason made only of line breaks counts as empty. A toast is shown and
		               // message 3 reopens the form with the same bundle, where onPrepareDialog
		               // clears both fields again.
		               if(appeal_reason.getText().toString().replaceAll("\n", "").replaceAll("\r", "").equals("")){
		            	   sendToastMsg(2, "申诉原因必须填写");
		            	   sendToastMsg(3, appealBundle);
		               }else{
		            	   // Otherwise message 4 sends the form on a background thread.
		            	   handler.sendEmptyMessage(4);
		               }
		            }									
		    })												
		    .setNegativeButton("取消",							//取消	
		        new DialogInterface.OnClickListener() {			
		    		public void onClick(DialogInterface dialog,		
		                                int whichButton) {
		    			dialog.dismiss();
		            }									
		    }).setCancelable(false).create();	
			dialog = this.dialog;
			break;
		}
		return dialog;
	}

	/**
	 * Runs before each showing of a managed dialog. For the appeal form, it empties the expected
	 * amount and the reason so no earlier input remains.
	 */
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		switch (id) {
		case 4:
			salary_except.setText("");
			appeal_reason.setText("");
			break;
		default: 
            break;
		}
	}
	
	/**
	 * Asks the server, with c=3, whether the given item may be appealed for its month; the
	 * parameter shadows the data field. The reply is tested with contains in the order YY, YN, NN.
	 * YY posts message 3 with a bundle of the four keys, which opens the appeal form. YN shows the
	 * no-repeat toast, NN the outside-period toast, and anything else a failure toast. Each branch
	 * posts a message, which also closes the progress dialog.
	 */
	private void isAppealable(final HashMap<String,String> data){
		showDialog(1);
		if (Common.isNetworkAvailable(InformationSalaryAct.this)) {
			new Thread() {

				public void run() {
					try {
						String url = Common.getMobileServletUrl(getBaseContext())
								+ "?type=salary" + "&a="
								+ DataSource.getValue(InformationSalaryAct.this, "DSRCODE", DataSource.DSRCODE_VALUE)
								+ "&b="
								+ data.get("month_code")
								+ "&c=3&d="
								+ data.get("item_code");
						HttpDataHandlerImpl httpClient = new HttpDataHandlerImpl();
						String datas = httpClient.doZipRequestGet(url);
						
						if(datas.contains("YY")){
							Bundle bundle=new Bundle();
							bundle.putString("item_code", data.get("item_code"));
							bundle.putString("item_name", data.get("item_name"));
							bundle.putString("salary_current", data.get("salary_current"));
							bundle.putString("month_code", data.get("month_code"));
							sendToastMsg(3, bundle);
						}else if(datas.contains("YN")){
							sendToastMsg(2, "不能重复申诉");
						}else if(datas.contains("NN")){
							sendToastMsg(2, "不在申诉时间范围");
						}else{
							sendToastMsg(2, "数据获取失败");
						}

					} catch (Exception e) {
						e.printStackTrace();
						sendToastMsg(2, "获取数据异常");
					}
				}
			}.start();
		} else {
			// Without a network, this toast still closes the progress dialog shown above.
			sendToastMsg(2, "没有网络,请稍后再试");
		}
	}

}
