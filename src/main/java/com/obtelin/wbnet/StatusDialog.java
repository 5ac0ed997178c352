package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Small "please wait" dialog: a spinner and one message. closeDialog may be called from the request
 * threads; Dialog.dismiss hands itself to the dialog's own thread.
 */
public class StatusDialog
{
	private static Dialog dialog = null;

	public static synchronized void showStatusMessage(Context context, int id)
	{
		closeDialog();

		View v = LayoutInflater.from(context).inflate(R.layout.statusdialog, null);
		((TextView) v.findViewById(R.id.actionLabel)).setText(id);

		dialog = new Dialog(context, R.style.dialog_msg);
		dialog.setCancelable(false);
		dialog.setContentView(v);
		dialog.show();
	}

	public static synchronized void closeDialog()
	{
		Dialog shown = dialog;
		dialog = null;
		if (shown != null)
		{
			shown.dismiss();
		}
	}
}
