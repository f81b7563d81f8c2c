/*
 * Search box that empties itself when a finger is lifted over the right-hand compound drawable;
 * every other touch goes to the normal EditText handling.
 */
package com.calsalix.sfa.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 搜索输入框：点击右侧的清除图标时清空输入内容
 * (右侧图标由调用者在输入内容不为空时设置)
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Drawable right = getCompoundDrawables()[2];
			if (right != null) {
				int width = right.getBounds().width();
				// A drawable whose bounds were never set reports width 0, so its intrinsic width
				// is used instead.
				if (width <= 0) {
					width = right.getIntrinsicWidth();
				}
				// 点击位置落在右侧图标区域内
				if (event.getX() >= getWidth() - getPaddingRight() - width
						&& event.getX() <= getWidth()) {
					setText("");
					// Returning true consumes the up event, so the EditText does not also act on
					// this tap.
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
