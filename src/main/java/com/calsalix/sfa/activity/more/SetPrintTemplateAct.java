/*
 * Lets the user choose which columns a print template includes and the position, from 1 to 14,
 * that each column prints in, and stores both in the "PrintTemplate" shared preferences. onCreate
 * wires fourteen checkbox and spinner pairs, keeps the first four checkboxes checked, installs a
 * save handler and then restores earlier choices from the same preferences. Every spinner reports
 * through one listener, which copies the chosen position into a rank field and uses check() to
 * undo any choice that repeats another nonzero rank. On save, the ranks of the checked columns
 * must be exactly 1 to n with no gap before the ranks and checkbox states are committed.
 */
package com.calsalix.sfa.activity.more;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;

import java.util.LinkedHashSet;

/**
 *@Description: 更多--设置打印模板
 *@FileName: SetPrintTemplateAct.java 
 */
public class SetPrintTemplateAct extends BaseActivity{
	
	private LinearLayout ll;
	
	/**
	 * Checkboxes that pick which columns print. Name, code, quantity and sum price are held
	 * checked through stateTrue; the other ten are optional, and each one's state is saved under
	 * its own boolean key.
	 */
	private CheckBox chk_print_name,chk_print_code,chk_print_quantity,
					 chk_print_sum_price,chk_print_case_price,chk_print_piece_price,
					 chk_print_case_amount,chk_print_piece_amount,chk_print_disc_case_amount,
					 chk_print_disc_piece_amount,chk_print_bzhl,chk_print_barcode,
					 chk_print_disc_quantity,chk_print_sum_disc_price;
	
	/**
	 * One spinner for each checkbox, in the same order, each choosing that column's print
	 * position.
	 */
	private Spinner spinner_name,spinner_code,spinner_quantity,
				    spinner_sum_price,spinner_case_price,spinner_piece_price,
				    spinner_case_amount,spinner_piece_amount,spinner_disc_case_amount,
				    spinner_disc_piece_amount,spinner_bzhl,spinner_barcode,
				    spinner_disc_quantity,spinner_sum_disc_price;
	
