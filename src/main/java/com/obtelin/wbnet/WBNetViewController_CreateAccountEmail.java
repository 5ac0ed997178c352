/*
 * Runs the email step of account creation: a dialog with an email field and a confirm field that
 * are re-checked on every edit. Each change calls updateCheckmarks, which puts a check icon on
 * valid fields and copies the confirm text into mEmail. It then calls updateContinueButton, which
 * shows Next only when both fields are valid and equal. Next passes mEmail to
 * onAcceptClickedWithViewemail, and Cancel and the back key call onCancelClickedReturnLogin. Both
 * paths start with CloseDialog, which drops the dialog and the shared instance, so the next
 * GetDialogObject builds a new object.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WBNetViewController_CreateAccountEmail extends WBNetViewController_DialogBase
{
	private static WBNetViewController_CreateAccountEmail instance = null;
	private WBNetViewController_CreateAccountEmail()
	{
	}
	
	/**
	 * Created lazily and shared until CloseDialog resets instance to null.
	 */
	public static WBNetViewController_CreateAccountEmail GetDialogObject()
	{
		if (instance == null)
		{
			instance = new WBNetViewController_CreateAccountEmail();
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

		// Default cancelling is off; the key listener below routes back to closeButtonPressed.
		mDialog.setCancelable(false);  
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				// Only the key-down of back acts, and returning true stops the dialog's own
				// handling of it.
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
		View AccountView = inflater.inflate(R.layout.createaccountemail, null);
		CancelButton = (TextView)AccountView.findViewById(R.id.CreateAccountEmailCancel);
		CancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				closeButtonPressed();
			}
		}); 

		NextButton = (TextView)AccountView.findViewById(R.id.CreateAccountEmailNextButton);
		NextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				NextButtonPressed();
			}
		}); 
		
		EmailTextField = (EditText)AccountView.findViewById(R.id.CreateAccountEmailInputEmail);
		EmailTextField.addTextChangedListener(new TextWatcher() { 
		    public void afterTextChanged(Editable s) {}

		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    // Runs on every edit, so the check icons and Next visibility follow the text live.
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	emailTextFieldChanged();
		    }			    	
		});
		
		ConfirmEmailTextField = (EditText)AccountView.findViewById(R.id.CreateAccountConfirmEmail);
		ConfirmEmailTextField.addTextChangedListener(new TextWatcher() { 
		    public void afterTextChanged(Editable s) {}

		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	confirmEmailTextFieldChanged();
		    }			    	
		});

		mDialog.setContentView(AccountView);
		mDialog.show();
	}
	
	public boolean isValidEmail(String emailAddress) {
		Log.i("ss","______________________________Checking email format...");
		Pattern p = Pattern .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(emailAddress);
		return m.matches();
	}
	
	public void emailTextFieldChanged()
	{
		updateCheckmarks();
		updateContinueButton();
		WBNetUtils.log("WBNetViewController_CreateAccountEmail.emailTextFieldChanged");
	}
	
	public void confirmEmailTextFieldChanged()
	{
		updateCheckmarks();
		updateContinueButton();
		WBNetUtils.log("WBNetViewController_CreateAccountEmail.confirmEmailTextFieldChanged");
	}
	
	public void updateCheckmarks()
	{
		String strText = EmailTextField.getText().toString();
		boolean bChecked = isValidEmail(strText);
		int validChecked = bChecked ? View.VISIBLE : View.INVISIBLE;
		if (validChecked == View.VISIBLE)
		{
			EmailTextField.setCompoundDrawablesWithIntrinsicBounds(null,  null, mainContext.getResources().getDrawable(R.drawable.btn_check_on), null);
		}
		else
		{
			EmailTextField.setCompoundDrawablesWithIntrinsicBounds(null,  null, null, null);
		}
		
		String emailText = ConfirmEmailTextField.getText().toString();
		// The confirm field gets its check only when it is a valid address and matches the first
		// field exactly, case included.
		boolean emailBChecked = (isValidEmail(emailText) && strText.equals(emailText));
		validChecked = emailBChecked ? View.VISIBLE : View.INVISIBLE;
		if (validChecked == View.VISIBLE)
		{
			ConfirmEmailTextField.setCompoundDrawablesWithIntrinsicBounds(null,  null, mainContext.getResources().getDrawable(R.drawable.btn_check_on), null);
		}
		else
		{
			ConfirmEmailTextField.setCompoundDrawablesWithIntrinsicBounds(null,  null, null, null);
		}
		
		// mEmail takes the confirm text on every change, valid or not; Next is shown only when
		// both fields match, so whenever Next can be pressed mEmail equals the first field.
		mEmail = emailText;
	}
	
	public void updateContinueButton()
	{
		// Reads both fields again instead of relying on the icons, and requires both to be valid
		// and equal.
		boolean bChecked = isValidEmail(EmailTextField.getText().toString())
				&& isValidEmail(ConfirmEmailTextField.getText().toString())
				&& EmailTextField.getText().toString().equals(ConfirmEmailTextField.getText().toString());
		
		int validChecked = bChecked ? View.VISIBLE : View.INVISIBLE;
		
		NextButton.setVisibility(validChecked);
	}

	public void NextButtonPressed()
	{
		CloseDialog();
		
		if (netController != null)
		{
			// The second argument is always an empty string from this dialog.
			netController.onAcceptClickedWithViewemail(mEmail, "");
		}
		
		WBNetUtils.log("WBNetViewController_CreateAccountEmail.NextButtonPressed");
	}
	
	public void closeButtonPressed() //Back button press
	{
		CloseDialog();
		
		if (netController != null)
		{
			netController.onCancelClickedReturnLogin();
		}
		
		WBNetUtils.log("WBNetViewController_CreateAccountEmail.cancelButtonPressed");
	}
	  
	/**
	 * Sends the email to the controller's reset-password handler when a controller is set, then
	 * calls ShowDialog in either case.
	 */
	public void onAcceptClickedWithView(String email) //Click 'Reset password'
	{
		if (netController != null)
		{
			netController.onResetPasswordClickedWithView(email);
		}
		
		ShowDialog();
		
		WBNetUtils.log("WBNetViewController_CreateAccountEmail.onAcceptClickedWithView");
	}
	
	public void onCancelClickedWithView()
	{
		ShowDialog();
		WBNetUtils.log("WBNetViewController_CreateAccountEmail.onCancelClickedWithView");
	}
	
	public void CloseDialog() 
	{
		// Clearing instance as well as mDialog means the next GetDialogObject returns a new object
		// whose init builds a new dialog; repeated calls do nothing.
		if(mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
			instance = null;
		}
	}

	private TextView CancelButton;
	private TextView NextButton;
	private EditText EmailTextField;
	private EditText ConfirmEmailTextField;
	
	private String mEmail;
	private WBNetController netController;
}
