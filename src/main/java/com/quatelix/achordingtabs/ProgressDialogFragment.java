package com.quatelix.achordingtabs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * This class implements a type of dialog which is used to show progress in the UI for an extended operation.
 * Note: this dialog type is service independent and provided here as a generic progress dialog for operations
 * that take some time.
 */
public class ProgressDialogFragment extends DialogFragment {
	private String title;
	private String message;
	private Boolean indeterminate; 
	
	/**
	 * Creates a new dialog with its settings stored in the arguments bundle.
	 * 
	 * @param title
	 * @param message
	 * @param indeterminate
	 * @return The new dialog container.
	 */
	public static ProgressDialogFragment newInstance(String title, String message, Boolean indeterminate)
	{
	    ProgressDialogFragment f = new ProgressDialogFragment();

	    Bundle args = new Bundle();
	    args.putString("dialog_title", title);
	    args.putString("dialog_message", message);
	    args.putBoolean("indeterminate", indeterminate);
	    // Settings go through the arguments bundle so they survive the fragment being recreated.
	    f.setArguments(args);

	    return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments the fields stay null; onCreateDialog would then fail unboxing
		// indeterminate.
		if(getArguments() != null) {
		    title = getArguments().getString("dialog_title");
		    message = getArguments().getString("dialog_message");
		    indeterminate = getArguments().getBoolean("indeterminate");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    ProgressDialog dialog = new ProgressDialog(getContext());
	    dialog.setTitle(title);
	    dialog.setMessage(message);
	    dialog.setIndeterminate(indeterminate);
	    // A determinate dialog uses a horizontal bar; the indeterminate one shows a spinner.
	    dialog.setProgressStyle(indeterminate ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL);
	    
	    //hide the progress number text
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    	// A null format hides the "current/max" text under the bar; this call needs API 14 or
	    	// later.
	    	dialog.setProgressNumberFormat(null);
	    }
	    
	    return dialog;
	}
}
