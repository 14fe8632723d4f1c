/*
 * Builds a two-button message dialog from my_dialog, filled in through setters that look each view
 * up again by id before using it. The views exist only after onCreate has set the layout, which a
 * Dialog does when it is first shown or created. So the setters belong after show() or create(),
 * and by then onCreate has already hidden both buttons for a setter to reveal.
 */
package com.welvalin.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbevex.R;

/**
 * Both buttons start hidden in onCreate; each listener setter makes its own button visible, so a
 * dialog shows only the buttons that were given a listener. A tap runs the listener, then
 * dismisses the dialog.
 */
public class MyDialog extends Dialog {
	Context context;
	TextView title;
    TextView message;
    Button dialog_button_cancel;
    Button dialog_button_ok;
	
    public MyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dialog);

        title = (TextView) findViewById(R.id.title);
        message = (TextView) findViewById(R.id.message);
        dialog_button_cancel = (Button) findViewById(R.id.dialog_button_cancel);
        dialog_button_ok = (Button) findViewById(R.id.dialog_button_ok);
        
        dialog_button_cancel.setVisibility(View.GONE);
        dialog_button_ok.setVisibility(View.GONE);
	}
    
    public void setTitle_(String text_) {
    	title = (TextView) findViewById(R.id.title);
    	title.setText(text_);
    }
    
    public void setMessage (String text_) {
    	message = (TextView) findViewById(R.id.message);
    	message.setText(text_);
    }
    
	/**
	 * Calling this again replaces the earlier label and listener. The given listener runs before
	 * dismiss, so it can still read the dialog's views, and a null listener throws on the first
	 * tap.
	 */
	public void setOklickListener(String str,
			View.OnClickListener onClickListener) {
		dialog_button_ok = (Button) findViewById(R.id.dialog_button_ok);
		dialog_button_ok.setVisibility(View.VISIBLE);
		dialog_button_ok.setText(str);
		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickListener.onClick(v);
				dismiss();
			}
		});
	}

	/**
	 * Works like the ok setter but for the cancel button; giving both buttons a listener shows
	 * both.
	 */
	public void setCancellickListener(String str,
			View.OnClickListener onClickListener) {
		dialog_button_cancel = (Button) findViewById(R.id.dialog_button_cancel);
		dialog_button_cancel.setVisibility(View.VISIBLE);
		dialog_button_cancel.setText(str);
		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClickListener.onClick(v);
				dismiss();
			}
		});
	}
}
