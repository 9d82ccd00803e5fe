package com.belmenix.pluslicznikdanych.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmenix.pluslicznikdanych.Config;
import com.belmenix.pluslicznikdanych.R;

/**
 * SMS command that confirms with the user in a dialog before sending a text; a status query is
 * sent at once.
 */
public class SmsCMD extends BaseCMD implements ExecutableCmd
{	
	private static final long serialVersionUID = -5092975263258268069L;
	public String content = null;
	public String content_all = null;
	public String content_other = null;
	
	@Override
	public void execute(Context c, int mode) 
	{
		// Modes 0 and 1 use the simple confirmation with the enable or disable message; mode 2 sends
		// the content to the status number at once; 3, 4 and 5 use the dialog with options.
		switch(mode)
		{
			case MODE_ENABLE:
			{
				executeSimpleAOC(c, mode, user_msg);
				break;
			}
			case MODE_DISABLE:
			{
				executeSimpleAOC(c, mode, user_msg_disable);
				break;
			}
			case MODE_STATUS:
			{
				sendSMS(c, number_status);
				break;
			}
			case MODE_ENABLE_ALL:
			{
				executeParamAOC(c, mode, user_msg);
				break;
			}
			case MODE_ENABLE_OTHER:
			{
				executeParamAOC(c, mode, user_msg);
				break;
			}
			case MODE_EXTENDED_FEATURED:	
			{
				executeParamAOC(c, mode, user_msg);
				break;
			}
		default:
			break;
		}
	}

	@Override
	public void executeSimpleAOC(Context c, final int mode, final String msg) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(msg)
		       .setPositiveButton("Tak",new DialogInterface.OnClickListener() 
		       {
		    	   /**
		    	    * Ustawienie listenera dla przycisku TAK w oknie AOC dla komend prostych.
		    	    */
	               public void onClick(DialogInterface dialog, int id)
	               {
	               	// Mode 3 never reaches this dialog through execute, so this path normally
	               	// sends the plain content, to the disable number in mode 1.
	               	if(mode != MODE_ENABLE_ALL)
	               	{
	               		sendSMS(c, mode == MODE_DISABLE ? number_disable : number);
	        		   	}
	        		   	else
	        		   	{
        		    		// Message is content_all followed by a space and the PK5 value, for
        		    		// example "ABC 1234".
        		    		String content = "" + content_all + " " + Config.getPK5(c);
	    		   		sendSms(c, content, number);
        		   		}
	               }
	           })
               .setNegativeButton("Anuluj", new DialogInterface.OnClickListener() 
               {
                   /**
		    	    * Ustawienie listenera dla przycisku Anuluj w oknie AOC dla komend prostych.
		    	    */
                   public void onClick(DialogInterface dialog, int id)
                   {
                	   dialog.cancel();
                	}
               });

		builder.create().show();
	}

	@Override
	public void executeParamAOC(final Context c, int mode, final String msg) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(c);

        LayoutInflater inflater = ((Activity) c).getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_edit_box, null);
        final TextView aocText = (TextView) v.findViewById(R.id.textView1);
        final TextView displayName = (TextView) v.findViewById(R.id.textView_dispName);
        final TextView description = (TextView) v.findViewById(R.id.textView_description);
        
        final CheckBox checkBox_all = (CheckBox) v.findViewById(R.id.checkBox1);
        final CheckBox checkBox_other = (CheckBox) v.findViewById(R.id.checkBox2);
        final TextView numberEdit = (TextView) v.findViewById(R.id.number);
        // Only mode 5 shows the command's display name and description above the message.
        if (mode == MODE_EXTENDED_FEATURED)
        {
        	displayName.setVisibility(View.VISIBLE);
            description.setVisibility(View.VISIBLE);
            displayName.setText(this.displayName);
            description.setText(this.description);
        }
        // A missing content variant hides its checkbox; hiding content_other also hides the number
        // field.
        if (content_all == null)
        {
        	checkBox_all.setVisibility(View.GONE);
        }
        if (content_other == null)
        {
        	checkBox_other.setVisibility(View.GONE);
        	numberEdit.setVisibility(View.GONE);
        }
        
        // The two checkboxes act as exclusive options; unchecking one does not re-enable or
        // disable the number field.
        checkBox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        	{
        		if (isChecked)
        		{
        			numberEdit.setEnabled(false);
        			checkBox_other.setChecked(false);
        		}
        	}
        });
        
        checkBox_other.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        	{
        		if (isChecked)
        		{
        			numberEdit.setEnabled(true);
        			checkBox_all.setChecked(false);
        		}
        	}
        });
        
        aocText.setText(msg);
        builder.setView(v)
            .setPositiveButton("Wy\u015blij", new DialogInterface.OnClickListener() 
            {
                /**
                 * Ustawienie listenera dla przycisku Wyślij w oknie AOC dla komend sparametryzowanych.
                 */
                public void onClick(DialogInterface dialog, int id)
                {
                	String content = "";
                	// The "other" option sends content_other, then the typed number and the PK5
                	// value, each separated by a space.
                	if(checkBox_other.isChecked())
                	{
                		content += content_other + " " + numberEdit.getText().toString() + " " + Config.getPK5(c);
                		sendSms(c, content, number);
                	}
                	else if(checkBox_all.isChecked())
                	{
                		content += content_all + " " + Config.getPK5(c);
                		sendSms(c, content, number);
                	}
                	else
                	{
                		// With neither option checked, the plain content is sent.
                		sendSMS(c, number);
                	}
                }
            })
            .setNegativeButton("Anuluj", new DialogInterface.OnClickListener() 
            {
                /**
                 * Ustawienie listenera dla przycisku Anuluj w oknie AOC dla komend sparametryzowanych.
                 */
                public void onClick(DialogInterface dialog, int id)
                {
                   dialog.cancel();
                }
            });
        builder.create().show();
	}
	
	private void sendSMS(Context c, String num)
	{
		sendSms(c, this.content, num);
	}
	
	/**
	 * An IllegalArgumentException from sendTextMessage, such as for an empty number or text, is
	 * logged and the send is silently dropped.
	 */
	private void sendSms(Context c, String cont, String num)
	{
		SmsManager smsManager = SmsManager.getDefault();
		try
		{
			smsManager.sendTextMessage(num, null, cont, null, null);
		}
		catch(IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}
	}
}
