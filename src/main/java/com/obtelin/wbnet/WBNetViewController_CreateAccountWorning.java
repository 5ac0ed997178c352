/*
 * Shows a modal warning before a new account is created for a given email, and reports the user's
 * choice to a WBNetController. GetDialogObject hands out one shared instance, and init must then
 * be called to build the view, fill in the email and show the dialog. Next closes the dialog and
 * asks the controller to create the account. Cancel or the back key closes it and asks the
 * controller to return to login. Closing also drops the shared instance, so the next
 * GetDialogObject call builds a fresh object.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class WBNetViewController_CreateAccountWorning extends WBNetViewController_DialogBase
{
    /**
     * Shared instance handed out by GetDialogObject; CloseDialog resets it to null, so a later
     * request starts from a new object.
     */
    private static WBNetViewController_CreateAccountWorning     instance = null;
    
    private WBNetController                                     netController;
    
    private TextView                                            CancelButton;
    private TextView                                            NextButton;
    private TextView                                            WarningTextField;
    
    private WBNetViewController_CreateAccountWorning() {
        super();
    }
    
    public static WBNetViewController_CreateAccountWorning GetDialogObject() {
        // Lazily creates the instance; the constructor is private, so this is the only way to get
        // one.
        if ( instance == null ) instance = new WBNetViewController_CreateAccountWorning();
        
        return instance;
    }
    
    @Override
    public void init( final WBNetController delegateController, Context mainContext, final String Email )
    {
        netController = delegateController;
        this.mainContext = mainContext;
        
        // Reuses the dialog if init runs again before CloseDialog, replacing only its content.
        if ( mDialog == null )
        {
            mDialog = new Dialog( mainContext, R.style.dialog_enterenail );
        }
        
        mDialog.setCancelable( false ); // disabling the "back" hard button
        // With cancelling off, the back key is caught here and routed through closeButtonPressed,
        // so the controller still hears about the cancel; returning true consumes the key-down
        // event.
        mDialog.setOnKeyListener( new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
            {
                boolean res = false;
                
                if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) )
                {
                    closeButtonPressed();
                    res = true;
                }
                
                return res;
            }
        } );
        
        // load a XML layout and set it as the dialog's content
        LayoutInflater inflater = LayoutInflater.from( mainContext );
        View accountView = inflater.inflate( R.layout.createnewaccountwarning, null );
        
        CancelButton = (TextView) accountView.findViewById( R.id.CreateAccountWarningCancel );
        CancelButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                closeButtonPressed();
            }
        } );
        
        NextButton = (TextView) accountView.findViewById( R.id.CreateAccountWarningNextButton );
        NextButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                NextButtonPressed();
            }
        } );
        
        WarningTextField = (TextView) accountView.findViewById( R.id.CreateAccountWarningText );
        String text = WarningTextField.getText().toString().replaceAll( "<nl>", "\n" );
        String textName = text.replaceAll( "<name>", "" + Email );
        WarningTextField.setText( textName );
        
        mDialog.setContentView( accountView );
        mDialog.show();
        
    }
    
    public void NextButtonPressed()
    {
        
        CloseDialog(); // closing the dialog
        
        if ( netController != null ) netController.CreateAccountEmail();
        
        WBNetUtils.log( "WBNetViewController_CreateAccountWorning.NextButtonPressed" );
    }
    
    public void closeButtonPressed()
    {
        CloseDialog(); // closing the dialog
        if ( netController != null ) netController.onCancelClickedReturnLogin();
        WBNetUtils.log( "WBNetViewController_CreateAccountWorning.cancelButtonPressed" );
    }
    
    public void CloseDialog()
    {
        if ( mDialog != null )
        {
            mDialog.dismiss();
            mDialog = null;
            instance = null;
        }
    }
    
}
