/*
 * Shows a dialog where the user enters the email for a password reset, with a checkmark and a Next
 * button that appear only while the text looks like an email address. It reports to a
 * WBNetViewController_Login, not to the network controller. Next passes the field's email to that
 * dialog's onAcceptClickedWithView, and Cancel or the back key calls its onCancelClickedWithView.
 * The shared instance from GetResetPasswordDialogObject needs init first, which binds the views,
 * prefills the email and shows the dialog.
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

public class WBNetViewController_ResetPassword extends WBNetViewController_DialogBase
{
    /**
     * Shared instance, cleared by CloseDialog.
     */
    private static WBNetViewController_ResetPassword     instance   = null;
    
    private WBNetViewController_Login                    loginController;
    
    private EditText                                     EmailTextField;
    private TextView                                     CancelButton;
    private TextView                                     NextButton;
    private String                                       defaultEmail;
    
    private WBNetViewController_ResetPassword() {
        super();
    }
    
    public static WBNetViewController_ResetPassword GetResetPasswordDialogObject() {
        if ( instance == null ) instance = new WBNetViewController_ResetPassword();
        
        return instance;
    }
    
    @Override
    public void init( final WBNetViewController_Login delegateController, Context mainContext, final String email )
    {
        // Kept from init; the email sent on Next is read from the field instead.
        defaultEmail = email;
        loginController = delegateController;
        this.mainContext = mainContext;
        
        if ( mDialog == null )
        {
            mDialog = new Dialog( mainContext, R.style.dialog_enterenail );
        }
        
        mDialog.setCancelable( false ); // disabling the "back" hard button
        mDialog.setOnKeyListener( new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
            {
                boolean res = false;
                
                if ( ( keyCode == KeyEvent.KEYCODE_BACK ) && ( event.getAction() == KeyEvent.ACTION_DOWN ) )
                {
                    closeButtonPressed();
                    res = true;
                }
                
                return res;
            }
        } );
        
        // load a XML layout and set it as the dialog's content
        LayoutInflater inflater = LayoutInflater.from( mainContext );
        View accountView = inflater.inflate( R.layout.resetpassword, null );
        
        CancelButton = (TextView) accountView.findViewById( R.id.ResetPasswrodCancel );
        CancelButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                closeButtonPressed();
            }
        } );
        
        NextButton = (TextView) accountView.findViewById( R.id.ResetPasswordNextButton );
        NextButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                NextButtonPressed();
            }
        } );
        
        EmailTextField = (EditText) accountView.findViewById( R.id.ResetPasswordEmail );
        EmailTextField.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
            }
            
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                emailTextFieldChanged();
            }
            
            @Override
            public void afterTextChanged( Editable s )
            {
            }
        } );
        
        // email must not be null here, because equals is called on it. An empty email skips the
        // prefill, so no check runs and the checkmark and Next keep their layout defaults.
        if ( !email.equals( "" ) )
        {
            // setText already fires the watcher, so the direct call that follows runs the same
            // update again with the same result.
            EmailTextField.setText( email );
            emailTextFieldChanged();
        }
        
        mDialog.setContentView( accountView );
        mDialog.show();
    }
    
    public void NextButtonPressed()
    {
        // the address the user confirmed in the field, not only the prefilled one
        String email = EmailTextField.getText().toString();
        
        CloseDialog();
        
        if ( loginController != null ) loginController.onAcceptClickedWithView( email );
        
        WBNetUtils.log( "WBNetViewController_ResetPassword.NextButtonPressed" );
    }
    
    /**
     * Cancel and the back key both close this dialog and hand control to the login dialog's cancel
     * handler.
     */
    public void closeButtonPressed()
    {
        CloseDialog();
        if ( loginController != null ) loginController.onCancelClickedWithView();
        WBNetUtils.log( "WBNetViewController_ResetPassword.closeButtonPressed" );
    }
    
    public boolean isValidEmail( String emailAddress )
    {
        Log.i( "ss", "______________________________Checking email format..." );
        
        Pattern pattern = Pattern.compile( "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*" );
        Matcher matcher = pattern.matcher( emailAddress );
        
        return matcher.matches();
    }
    
    public void emailTextFieldChanged()
    {
        updateCheckmarks();
        updateContinueButton();
        WBNetUtils.log( "WBNetViewController_ResetPassword.emailTextFieldChanged" );
    }
    
    public void updateCheckmarks()
    {
        String strText = EmailTextField.getText().toString();
        // When the text is valid, shows the checkmark drawable at the right of the field;
        // otherwise removes all compound drawables.
        int enabledState = isValidEmail( strText ) ? View.VISIBLE : View.INVISIBLE;
        
        if ( enabledState == View.VISIBLE )
        {
            EmailTextField.setCompoundDrawablesWithIntrinsicBounds( null,
                                                                    null,
                                                                    mainContext.getResources()
                                                                               .getDrawable( R.drawable.btn_check_on ),
                                                                    null );
        }
        else
        {
            EmailTextField.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null );
        }
    }
    
    public void updateContinueButton()
    {
        String strText = EmailTextField.getText().toString();
        // Uses the same test as updateCheckmarks, so the checkmark and Next are shown or hidden
        // together on each update.
        int enabledState = isValidEmail( strText ) ? View.VISIBLE : View.INVISIBLE;
        NextButton.setVisibility( enabledState );
    }
    
    /**
     * Dismisses the dialog and nulls both the dialog and the instance; a second call does nothing.
     */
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
