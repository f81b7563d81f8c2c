/*
 * Callback that hands an ImageView together with a Bitmap to whatever implements it.
 */
package com.calsalix.sfa.activity.tuangou.chooesimage;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {

	public void resultImgCall(ImageView iv,Bitmap bm);
	
}
