package com.eldalia.android.greenmonster;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Full-screen translucent dialog that cannot be cancelled and shows an error message in the app
 * font, with a quit button and a try-again button. A button whose listener is null is hidden;
 * clicking a button dismisses the dialog and then calls its listener.
 */
public class ErrorDialog extends Dialog {
	private TextView _message;
	private Button _quit;
	private Button _tryAgain;

	/**
	 * The message is a default network-error text until setMessage is called.
	 */
	public static ErrorDialog create(Context context, View.OnClickListener quitListener, View.OnClickListener tryAgainListener) {
		return new ErrorDialog(context, quitListener, tryAgainListener);
	}

	public void setMessage(String message) {
		this._message.setText(message);
	}

	public void setQuitText(String text) {
		this._quit.setText(text);
	}

	public void setTryAgainText(String text) {
		this._tryAgain.setText(text);
	}

	/**
	 * Private: instances come only from the create factory.
	 */
	private ErrorDialog(Context context, View.OnClickListener quitListener, View.OnClickListener tryAgainListener) {
		// This theme makes the dialog fill the screen over a see-through background, without a
		// title bar.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; setContentView below attaches it to the dialog.
		View v = inflater.inflate(R.layout.dialog_error, null);

		Typeface gothamBook = ShowApplication.getInstance().getFont(R.string.gotham_book);
		_message = (TextView)v.findViewById(R.id.message);
		_message.setTypeface(gothamBook);
		_quit = (Button)v.findViewById(R.id.quit);
		_quit.setTypeface(gothamBook);
		_tryAgain = (Button)v.findViewById(R.id.try_again);
		_tryAgain.setTypeface(gothamBook);

		hook(_quit, quitListener);
		hook(_tryAgain, tryAgainListener);

		// Back does not dismiss the dialog. With both listeners null, both buttons are hidden and
		// only code can close it.
		this.setCancelable(false);
		this.setContentView(v);
	}

	private void hook(Button button, final View.OnClickListener listener) {
		if (listener == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is always dismissed before the listener runs.
				dismiss();
				listener.onClick(v);
			}
		});
	}
}
