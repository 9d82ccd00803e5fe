/*
 * Shows mobile data totals and a bar chart for either the whole device or one app package, chosen
 * by intent extras read in onCreate. onCreate binds the table views, then fillTable loads the
 * month, week and day reports from DataProvider (narrowed to the package in app mode), sums home
 * plus roaming bytes into the table and collects the distinct APN names. The first chart is drawn
 * from the weekly report at daily resolution. The chart dialog fetches a custom report, can keep
 * only roaming bytes or one APN, and redraws it through fillChart, which merges entries by
 * timestamp. The options menu can also open a dialog that stores or deletes a traffic alarm for
 * the package through TrafficAlarmManager.
 */
package com.belmenix.pluslicznikdanych;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.belmenix.charts.BarArg;
import com.belmenix.charts.BarChart;
import com.belmenix.charts.BarDataSet;
import com.belmenix.pluslicznikdanych.common.AppTrafficListProvider;
import com.belmenix.pluslicznikdanych.common.Utils;
import com.belmenix.pluslicznikdanych.dataprovider.ChartPoint;
import com.belmenix.pluslicznikdanych.dataprovider.DataProvider;
import com.belmenix.pluslicznikdanych.trafficData.AlarmRecord;
import com.belmenix.pluslicznikdanych.trafficData.AppReport;
import com.belmenix.pluslicznikdanych.trafficData.BaseReport;
import com.belmenix.pluslicznikdanych.trafficData.TrafficAlarmManager;

import java.util.Iterator;
import java.util.LinkedList;

public class ActivityTransferDetails extends ActivityBase{

	/**
	 * Intent extra keys read in onCreate; APP_CACHE_LIST_POS is an index into
	 * AppTrafficListProvider's cached list, used to find the header icon and app name.
	 */
	public static final String CONTENT_TYPE = "content_type";
	public static final String APP_PCKG = "app_pckg";
	public static final String APP_CACHE_LIST_POS = "app_pos";
	
	/**
	 * Values of the CONTENT_TYPE extra, which falls back to CONTENT_GENERAL when absent; any other
	 * value matches no branch, so no table, header change or chart is produced.
	 */
	public static final int CONTENT_GENERAL = 1;
	public static final int CONTENT_APP = 2;
	
	private ImageView header_icon = null;
	private TextView header_title = null;
	
	private TextView today_tx;
	private TextView today_rx;
	private TextView today_total;
	private TextView week_tx;
	private TextView week_rx;
	private TextView week_total;
	private TextView month_tx;
	private TextView month_rx;
	private TextView month_total;
	
	private static final String TAG = "ActivityTransferDetails";

	private static final int ASYNC_TABLE_REFRESH = 1;
	
	private int content_type = -1;
	private String app_pckg = null;
	private int app_cache_pos = -1;
	
	/**
	 * Reports behind the table, filled by fillTable; weekReport also feeds the first chart.
	 * customReport holds whatever the chart dialog last built and persists between dialogs.
	 */
	private LinkedList<BaseReport> monthReport = null;
	private LinkedList<BaseReport> weekReport = null;
	private LinkedList<BaseReport> dayReport = null;
	private LinkedList<BaseReport> customReport = null;
	
	private int chartResolution = 0;
	
	/**
	 * Distinct, non-empty APN names taken from the month report in first-seen order, offered by
	 * the chart dialog's APN chooser.
	 */
	private LinkedList<String> apnList = new LinkedList<String>();
	
	/**
	 * APN picked in the chooser; buildChartTypeDialog resets it to null each time it opens.
	 */
	private String selectedApn = null;
	
	/**
	 * Quota input of the alarm dialog, rebound every time buildAlarmDialog runs.
	 */
	private TextView homeQuota = null;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        setTitle("Transfer danych");
        
        content_type=getIntent().getIntExtra(CONTENT_TYPE, CONTENT_GENERAL);
        app_pckg=getIntent().getStringExtra(APP_PCKG);
        app_cache_pos=getIntent().getIntExtra(APP_CACHE_LIST_POS, -1);
        setContentView(R.layout.activity_transfer_details);
        
