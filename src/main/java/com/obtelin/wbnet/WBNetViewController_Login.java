/*
 * Shows the login dialog, keeps the typed email and password in fields, and sends the user's
 * choice to a WBNetController. GetDialogObject returns a shared instance that needs init before
 * anything else, because init binds the views and fills in any known email. The Next button is
 * visible only while both email and password are non-empty, and pressing it closes the dialog and
 * passes both values to the controller. Register and forgot-password also close the dialog and
 * hand over to the controller, with forgot-password passing this object along.
 * WBNetViewController_ResetPassword reports back to a login dialog through onAcceptClickedWithView
 * and onCancelClickedWithView.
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

public class WBNetViewController_Login extends WBNetViewController_DialogBase
{
    private static WBNetViewController_Login instance   = null;
    
    private WBNetController                  netController;
    
    private EditText                         EmailTextField;
    private EditText                         PasswordTextField;
    private TextView                         CancelButton;
    private TextView                         NextButton;
    private TextView                         RegisterButton;
    private TextView                         ForgotPasswordButton;
    
    /**
     * Mirror of the field texts, kept current by the text watchers and read by
     * updateContinueButton and the button handlers.
     */
    private String                           mEmail;
    private String                           mPassword;
    
    private WBNetViewController_Login() {
        super();
    }
    
    public static WBNetViewController_Login GetDialogObject() {
        if ( instance == null ) instance = new WBNetViewController_Login();
        
        return instance;
    }
    
    @Override
    public void init( final WBNetController delegateController, Context mainContext, final String email )
    {
        this.mainContext = mainContext;
        mEmail = email;
        // The password always starts empty, so Next stays hidden until one is typed, even when an
        // email is prefilled.
        mPassword = "";
        netController = delegateController;
        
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
        View accountView = inflater.inflate( R.layout.login, null );
        
        CancelButton = (TextView) accountView.findViewById( R.id.LoginCancel );
        CancelButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                closeButtonPressed();
            }
        } );
        
        // NextButton must be bound before the email is prefilled below, because setText fires the
        // watcher, and the watcher calls updateContinueButton on this button.
        NextButton = (TextView) accountView.findViewById( R.id.LoginNextButton );
        NextButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                loginButtonPressed();
            }
        } );
        
        RegisterButton = (TextView) accountView.findViewById( R.id.RegisterLink );
        RegisterButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                RegisterButtonPressed();
            }
        } );
        
        ForgotPasswordButton = (TextView) accountView.findViewById( R.id.LoginForgotPasswordLink );
        ForgotPasswordButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                forgotPasswordButtonPressed();
            }
        } );
        
        EmailTextField = (EditText) accountView.findViewById( R.id.LoginInputEmail );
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
        
        PasswordTextField = (EditText) accountView.findViewById( R.id.LoginInputPassword );
        PasswordTextField.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
            }
            
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                passwordTextFieldChanged();
            }
            
            @Override
            public void afterTextChanged( Editable s )
            {
            }
        } );
        
        // A null or empty email leaves the field as the layout sets it.
        if ( mEmail != null && !mEmail.equals( "" ) )
        {
            EmailTextField.setText( mEmail );
        }
        
        // Covers the case where no prefill happened, so the watchers have not run yet.
        updateContinueButton();
        mDialog.setContentView( accountView );
        mDialog.show();
    }
    
    public void loginButtonPressed()
    {
        
        // The dialog is closed before the controller is told, and mEmail and mPassword stay
        // readable after closing.
        CloseDialog(); // closing the dialog
        
        if ( netController != null ) netController.onAcceptClickedWithViewemail( mEmail, mPassword );
        
        WBNetUtils.log( "WBNetViewController_EnterPassword.loginButtonPressed" );
    }
    
    /**
     * Runs on every change, including the one caused by the prefill in init.
     */
    public void emailTextFieldChanged()
    {
        mEmail = EmailTextField.getText().toString();
        updateContinueButton();
        WBNetUtils.log( "WBNetViewController_Login.emailTextFieldChanged" );
    }
    
    public void passwordTextFieldChanged()
    {
        mPassword = PasswordTextField.getText().toString();
        updateContinueButton();
        WBNetUtils.log( "WBNetViewController_Login.passwordTextFieldChanged" );
    }
    
    public void RegisterButtonPressed()
    {
        
        CloseDialog(); // closing the dialog
        
        if ( netController != null ) netController.RegisterAccount();
        
        WBNetUtils.log( "WBNetViewController_Login.RegisterButtonPressed" );
    }
    
    public void forgotPasswordButtonPressed()
    {
        
        CloseDialog(); // closing the dialog
        
        // Passes this object and the current email, which may be empty, to the controller.
        if ( netController != null ) netController.ResetPassword( this, mEmail );
        
        WBNetUtils.log( "WBNetViewController_Login.ResetPasswordButtonPressed" );
    }
    
    public void updateContinueButton()
    {
        int enabledState = ( mEmail != null && !mEmail.equals( "" ) && mPassword != null && !mPassword.equals( "" ) ? View.VISIBLE
                                                                                                                    : View.INVISIBLE );
        NextButton.setVisibility( enabledState );
    }
    
    /**
     * The back key and Cancel both end here, and the controller is told the login was cancelled.
     */
    public void closeButtonPressed()
    {
        CloseDialog(); // closing the dialog
        if ( netController != null ) netController.onCancelClickedWithView();
        WBNetUtils.log( "WBNetViewController_Login.cancelButtonPressed" );
    }
    
    /**
     * Forwards the email chosen in the reset-password dialog to the controller, then re-shows this
     * dialog; ShowDialog acts only if mDialog is still set.
     */
    public void onAcceptClickedWithView( String email )
    {
        if ( netController != null ) netController.onResetPasswordClickedWithView( email );
        ShowDialog();
        WBNetUtils.log( "WBNetViewController_Login.onAcceptClickedWithView" );
    }
    
    /**
     * netController must have been set by init before this is called.
     */
    public void onCancelClickedWithView()
    {
        netController.onCancelClickedReturnLogin();
        WBNetUtils.log( "WBNetViewController_Login.onCancelClickedWithView" );
    }
    
    /**
     * Clearing instance lets the next GetDialogObject call build a new object; this object's own
     * fields keep their values.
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