	private Button btn_setprinttemplate_back,btn_setprinttemplate_save;
	/**
	 * adapter is the one set on all fourteen spinners.
	 */
	private ArrayAdapter<String> adapter,adapter1;
	/**
	 * Spinner entries. Each entry's text equals its index, so a selected position is also the rank
	 * itself, and position 0 means no rank chosen.
	 */
	private static final String[] rank = {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14"}; 
	private static final String[] rank1 = {"1","2","3","4","5","6","7","8","9","10","11","12","13","14"}; 
	
	/**
	 * Rank of each column, written only by selectedListener from spinner positions. 0 means
	 * unassigned: check() ignores it, and the save handler rejects it for the four mandatory
	 * columns.
	 */
	private int rank_name=0,rank_code=0,rank_quantity=0,rank_sum_price=0;
	private int rank_case_price=0,rank_piece_price=0,rank_case_amount=0,
		        rank_piece_amount=0,rank_disc_case_amount=0,rank_disc_piece_amount=0,
				rank_bzhl=0,rank_barcode=0,rank_disc_quantity=0,rank_sum_disc_price=0;
	/**
	 * Count of ranks placed in list during a save, starting at 4 for the mandatory columns. Every
	 * path through the save handler sets it back to 4, so the next click again starts appending at
	 * index 4.
	 */
	private int i;
	
	/**
	 * Ranks, as strings, of the columns in one save: slots 0 to 3 hold the mandatory columns, then
	 * one slot per checked optional column in declaration order. Fourteen slots fit every column.
	 */
	private String[] list= new String[14];
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		// A window feature must be requested before setContentView adds content, which is why this
		// call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		setContentView(R.layout.setprinttemplate);	
		
		// i must start at 4 before the first save click, because the handler appends optional
		// ranks from that index.
		i=4;
		
		//返回
		btn_setprinttemplate_back=(Button) super.findViewById(R.id.btn_setprinttemplate_back);
		// Closes the screen without saving, so any unsaved spinner or checkbox changes are
		// dropped.
		btn_setprinttemplate_back.setOnClickListener(new OnClickListener(){
		@Override	
		public void onClick(View v){
				finish();
			}});
		
		chk_print_name = (CheckBox) super.findViewById(R.id.chk_print_name);
		// Each mandatory column gets a listener that undoes unchecking, because the save handler
		// always stores these four columns as printed.
		stateTrue(chk_print_name);
		
		chk_print_code = (CheckBox) super.findViewById(R.id.chk_print_code);
		stateTrue(chk_print_code);
		
		chk_print_quantity = (CheckBox) super.findViewById(R.id.chk_print_quantity);
		stateTrue(chk_print_quantity);
		
		chk_print_sum_price = (CheckBox) super.findViewById(R.id.chk_print_sum_price);
 		stateTrue(chk_print_sum_price);
		
		chk_print_case_price = (CheckBox) super.findViewById(R.id.chk_print_case_price);
		chk_print_piece_price = (CheckBox) super.findViewById(R.id.chk_print_piece_price);
		chk_print_case_amount = (CheckBox) super.findViewById(R.id.chk_print_case_amount);
		chk_print_piece_amount = (CheckBox) super.findViewById(R.id.chk_print_piece_amount);
		chk_print_disc_case_amount = (CheckBox) super.findViewById(R.id.chk_print_disc_case_amount);
		chk_print_disc_piece_amount = (CheckBox) super.findViewById(R.id.chk_print_disc_piece_amount);
		chk_print_bzhl = (CheckBox) super.findViewById(R.id.chk_print_bzhl);
		chk_print_barcode = (CheckBox) super.findViewById(R.id.chk_print_barcode);
		chk_print_disc_quantity = (CheckBox) super.findViewById(R.id.chk_print_disc_quantity);
		chk_print_sum_disc_price = (CheckBox) super.findViewById(R.id.chk_print_sum_disc_price);
		
		spinner_name = (Spinner) super.findViewById(R.id.spinner_name);
		spinner_code = (Spinner) super.findViewById(R.id.spinner_code);
		spinner_quantity = (Spinner) super.findViewById(R.id.spinner_quantity);
		spinner_sum_price = (Spinner) super.findViewById(R.id.spinner_sum_price);
		spinner_case_price = (Spinner) super.findViewById(R.id.spinner_case_price);
		spinner_piece_price = (Spinner) super.findViewById(R.id.spinner_piece_price);
		spinner_case_amount = (Spinner) super.findViewById(R.id.spinner_case_amount);
		spinner_piece_amount = (Spinner) super.findViewById(R.id.spinner_piece_amount);
		spinner_disc_case_amount = (Spinner) super.findViewById(R.id.spinner_disc_case_amount);
		spinner_disc_piece_amount = (Spinner) super.findViewById(R.id.spinner_disc_piece_amount);
		spinner_bzhl = (Spinner) super.findViewById(R.id.spinner_bzhl);
		spinner_barcode = (Spinner) super.findViewById(R.id.spinner_barcode);
		spinner_disc_quantity = (Spinner) super.findViewById(R.id.spinner_disc_quantity);
		spinner_sum_disc_price = (Spinner) super.findViewById(R.id.spinner_sum_disc_price);
		
		// All spinners share one adapter over rank, so selecting position n shows "n" and also
		// means rank n.
		adapter = new ArrayAdapter<String>(this,R.layout.spinner_item,rank);
		// 将adapter添加到spinner中
		spinner_name.setAdapter(adapter);	
		spinner_code.setAdapter(adapter);	
		spinner_quantity.setAdapter(adapter);	
		spinner_sum_price.setAdapter(adapter);
		spinner_case_price.setAdapter(adapter);
		spinner_piece_price.setAdapter(adapter);
		spinner_case_amount.setAdapter(adapter);
		spinner_piece_amount.setAdapter(adapter);
		spinner_disc_case_amount.setAdapter(adapter);
		spinner_disc_piece_amount.setAdapter(adapter);
		spinner_bzhl.setAdapter(adapter);
		spinner_barcode.setAdapter(adapter);
		spinner_disc_quantity.setAdapter(adapter);
		spinner_sum_disc_price.setAdapter(adapter);
		// 添加事件Spinner事件监听    
		spinner_name.setOnItemSelectedListener(selectedListener);  	
		spinner_code.setOnItemSelectedListener(selectedListener);  	
		spinner_quantity.setOnItemSelectedListener(selectedListener);  	
		spinner_sum_price.setOnItemSelectedListener(selectedListener);  	
		spinner_case_price.setOnItemSelectedListener(selectedListener);  	
		spinner_piece_price.setOnItemSelectedListener(selectedListener);  	
		spinner_case_amount.setOnItemSelectedListener(selectedListener);  	
		spinner_piece_amount.setOnItemSelectedListener(selectedListener);  	
		spinner_disc_case_amount.setOnItemSelectedListener(selectedListener);  	
		spinner_disc_piece_amount.setOnItemSelectedListener(selectedListener);  	
		spinner_bzhl.setOnItemSelectedListener(selectedListener);  	
		spinner_barcode.setOnItemSelectedListener(selectedListener);  	
		spinner_disc_quantity.setOnItemSelectedListener(selectedListener);  	
		spinner_sum_disc_price.setOnItemSelectedListener(selectedListener);
		
		SharedPreferences.Editor sharedata;
			
		// The editor is opened once here and reused by every save click. Each successful click
		// commits twice on it: first the positions, then the flags.
		sharedata = this.getSharedPreferences("PrintTemplate",Context.MODE_PRIVATE).edit();
		
		/*将用户勾选信息存入*/
		
		//保存
		btn_setprinttemplate_save = (Button) super.findViewById(R.id.btn_setprinttemplate_save);
		// Save: checks that the chosen ranks form a complete sequence for the printed columns, and
		// only then writes them.
		btn_setprinttemplate_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// A mandatory column still at rank 0 fails at once, before anything is written.
				if(rank_name==0||rank_code==0||rank_quantity==0||rank_sum_price==0){
					Log.i("hj", "rank_name:"+rank_name);
					Log.i("hj", "rank_code:"+rank_code);
					Log.i("hj", "rank_quantity:"+rank_quantity);
					Log.i("hj", "rank_sum_price:"+rank_sum_price);
					i=4;
					Toast.makeText(SetPrintTemplateAct.this, "打印模板设置失败,请合理安排顺序", Toast.LENGTH_LONG).show();
					return;
				}
				
				// The four mandatory ranks always fill slots 0 to 3.
				list[0] = rank_name+"";
				list[1] = rank_code+"";
				list[2] = rank_quantity+"";
				list[3] = rank_sum_price+"";
				
				// Each checked optional column appends its rank at index i and advances i.
				// Unchecked columns are left out even if they hold a rank. Example: with only case
				// price and barcode checked, their ranks go to list[4] and list[5], and i ends at
				// 6.
				if(chk_print_case_price.isChecked()){
					list[i] = rank_case_price+"";
					i++;
				}
				
				if(chk_print_piece_price.isChecked()){
					list[i] = rank_piece_price+"";
					i++;
				}
				
				if(chk_print_case_amount.isChecked()){
					list[i] = rank_case_amount+"";
					i++;
				}
				
				if(chk_print_piece_amount.isChecked()){
					list[i] = rank_piece_amount+"";
					i++;
				}
				
				if(chk_print_disc_case_amount.isChecked()){
					list[i] = rank_disc_case_amount+"";
					i++;
				}
				
				if(chk_print_disc_piece_amount.isChecked()){
					list[i] = rank_disc_piece_amount+"";
					i++;
				}
				
				if(chk_print_bzhl.isChecked()){
					list[i] = rank_bzhl+"";
					i++;
				}
				
				if(chk_print_barcode.isChecked()){
					list[i] = rank_barcode+"";
					i++;
				}
				
				if(chk_print_disc_quantity.isChecked()){
					list[i] = rank_disc_quantity+"";
					i++;
				}
				
				if(chk_print_sum_disc_price.isChecked()){
					list[i] = rank_sum_disc_price+"";
					i++;
				}
				Log.i("hj", "i="+i);
				// str starts as null, but i lies between 4 and 14 here, so one case of the switch
				// below always assigns a template.
				String str = null;
				//循环去重置位数
				switch (i) {
				case 4:
					str = "#1##2##3##4#";
					break;
				case 5:
					str = "#1##2##3##4##5#";
					break;
				case 6:
					str = "#1##2##3##4##5##6#";
					break;
				case 7:
					str = "#1##2##3##4##5##6##7#";
					break;
				case 8:
					str = "#1##2##3##4##5##6##7##8#";
					break;
				case 9:
					str = "#1##2##3##4##5##6##7##8##9#";
					break;
				case 10:
					str = "#1##2##3##4##5##6##7##8##9##10#";
					break;
				case 11:
					str = "#1##2##3##4##5##6##7##8##9##10##11#";
					break;
				case 12:
					str = "#1##2##3##4##5##6##7##8##9##10##11##12#";
					break;
				case 13:
					str = "#1##2##3##4##5##6##7##8##9##10##11##12##13#";
					break;
				case 14:
					str = "#1##2##3##4##5##6##7##8##9##10##11##12##13##14#";
					break;
				}
				
				// For each expected rank x, a list entry equal to x replaces the marker "#x#" with
				// the bare digits. If the ranks are exactly 1 to i, every marker disappears.
				// Example: i = 5 with ranks 1, 2, 3, 4, 5 gives "12345". The marker "#1#" does not
				// match inside "#10#", because "#1" is followed there by "0".
				for(int x=1;x<=i;x++){
					
					for(int y=0;y<i;y++){
						
						// A rank above i, or an optional column left at 0, never equals any x, so
						// the marker for some missing x keeps its '#' characters. Example: i = 5
						// with ranks 1, 2, 3, 4, 7 leaves "1234#5#", which is 7 characters long
						// instead of 5.
						if(list[y].equals(x+"")){
							str = str.replace("#"+x+"#", list[y]);
							Log.i("hj", "str="+str);
						}
					}
					
				}
				
				// The check is on length. A complete sequence has no '#' left, so its length is
				// just the total digit count of 1 to i, and any marker left behind makes str
				// longer.
				switch(i){
					
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:Log.i("hj", "9以下");
								// Up to 9, every rank is one digit, so a complete sequence is
								// exactly i characters long. Example: i = 5 expects "12345".
								if(str.length()==i){
									
									// Writes every column's rank. An unchecked optional column is
									// stored as 0, so on restore its spinner returns to the
									// unassigned position.
									sharedata.putInt("position_name", rank_name)
									.putInt("position_code", rank_code)
									.putInt("position_quantity", rank_quantity)
									.putInt("position_sum_price", rank_sum_price)
									.putInt("position_case_price", chk_print_case_price.isChecked()==true?
											rank_case_price : 0)
									.putInt("position_piece_price", chk_print_piece_price.isChecked()==true?
											rank_piece_price : 0)
									.putInt("position_case_amount", chk_print_case_amount.isChecked()==true?
											rank_case_amount : 0)
									.putInt("position_piece_amount", chk_print_piece_amount.isChecked()==true?
											rank_piece_amount : 0)
									.putInt("position_disc_case_amount", chk_print_disc_case_amount.isChecked()==true?
											rank_disc_case_amount : 0)
									.putInt("position_disc_piece_amount", chk_print_disc_piece_amount.isChecked()==true?
											rank_disc_piece_amount : 0)
									.putInt("position_bzhl", chk_print_bzhl.isChecked()==true?
											rank_bzhl : 0)
									.putInt("position_barcode", chk_print_barcode.isChecked()==true?
											rank_barcode : 0)
									.putInt("position_disc_quantity", chk_print_disc_quantity.isChecked()==true?
											rank_disc_quantity : 0)
									.putInt("position_sum_disc_price", chk_print_sum_disc_price.isChecked()==true?
											rank_sum_disc_price : 0)
									.commit();
									
									// The flags for the four mandatory columns are always true.
									// onCreate reads back only the ten optional flags.
									sharedata.putBoolean("name", true)
											 .putBoolean("code", true)
											 .putBoolean("quantity", true)
											 .putBoolean("sum_price", true)
											 .putBoolean("case_price", chk_print_case_price.isChecked())
											 .putBoolean("piece_price", chk_print_piece_price.isChecked())
											 .putBoolean("case_amount", chk_print_case_amount.isChecked())
											 .putBoolean("piece_amount", chk_print_piece_amount.isChecked())
											 .putBoolean("disc_case_amount", chk_print_disc_case_amount.isChecked())
											 .putBoolean("disc_piece_amount", chk_print_disc_piece_amount.isChecked())
											 .putBoolean("bzhl", chk_print_bzhl.isChecked())
											 .putBoolean("barcode", chk_print_barcode.isChecked())
											 .putBoolean("disc_quantity", chk_print_disc_quantity.isChecked())
											 .putBoolean("sum_disc_price", chk_print_sum_disc_price.isChecked()==true)
											 .commit();
									 
									Toast.makeText(SetPrintTemplateAct.this, "打印模板设置成功", Toast.LENGTH_LONG).show();
									
									// Resets the count so the next save starts appending at index
									// 4 again.
									i =4;
									
								  }else{
									  
									  // An incomplete or gapped sequence saves nothing and only
									  // shows the failure toast.
									  i =4;
								      Toast.makeText(SetPrintTemplateAct.this, "打印模板设置失败,请合理安排顺序", Toast.LENGTH_LONG).show();
								  }
					
					
								break;
						
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
							Log.i("hj", "10-14");
								// From 10 upward, ranks 1 to 9 take one digit each and ranks 10 to
								// i take two digits each. Example: i = 12 expects (12-9)*2+9 = 15
								// characters, which is the length of "123456789101112".
								int l= (i-9)*2+9;
								if(str.length()==l){
									
									// This is the same write as the single-digit branch: ranks of
									// unchecked optional columns are stored as 0.
									sharedata.putInt("position_name", rank_name)
									.putInt("position_code", rank_code)
									.putInt("position_quantity", rank_quantity)
									.putInt("position_sum_price", rank_sum_price)
									.putInt("position_case_price", chk_print_case_price.isChecked()==true?
											rank_case_price : 0)
									.putInt("position_piece_price", chk_print_piece_price.isChecked()==true?
											rank_piece_price : 0)
									.putInt("position_case_amount", chk_print_case_amount.isChecked()==true?
											rank_case_amount : 0)
									.putInt("position_piece_amount", chk_print_piece_amount.isChecked()==true?
											rank_piece_amount : 0)
									.putInt("position_disc_case_amount", chk_print_disc_case_amount.isChecked()==true?
											rank_disc_case_amount : 0)
									.putInt("position_disc_piece_amount", chk_print_disc_piece_amount.isChecked()==true?
											rank_disc_piece_amount : 0)
									.putInt("position_bzhl", chk_print_bzhl.isChecked()==true?
											rank_bzhl : 0)
									.putInt("position_barcode", chk_print_barcode.isChecked()==true?
											rank_barcode : 0)
									.putInt("position_disc_quantity", chk_print_disc_quantity.isChecked()==true?
											rank_disc_quantity : 0)
									.putInt("position_sum_disc_price", chk_print_sum_disc_price.isChecked()==true?
											rank_sum_disc_price : 0)
									.commit();
									
									sharedata.putBoolean("name", true)
											 .putBoolean("code", true)
											 .putBoolean("quantity", true)
											 .putBoolean("sum_price", true)
											 .putBoolean("case_price", chk_print_case_price.isChecked())
											 .putBoolean("piece_price", chk_print_piece_price.isChecked())
											 .putBoolean("case_amount", chk_print_case_amount.isChecked())
											 .putBoolean("piece_amount", chk_print_piece_amount.isChecked())
											 .putBoolean("disc_case_amount", chk_print_disc_case_amount.isChecked())
											 .putBoolean("disc_piece_amount", chk_print_disc_piece_amount.isChecked())
											 .putBoolean("bzhl", chk_print_bzhl.isChecked())
											 .putBoolean("barcode", chk_print_barcode.isChecked())
											 .putBoolean("disc_quantity", chk_print_disc_quantity.isChecked())
											 .putBoolean("sum_disc_price", chk_print_sum_disc_price.isChecked()==true)
											 .commit();
									 
									Toast.makeText(SetPrintTemplateAct.this, "打印模板设置成功", Toast.LENGTH_LONG).show();
									
									// Resets the count for the next click, as in the other branch.
									i =4;
									
								  }else{
									  
									  i =4;
								      Toast.makeText(SetPrintTemplateAct.this, "打印模板设置失败,请合理安排顺序", Toast.LENGTH_LONG).show();
								  }
					
								break;
				}		
			}	
		});
		
		// Restore step. It runs after the listeners are installed, and the rank fields are filled
		// only by selectedListener, so they take these restored values when the spinners report
		// their selections.
		SharedPreferences getsharedata = this.getSharedPreferences("PrintTemplate",Context.MODE_PRIVATE);
		
		// Only the optional checkboxes are read back. The mandatory ones keep whatever state the
		// layout gives them.
		chk_print_case_price.setChecked(getsharedata.getBoolean("case_price", false));
		
		chk_print_piece_price.setChecked(getsharedata.getBoolean("piece_price", false));
		
		chk_print_case_amount.setChecked(getsharedata.getBoolean("case_amount", false));
		
		chk_print_piece_amount.setChecked(getsharedata.getBoolean("piece_amount", false));
		
		chk_print_disc_case_amount.setChecked(getsharedata.getBoolean("disc_case_amount", false));
		
		chk_print_disc_piece_amount.setChecked(getsharedata.getBoolean("disc_piece_amount", false));
		chk_print_bzhl.setChecked(getsharedata.getBoolean("bzhl", false));
		
		chk_print_barcode.setChecked(getsharedata.getBoolean("barcode", false));
		
		chk_print_disc_quantity.setChecked(getsharedata.getBoolean("disc_quantity", false));
		
		chk_print_sum_disc_price.setChecked(getsharedata.getBoolean("sum_disc_price", false));
		
		// A saved template never has position_name 0, because the save handler refuses a zero name
		// rank, so 0 here means nothing has been saved yet. In that case the getInt fallbacks give
		// the defaults: name 1, code 2, quantity 3, sum price 4, and 0 for every optional column.
		if(getsharedata.getInt("position_name",0)==0){
			
			spinner_name.setSelection(getsharedata.getInt("position_name",1));
			spinner_code.setSelection(getsharedata.getInt("position_code",2));
			spinner_quantity.setSelection(getsharedata.getInt("position_quantity",3));
			spinner_sum_price.setSelection(getsharedata.getInt("position_sum_price",4));
			spinner_case_price.setSelection(getsharedata.getInt("position_case_price",0));
			spinner_piece_price.setSelection(getsharedata.getInt("position_piece_price",0));
			spinner_case_amount.setSelection(getsharedata.getInt("position_case_amount",0));
			spinner_piece_amount.setSelection(getsharedata.getInt("position_piece_amount",0));
			spinner_disc_case_amount.setSelection(getsharedata.getInt("position_disc_case_amount",0));
			spinner_disc_piece_amount.setSelection(getsharedata.getInt("position_disc_piece_amount",0));
			spinner_bzhl.setSelection(getsharedata.getInt("position_bzhl",0));
			spinner_barcode.setSelection(getsharedata.getInt("position_barcode",0));
			spinner_disc_quantity.setSelection(getsharedata.getInt("position_disc_quantity",0));
			spinner_sum_disc_price.setSelection(getsharedata.getInt("position_sum_disc_price",0));
			
		}else{
			
			// For a saved template, each spinner goes to its stored rank, which is also its
			// adapter position.
			spinner_name.setSelection(getsharedata.getInt("position_name",0));
			spinner_code.setSelection(getsharedata.getInt("position_code",0));
			spinner_quantity.setSelection(getsharedata.getInt("position_quantity",0));
			spinner_sum_price.setSelection(getsharedata.getInt("position_sum_price",0));
			spinner_case_price.setSelection(getsharedata.getInt("position_case_price",0));
			spinner_piece_price.setSelection(getsharedata.getInt("position_piece_price",0));
			spinner_case_amount.setSelection(getsharedata.getInt("position_case_amount",0));
			spinner_piece_amount.setSelection(getsharedata.getInt("position_piece_amount",0));
			spinner_disc_case_amount.setSelection(getsharedata.getInt("position_disc_case_amount",0));
			spinner_disc_piece_amount.setSelection(getsharedata.getInt("position_disc_piece_amount",0));
			spinner_bzhl.setSelection(getsharedata.getInt("position_bzhl",0));
			spinner_barcode.setSelection(getsharedata.getInt("position_barcode",0));
			spinner_disc_quantity.setSelection(getsharedata.getInt("position_disc_quantity",0));
			spinner_sum_disc_price.setSelection(getsharedata.getInt("position_sum_disc_price",0));
		} 
		
		
	} 
	
	// 选择顺序后检查重复,重复则重置为0并提示
	private AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
						
		// Stores the chosen position as the rank of the spinner whose id matched, then asks
		// check() whether two nonzero ranks now clash. On a clash, the spinner is put back to 0
		// and a toast is shown. Example: with name at 1, picking 1 for code sends code back to 0.
		// Once that reset is reported back here, rank_code becomes 0 as well.
		@Override
		public void onItemSelected(AdapterView<?> arg0, View v, int position, long arg3) {
			
			// Ids not listed below fall through the switch and change no rank.
			switch(arg0.getId()){
				
				case R.id.spinner_name:
					
					rank_name = position;
					
					boolean flag = check();
					
					if(flag){
						// Resetting to 0 removes the clash, because check() skips zero ranks.
						spinner_name.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
					
					break;
					
				case R.id.spinner_code:
	
					rank_code = position;
					
					boolean flag1 = check();
					
					if(flag1){
						spinner_code.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
					
					break;	
					
				case R.id.spinner_quantity:
					
					rank_quantity = position;
					
					boolean flag2 = check();
					
					if(flag2){
						spinner_quantity.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
					
					break;	
					
				case R.id.spinner_sum_price:
					
					rank_sum_price = position;
					
					boolean flag3 = check();
					
					if(flag3){
						spinner_sum_price.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
					
					break;
					
				case R.id.spinner_disc_quantity:
						
					rank_disc_quantity = position;
						
					boolean flag9 = check();
						
					if(flag9){
						spinner_disc_quantity.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
						
					break;	
						
				case R.id.spinner_sum_disc_price:
							
					rank_sum_disc_price = position;
							
					boolean flag10 = check();
							
					if(flag10){
						spinner_sum_disc_price.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
						
					break;	
					
				case R.id.spinner_case_price:
					
					rank_case_price = position;
					
					boolean flag4 = check();
					
					if(flag4){
						spinner_case_price.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
					
					break;	
					
				case R.id.spinner_piece_price:
					
					rank_piece_price = position;
					
					boolean flag5 = check();
					
					if(flag5){
						spinner_piece_price.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
					
					break;	
					
				case R.id.spinner_case_amount:
					
					rank_case_amount = position;
					
					boolean flag6 = check();
					
					if(flag6){
						spinner_case_amount.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
					
					break;	
					
				case R.id.spinner_piece_amount:
					
					rank_piece_amount = position;
					
					boolean flag7 = check();
					
					if(flag7){
						spinner_piece_amount.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
					
					break;	
					
				case R.id.spinner_disc_case_amount:
					
					rank_disc_case_amount = position;
					
					boolean flag8 = check();
					
					if(flag8){
						spinner_disc_case_amount.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
					
					break;	
					
				case R.id.spinner_disc_piece_amount:
					
					rank_disc_piece_amount = position;
					
					boolean flag11 = check();
					
					if(flag11){
						spinner_disc_piece_amount.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
					
					break;	
					
				case R.id.spinner_bzhl:
					
					rank_bzhl = position;
					
					boolean flag12 = check();
					
					if(flag12){
						spinner_bzhl.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
					
					break;	
					
				case R.id.spinner_barcode:
					
					rank_barcode = position;
					
					boolean flag13 = check();
					
					if(flag13){
						spinner_barcode.setSelection(0);
						Common.toast(SetPrintTemplateAct.this, "不能存在重复的打印顺序");
					}
					
					break;	
				
			}
			
		}
		
		// Leaves every rank as it was when a spinner reports no selection.
		@Override  
        public void onNothingSelected(AdapterView<?> arg0) {  
              
        }
	};
	
	//选择打印模板顺序时不能存在重复项
	public boolean check(){
		
		// Collects all fourteen ranks, whether or not their columns are checked, so an unchecked
		// column still blocks its number from being reused.
		int[] nums = { rank_name,rank_code,rank_quantity,rank_sum_price,rank_case_price,
					   rank_piece_price,rank_case_amount,rank_piece_amount,rank_disc_case_amount,
					   rank_disc_piece_amount,rank_bzhl,rank_barcode,rank_disc_quantity,
					   rank_sum_disc_price};

		LinkedHashSet<Integer> lhs = new LinkedHashSet<Integer>();

		for (int num : nums) {
			
			// Any number of columns may share rank 0, because 0 means unassigned.
			if(num==0){
				continue;
			}
			
			// add returns false for a value already in the set, so the first repeated nonzero rank
			// makes the method return true. Example: ranks 1, 2, 0, 2 stop at the second 2.
			if (!lhs.add(num)) {
				
				return true;
			}
			
		}
		// Returns false when all nonzero ranks are distinct, including the case where every rank
		// is 0.
		return false;
		
	}
	
	//不能取消勾选
	public void stateTrue(final CheckBox cb){
		
		// This only reacts to changes and does not check the box itself. An uncheck is undone at
		// once, so the box stays checked once it has been checked.
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {  
			
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
            	
                if(!isChecked){  
                	cb.setChecked(true);    
               }  
           }  
		}); 
		
	}
	
}
