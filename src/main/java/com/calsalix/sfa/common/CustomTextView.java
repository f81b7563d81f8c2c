/*
 * Text view that always reports itself focused; TextView runs a marquee only for a focused or
 * selected view, so long text keeps scrolling.
 */
package com.calsalix.sfa.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 首页统计数字用的文本控件：内容过长时始终保持跑马灯滚动
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
