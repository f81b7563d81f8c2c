/*
 * Untitled dialog, centered in its window, that shows a view supplied by the caller. It uses the
 * app's dialog style when the given id is not a style resource. Width and height are applied only
 * when positive, so 0 keeps the window's own size.
 */
package com.calsalix.sfa.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calsalix.sfa.activity.main.R;

/**
 * 圆角对话框：无标题，内容为传入的布局
 */
public class RoundDialog extends Dialog {

	/**
	 * @param context 上下文
	 * @param width   宽度(0 为默认)
	 * @param height  高度(0 为默认)
	 * @param layout  对话框内容
	 * @param style   对话框样式
	 */
	public RoundDialog(Context context, int width, int height, View layout, int style) {
		super(context, dialogStyle(context, style));
		// The no-title feature has to be requested before setContentView adds content; Android
		// throws if it is requested later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		if (width > 0) {
			params.width = width;
		}
		if (height > 0) {
			params.height = height;
		}
		window.setAttributes(params);
	}

	// 传入的资源不是样式时使用应用的对话框样式
	private static int dialogStyle(Context context, int style) {
		try {
			// An id that is not a resource, such as 0, makes getResourceTypeName throw, and the
			// catch sends that case to the default style as well.
			if ("style".equals(context.getResources().getResourceTypeName(style))) {
				return style;
			}
		} catch (Exception e) {
		}
		return R.style.dialog;
	}
}
