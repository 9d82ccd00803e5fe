/*
 * Lets the user turn on and size two traffic alarms, one for home mobile traffic and one for
 * roaming, each with a percentage spinner, a quota field and a unit spinner. onCreate builds the
 * spinners, applies the enabled flags from TrafficAlarmManager to the widgets and wires the
 * checkboxes to write those flags back. loadState then fills the fields from the stored alarm
 * records. The save button validates the quota text, builds an AlarmRecord for each checked alarm
 * and hands it to TrafficAlarmManager.setAlarm. When launched as part of the wizard, it then opens
 * ActivityPKPwizzard with the same flag.
 */
package com.belmenix.pluslicznikdanych;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.belmenix.pluslicznikdanych.common.Utils;
import com.belmenix.pluslicznikdanych.trafficData.AlarmRecord;
import com.belmenix.pluslicznikdanych.trafficData.TrafficAlarmManager;

import java.util.LinkedList;

public class ActivityAlarmSetup extends ActivityBase{

	private CheckBox	homeAlarmEnable = null;
	private CheckBox	roamAlarmEnable = null;
	
	// percentage and unit Spinners' objects
	// labeled as 1 (home) and 2 (roam)
	private IcsSpinner spinner_1 = null;
	private IcsSpinner spinner_1_unit = null;
	
	private IcsSpinner spinner_2 = null;
	private IcsSpinner spinner_2_unit = null;
	
	private TextView	homeQuota = null;
	private TextView	roamQuota = null;

