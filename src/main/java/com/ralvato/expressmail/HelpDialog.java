/*
 * Dialog that shows the dialog_help layout with a single OK button.
 */
package com.ralvato.expressmail;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralvato.utils.Utils;

/**
 * 快递员接单后的首次帮助提示，关闭后不再显示
 */
public class HelpDialog extends Dialog {

	public HelpDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_help);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only OK stores the flag; closing the dialog any other way leaves it unsaved.
				Utils.saveHelpinfo(getContext(), true);
				dismiss();
			}
		});
	}
}
