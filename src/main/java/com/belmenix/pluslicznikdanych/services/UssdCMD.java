/*
 * Runs USSD operator codes for one command. execute picks a path by mode, the dialog methods ask
 * the user to confirm (and in the parameter case collect a value), and sendUssd places the call to
 * the code. The codes, messages, display name and description come from fields held by BaseCMD, so
 * those fields must be set before execute. Both dialog paths and sendUssd cast the Context to
 * Activity, so callers must pass an Activity.
 */
package com.belmenix.pluslicznikdanych.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belmenix.pluslicznikdanych.R;

public class UssdCMD extends BaseCMD implements ExecutableCmd{
	private  static final long serialVersionUID = 482175343768774496L;
	@Override
	public void execute(Context c, int mode) {
		// A mode not listed here does nothing.
		switch (mode) {
		case MODE_ENABLE:
			this.executeSimpleAOC(c, mode, this.user_msg);
			break;
		case MODE_DISABLE:
			this.executeSimpleAOC(c, mode, this.user_msg_disable);
			break;
		case MODE_STATUS:
			this.executeSimpleAOC(c, mode, null);// status query shows no dialog, so no message
			break;
		case MODE_ENABLE_OTHER:
			this.executeParamAOC(c, mode, this.user_msg);
			break; 
		case MODE_EXTENDED_FEATURED:
			this.executeParamAOC(c, mode, this.user_msg);
			break; 
		}
	}

	/**
	 * Status queries are dialed at once. Enable and disable first show a yes/cancel dialog with
	 * msg and dial only on the positive button, so nothing is sent if the user cancels or
	 * dismisses it.
	 */
	public void executeSimpleAOC(final Context c, final int mode, String msg) {
		if(mode == MODE_STATUS)
		{
			this.sendUssd(c, number_status);	
		}	
		else
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(c);
		    builder.setMessage(msg)
		           .setPositiveButton("Tak", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   // Any other mode passed to this public method makes the positive button
		                   // send nothing.
		                   switch (mode) {
		           		case MODE_ENABLE:
		           			sendUssd(c, number);
		           			break;
		           		case MODE_DISABLE:
		           			sendUssd(c, number_disable);
		           			break;
		           		}
		               }
		           })
		           .setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		           });
		    builder.create().show();
		}
		
	}
	

	public void executeParamAOC(final Context c, final int mode, String msg) {

	    AlertDialog.Builder builder = new AlertDialog.Builder(c);
	    final View v = ((Activity)c).getLayoutInflater().inflate(R.layout.dialog_edit_box, null);
	    
	    TextView aocText = (TextView) v.findViewById(R.id.textView1);
	    
	    CheckBox checkBox1 = (CheckBox) v.findViewById(R.id.checkBox1);
	    CheckBox checkBox2 = (CheckBox) v.findViewById(R.id.checkBox2);
	    
	    TextView displayName, description;
	    // The layout's checkboxes are hidden in every mode.
	    checkBox1.setVisibility(View.GONE);
	    checkBox2.setVisibility(View.GONE);
	    
	    displayName = (TextView) v.findViewById(R.id.textView_dispName);
		description = (TextView) v.findViewById(R.id.textView_description);
		final TextView numberEdit =  (TextView) v.findViewById(R.id.number);
	    if(mode == MODE_EXTENDED_FEATURED)
	    {
	    	displayName.setVisibility(View.VISIBLE);
	    	description.setVisibility(View.VISIBLE);
	    	
	    	displayName.setText(this.displayName);
	    	description.setText(this.description);
	    							
	    	// Without a '%' placeholder there is nothing to fill, so the input field is hidden;
	    	// only extended mode hides it.
	    	if(number.contains("%") == false)
	    		numberEdit.setVisibility(View.GONE);
	    }
	    
	    aocText.setText(msg);
	    
	    builder.setView(v)
	           .setPositiveButton("Tak", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   	String content;
	            	   	if(mode == MODE_EXTENDED_FEATURED)
	            	   	{
	            	   		if(number.contains("%"))
	                    		{
	                    		// Every '%' is replaced by the typed text, so number "*100*%#"
	                    		// with input "123" gives "*100*123#".
	                    		content = number.replace("%", numberEdit.getText());
	                    		sendUssd(c, content);
	                    		}
	            	   		else
						    	sendUssd(c, number);
	            	   	}
	            	   	else
	            	   	{
	            	   		// Here the placeholder is filled without a check; if number has no
	            	   		// '%', replace leaves it unchanged and number is dialed as is.
	            	   		content = number.replace("%", numberEdit.getText());
	            	   		sendUssd(c, content);
	            	   	}
	               }
	           })
	           .setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }
	           });
	    builder.create().show();
	}
	

	private void sendUssd(Context c, final String content){
		// A '#' is percent-encoded as %23 because in a tel: URI it would otherwise start a
		// fragment and cut the code short, so "*100#" becomes "tel:*100%23".
		String res = content.replaceAll("#", Uri.encode("#"));
		
		// ACTION_CALL dials without asking the user and needs the CALL_PHONE permission. Any
		// failure, such as a SecurityException, is only printed, and the method returns normally.
		try {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + res));
			((Activity)c).startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
