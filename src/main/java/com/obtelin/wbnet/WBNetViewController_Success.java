package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Single shared dialog that shows the saved profile name and a confirm button. Closing it clears
 * the shared instance, so the next GetSuccessObject call returns a fresh object.
 */
public class WBNetViewController_Success extends WBNetViewController_DialogBase {

	private static WBNetViewController_Success instance = null;
	private Button confirmButton;
	private WBNetController netController;
	private TextView displayNameLabel;

	private WBNetViewController_Success() {

	}

	/**
	 * Interface to get an object so that the controller can be initialized
	 */

	public static WBNetViewController_Success GetSuccessObject() {
		if (instance == null)
			instance = new WBNetViewController_Success();

		return instance;
	}

	// Initializes the view with objects needed from the delegate class
	@Override
	public void init(WBNetController delegateController, Context mainContext) {
		netController = delegateController;
		this.mainContext = mainContext;
		// The dialog is reused only while it is still open. CloseDialog sets it to null, so a
		// later init builds a new one.
		if (mDialog == null)
			mDialog = new Dialog(mainContext, R.style.dialog_enterenail);
		mDialog.setCancelable(false);

		// Inflating the dialog's content view.
		LayoutInflater inflater = LayoutInflater.from(mainContext);
		View accountView = inflater.inflate(R.layout.enterdisplaynamesuccesswbidless, null);

		// setting listener for back and power keys on the dialog
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Back and power presses behave like the confirm button, so leaving the dialog
				// still notifies the controller. Only ACTION_DOWN is acted on, so each press fires
				// once.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					confirmButtonPressed();
					handled = true;
				}

				if ((keyCode == KeyEvent.KEYCODE_POWER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					confirmButtonPressed();
					handled = true;
				}
				return handled;
			}
		});

		confirmButton = (Button) accountView.findViewById(R.id.SuccessConfirmButton);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmButtonPressed();
			}
		});

		displayNameLabel = (TextView) accountView.findViewById(R.id.enterDisplayNameSucessNameLabel);
		// The controller's profileName must already be set before init. It is read once here and
		// not updated later.
		displayNameLabel.setText(netController.profileName);

		mDialog.setContentView(accountView);
		mDialog.show();

	}

	/**
	 * Confirm button listener which closes the dialog and notifies the controller.
	 */
	public void confirmButtonPressed() {
		// The dialog is dismissed before the controller is notified, so the controller never sees
		// it still open.
		CloseDialog();
		if (netController != null)
			netController.onCancelClickedWithView();

		WBNetUtils.log("WBNetViewController_EnterDisplayNameSuccess.confirmPressed");

	}

	/**
	 * This is to close the current dialog box which is opened
	 */
	public void CloseDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
			// Clearing both fields happens only when a dialog exists, so a second call does
			// nothing.
			instance = null;
		}

	}

}
