/*
 * Shows a customer's photo beside the customer's name and code, all three taken from the launching
 * Intent as filepath, custname and custcode. The image is decoded in two passes, first for its
 * bounds alone to choose a sample size and then for the pixels at that reduced size, and the
 * result is passed through Common.makeImg with 330 and 445. The title-bar back button and the
 * hardware back key both finish the activity with the same exit animation.
 */
package com.calsalix.sfa.activity.visit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;

public class ShowCustPicAct extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView.
        requestWindowFeature(1);

        setContentView(R.layout.show_cust_pic);

        String filepath = getIntent().getStringExtra("filepath");
        String custname = getIntent().getStringExtra("custname");
        String custcode = getIntent().getStringExtra("custcode");

        ImageView custPic = (ImageView) findViewById(R.id.CustPic_da);
        Bitmap b = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills in the image size in options and
        // returns no bitmap, which keeps this first pass cheap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        options.inSampleSize = Common.computeSampleSize(options, -1, 64 * 1024);
        options.inJustDecodeBounds = false;
        // An OutOfMemoryError here is caught and ignored, so b is still null when it reaches
        // makeImg.
        try {
            b = BitmapFactory.decodeFile(filepath, options);
        } catch (OutOfMemoryError e) {
        }

        b = Common.makeImg(330, 445, b);
        custPic.setImageBitmap(b);

        TextView tvname = (TextView) findViewById(R.id.custpic_show_name);
        TextView tvcode = (TextView) findViewById(R.id.custpic_show_code);
        Button back = (Button) findViewById(R.id.custpic_show_tv_titleback);

        tvname.setText(custname);
        tvcode.setText(custcode);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowCustPicAct.this.finish();
                ShowCustPicAct.this.overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_cycle_interpolator,
                        0);
            }
        });

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(com.baidu.navisdk.R.anim.nsdk_anim_cycle_interpolator, 0);
        }
        // The back key is still passed to super after finish has been called.
        return super.onKeyDown(keyCode, event);
    }

}
