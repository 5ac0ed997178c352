/*
 * Shows one shared message dialog at a time, held in the static instance: showMessage reuses or
 * rebuilds its Dialog for the given context, fills a layout with the message text and sizes the
 * window to 300 by 160 dp. Its OK button calls closeDialog, which dismisses and drops the Dialog
 * and, for the email-already-in-use message, asks the controller in mNetController to open the
 * email account step. hideDialog and showDialog only toggle visibility of the current Dialog.
 */
package com.obtelin.wbnet;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class MessageDialog
{	
	public static MessageDialog instance = null;
    /**
     * Must be set from outside for closeDialog's follow-up; while it is null, closing does nothing
     * more.
     */
    static public WBNetController mNetController = null;


	private String msg = "";
	private Dialog dlg = null;
	private Button btn = null;
	private int state_id;


	private MessageDialog(Context context, String dmsg)
	{
		msg = dmsg;				
		
        dlg = new Dialog(context, R.style.dialog_msg);
        dlg.setCancelable(false);
	}

	private void CreateDialog(Context context)
    {
        dlg = new Dialog(context, R.style.dialog_msg);
        dlg.setCancelable(false);

    }
		
		
	public static void showMessage(Context context, int id)
	{
		String dmsg = context.getString(id);
		if (instance == null)
		{
			instance = new MessageDialog(context, dmsg);
		}
		else
		{
			// A dialog made for another activity is not reused; its window belongs to that one.
			if (instance.dlg == null || ((ContextWrapper) instance.dlg.getContext()).getBaseContext() != context)
				instance.CreateDialog(context);
		}

		// Remembered so closeDialog can tell which message was dismissed.
		instance.state_id = id;
        LayoutInflater inflater = LayoutInflater.from(context);

        View v = inflater.inflate(R.layout.messagedialog, null);
        TextView txtview = (TextView) v.findViewById(R.id.actionLabel);
        txtview.setText(dmsg);

        //设定按钮监听器
        instance.btn = (Button) v.findViewById(R.id.dlgok);
        instance.btn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Log.e("___CLOSE__MSG__DIALOG___","___CLOSE__MSG__DIALOG___");
				closeDialog();
			}
		});
        
        instance.dlg.setContentView(v);
        instance.dlg.show();
        
        // The size is set after show(), scaled from dp to pixels.
        WindowManager.LayoutParams params1 = instance.dlg.getWindow().getAttributes();  
       
        int newWidth = 300;  
        int newHeight = 160;  
       
      
        params1.width = dip2px(context, newWidth);  
        params1.height = dip2px(context, newHeight);  
       
        instance.dlg.getWindow().setAttributes(params1);  
        
	}
	
	public static void closeDialog()
	{
		if(instance != null && instance.dlg != null)
		{
			instance.dlg.dismiss();			
			// Dropping the Dialog makes the next showMessage build a new one through CreateDialog.
			instance.dlg = null;

            if(instance.state_id == R.string.popupMessage_emailAlreadyInUse && mNetController != null){
            	// open dialog to fill email info
           
                mNetController.CreateAccountEmail();
            }
		}
	}
	
	public static void hideDialog()
	{
		if(instance != null)
		{
			if(instance.dlg != null)
			{
				instance.dlg.hide();
			}
		}
	}
	
	public static void showDialog()
	{
		if(instance != null)
		{
			if(instance.dlg != null)
			{
				instance.dlg.show();
			}
		}
	}
	

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 300 dp at density 2.0 gives 600.5, truncated to
		// 600.
		return (int) (dpValue * scale + 0.5f);
	}
	 
	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 300 px at density 1.5 gives 200.5, so 200.
		return (int) (pxValue / scale + 0.5f);
	}
	

}
