/*
 * Shows the images of one FileTraversal in a grid and returns the ones the user ticks.
 * ImgsAdapter2 tracks the ticks and relabels btn_ok; the done button sends its list back as the
 * "checkedlist" extra with RESULT_OK, while the back control just finishes.
 */
package com.calsalix.sfa.activity.tuangou.chooesimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.calsalix.sfa.activity.main.R;

import java.util.ArrayList;

/**
 * 类说明：显示文件列表
 * 
 */
public class ImgsActivity2 extends Activity {

	GridView imgGridView;
	private int count;
	FileTraversal fileTraversal;
	Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(R.layout.tuan_photogrally);
		imgGridView = (GridView) findViewById(R.id.gridView1);
		// The launching intent must carry extras with a "data" FileTraversal; its filecontent
		// paths fill the grid.
		fileTraversal=getIntent().getExtras().getParcelable("data");
	
		int count = getIntent().getIntExtra("count", 0);
		// The pick limit is 10 minus the "count" extra: count 3 leaves 7 picks, and a missing
		// extra gives 10.
		final ImgsAdapter2 imgsAdapter=new ImgsAdapter2(this,fileTraversal.filecontent,10-count);
		imgGridView.setAdapter(imgsAdapter);

		btn_ok =(Button) findViewById(R.id.btn_ok);
		btn_ok.setText("完成"+"(0/"+(10-count)+")");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intt=new Intent();
				// The cast holds because ImgsAdapter2 creates checkedList as an ArrayList.
				intt.putStringArrayListExtra("checkedlist", (ArrayList<String>)imgsAdapter.checkedList);
				setResult(RESULT_OK,intt);
				System.out.println("1");
				ImgsActivity2.this.finish();
			}
		});

		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ImgsActivity2.this.finish();
			}
		});
	}


	public void sendfiles(View view)
	{

	}
}
