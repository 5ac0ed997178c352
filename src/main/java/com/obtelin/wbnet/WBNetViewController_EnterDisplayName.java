/*
 * Runs a dialog where the user picks a display name, checks it locally and hands an accepted name
 * to a WBNetController. The shared instance from GetEnterDisplayNameObject needs init before any
 * other method, because init inflates the layout and binds every view the other methods use.
 * Typing enables the create button from four characters on. Pressing it resets the labels, then
 * rejects in order a name over ten characters, a name containing an entry of the raw censoring
 * list, and a name with characters outside the displayname_limits string, marking the first failed
 * rule in red. A name that passes locks the form and is sent to the controller. updateNameFailed
 * marks the uniqueness rule and unlocks the form, and closing logs out and cancels through the
 * controller.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WBNetViewController_EnterDisplayName extends WBNetViewController_DialogBase
{
    /**
     * Shared instance; CloseDialog sets it back to null.
     */
    private static WBNetViewController_EnterDisplayName     instance                             = null;
    
    private WBNetController                                 netController;
    
    private EditText                                        displaynameTextField;
    private Button                                          displaynamecreate;
    private ImageButton                                     closeButton;
    private TextView                                        instructionsLengthLabel;
    private TextView                                        instructionsProfanitiesLabel;
    private TextView                                        instructionsUniqueLabel;
    private TextView                                        instructionsSpecialCharactersLabel;
    private TextView                                        errorLabel;
    private ProgressBar                                     loadingSpinner;
    
    private boolean                                         isValidName                          = true;
    
    private WBNetViewController_EnterDisplayName() {
        super();
    }
    
    /**
     * Creates the instance on first use and stores the flag on it on every call, so a later call
     * with no argument resets the flag to true.
     */
    public static WBNetViewController_EnterDisplayName GetEnterDisplayNameObject( boolean validName ) {
        if ( instance == null ) instance = new WBNetViewController_EnterDisplayName();
        instance.isValidName = validName;
        
        return instance;
    }
    
    public static WBNetViewController_EnterDisplayName GetEnterDisplayNameObject() {
        return GetEnterDisplayNameObject( true );
    }
    
    @Override
    public void init( final WBNetController delegateController, Context mainContext )
    {
        netController = delegateController;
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
                
                // Key-down of either back or power cancels the dialog: closeButtonPressed closes
                // it, logs out and notifies the controller, and returning true consumes the event.
                if ( ( ( keyCode == KeyEvent.KEYCODE_BACK ) && ( event.getAction() == KeyEvent.ACTION_DOWN ) )
                     || ( ( keyCode == KeyEvent.KEYCODE_POWER ) && ( event.getAction() == KeyEvent.ACTION_DOWN ) ) )
                {
                    closeButtonPressed();
                    res = true;
                }
                
                return res;
            }
        } );
        
        // load a XML layout and set it as the dialog's content
        LayoutInflater inflater = LayoutInflater.from( mainContext );
        View accountView = inflater.inflate( R.layout.enterdisplaynamewbidless, null );
        
        displaynameTextField = (EditText) accountView.findViewById( R.id.enterdisplaynameWbidlessTextField );
        // Each edit re-runs the length gate for the create button.
        displaynameTextField.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after )
            {
            }
            
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count )
            {
                ButtonTextFieldChanged();
            }
            
            @Override
            public void afterTextChanged( Editable s )
            {
            }
        } );
        
        instructionsLengthLabel = (TextView) accountView.findViewById( R.id.enterdisplaynameWbidlessInstructionsLenghtLabel );
        instructionsProfanitiesLabel = (TextView) accountView.findViewById( R.id.enterdisplaynameWbidlessInstructionsProfanitiesLabel );
        instructionsUniqueLabel = (TextView) accountView.findViewById( R.id.enterdisplaynameWbidlessInstructionsUniqueLabel );
        instructionsSpecialCharactersLabel = (TextView) accountView.findViewById( R.id.enterdisplaynameWbidlessInstructionsSpecialCharactersLabel );
        errorLabel = (TextView) accountView.findViewById( R.id.enterdisplaynameWbidlessErrorLabel );
        loadingSpinner = (ProgressBar) accountView.findViewById( R.id.enterdisplaynameWbidlessLoadingSpinner );
        
        displaynamecreate = (Button) accountView.findViewById( R.id.enterdisplaynameWbidlessCreateButton );
        // Stays disabled until the text watcher sees at least four characters.
        displaynamecreate.setEnabled( false );
        displaynamecreate.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                CreateButtonPressed();
            }
        } );
        
        closeButton = (ImageButton) accountView.findViewById( R.id.enterdisplaynameWbidlessCancel );
        closeButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                closeButtonPressed();
            }
        } );
        
        mDialog.setContentView( accountView );
        mDialog.show();
    }
    
    public boolean textFieldShouldReturn( EditText textField )
    {
        
        return true;
        
    }
    
    public void ButtonTextFieldChanged()
    {
        // Only the lower bound is checked here: "abc" (3) keeps the button off and "abcd" (4)
        // turns it on. The upper bound of ten is enforced later, in CreateButtonPressed.
        displaynamecreate.setEnabled( displaynameTextField.getText().toString().length() >= 4 );
    }
    
    public void CreateButtonPressed()
    {
        // Clears the red marks from any earlier attempt, so only the rule that fails now is
        // highlighted.
        ResetUILabels();
        // Length is checked first: an 11-character name such as "abcdefghijk" fails here, and the
        // later checks are skipped.
        if ( displaynameTextField.getText().toString().length() > 10 )
        {
            instructionsLengthLabel.setTextColor( Color.RED );
            displaynameTextField.setBackgroundResource( R.drawable.edit_text_background_red );
            errorLabel.setText( mainContext.getResources()
                                           .getString( R.string.createAccountWBidless_errorLenghtLabel ) );
        }
        else
        {
            if ( HasProfanities( displaynameTextField.getText().toString() ) )
            {
                instructionsProfanitiesLabel.setTextColor( Color.RED );
                displaynameTextField.setBackgroundResource( R.drawable.edit_text_background_red );
                errorLabel.setText( mainContext.getResources()
                                               .getString( R.string.createAccountWBidless_errorProfanitiesLabel ) );
            }
            else
            {
                // Collects, in order, every character of the name that is missing from the allowed
                // set.
                String specialCharacters = GetSpecialCharacters( displaynameTextField.getText().toString() );
                
                if ( specialCharacters.length() > 0 )
                {
                    instructionsSpecialCharactersLabel.setTextColor( Color.RED );
                    displaynameTextField.setBackgroundResource( R.drawable.edit_text_background_red );
                    
                    // Only the first offending character is shown: for "ab#c!", with # and ! both
                    // outside the allowed set, the message gets "#".
                    String specialCharacter = specialCharacters.substring( 0, 1 );
                    
                    errorLabel.setText( mainContext.getResources()
                                                   .getString( R.string.createAccountWBidless_errorSpecialCharactersLabel,
                                                               specialCharacter ) );
                }
                else
                {
                    // The form stays locked while the controller works; updateNameFailed is the
                    // shown path that unlocks it.
                    loadingSpinner.setVisibility( View.VISIBLE );
                    displaynamecreate.setEnabled( false );
                    displaynameTextField.setEnabled( false );
                    
                    // The four-character minimum is checked again before the name is sent.
                    if ( netController != null && displaynameTextField.getText().toString().length() >= 4 )
                    {
                        netController.onContinueClickedWithDisplayName( displaynameTextField.getText().toString() );
                    }
                    WBNetUtils.log( "WBNetViewController_EnterPassword.loginButtonPressed" );
                }
            }
        }
    }
    
    public void updateNameFailed()
    {
        // The UI changes are posted to the main thread through the controller's activity, so this
        // may be called from another thread; netController must already be set by init.
        netController.getMainActivity().runOnUiThread( new Runnable() {
            @Override
            public void run()
            {
                // Marks the uniqueness rule in red, then returns the spinner, button and field to
                // their editable state.
                instructionsUniqueLabel.setTextColor( Color.RED );
                displaynameTextField.setBackgroundResource( R.drawable.edit_text_background_red );
                errorLabel.setText( mainContext.getResources()
                                               .getString( R.string.createAccountWBidless_errorUniqueLabel ) );
                loadingSpinner.setVisibility( View.INVISIBLE );
                displaynamecreate.setEnabled( true );
                displaynameTextField.setEnabled( true );
            }
        } );
    }
    
    private void ResetUILabels()
    {
        instructionsLengthLabel.setTextColor( Color.WHITE );
        instructionsProfanitiesLabel.setTextColor( Color.WHITE );
        instructionsUniqueLabel.setTextColor( Color.WHITE );
        instructionsSpecialCharactersLabel.setTextColor( Color.WHITE );
        displaynameTextField.setBackgroundResource( R.drawable.edit_text_background_normal );
        errorLabel.setText( "" );
    }
    
    /**
     * Reads the raw censoring list line by line on every call and stops at the first entry
     * contained in the lowercased name; for example, entry "bad" matches "MyBadName" through
     * "mybadname". Entries are compared exactly as stored. On an I/O error the trace is printed
     * and the result found so far is returned, which is false if nothing matched.
     */
    private boolean HasProfanities( String _string )
    {
        boolean hasProfanities = false;
        
        InputStream inputStream = mainContext.getResources()
                                             .openRawResource( R.raw.default_censoring_database );
        
        BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream ) );
        
        try {
            String readLine;
            
            // entries of one character or less are ignored
            while ( ( readLine = reader.readLine() ) != null ) {
                if ( readLine.length() > 1 && _string.toLowerCase().contains( readLine ) ) {
                    hasProfanities = true;
                    break;
                }
            }
            reader.close();
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
        
        return hasProfanities;
    }
    
    /**
     * Returns the disallowed characters of the name with duplicates kept, or an empty string when
     * every character appears in displayname_limits; an empty name also gives an empty string.
     */
    private String GetSpecialCharacters( String _string )
    {
        String specialCharacters = new String();
        String allowedCharacters = mainContext.getResources().getString( R.string.displayname_limits );
        
        for ( int i = 0; i < _string.length(); i++ )
        {
            char curChar = _string.charAt( i );
            if ( allowedCharacters.indexOf( curChar ) == -1 )
            {
                specialCharacters += curChar;
            }
        }
        
        return specialCharacters;
    }
    
    /**
     * Unlike the other dialogs, cancelling here also calls logout on the controller before
     * onCancelClickedWithView.
     */
    public void closeButtonPressed()
    {
        CloseDialog(); // closing the dialog
        if ( netController != null )
        {
            netController.logout();
            netController.onCancelClickedWithView();
        }
        WBNetUtils.log( "WBNetViewController_EnterDisplayName.cancelButtonPressed" );
    }
    
    /**
     * Dismisses and forgets both the dialog and the shared instance; if mDialog is already null it
     * does nothing, so repeated closes are harmless.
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
