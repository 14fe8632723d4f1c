/*
 * Shows a centered loading dialog in the Dialog style, inflated from loadingdialog in the
 * constructor, so setLoadText can change its text as soon as the dialog is built.
 */
package com.welvalin.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalbevex.R;

public class LoadingDialog extends Dialog{
	
	private Context mContext;
	private LayoutInflater inflater;
	private TextView loadtext;
	private WindowManager.LayoutParams lp;
	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		mContext=context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.loadingdialog, null);
		loadtext=(TextView)view.findViewById(R.id.loading_text);
		setContentView(view);
		// These settings take effect only when passed back to setAttributes below; dimAmount 0
		// leaves the screen behind undimmed, and alpha 1 keeps the dialog fully opaque.
		lp=getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount=0f;
		lp.alpha=1f;
		getWindow().setAttributes(lp);
	}

	public void setLoadText(String text) {
		loadtext.setText(text);
	}
}
