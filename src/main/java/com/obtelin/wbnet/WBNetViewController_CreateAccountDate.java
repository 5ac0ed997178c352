/*
 * Shows a birthday picker in a dialog and turns the picked date into a whole-year age. The Next
 * button is shown only when that age reaches the minimum for the device's locale country. init
 * builds the dialog and wires the picker to dateChanged, which stores mAge and refreshes Next
 * through isValidBirthday. Next writes mAge into the controller's age and calls CreateAccountTOS;
 * Cancel and the back key call onCancelClickedReturnLogin. Both paths start with CloseDialog,
 * which clears the shared instance so the next GetDialogObject builds a new object.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

public class WBNetViewController_CreateAccountDate extends WBNetViewController_DialogBase
{
	// Minimum account age per country code, with a fallback under "DEFAULT"
	private static Hashtable<String, Integer> regionOfAge = new Hashtable<String, Integer>();

	static {
		regionOfAge.put("US", 13);
		regionOfAge.put("CA", 13);
		regionOfAge.put("FR", 16);
		regionOfAge.put("DE", 16);
		regionOfAge.put("IT", 16);
		regionOfAge.put("GB", 16);
		regionOfAge.put("ES", 16);
		regionOfAge.put("NL", 16);
		regionOfAge.put("BE", 16);
		regionOfAge.put("MX", 18);
		regionOfAge.put("BR", 14);
		regionOfAge.put("DK", 16);
		regionOfAge.put("NO", 16);
		regionOfAge.put("SE", 16);
		regionOfAge.put("FI", 16);
		regionOfAge.put("RU", 16);
		regionOfAge.put("TR", 18);
		regionOfAge.put("PL", 16);
		regionOfAge.put("AU", 15);
		regionOfAge.put("NZ", 18);
		regionOfAge.put("SG", 18);
		regionOfAge.put("JP", 15);
		regionOfAge.put("KR", 15);
		regionOfAge.put("ZA", 16);
		regionOfAge.put("DEFAULT", 18);
	}
	
	private static WBNetViewController_CreateAccountDate instance = null;
	private WBNetViewController_CreateAccountDate()
	{
	}
	
	/**
	 * Creates the shared object lazily; it stays shared until CloseDialog sets instance back to
	 * null.
	 */
	public static WBNetViewController_CreateAccountDate  GetDialogObject()
	{
		if (instance == null)
		{
			instance = new WBNetViewController_CreateAccountDate();
		}
		
		return instance;
	}
	
	@Override
	public void init(WBNetController delegateController, Context main)
	{
		this.netController = delegateController;
		this.mainContext = main;
		
		// A dialog is reused only if init runs again before CloseDialog has cleared it.
		if (mDialog == null)
		{
			mDialog = new Dialog(main, R.style.dialog_enterenail);
		}

		// Default back-key cancelling is off, so the key listener below is what turns back into
		// the cancel flow.
		mDialog.setCancelable(false);  
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				// Only the key-down of back acts, so one press cancels once; the key-up and all
				// other keys fall through to default handling.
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
		View AccountView = inflater.inflate(R.layout.createaccountdate, null);
		CancelButton = (TextView)AccountView.findViewById(R.id.CreateAccountDateCancel);
		CancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				closeButtonPressed();
			}
		}); 

		NextButton = (TextView)AccountView.findViewById(R.id.CreateAccountDateNextButton);
		NextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				NextButtonPressed();
			}
		}); 
		
		Birthday = (DatePicker) AccountView.findViewById(R.id.datePicker1);
		
		// mYearNow is captured once here and reused by dateChanged, and the picker opens on
		// today's date.
		final Calendar c = Calendar.getInstance();
        mYearNow = c.get(Calendar.YEAR);

        // The listener fires only when the user changes the date, so mAge and the Next button are
        // untouched until the first change.
        Birthday.init(mYearNow, c.get(Calendar.MONTH),
        		c.get(Calendar.DAY_OF_MONTH),
        		new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						dateChanged(year, monthOfYear, dayOfMonth);						
					}
				});
		
		mDialog.setContentView(AccountView);
		mDialog.show();
	}
	
	public void dateChanged(int year, int monthOfYear, int dayOfMonth) {		
		// Whole years: one less while this year's birthday is still to come.
		final Calendar today = Calendar.getInstance();
		// Calendar and the picker both count months from 0, so they compare directly. Example: a
		// picked year of mYearNow - 16 gives 16, and if the picked month is later than this month,
		// or the same month with a later day, the age drops to 15.
		mAge = mYearNow - year;
		if (today.get(Calendar.MONTH) < monthOfYear
				|| (today.get(Calendar.MONTH) == monthOfYear && today.get(Calendar.DAY_OF_MONTH) < dayOfMonth))
			mAge--;
		updateContinueButton(isValidBirthday());
		WBNetUtils.log("WBNetViewController_CreateAccountDate.dateChanged");
	}
	
	public boolean isValidBirthday() {
		// Reads the default locale's country code on each call. Example: for DE the minimum is 16,
		// so mAge 15 fails and 16 passes; any code not in the table uses the DEFAULT entry of 18.
		String country = Locale.getDefault().getCountry();
		WBNetUtils.log("current locale " + country);
		if (regionOfAge.containsKey(country))
			return regionOfAge.get(country) <= mAge;
		else
			return regionOfAge.get("DEFAULT") <= mAge;
	}
	
	public void updateContinueButton(boolean visible) 
	{
		int continueBtnVisible = View.INVISIBLE;

		if (visible)
			continueBtnVisible = View.VISIBLE;
		
		NextButton.setVisibility(continueBtnVisible);
	}
	
	public void NextButtonPressed()
	{
		// Closing first drops this dialog and the shared instance before the controller is told to
		// move on.
		CloseDialog();
		
		if (netController != null)
		{
			netController.age = mAge;
			netController.CreateAccountTOS();
		}
		
		WBNetUtils.log("WBNetViewController_CreateAccountDate.NextButtonPressed");
	}
	
	public void closeButtonPressed()
	{
		CloseDialog();
		
		if (netController != null)
		{
			netController.onCancelClickedReturnLogin();
		}
		
		WBNetUtils.log("WBNetViewController_CreateAccountDate.closeButtonPressed");
	}
		
	public void CloseDialog() 
	{
		// The null guard makes repeated calls do nothing after the first.
		if(mDialog != null)
		{
			mDialog.dismiss();
			mDialog = null;
			instance = null;
		}
	}
	
	private TextView CancelButton;
	private TextView NextButton;
	private DatePicker Birthday;
	private int mYearNow;
	private int mAge;	
	private WBNetController netController;
}