	//if setting up alarms is run in auto-mod - set this to true
	private boolean wizzard = false;
	
	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_config);
        setTitle("Alarmy");
    	//Checking if activity lunchd from wizzard;
    	wizzard = getIntent().getBooleanExtra(Config.CONFIG_WIZZARD_TYPE, false);
    	
    	//init spinners
    	initSpinners();
       	
    	//set GUI state before attaching the checkbox listeners
    	setStateHomeAlarmGUI(TrafficAlarmManager.getInst().getAlarmEnabledMobile(this));
    	// Both setState calls need the spinners from initSpinners and leave homeQuota and
    	// roamQuota assigned; the checkboxes still carry their layout state here, as loadState
    	// sets them later.
    	setStateRoamAlarmGUI(TrafficAlarmManager.getInst().getAlarmEnabledRoam(this));
    	
    	//alarm setup for mobile traffic
    	homeAlarmEnable = (CheckBox)findViewById(R.id.checkBox1);
    	// The listener updates the widgets and persists the flag; it also fires when loadState's
    	// setChecked changes the box.
    	homeAlarmEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				setStateHomeAlarmGUI(isChecked);
    	        TrafficAlarmManager.getInst().setAlarmEnabledMobile(ActivityAlarmSetup.this, isChecked);
			}});
    	
    	//alarm setup for roaming traffic
    	roamAlarmEnable = (CheckBox)findViewById(R.id.checkBox2);
    	roamAlarmEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				setStateRoamAlarmGUI(isChecked);
    	        TrafficAlarmManager.getInst().setAlarmEnabledRoam(ActivityAlarmSetup.this, isChecked);
			}});


    	//Save alarms settings on button click
        Button save = (Button) findViewById(R.id.btn_savePlan);
        save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A failed check keeps the screen open with a toast; on success the wizard flow
				// starts the next screen before this one finishes.
				if( checkDataSanity() ){
					save();
					if(wizzard){
						//if wizzard is enabled, launch PKP wizzard
						Intent pref = new Intent(ActivityAlarmSetup.this, ActivityPKPwizzard.class);
						pref.putExtra(Config.CONFIG_WIZZARD_TYPE, true);
						startActivity(pref);
					}
					finish();
				} else {
					
					Toast.makeText(ActivityAlarmSetup.this, "Wprowadzone dane są niepoprawne", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        // Runs after the listeners exist, so setChecked here triggers them whenever the stored
        // flag differs from the box's layout state.
        loadState();
    }
    
    @Override
    protected void onPause(){
        super.onPause();
    }
    
    /**
     * Method checks if quota values given by user for home and roaming
     * alarms are correct.
     * @return <b>true</b> if values are correct, <b>false</b> otherwise
     */
    private boolean checkDataSanity(){
    	boolean valid = true;

    	try{
	    	String st1 = homeQuota.getText().toString();
	    	String st2 = roamQuota.getText().toString();
	    	
	    	// Each checked alarm's quota is parsed on its own, as save parses just those; an empty
	    	// one or 0 is refused, and an unchecked alarm's field is not read.
	    	if( homeAlarmEnable.isChecked() ){
	    	
		    	long data = Long.parseLong( st1 );
		    	if( (data <= 0) || (data > Long.MAX_VALUE )  )
		    		valid = false;
	    	}
	    	if( roamAlarmEnable.isChecked() ){
		    	long data1 = Long.parseLong( st2 );
		    	if( (data1 <= 0) || (data1 > Long.MAX_VALUE )  )
		    		valid = false;
	    	
	    	}
    	}catch(NumberFormatException e){
    		// A quota that is not a whole number, such as "1.5" or plain text, throws and fails
    		// the whole check.
    		valid = false;
    	}

    	return valid;
    }
    
    private void save(){
    	AlarmRecord alarm;
    	
    	// Each checked alarm gets a record rebuilt from the current widgets; save does not touch
    	// the stored record of an unchecked alarm.
    	if( (homeAlarmEnable != null) && (homeAlarmEnable.isChecked()) ){
	    	alarm = new AlarmRecord();
	    	alarm.source = AlarmRecord.SOURCE_DEVICE_MOBILE;
	    	// Drops the selected item's last character and divides by 100, so an item such as
	    	// "80%" gives 0.8f.
	    	alarm.percentage = Float.parseFloat(spinner_1.getSelectedItem().toString().subSequence(0, spinner_1.getSelectedItem().toString().length()-1).toString())/100;
	    	alarm.totalBytes = Long.parseLong( homeQuota.getText().toString() );
	    	// Position 0 multiplies by 1048576 (1024*1024), any other position by 1073741824; 500
	    	// at position 0 stores 524288000.
	    	if(spinner_1_unit.getSelectedItemPosition() == 0)
	    		alarm.totalBytes  =  alarm.totalBytes * (1024*1024);
	    	else
	    	 	alarm.totalBytes  =  alarm.totalBytes * (1024*1024*1024);
	    	TrafficAlarmManager.getInst().setAlarm(this, alarm);
    	}
    	
    	if( (roamAlarmEnable != null) && (roamAlarmEnable.isChecked()) ){
	    	alarm = new AlarmRecord();
	    	alarm.source = AlarmRecord.SOURCE_DEVICE_MOBILE_ROAM;
	    	alarm.percentage = Float.parseFloat(spinner_2.getSelectedItem().toString().subSequence(0, spinner_2.getSelectedItem().toString().length()-1).toString())/100;
	    	alarm.totalBytes = Long.parseLong( roamQuota.getText().toString() );
	    	if(spinner_2_unit.getSelectedItemPosition() == 0)
	    		alarm.totalBytes  =  alarm.totalBytes * (1024*1024);
	    	else
	    	 	alarm.totalBytes  =  alarm.totalBytes * (1024*1024*1024);
	    	TrafficAlarmManager.getInst().setAlarm(this, alarm);
    	}
    }
    
    
    private void loadState(){
    	
    	homeAlarmEnable.setChecked( TrafficAlarmManager.getInst().getAlarmEnabledMobile(this) );
    	roamAlarmEnable.setChecked( TrafficAlarmManager.getInst().getAlarmEnabledRoam(this) );
    	
    	// reading DB with alarms records
    	LinkedList<AlarmRecord> alarms = TrafficManager.getInst(this).getDataBase().getAllAlarms();
    	if(alarms != null){
	    	// Home records are applied before roaming ones; if a source has several records, the
	    	// last one in list order wins.
	    	for(AlarmRecord r : alarms){
    				if(r.source.compareTo(AlarmRecord.SOURCE_DEVICE_MOBILE) == 0)
    					fillAlarmInfo(r, spinner_1, homeQuota, spinner_1_unit);
    	    	}
	    	for(AlarmRecord r : alarms){
				if(r.source.compareTo(AlarmRecord.SOURCE_DEVICE_MOBILE_ROAM) == 0)
					fillAlarmInfo(r, spinner_2, roamQuota, spinner_2_unit);
	    	}
    	}
    }
    
    /**
     * This method reloads spinners for selected alrams and sets the right label in quota.
     * Spinners are used to aodify perentage and TextView filed for quota volume.
     * @param r
     * @param spinner
     * @param quota
     * @param unit
     */
    private void fillAlarmInfo(AlarmRecord r, IcsSpinner spinner, TextView quota, IcsSpinner unit){
    	
		// Exact float comparisons; a percentage other than 0.5f, 0.8f or 1.0f keeps the spinner's
		// current selection.
		if(r.percentage == 0.5f)
			spinner.setSelection(0);
		if(r.percentage == 0.8f)
			spinner.setSelection(1);
		if(r.percentage == 1.0f)
			spinner.setSelection(2);
		
		// Drops the last five characters of the formatted size to get the number shown in the
		// quota field.
		String tmp = Utils.hrbc(r.totalBytes, false);
		tmp = tmp.substring(0,tmp.length()-5);
		quota.setText(tmp);
		
		// Below 1073741824 bytes (1024^3) selects unit position 0, otherwise 1, matching the
		// factors save multiplies by.
		if(r.totalBytes < 1024*1024*1024)
			unit.setSelection(0);
		else
			unit.setSelection(1);
    }
    
    private void setStateHomeAlarmGUI(boolean state){
		TextView alarmHomeLevel = (TextView)findViewById(R.id.alarm_home_level);
		TextView alarmHomeDataPackage = (TextView)findViewById(R.id.alarm_home_datapackage);
		// Assigns the homeQuota field here, so this must run before checkDataSanity, save or
		// loadState read it.
		homeQuota = (TextView)findViewById(R.id.homeQuota);
		alarmHomeLevel.setEnabled(state);
		spinner_1.setEnabled(state);
		alarmHomeDataPackage.setEnabled(state);
		homeQuota.setEnabled(state);
		spinner_1_unit.setEnabled(state);
		
		// Only when enabling with no stored home alarm is the quota prefilled from the data plan's
		// package size; disabling leaves the text as it is.
		if(state){
			AlarmRecord tmp_rec = TrafficAlarmManager.getInst().getAlarm(this, AlarmRecord.SOURCE_DEVICE_MOBILE);
			if( tmp_rec==null ){
				String quota = Utils.hrbc(DataPlanManager.getInst().getPlanDataPackage(this), false);
				quota = quota.substring(0,quota.length()-5);
		    	homeQuota.setText(quota);
			}
		}
    	
    }
    private void setStateRoamAlarmGUI(boolean state){
		TextView alarmRoamLevel = (TextView)findViewById(R.id.alarm_roam_level);
		TextView alarmRoamDataPackage = (TextView)findViewById(R.id.alarm_roam_datapackage);
		roamQuota = (TextView)findViewById(R.id.roamQuota);
		alarmRoamLevel.setEnabled(state);
		spinner_2.setEnabled(state);
		alarmRoamDataPackage.setEnabled(state);
		roamQuota.setEnabled(state);
		spinner_2_unit.setEnabled(state);
		
		// Same prefill as the home alarm, using the roaming record and the same data plan package
		// size.
		if(state){
			AlarmRecord tmp_rec = TrafficAlarmManager.getInst().getAlarm(this, AlarmRecord.SOURCE_DEVICE_MOBILE_ROAM);
			if( tmp_rec==null ){
				String quota = Utils.hrbc(DataPlanManager.getInst().getPlanDataPackage(this), false);
				quota = quota.substring(0,quota.length()-5);
		    	roamQuota.setText(quota);
			}
		}
    	
    }
    
    /**
     * Field names and view ids differ: spinner_1_unit is R.id.spinner_2, spinner_2 is
     * R.id.spinner_3 and spinner_2_unit is R.id.spinner_4. Both percentage spinners share one
     * array, as do both unit spinners, so their positions mean the same in save and fillAlarmInfo.
     */
    private void initSpinners(){
		//Percentage Spinner
		spinner_1 = (IcsSpinner) findViewById(R.id.spinner_1);
        spinner_1_unit = (IcsSpinner) findViewById(R.id.spinner_2);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,
                R.array.percentage_array,
                R.layout.n7_spinner_item);
        adapter1.setDropDownViewResource(R.layout.n7_spinner_content);                
        spinner_1.setAdapter(adapter1);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this,
                R.array.extension_array,
                R.layout.n7_spinner_item);
        adapter3.setDropDownViewResource(R.layout.n7_spinner_content);                
        spinner_1_unit.setAdapter(adapter3);
        
		spinner_2 = (IcsSpinner) findViewById(R.id.spinner_3);
        spinner_2_unit = (IcsSpinner) findViewById(R.id.spinner_4);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
                R.array.percentage_array,
                R.layout.n7_spinner_item);
        adapter2.setDropDownViewResource(R.layout.n7_spinner_content);                
        spinner_2.setAdapter(adapter2);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this,
                R.array.extension_array,
                R.layout.n7_spinner_item);
        adapter4.setDropDownViewResource(R.layout.n7_spinner_content);                
        spinner_2_unit.setAdapter(adapter4);
    }
    
}
