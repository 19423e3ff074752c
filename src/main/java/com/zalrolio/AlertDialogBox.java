/*
 * Shows a title-less modal message box from the dialogbox layout, with the given text in its
 * message view and a button that cancels it. Each createdialog call builds and shows a fresh
 * dialog on the stored context.
 */
package com.zalrolio;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AlertDialogBox {
	Context context;

	public AlertDialogBox(Context context) {
		this.context = context;
	}

	public void createdialog(String message) {
		final Dialog dialog = new Dialog(context);

		// requestWindowFeature has to run before setContentView, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialogbox);
		TextView mess = (TextView) dialog.findViewById(R.id.message);
		Button ok_btn = (Button) dialog.findViewById(R.id.ok);
		mess.setText(message);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
}
