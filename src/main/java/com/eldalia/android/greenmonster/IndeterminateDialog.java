/*
 * Shows a full-screen translucent dialog with no title, holding one message in a custom typeface.
 * Because it cannot be cancelled, the caller must dismiss it. The private constructor inflates the
 * layout and finds the message view, so setMessage works as soon as either create factory returns.
 */
package com.eldalia.android.greenmonster;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class IndeterminateDialog extends Dialog {
	private TextView _message;

	public static IndeterminateDialog create(Context context) {
		return new IndeterminateDialog(context);
	}
	
	public static IndeterminateDialog create(Context context, String message) {
		IndeterminateDialog dialog = new IndeterminateDialog(context);
		dialog.setMessage(message);
		return dialog;
	}
	
	public void setMessage(String message) {
		this._message.setText(message);
	}

	private IndeterminateDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_indeterminate, null);

		// The string resource holds the asset path of the font file.
		Typeface gothamBook = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.gotham_book));
		_message = (TextView)v.findViewById(R.id.message);
		_message.setTypeface(gothamBook);
		this.setCancelable(false);
		this.setContentView(v);
	}
}
