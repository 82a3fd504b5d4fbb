/*
 * Inflates a spinner layout, tints its circular progress bar red, shows a plain AlertDialog and
 * then puts that layout in as the window content at wrap-content size, returning the shown dialog
 * so the caller can dismiss it later.
 */
package com.ev123.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.melrodor.R;
import com.ev123.customview.CircleProgressBar;

/**
 * 显示自定义的Dialog工具类
 */
public class DialogUtil {

	public static AlertDialog showDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View dialogview = LayoutInflater.from(context).inflate(R.layout.mdialog, null);
		CircleProgressBar progressBar = dialogview.findViewById(R.id.progressWithoutBg);
		progressBar.setColorSchemeResources(android.R.color.holo_red_light);
		AlertDialog dialog = builder.create();
		// A freshly created dialog is not yet showing, so show() runs here; the window layout and
		// content below are applied to the window that show() has set up.
		if (!dialog.isShowing())
			dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(false);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setContentView(dialogview);
		return dialog;
	}
}
