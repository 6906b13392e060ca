package com.garsanex.android.xgen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shows a one-line text prompt on the UI thread and reports the result to native code.
 */
public class AndroidInput {
	
	/**
	 * result is 1 with the entered text on Ok, and 0 with an empty string on Cancel or a dismissal.
	 */
	private static native void onInputValue(int result, String value);
	
	public static void inputValue(final String title, final String message, final int maxChars, final int kind) {
		try{
			final Activity activity = XGenEngineStarter.getActivity();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setTitle(title);
					final EditText input = new EditText(activity);
					input.setText(message, TextView.BufferType.EDITABLE);
					input.setMaxLines(1);
					input.setSingleLine();
					// Any kind other than 1 or 2 keeps the default input type.
					switch( kind ) {
					case 0: break;	// plain text
					case 1: input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
						break;		// upper case first
					case 2: input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
						break;		// upper case first letter of each word
					}
					// A maxChars of zero or below means no length limit.
					if( maxChars > 0 )
						input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
					alert.setView(input);
					alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							onInputValue(1, input.getText().toString());
						}
					});
					alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							onInputValue(0, "");
						}
					});
					// Dismissing the dialog with back or an outside touch answers as Cancel does.
					alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							onInputValue(0, "");
						}
					});
					alert.show();
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		};
	}
}
