/*
 * TextView that paints a filled bar behind its text, its width set by a percentage, before the
 * normal text drawing. In default mode the bar and text colors follow the percentage in three
 * bands. After setColor it uses the given color and stretches a drawable into the bar.
 */
package com.calsalix.sfa.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.navisdk.R;

// 以进度条形式绘制背景的文本控件
public class XTextView extends TextView {
	private double x;
	private String color;
	private boolean flag = false;

	public XTextView(Context context) {
		super(context);
	}

	public XTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public XTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setColor(String color, double rate) {
		// Switches onDraw to custom-color mode for good, since nothing resets flag.
		flag = true;
		this.color = color;
		this.x = rate;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The percentage is truncated to an int and the width clamped to the view. Example: width
		// 200 and x 75.6 give 200*75/100 = 150 pixels.
		Rect rect = new Rect(0, 0, (int) ((getWidth() * (int) x) / 100) > getWidth() ? getWidth() : (int) ((getWidth() * (int) x) / 100), getHeight());
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		if (!flag) {
			// Bands: 70 and above gives a green bar with blue text, 50 to below 70 gives yellow
			// with red, and anything lower gives red with black.
			if (x >= 70) {
				paint.setColor(Color.GREEN);// 设置进度条中的已有进度
				this.setTextColor(Color.BLUE);
			} else if (70 > x && x >= 50){
				paint.setColor(Color.YELLOW);// 设置进度条中的已有进度
				this.setTextColor(Color.RED);
			} else {
				paint.setColor(Color.RED);// 设置进度条中的已有进度
				this.setTextColor(Color.BLACK);
			}
			paint.setStrokeWidth(1);// 进度条中已有进度的边框

			canvas.drawRect(rect, paint);// 画出矩形
		} else {
			if (color == null || color.equals(""))
				color = "#00000000";
			paint.setColor(Color.parseColor(color));// 设置进度条中的已有进度
			paint.setStrokeWidth(1);// 进度条中已有进度的边框
			canvas.drawRect(rect, paint);// 画出矩形
			this.setTextColor(Color.BLACK);

			canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nsdk_drawable_rg_ic_turn_left_front_s), null, rect, paint);
		}

		// Called last so the text is drawn over the bar.
		super.onDraw(canvas);

	}
}
