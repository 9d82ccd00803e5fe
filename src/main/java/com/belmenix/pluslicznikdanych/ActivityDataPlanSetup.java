/*
 * Edits the data plan: package size with a unit, the plan's start day and the deal type, all
 * stored through DataPlanManager. onCreate loads the stored values into the widgets. The save
 * button validates the input and writes it back. When launched as the first wizard step, the
 * screen marks the wizard as launched and then chains to ActivityAlarmSetup with the same flag.
 */
package com.belmenix.pluslicznikdanych;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.belmenix.pluslicznikdanych.common.Utils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class ActivityDataPlanSetup extends ActivityBase{

	private static final String TAG = "ActivityDataPlanSettings";
	private EditText dataAmount = null;
  	private EditText startDate = null;
  	private IcsSpinner spinner = null;
  	private IcsSpinner spinner_dealtype = null;
  	
  	//if setting up data plan is run in auto-mod - set this to true
  	private boolean wizzard = false;
  	
	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_plan_config);
        setTitle("Plan abonamentowy");
        
    	//Checking if activity lunchd from wizzard;
    	wizzard = getIntent().getBooleanExtra(Config.CONFIG_WIZZARD_TYPE, false);
    	
    	// The flag is set on entry, before anything is saved, so it holds even if the user leaves
    	// without saving.
    	if(wizzard)
    	{
    		TextView wiz_text_1 = (TextView) findViewById(R.id.textView_wizz_welcome);
    		wiz_text_1.setVisibility(View.VISIBLE);
    		
    		//signaling that the wizzard is launched
    		Config.setWizzardLaunchedStatusTrue(this);
    	}
    	
    	dataAmount = (EditText)findViewById(R.id.etQuota);
    	startDate = (EditText)findViewById(R.id.etBegin);
    	spinner = (IcsSpinner) findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.extension_array,R.layout.n7_spinner_item);
        adapter.setDropDownViewResource(R.layout.n7_spinner_content);                
        spinner.setAdapter(adapter);                
        
        //Deal typeSelection
        spinner_dealtype = (IcsSpinner) findViewById(R.id.spinner_deal);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,R.array.dealtype_array,R.layout.n7_spinner_item);
        adapter1.setDropDownViewResource(R.layout.n7_spinner_content);                
        spinner_dealtype.setAdapter(adapter1);
        // Deal type is stored as the spinner position, read back here and written by save.
        spinner_dealtype.setSelection(DataPlanManager.getInst().getDealType(this));
    	
        Button saveBtn = (Button) findViewById(R.id.btn_savePlan);
        saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( checkDataSanity() ){
					save();
					if(wizzard){
						//if wizzard is enabled, launch alarm setup on finish
						Intent pref = new Intent(ActivityDataPlanSetup.this, ActivityAlarmSetup.class);
						pref.putExtra(Config.CONFIG_WIZZARD_TYPE, true);
						startActivity(pref);
					}
					finish();
				} else {
					
					Toast.makeText(ActivityDataPlanSetup.this, "Wprowadzone dane są niepoprawne", Toast.LENGTH_SHORT).show();
				}
			}
		});

        long dataPlanAmount = DataPlanManager.getInst().getPlanDataPackage(this);
        // Picks the unit from a 1024-based threshold, matching the factors save multiplies by.
        if(dataPlanAmount < 1024*1024*1024)
        	spinner.setSelection(0);
        else
        	spinner.setSelection(1);
        // Shows the text before the first space of the formatted size as the amount.
        String tmp = Utils.hrbc(dataPlanAmount, false);
        int space = tmp.indexOf(" ");
        tmp = tmp.substring(0,space);
        dataAmount.setText( tmp );
    	startDate.setText( "" + DataPlanManager.getInst().getPlanStartDay(this) );
    	
    }
    
    @Override
    protected void onPause(){
        super.onPause();
    }
    
    /**
     * Method checks if values given by user in fields for data plan 
     * parameters data amount and start day are correct.
     * @return <b>true</b> if values are correct, <b>false</b> otherwise
     */
    private boolean checkDataSanity(){
    	boolean valid = true;

    	try{
	    	// Parsing follows the device locale, so with a comma decimal separator "1,5" reads as
	    	// 1.5. NumberFormat.parse reads a leading number and ignores what follows, so "12abc"
	    	// gives 12, while text with no leading number throws ParseException.
	    	NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
	        Number number = format.parse( dataAmount.getText().toString() );
	        
	    	double data = number.doubleValue();
	    	if( (data <= 0) || (data > Long.MAX_VALUE )  )
	    		valid = false;

	    	// The start day must be a plain integer; "5.0" or an empty field throws
	    	// NumberFormatException.
	    	int date = Integer.parseInt( startDate.getText().toString() );
	    	// Allows 1 through 31 inclusive.
	    	if( (date < 1) || (date > 31)  )
	    		valid = false;
	    	
	    	
    	}catch(NumberFormatException e){
    		valid = false;
    	} catch (ParseException e) {
    		valid = false;
			e.printStackTrace();
		}

    	return valid;
    }
    
    private void save(){
    	// Parses the same way as checkDataSanity, which has already passed, since save runs only
    	// from the button after that check.
    	NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
        Number number = null;
		try {
			number = format.parse( dataAmount.getText().toString() );
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
    	double amount = number.doubleValue();
    	int startDay = Integer.parseInt( startDate.getText().toString() );
    	int unit = spinner.getSelectedItemPosition();
    	
    	// Position 0 scales by 1048576 and any other position by 1073741824, with the product
    	// truncated to long: 1.5 at position 1 stores 1610612736 bytes.
    	if(unit == 0)
    		DataPlanManager.getInst().setPlanDataPackage(this, (long)(amount * 1024 * 1024));
    	else
    		DataPlanManager.getInst().setPlanDataPackage(this, (long)(amount * 1024 * 1024 *1024));
    	DataPlanManager.getInst().setPlanStartDay(this, startDay);
    	
    	
    	DataPlanManager.getInst().setDealType(this, spinner_dealtype.getSelectedItemPosition());
    }
    
}
