/*
 * Shows an account screen as a dialog built from the viewaccountcontroller layout, keeping the
 * given wbid and agoraGUID strings and references to the log field and two labels. init must be
 * called first, since it creates every view reference and shows the dialog; the other two methods
 * return fixed values.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class WBNetAccountViewController {

	//-----------------------------------------------------------------------------
	private class unlockStates
	{
		/**
		 * Values for unlockState; init sets US_NONE.
		 */
		public static final int US_INVALID = -1;
		public static final int US_NONE = 0;
		public static final int US_GETTING_UNLOCKS = 1;
		public static final int US_SETTING_UNLOCKS = 2;
	}
	//-----------------------------------------------------------------------------

	// define views
	private EditText		logTextView;
	private TextView		wbidLabel;
	private TextView		agoraGUIDLabel;
	private Dialog viewDialog;		

	//-----------------------------------------------------------------------------
	
	// member variables 
	private String			defaultwbid;		
	private String			defaultagoraGUID;				

	private int				unlockState;
	
	//-----------------------------------------------------------------------------
	public void init(Context mainContext, String wbid, String agoraGUID)
	{
		// init defaults
		defaultwbid	= wbid;
		defaultagoraGUID = agoraGUID;

		// initialize unlock state
		unlockState	= unlockStates.US_NONE;
		
		// set up basic view layout
		viewDialog = new Dialog(mainContext);

		LayoutInflater inflater = LayoutInflater.from(mainContext);
		// Inflated with no parent, so the dialog becomes the view's container through
		// setContentView below.
		View v = inflater.inflate(R.layout.viewaccountcontroller, null);		
		
		
		// findViewById gives null if the layout lacks the id, and a cast to the wrong widget type
		// throws ClassCastException.
		logTextView = (EditText)v.findViewById(R.id.accountViewlogText);	
		
		wbidLabel = (TextView)v.findViewById(R.id.viewWBIDLabel);	
		agoraGUIDLabel = (TextView)v.findViewById(R.id.agoraGUIDLabel);	
		
		// The content must be set before show so the dialog appears with this layout.
		viewDialog.setContentView(v);
		viewDialog.show();
	}

	//-----------------------------------------------------------------------------
	// text field
	//-----------------------------------------------------------------------------
	public boolean textFieldShouldReturn(EditText textField)
	{
		// Returns true for any field, including null.
		return true;
	
	}

	//-----------------------------------------------------------------------------
	// table view
	//-----------------------------------------------------------------------------
	public int numberOfSectionsInTableView()
	{
		// Always reports zero sections.
		return 0;
	} 
	
}
