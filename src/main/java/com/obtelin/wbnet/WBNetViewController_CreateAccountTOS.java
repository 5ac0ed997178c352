/*
 * Runs the terms step of account creation: a dialog with a required terms checkbox, an optional
 * newsletter checkbox and two links. Ticking the terms box shows Next, and clearing it hides Next
 * again. The newsletter box writes its state straight into the controller's OptInNewsletter. Each
 * link opens a URL taken from string resources with a view intent. Next calls CreateAccount, and
 * Cancel and the back key call onCancelClickedReturnLogin, each after CloseDialog clears the
 * dialog and the shared instance.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class WBNetViewController_CreateAccountTOS extends WBNetViewController_DialogBase
{
	private static WBNetViewController_CreateAccountTOS instance = null;
	private WBNetViewController_CreateAccountTOS()
	{
	}
	
	/**
	 * Created on first request and shared until CloseDialog sets instance to null.
	 */
	public static WBNetViewController_CreateAccountTOS GetDialogObject()
	{
		if (instance == null)
		{
			instance = new WBNetViewController_CreateAccountTOS();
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

		// Default cancelling is off; back is handled by the listener below.
		mDialog.setCancelable(false);  
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				// Only the key-down of back triggers cancel, and it is consumed so the dialog's
				// own handling does not run.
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
		View AccountView = inflater.inflate(R.layout.createaccountprotocol, null);
		CancelButton = (TextView)AccountView.findViewById(R.id.CreateAccountProCancel);
		CancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				closeButtonPressed();
			}
		}); 

		NextButton = (TextView)AccountView.findViewById(R.id.CreateAccountProNextButton);
		NextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				NextButtonPressed();
			}
		}); 

		agreeToTermsCheckboxButton = (CheckBox)AccountView.findViewById(R.id.agreeToTermsCheckBoxButton);
		// Each click re-evaluates Next from the checkbox's current state instead of tracking a
		// separate flag.
		agreeToTermsCheckboxButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				agreeToTermsCheckboxPressed();
			}
		}); 
		agreeToNewsletterButton = (CheckBox)AccountView.findViewById(R.id.receiveCheckBoxButton);
		agreeToNewsletterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// isChecked is read inside the click handler, so it already reflects the state
				// after this click.
				agreeToNewsletterPressed(agreeToNewsletterButton.isChecked());
			}
		}); 

		readPrivacyPolicyLink = (TextView)AccountView.findViewById(R.id.readPrivacyPolicyLink);
		readPrivacyPolicyLink.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				privacyPolicyLinkPressed();
			}
		}); 

		readTermsOfServiceLink = (TextView)AccountView.findViewById(R.id.readTermsOfServieceLink);
		readTermsOfServiceLink.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				termsOfServiceLinkPressed();
			}
		}); 

		mDialog.setContentView(AccountView);
		mDialog.show();
	}
	
	public void updateContinueButton()
	{
		// Next is shown exactly while the terms box is ticked, so it hides again when the box is
		// cleared.
		if (agreeToTermsCheckboxButton.isChecked())
		{
			NextButton.setVisibility(View.VISIBLE);
		}
		else
		{
			NextButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void NextButtonPressed()
	{
		// Closing first drops this dialog and the shared instance before account creation is
		// started.
		CloseDialog();
		
		if (netController != null)
		{
			netController.CreateAccount();
		}
		
		WBNetUtils.log("WBNetViewController_CreateAccountTOS.NextButtonPressed");
	}
	
	public void closeButtonPressed()
	{
		CloseDialog();
		
		if (netController != null)
		{
			netController.onCancelClickedReturnLogin();
		}
		
		WBNetUtils.log("WBNetViewController_CreateAccountTOS.closeButtonPressed");
	}
	
	public void agreeToTermsCheckboxPressed()
	{
		updateContinueButton();
		WBNetUtils.log("WBNetViewController_CreateAccountTOS.agreeToTermsCheckboxPressed");
	}
	
	public void agreeToNewsletterPressed(boolean optIn)
	{
		WBNetUtils.log("WBNetViewController_CreateAccountTOS.agreeToNewsletterPressed " + optIn);
		// Written on every click, so the controller holds the last state the user chose.
		netController.OptInNewsletter = optIn;	
	}
	
	public void termsOfServiceLinkPressed()
	{
		// The URL comes from string resources, so it can be changed without touching code.
		gotoWebPage(mainContext.getResources().getString(R.string.termsOfService_url));
	}
	
	public void privacyPolicyLinkPressed()
	{
		gotoWebPage(mainContext.getResources().getString(R.string.privacyPolicy_url));
	}
	
	public void gotoWebPage(String url)
	{
		// Hands the URL to whichever installed app handles a view intent for it.
		Intent otherApps = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		mainContext.startActivity(otherApps);
	}
	
	public void CloseDialog() 
	{
		// Clearing instance makes the next GetDialogObject build a new object; later calls do
		// nothing once mDialog is null.
		if(mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
			instance = null;
		}
	}

	private TextView CancelButton;
	private TextView NextButton;
	
	private CheckBox agreeToTermsCheckboxButton;
	private CheckBox agreeToNewsletterButton;
	
	private TextView readPrivacyPolicyLink;
	private TextView readTermsOfServiceLink;
	
	private String mPassword;
	private String mEmail;
	private WBNetController netController;
}
