/*
 * Base for the login-flow dialogs, holding the dialog and context that subclasses fill in from
 * init. The three init overloads do nothing here, and each subclass overrides the one that matches
 * its delegate. Hide and show act only while mDialog is set.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;

public class WBNetViewController_DialogBase
{
    protected Dialog  mDialog  = null;
    protected Context mainContext = null;
    
    public void init( WBNetViewController_Login delegateController, Context mainContext, final String email )
    {
    }
    
    public void init( WBNetController delegateController, Context mainContext, final String email )
    {
    }
    
    public void init( WBNetController delegateController, Context mainContext )
    {
    }
    
    public void HideDialog()
    {
        if ( mDialog != null )
        {
            mDialog.hide();
        }
    }
    
    public void ShowDialog()
    {
        if ( mDialog != null )
        {
            mDialog.show();
        }
    }
}
