/*
 * Runs the password step of account creation: a dialog with a password field and a confirm field,
 * each re-checked on every edit. updateCheckmarks puts a check icon on fields that pass
 * isValidPassword and copies the confirm text into mPassword. updateContinueButton shows Next only
 * when both fields pass and are equal. Next stores mPassword in the controller's password and
 * calls CreateAccountDate; Cancel and the back key call onCancelClickedReturnLogin, each after
 * CloseDialog clears the dialog and the shared instance.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class WBNetViewController_CreateAccountPassword extends WBNetViewController_DialogBase
{
	private static WBNetViewController_CreateAccountPassword instance = null;
	private WBNetViewController_CreateAccountPassword()
	{
	}
	
	/**
	 * Built on first use; CloseDialog resets instance so a later call gets a new object.
	 */
	public static WBNetViewController_CreateAccountPassword GetDialogObject()
	{
		if (instance == null)
		{
			instance = new WBNetViewController_CreateAccountPassword();
		}
		
		return instance;
	}
	
	@Override
	public void init(WBNetController delegateController, Context main)
	{
		this.netController = delegateController;
		this.mainContext = main;
		
		if (mDialog == null)
		{
			mDialog = new Dialog(main, R.style.dialog_enterenail);
		}

		// With default cancelling off, back reaches the cancel flow only through the key listener.
		mDialog.setCancelable(false);  
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				// Acts on key-down only, so a single back press cancels once.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					closeButtonPressed();	
					return true;
				}
				else {
					return false; //Default behavior
				}
			}
		});
		
		LayoutInflater inflater = LayoutInflater.from(mainContext);
		View AccountView = inflater.inflate(R.layout.createaccountpassword, null);
		CancelButton = (TextView)AccountView.findViewById(R.id.CreateAccountPasswordCancel);
		CancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				closeButtonPressed();
			}
		}); 

		NextButton = (TextView)AccountView.findViewById(R.id.CreateAccountPasswordNextButton);
		NextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				NextButtonPressed();
			}
		}); 
		
		PasswordField = (EditText)AccountView.findViewById(R.id.CreateAccountInputPassword);
		PasswordField.addTextChangedListener(new TextWatcher() { 
		    public void afterTextChanged(Editable s) {}

		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    // Fires per edit, keeping check icons and Next in step with the text.
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	passwordTextFieldChanged();
		    }			    	
			});
			
		ConfirmPasswordTextField = (EditText)AccountView.findViewById(R.id.CreateAccountConfirmPassword);
		ConfirmPasswordTextField.addTextChangedListener(new TextWatcher() { 
		    public void afterTextChanged(Editable s) {}

		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	confirmPasswordTextFieldChanged();
		    }			    	
		});

		mDialog.setContentView(AccountView);
		mDialog.show();
	}
	
	public boolean isValidPassword(String password) {
		// Rules: 6 to 32 characters, no space character, at least one digit and at least one ASCII
		// letter; null fails. Example: abc123 passes, abcdef fails for lacking a digit, and abc 12
		// fails for the space.
		if (password == null || password.length() < 6 || password.length() > 32 ||
			password.indexOf(" ") != -1 || !password.matches(".*\\d+.*") ||
			!password.matches(".*[a-zA-Z]+.*")) {
			return false;
		}
		return true;
	}
	
	public void passwordTextFieldChanged()
	{
		updateCheckmarks();
		updateContinueButton();
		WBNetUtils.log("WBNetViewController_CreateAccountPassword.passwordTextFieldChanged");
	}
	
	public void confirmPasswordTextFieldChanged()
	{
		updateCheckmarks();
		updateContinueButton();
		WBNetUtils.log("WBNetViewController_CreateAccountPassword.confirmPasswordTextFieldChanged");
	}
	
	public void updateCheckmarks()
	{
		String strText = PasswordField.getText().toString();
		boolean bChecked = isValidPassword(strText);
		int validChecked = bChecked ? View.VISIBLE : View.INVISIBLE;
		if (validChecked == View.VISIBLE)
		{
			PasswordField.setCompoundDrawablesWithIntrinsicBounds(null,  null, mainContext.getResources().getDrawable(R.drawable.btn_check_on), null);	
		}
		else
		{
			PasswordField.setCompoundDrawablesWithIntrinsicBounds(null,  null, null, null);	
		}
		
		String PasswordText = ConfirmPasswordTextField.getText().toString();
		// The confirm field gets its check only if it passes the rules and matches the first field
		// exactly.
		boolean passwordBChecked = (isValidPassword(PasswordText) && strText.equals(PasswordText));
		validChecked = passwordBChecked ? View.VISIBLE : View.INVISIBLE;
		if (validChecked == View.VISIBLE)
		{
			ConfirmPasswordTextField.setCompoundDrawablesWithIntrinsicBounds(null,  null, mainContext.getResources().getDrawable(R.drawable.btn_check_on), null);
		}
		else
		{
			ConfirmPasswordTextField.setCompoundDrawablesWithIntrinsicBounds(null,  null, null, null);
		}
		
		// Updated on each change in either field; Next shows only when the two fields match, so
		// when Next can be pressed mPassword equals the first field.
		mPassword = PasswordText;
	}
	
	public void updateContinueButton()
	{
		// Rechecks both fields from their current text rather than reading the icon state.
		boolean bChecked = isValidPassword(PasswordField.getText().toString()) 
				&& isValidPassword(ConfirmPasswordTextField.getText().toString()) 
				&& PasswordField.getText().toString().equals(ConfirmPasswordTextField.getText().toString());
		
		int validChecked = bChecked ? View.VISIBLE : View.INVISIBLE;
		
		NextButton.setVisibility(validChecked);
	}

	public void NextButtonPressed()
	{
		// The dialog is dismissed and the shared instance cleared before the controller continues.
		CloseDialog();
		
		if (netController != null)
		{
			netController.password = mPassword;
			netController.CreateAccountDate();
		}
		
		WBNetUtils.log("WBNetViewController_CreateAccountPassword.NextButtonPressed");
	}
	
	public void closeButtonPressed()
	{
		CloseDialog();
		
		if (netController != null)
		{
			netController.onCancelClickedReturnLogin();
		}
		
		WBNetUtils.log("WBNetViewController_CreateAccountPassword.closeButtonPressed");
	}
	  
	public void CloseDialog() 
	{
		// The guard makes a second call a no-op once the dialog has been dismissed.
		if(mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
			instance = null;
		}
	}
	
	private TextView CancelButton;
	private TextView NextButton;
	private EditText PasswordField;
	private EditText ConfirmPasswordTextField;
	
	private String mPassword;
	private String mEmail;
	
	private WBNetController netController;
}