        setupDisplayContent(content_type);
        fillTable(content_type);
        // The initial chart uses weekReport, which fillTable has just loaded; if fillTable
        // returned early this is null and the chart stays empty.
        if(weekReport != null)
        	fillChart(weekReport, RESOLUTION_DAY);
        
        // The chart button reopens the chart settings dialog, which replaces the chart drawn
        // above.
        Button chartType = (Button) findViewById(R.id.button1);
        chartType.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				buildChartTypeDialog();
			}});
    }
    
	private void buildChartTypeDialog()
	{
		// Cleared so an APN chosen in an earlier dialog is not applied when APN filtering is
		// picked but the chooser is dismissed without a choice.
		selectedApn=null;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		
		LayoutInflater inflater = getLayoutInflater();                      
		final View v = inflater.inflate(R.layout.dialog_chart_type, null);
		
		final Spinner spinner_time = (Spinner) v.findViewById(R.id.spinner_time);
		ArrayAdapter<CharSequence> adapter_time = ArrayAdapter.createFromResource(this, R.array.chart_time, R.layout.n7_spinner_item);
		adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_time.setAdapter(adapter_time);
		
		final Spinner spinner_type = (Spinner) v.findViewById(R.id.spinner_type);
		ArrayAdapter<CharSequence> adapter_type = ArrayAdapter.createFromResource(this, R.array.chart_res, R.layout.n7_spinner_item);
		adapter_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_type.setAdapter(adapter_type);
		
		final Spinner spinner_data = (Spinner) v.findViewById(R.id.spinner_data);
		ArrayAdapter<CharSequence> adapter_data = ArrayAdapter.createFromResource(this, R.array.chart_data, R.layout.n7_spinner_item);
		adapter_data.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_data.setAdapter(adapter_data);
		
		spinner_data.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long arg3) {
				// Data spinner position 2 means filtering by APN, so picking it opens a second
				// list dialog. Spinners also report their initial selection, but only position 2
				// reacts here.
				if(pos==2)
				{
					// The list is copied into an array for setItems; an empty apnList gives a
					// chooser with no items, leaving selectedApn null.
					String[] tab = new String[apnList.size()];
					int i=0;
					for(String s : apnList)
					{
						tab[i]=s;
						i++;
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTransferDetails.this);
					builder.setTitle("Wybierz APN").setItems(tab, new DialogInterface.OnClickListener() 
					{
					       public void onClick(DialogInterface dialog, int which) 
					       {
					           // The 'which' argument contains the index position of the selected item
					    	   selectedApn = tab[which];
					       }
					});
					builder.create().show();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});		
		
		
		builder.setView(v)
				.setPositiveButton("Zastosuj",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) 
							{
								// Time spinner positions 0 to 3 fetch the last week, or the last
								// one, two or three months; in app mode each fetch is narrowed to
								// app_pckg. Any other position leaves customReport as the previous
								// apply built it.
								switch(spinner_time.getSelectedItemPosition())
								{
								//ostatnie, tygodnie
								case 0:
								if(content_type==CONTENT_GENERAL)
								{
									customReport = (LinkedList) DataProvider.getInst().getLastWeekDeviceReport(ActivityTransferDetails.this, 1);
								}
								else if(content_type==CONTENT_APP)
								{
									customReport = (LinkedList) DataProvider.getInst().getLastWeekAppReport(ActivityTransferDetails.this, 1);
									filterAppReport((LinkedList) customReport, app_pckg);
								}
								
								break;
								
								//ostatnie, miesiace								
								case 1:
								if(content_type==CONTENT_GENERAL)
								{
									customReport = (LinkedList) DataProvider.getInst().getLastMonthDeviceReport(ActivityTransferDetails.this, 1);
								}
								else if(content_type==CONTENT_APP)
								{
									customReport = (LinkedList) DataProvider.getInst().getLastMonthAppReport(ActivityTransferDetails.this, 1);
									filterAppReport((LinkedList) customReport, app_pckg);
								}
								
								break;
								
								// ostatnie, miesiace x 2								
								case 2:
								if(content_type==CONTENT_GENERAL)
								{
									customReport = (LinkedList) DataProvider.getInst().getLastMonthDeviceReport(ActivityTransferDetails.this, 2);
								}
								else if(content_type==CONTENT_APP)
								{
									customReport = (LinkedList) DataProvider.getInst().getLastMonthAppReport(ActivityTransferDetails.this, 2);
									filterAppReport((LinkedList) customReport, app_pckg);
								}
							
								break;
								
								// ostatnie, miesiace x 3							
								case 3:
								if(content_type==CONTENT_GENERAL)
								{
									customReport = (LinkedList) DataProvider.getInst().getLastMonthDeviceReport(ActivityTransferDetails.this, 3);
								}
								else if(content_type==CONTENT_APP)
								{
									customReport = (LinkedList) DataProvider.getInst().getLastMonthAppReport(ActivityTransferDetails.this, 3);
									filterAppReport((LinkedList) customReport, app_pckg);
								}
								
								break;
								
								default:
								break;
								}

								
								// Data spinner: position 0 keeps all traffic, 1 zeroes the home
								// counters so only roaming bytes are charted, 2 keeps only entries
								// of selectedApn when one was picked.
								switch(spinner_data.getSelectedItemPosition())
								{
								case 0:
									break;
								
								case 1:							
									deleteNonRoamingData(customReport);
									break;
								
								case 2:
									if(selectedApn!=null)
									{
										filterbyApn(customReport, selectedApn);
									}
									break;
								
								default:
									break;
								}
								
								// customReport stays null when no time branch has assigned it, for
								// example in a content type that is neither general nor app.
								if(customReport!=null)
								{
									// The type spinner position is passed straight in as the
									// resolution, so its entries line up with RESOLUTION_DAY,
									// RESOLUTION_WEEK and RESOLUTION_MONTH (0, 1, 2).
									fillChart(customReport, spinner_type.getSelectedItemPosition());
								}
							}
						})
				.setNegativeButton("Anuluj",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog dialog = builder.create();		
		
	    dialog.setTitle("Typ Wykresu");
	    dialog.show();		
	}
    
    
	private void setupDisplayContent(int type)
	{
		// Binds the header and table cells; this must run before fillTable, which writes into
		// these fields.
		header_icon = (ImageView) findViewById(R.id.header_image); 
		header_title = (TextView) findViewById(R.id.header_title);
		//table
		
		today_tx = (TextView)findViewById(R.id.row_2_2);
		today_rx = (TextView)findViewById(R.id.row_2_3);
		today_total = (TextView)findViewById(R.id.row_2_4);
		
		week_tx = (TextView)findViewById(R.id.row_3_2);
		week_rx = (TextView)findViewById(R.id.row_3_3);
		week_total = (TextView)findViewById(R.id.row_3_4);
		
		month_tx = (TextView)findViewById(R.id.row_4_2);
		month_rx = (TextView)findViewById(R.id.row_4_3);
		month_total = (TextView)findViewById(R.id.row_4_4);
		
		if(type==CONTENT_GENERAL)
		{			
			header_icon.setVisibility(ImageView.GONE);
		}
		
		if(type==CONTENT_APP)
		{
			header_icon.setVisibility(ImageView.VISIBLE);
			header_title.setText("Podsumowanie");
			
			// Without a cache position the header keeps the layout's icon and the "Podsumowanie"
			// title.
			if(app_cache_pos==-1)
			{
				return;
			}
				
			// The size check keeps the cache index in range; an out-of-range position or a missing
			// icon falls back to the bundled robot image.
			if(app_cache_pos<AppTrafficListProvider.getInst().getCachedReport().size()&&AppTrafficListProvider.getInst().getCachedReport().get(app_cache_pos).icon!=null)
			{
				header_icon.setImageBitmap(AppTrafficListProvider.getInst().getCachedReport().get(app_cache_pos).icon);
			}
			else
			{
				header_icon.setImageResource(R.drawable.androidrobot);
			}
			
			if(app_cache_pos<AppTrafficListProvider.getInst().getCachedReport().size()&&AppTrafficListProvider.getInst().getCachedReport().get(app_cache_pos).appName!=null)
			{
				header_title.setText(AppTrafficListProvider.getInst().getCachedReport().get(app_cache_pos).appName);
			}
			else
			{
				// Also reached when the position is out of range, so the package comes from the intent.
				header_title.setText(app_pckg);
			}
		}
	}
	
	/**
	 * Chart bucket sizes, also the positions of the chart type spinner entries.
	 */
	private static final int RESOLUTION_DAY = 0;
    private static final int RESOLUTION_WEEK = 1;
    private static final int RESOLUTION_MONTH = 2;
	
	private void fillChart(LinkedList<BaseReport> report, int res)
	{
		LinkedList<ChartPoint> points = null;
		
		// Entries with the same timestamp, such as one per APN, are summed first so each time
		// point is counted once before bucketing.
		report = mergeReportsByApn(report);
		
		if(res==RESOLUTION_DAY)
			points = DataProvider.getInst().getChartDataDaily(report, null);
		if(res==RESOLUTION_WEEK)
			points = DataProvider.getInst().getChartDataWeekly(report, null);
		if(res==RESOLUTION_MONTH)
			points = DataProvider.getInst().getChartDataMonthly(report, null);
				
		// An empty point list clears the chart's data set and shows the no-data label; otherwise a
		// numbers-mode bar set replaces the data and the label is hidden. postInvalidate only
		// schedules the redraw.
		if(points.size()==0)
		{
			BarChart chart = (BarChart) findViewById(R.id.chart);
			chart.setDataSet(null);
			chart.postInvalidate();
			((TextView)findViewById(R.id.no_data_text)).setVisibility(TextView.VISIBLE);
		}
		
		if(points.size()!=0)
		{
			BarChart chart = (BarChart) findViewById(R.id.chart);
			BarDataSet set = new BarDataSet(points, true, BarArg.DISPLAY_MODE_NUMBERS);
			chart.setDataSet(set);
			chart.postInvalidate();
			((TextView)findViewById(R.id.no_data_text)).setVisibility(TextView.GONE);
		}
	}
	
	private void fillTable(int type)
	{
    	// App mode without a package loads nothing, leaving the table blank and every report null.
    	if(type==CONTENT_APP&&app_pckg==null)
    	{
    		return;
    	}
    	
    	
    	if(type==CONTENT_GENERAL)
    	{    		
    		monthReport = (LinkedList) DataProvider.getInst().getLastMonthDeviceReport(this, 1);
    	}
    	else if(type==CONTENT_APP)
    	{    		
    		monthReport = (LinkedList) DataProvider.getInst().getLastMonthAppReport(this, 1);
    		filterAppReport((LinkedList) monthReport, app_pckg);
    	}
    	
    	// A null month report stops here, before the week, day and APN steps run.
    	if(monthReport==null)
    	{
    		return;
    	}
    	
    	long data_month_rx=0;
    	long data_month_tx=0;
    	long data_month_total=0;
    	
    	// Each period adds home and roaming bytes per direction: entries with home rx 300, roam rx
    	// 200, home tx 100 and roam tx 50 give rx 500, tx 150 and total 650.
    	for(BaseReport r : monthReport)
    	{
    		data_month_rx += (r.mobileHomeRxSum+r.mobileRoamRxSum);
    		data_month_tx += (r.mobileHomeTxSum+r.mobileRoamTxSum);
    	}
    	
    	data_month_total+=data_month_rx+data_month_tx;   	

    	month_tx.setText(Utils.hrbc(data_month_tx, false));
        month_rx.setText(Utils.hrbc(data_month_rx, false));
        month_total.setText(Utils.hrbc(data_month_total, false));
        
        
    	// The week and day sections repeat the month pattern, each with its own fetch and, in app
    	// mode, the same package filter.
    	if(type==CONTENT_GENERAL)
    	{    		
    		weekReport = (LinkedList) DataProvider.getInst().getLastWeekDeviceReport(this, 1);
    	}
    	else if(type==CONTENT_APP)
    	{    		
    		weekReport = (LinkedList) DataProvider.getInst().getLastWeekAppReport(this, 1);
    		filterAppReport((LinkedList) weekReport, app_pckg);
    	}
    	
    	long data_week_rx=0;
    	long data_week_tx=0;
    	long data_week_total=0;
    	
    	for(BaseReport r : weekReport)
    	{
    		data_week_rx += (r.mobileHomeRxSum+r.mobileRoamRxSum);
    		data_week_tx += (r.mobileHomeTxSum+r.mobileRoamTxSum);
    	}
    	
    	data_week_total+=data_week_rx+data_week_tx;   	

    	week_tx.setText(Utils.hrbc(data_week_tx, false));
    	week_rx.setText(Utils.hrbc(data_week_rx, false));
    	week_total.setText(Utils.hrbc(data_week_total, false));
    	
    	
    	if(type==CONTENT_GENERAL)
    	{    		
    		dayReport = (LinkedList) DataProvider.getInst().getDayDeviceReport(this, 1);
    	}
    	else if(type==CONTENT_APP)
    	{    		
    		dayReport = (LinkedList) DataProvider.getInst().getDayAppReport(this, 1);
    		filterAppReport((LinkedList) dayReport, app_pckg);
    	}
    	
    	long data_day_rx=0;
    	long data_day_tx=0;
    	long data_day_total=0;
    	
    	for(BaseReport r : dayReport)
    	{
    		data_day_rx += (r.mobileHomeRxSum+r.mobileRoamRxSum);
    		data_day_tx += (r.mobileHomeTxSum+r.mobileRoamTxSum);
    	}
    	
    	data_day_total+=data_day_rx+data_day_tx;   	

    	today_tx.setText(Utils.hrbc(data_day_tx, false));
    	today_rx.setText(Utils.hrbc(data_day_rx, false));
    	today_total.setText(Utils.hrbc(data_day_total, false));  
    	
    	
    	// APN names come from the month report only; null or empty names are skipped and
    	// duplicates are found by a linear scan of apnList, which is only ever appended to.
    	for(BaseReport r : monthReport)
    	{
    		String tmp = r.mobileApn;
    		
    		if(tmp==null||tmp.compareTo("")==0)
    		{
    			continue;
    		}
    		
    		boolean found = false;
    		
    		for(String s : apnList)
    		{
    			if(s.compareTo(tmp)==0)
    			{
    				found=true;
    				break;
    			}
    		}
    		
    		if(found==false)
    		{
    			apnList.add(tmp);
    		}
    	}
	}
	
	/**
	 * Removal goes through the iterator so entries can be dropped during the walk without a
	 * ConcurrentModificationException; the list passed in is changed in place.
	 */
	private void filterAppReport(LinkedList<AppReport> report, String pckg)
	{
		Iterator<AppReport> i = report.iterator();
		AppReport tmp = null;
		
		while(i.hasNext())
		{
			tmp = i.next();
			
			// Keeps only entries whose package equals pckg, none when pckg is null; a report with a
			// null pckg would throw here.
			if(!tmp.pckg.equals(pckg))
			{
				i.remove();
			}
		}
	}
	
	private void deleteWiFiReport(LinkedList<BaseReport> report)
	{
		Iterator<BaseReport> i = report.iterator();
		BaseReport tmp = null;
		
		while(i.hasNext())
		{
			tmp = i.next();
			
			if(tmp.mobileApn.compareTo("")==0)
			{
				i.remove();
			}
		}
	}
	
	/**
	 * Every entry is kept but its home rx and tx are set to zero, so later sums and charts count
	 * roaming bytes only; the report objects themselves are modified.
	 */
	private void deleteNonRoamingData(LinkedList<BaseReport> report)
	{
		Iterator<BaseReport> i = report.iterator();
		BaseReport tmp = null;
		
		while(i.hasNext())
		{
			tmp = i.next();
			
			tmp.mobileHomeRxSum=0;
			tmp.mobileHomeTxSum=0;
		}
	}	
	
	/**
	 * Builds a new list in which entries with equal timestamps (compared with ==) collapse into
	 * the first one seen, which gains the others' four counters. Because ret holds the input
	 * objects, that first entry is modified in place. Example: two entries at time T with home rx
	 * 100 and 40 become one entry with home rx 140. Each entry is checked against all of ret, so
	 * the cost grows with the square of the list length.
	 */
	private LinkedList<BaseReport> mergeReportsByApn(LinkedList<BaseReport> report)
	{
		LinkedList<BaseReport> ret = new LinkedList<BaseReport>();
		
		for(BaseReport r : report)
		{
			boolean found = false;
			
			for(BaseReport rr : ret)
			{
				if(rr.timestamp == r.timestamp)
				{
					found = true;
					rr.mobileHomeRxSum += r.mobileHomeRxSum;
					rr.mobileHomeTxSum += r.mobileHomeTxSum;
					rr.mobileRoamRxSum += r.mobileRoamRxSum;
					rr.mobileRoamTxSum += r.mobileRoamTxSum;
				}
			}
			
			if(found==false)
			{
				ret.add(r);
			}
		}
		
		return ret;
	}
	
	/**
	 * Removes every entry whose APN text differs from apn, in place through the iterator; an entry
	 * with a null APN would throw.
	 */
	private void filterbyApn(LinkedList<BaseReport> report, String apn)
	{
		Iterator<BaseReport> i = report.iterator();
		BaseReport tmp = null;
		
		while(i.hasNext())
		{
			tmp = i.next();
			
			if(tmp.mobileApn.compareTo(apn)!=0)
			{
				i.remove();
			}
		}
	}	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        
        // App mode inflates the app menu; every other mode gets the main menu.
        if(content_type == CONTENT_APP)
        	inflater.inflate(R.menu.activity_details_app, menu);
        else
        	inflater.inflate(R.menu.activity_main, menu);
        
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Settings opens AppPreferences, the alarm item opens the alarm dialog, and any other item
        // goes to the base class.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                Intent pref = new Intent(this, AppPreferences.class);
                startActivity(pref);
                handled = true;
                break;
            case R.id.menu_alarm_settings:
                buildAlarmDialog();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
	}
	
	private void buildAlarmDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		
		LayoutInflater inflater = getLayoutInflater();                      
		final View v = inflater.inflate(R.layout.dialog_app_alarm, null);
		
		final Spinner spinner_percentage = (Spinner) v.findViewById(R.id.spinner_1);
		ArrayAdapter<CharSequence> adapter_time = ArrayAdapter.createFromResource(this, R.array.percentage_array, R.layout.n7_spinner_item);
		adapter_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_percentage.setAdapter(adapter_time);
		
		final Spinner spinner_unit = (Spinner) v.findViewById(R.id.spinner_2);
		ArrayAdapter<CharSequence> adapter_type = ArrayAdapter.createFromResource(this, R.array.extension_array, R.layout.n7_spinner_item);
		adapter_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_unit.setAdapter(adapter_type);
		
		homeQuota = (TextView) v.findViewById(R.id.homeQuota);
		final CheckBox enable = (CheckBox) v.findViewById(R.id.checkBox1);
		
		// The checkbox enables or disables the quota field and both spinners together.
		enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					homeQuota.setEnabled(true);
					spinner_percentage.setEnabled(true);
					spinner_unit.setEnabled(true);
				}
				else
				{
					homeQuota.setEnabled(false);
					spinner_percentage.setEnabled(false);
					spinner_unit.setEnabled(false);
				}
			}});
		
		// The stored alarm for this package sets the initial state. With none the fields are
		// disabled directly, because setChecked(false) on a box that is already unchecked does not
		// fire the listener.
		AlarmRecord alarm = TrafficAlarmManager.getInst().getAlarm(this,app_pckg);
		
		if(alarm==null)
		{
			enable.setChecked(false);
			
			homeQuota.setEnabled(false);
			spinner_percentage.setEnabled(false);
			spinner_unit.setEnabled(false);
		}
		else
		{
			enable.setChecked(true);
			
			fillAlarmInfo(alarm, spinner_percentage, homeQuota, spinner_unit);
		}
		
		builder.setView(v)
				.setPositiveButton("Zastosuj",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) 
							{
								// When checked, a new record is built and stored for app_pckg;
								// when unchecked, the package's alarm is deleted.
								if(enable.isChecked())
								{
								
									AlarmRecord alarm = new AlarmRecord();
									
									alarm.source = app_pckg;
									// The last character of the selected text is dropped and the
									// number divided by 100, so "80%" gives 0.8f.
									alarm.percentage = Float.parseFloat(spinner_percentage.getSelectedItem().toString().subSequence(0, spinner_percentage.getSelectedItem().toString().length()-1).toString())/100.f;
									// The quota field is parsed as a whole number; empty or
									// non-numeric text is refused and no alarm is stored.
									try {
										alarm.totalBytes = Long.parseLong(homeQuota.getText().toString());
									} catch (NumberFormatException e) {
										Toast.makeText(ActivityTransferDetails.this, "Wprowadzone dane są niepoprawne", Toast.LENGTH_SHORT).show();
										return;
									}
									
									// Unit position 0 multiplies by 1048576 (2^20), so 5 becomes
									// 5,242,880 bytes; otherwise by 1024 and then 1048576, i.e.
									// 2^30, so 2 becomes 2,147,483,648 bytes.
									if(spinner_unit.getSelectedItemPosition()==0)
									{
										alarm.totalBytes*=1048576;
									}
									else
									{
										alarm.totalBytes *=1024;
										alarm.totalBytes *=1048576;
									}
									
									TrafficAlarmManager.getInst().setAlarm(ActivityTransferDetails.this, alarm);
								}
								else
								{
									TrafficAlarmManager.getInst().deleteAlarm(ActivityTransferDetails.this, app_pckg);
								}
							}
						})
				.setNegativeButton("Anuluj",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		AlertDialog dialog = builder.create();		
		
	    dialog.setTitle("Alarm transmisji danych");
	    dialog.show();		
	}
	
	private void fillAlarmInfo(AlarmRecord r, Spinner spinner, TextView quota, Spinner unit)
	{
		// Exact float matches against 0.5, 0.8 and 1.0 select spinner positions 0 to 2; any other
		// percentage leaves the spinner where it was.
		if(r.percentage==0.5f)
			spinner.setSelection(0);
		
		if(r.percentage==0.8f)
			spinner.setSelection(1);
		
		if(r.percentage==1.0f)
			spinner.setSelection(2);
		
		
		// The formatted byte count has its last five characters cut off before it is placed in the
		// quota field.
		String tmp = Utils.hrbc(r.totalBytes, false);
		
		tmp = tmp.substring(0, tmp.length()-5);
		
		quota.setText(tmp);
		
		// Totals below 1073741824 (2^30) select unit 0, larger ones unit 1, matching the two
		// multipliers used when the dialog is applied.
		if(r.totalBytes<1073741824)
		{
			unit.setSelection(0);
		}
		else
		{
			unit.setSelection(1);
		}
	}
		
    private Handler    uiHandler  = new Handler() 
    {
		 public void handleMessage(Message msg) 
		 {
		     switch(msg.what)
		     {
		            case ASYNC_TABLE_REFRESH:
		                      break;
		     }
		 }
	};

}
