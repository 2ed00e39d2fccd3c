/*
 * Shows the about layout, and can build an indeterminate spinner dialog with the loading text when
 * dialog id DLG_LOADING is requested.
 */
package com.MilaLix;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;

public class AndroidV2About  extends Activity {
	private static final String DEFAULT_LICENSE_PATH = "about.html";
	
	private Button mBack;
	private static final int DLG_BASE = 0; 
    /**
     * Dialog ids count up from DLG_BASE, so the loading dialog is id 1.
     */
    private static final int DLG_LOADING = DLG_BASE + 1;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
	}
	
	    
	@Override
	public Dialog onCreateDialog(int id) {
		ProgressDialog dlg = null;
        switch (id) {
        case DLG_LOADING:
        	dlg = new ProgressDialog(this);
			dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlg.setMessage(getText(R.string.loading));
			dlg.setIndeterminate(true);
			break;
        }
        // For any id other than DLG_LOADING, dlg stays null and null is returned.
        return dlg;
	}
	
	
	
}
