/*
 * Keeps per-APN byte counts for the whole device and for each launchable app, split into wifi,
 * home mobile and roaming mobile sums, in a TrafficDatabase. Each scan reads the cumulative
 * TrafficStats counters, finds the stored row for the APN the bytes belong to, adds the difference
 * from that row's saved counter state to one sum, and writes the new state back. updateAllTraffic
 * runs the device scan first, then the app scan when Config allows it, closes the database and
 * notifies DataProvider listeners.
 */
package com.belmenix.pluslicznikdanych;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.TrafficStats;

import com.belmenix.pluslicznikdanych.common.CurrentConnection;
import com.belmenix.pluslicznikdanych.common.Logz;
import com.belmenix.pluslicznikdanych.common.Utils;
import com.belmenix.pluslicznikdanych.dataprovider.DataProvider;
import com.belmenix.pluslicznikdanych.trafficData.AppReport;
import com.belmenix.pluslicznikdanych.trafficData.DeviceReport;
import com.belmenix.pluslicznikdanych.trafficData.TrafficDatabase;

import java.util.LinkedList;
import java.util.List;

public class TrafficManager {
		
    private static final String TAG = "Licznik Danych";
    /**
     * Created by the first getInst call and reused afterwards; the Context given on later calls is
     * not used.
     */
    static private TrafficManager inst = null;
    
    /**
     * Scan kinds for updateAllTraffic; any value other than TYPE_ALL runs the device scan alone.
     */
    static public int TYPE_ALL = 0;
    static public int TYPE_DEVICE_ONLY = 1;

    private TrafficDatabase database = null;
	    
    private TrafficManager(Context c) {
    	database = new TrafficDatabase(c);
    }

    static public TrafficManager getInst(Context context) {
    	if (inst == null) inst = new TrafficManager(context);
    	return inst;    	
    }
   
    public TrafficDatabase getDataBase() {
    	return database;
    }
    
    /**
     * Synchronized, so calls on the shared instance run one at a time; connectivityChanged tells
     * both scans to book the bytes to the previous APN and connection type instead of the current
     * ones.
     */
    public synchronized void updateAllTraffic(Context context, boolean connectivityChanged, int type) {
  	  
        if (type == TYPE_ALL) {
            Logz.d(TAG, "TYPE_ALL");
            Logz.d(TAG, "updateDeviceTraffic start");
            updateDeviceTraffic(context, connectivityChanged);
            Logz.d(TAG, "updateAppTraffic start");
            // Device rows are always updated; app rows only when Config.getAppStatsStatus returns
            // true.
            if (Config.getAppStatsStatus(context)) updateAppTraffic(context, connectivityChanged);
            Logz.d(TAG,"updateTraffic finish");
            database.closeDataBase();
        } else {
            Logz.d(TAG, "TYPE_DEVICE");
            Logz.d(TAG, "updateDeviceTraffic start");
            updateDeviceTraffic(context, connectivityChanged);
            database.closeDataBase();
        }
        
        // Listeners are notified after the database is closed, for either type.
        DataProvider.getInst().fireTrafficChangedInterfaces();
    }
    
    /**
     * Builds a report from the current device counters and either adds its deltas to today's row
     * for deltaAPN, starts a new row from an older one, or creates a first row; then every latest
     * row takes the current counter state.
     */
    private void updateDeviceTraffic(Context context, boolean connectivityChanged) {

    	DeviceReport report = new DeviceReport();
    	DeviceReport lastReport = null;
        boolean lastFromToday = false;
        String deltaAPN; 
        int deltaConnType;

        // After a connectivity change, the bytes counted since the last scan went over the
        // connection used before the change, so they are booked to the previous APN and type.
        if (!connectivityChanged)
        {
        	deltaAPN = CurrentConnection.currentAPN;
        	deltaConnType = CurrentConnection.getCurrentConnectionType(context);
        }
        else
        {
        	deltaAPN = CurrentConnection.previousAPN;
        	deltaConnType = CurrentConnection.getPrevConnectionType(context);
        }
        
        Logz.d(TAG, "Connectivity changed: " + connectivityChanged);
        Logz.d(TAG, "Device scan: deltaAPN: " + deltaAPN + " connType: " +  deltaConnType);        
        
        report.mobileApn = deltaAPN;
                
        // These totals count from when the counters last started, not per scan; each delta below
        // is the difference from the state saved in a row.
        report.totalRxState = TrafficStats.getTotalRxBytes();
    	report.totalTxState = TrafficStats.getTotalTxBytes();        
        report.mobileRxState = TrafficStats.getMobileRxBytes();
    	report.mobileTxState = TrafficStats.getMobileTxBytes();

    	// If several rows share deltaAPN, the last one in the list is used.
    	LinkedList<DeviceReport> prevReport = database.getLatestDeviceReport();
    
    	if (prevReport != null)
    	{
    		for (DeviceReport r: prevReport)
    		{
    			if (r.mobileApn.compareTo(deltaAPN) == 0)
    			{
    				lastReport = r;
    			}
    		}
    	}

    	if (lastReport != null) {
    		// A row is updated in place only when its timestamp equals the one a freshly built
    		// report carries; otherwise a new row is started.
    		if (lastReport.timestamp == report.timestamp) lastFromToday = true; 
    	}
    	 
    	long totalRXDelta;
    	long totalTXDelta;
    	long mobileRXDelta;
    	long mobileTXDelta;
    	 
    	if (lastFromToday == true && lastReport != null)  {
    	      	        
    	    // A current Rx total below the saved one means the counters restarted, so the whole
    	    // current value is the delta: saved 5000 and current 1200 give 1200, while current
    	    // 5200 gives 200. Tx follows the Rx decision.
    	    if (totalCounterReset(lastReport, report))  {
    	    	totalRXDelta = report.totalRxState;
    	        totalTXDelta = report.totalTxState;
    	    	Logz.d(TAG, "Counter reset detected");
    	    } else {
    	    	totalRXDelta = report.totalRxState - lastReport.totalRxState;  
    	        totalTXDelta = report.totalTxState - lastReport.totalTxState;
    	    }
    	    
    	    if (mobileCounterReset(lastReport, report))  {
    	    	mobileRXDelta = report.mobileRxState;
    	    	mobileTXDelta = report.mobileTxState;
    	    	Logz.d(TAG, "Counter reset detected");
    	    } else {
    	    	mobileRXDelta = report.mobileRxState - lastReport.mobileRxState;  
    	    	mobileTXDelta = report.mobileTxState - lastReport.mobileTxState;
    	    }
    	   
    	    // wifi traffic = total traffic - mobile traffic    	    
    	    lastReport.wifiRxSum += totalRXDelta - mobileRXDelta;
    	    lastReport.wifiTxSum += totalTXDelta - mobileTXDelta;
    	    
    	    // Mobile bytes go to the home or roaming sum by deltaConnType; any other type adds
    	    // them to neither, while the wifi share above is added whatever the type. Example:
    	    // total delta 900 and mobile delta 300 on home give wifi +600 and home +300.
    	    if (deltaConnType == CurrentConnection.CONN_TYPE_MOBILE_HOME) {
        	    lastReport.mobileHomeRxSum += mobileRXDelta;
        	    lastReport.mobileHomeTxSum += mobileTXDelta;
    	    } else if (deltaConnType == CurrentConnection.CONN_TYPE_MOBILE_ROAMING) { 
        	    lastReport.mobileRoamRxSum += mobileRXDelta;
        	    lastReport.mobileRoamTxSum += mobileTXDelta;
    	    }
    	        	    	    
    	    // Saving the new state in the row makes the next scan measure only the bytes after
    	    // this one.
    	    lastReport.totalRxState = report.totalRxState;
    	    lastReport.totalTxState = report.totalTxState;
    	    lastReport.mobileRxState = report.mobileRxState;
    	    lastReport.mobileTxState = report.mobileTxState;
    	                     
    	    Logz.d(TAG, "Updated existing record from today");
    	    Logz.d(TAG, "Mobile delta: " + (mobileRXDelta + mobileTXDelta));
    	    
    	    database.insertDeviceReport(lastReport);   	    
    	    
    	    // After a switch the APN now in use may have no row today yet: the new report, its sums
    	    // still 0, holds the current counters and lets the next scan count from the switch on.
    	    String tmp_APN = Utils.getCurrentApnName(context);
    	    boolean found = false;
    	    // prevReport is not null here, because lastReport was taken from it.
    	    for (DeviceReport r: prevReport) {
    	    	if (r.mobileApn.compareTo(tmp_APN) == 0) found = true;
    	    }
    	    if (!found) {
    	    	report.mobileApn = tmp_APN;
    	    	database.insertDeviceReport(report);
    	    }
    	     
    	} else if (lastReport != null && lastFromToday == false) {
    		    		
    	    // The older row still holds the state of the last scan, so the bytes since then start
    	    // the new row's sums rather than being dropped; the older row's sums are not changed.
    	    if (totalCounterReset(lastReport, report))  {
    	    	totalRXDelta = report.totalRxState;
    	        totalTXDelta = report.totalTxState;
    	    	Logz.d(TAG, "Counter reset detected");
    	    } else {
    	    	totalRXDelta = report.totalRxState - lastReport.totalRxState;  
    	        totalTXDelta = report.totalTxState - lastReport.totalTxState;
    	    }
    	    
    	    if (mobileCounterReset(lastReport, report))  {
    	    	mobileRXDelta = report.mobileRxState;
    	    	mobileTXDelta = report.mobileTxState;
    	    	Logz.d(TAG, "Counter reset detected");
    	    } else {
    	    	mobileRXDelta = report.mobileRxState - lastReport.mobileRxState;  
    	    	mobileTXDelta = report.mobileTxState - lastReport.mobileTxState;
    	    }
    	   
    	    // wifi traffic = total traffic - mobile traffic    	    
    	    report.wifiRxSum += totalRXDelta - mobileRXDelta;
    	    report.wifiTxSum += totalTXDelta - mobileTXDelta;
    	    if (deltaConnType == CurrentConnection.CONN_TYPE_MOBILE_HOME) {
    	    	report.mobileHomeRxSum += mobileRXDelta;
    	    	report.mobileHomeTxSum += mobileTXDelta;
    	    } else if (deltaConnType == CurrentConnection.CONN_TYPE_MOBILE_ROAMING) { 
        	    report.mobileRoamRxSum += mobileRXDelta;
        	    report.mobileRoamTxSum += mobileTXDelta;
    	    }
    	        	    	    
    	    Logz.d(TAG, "Created new record for this day");
    	    Logz.d(TAG, "Mobile delta: " + (mobileRXDelta + mobileTXDelta));
    	    
    	    // Stored under deltaAPN, which after a connectivity change is the previous APN.
    	    database.insertDeviceReport(report);   
    	    
    	    //Let's check if previous report was on this same APN, if not then we have to 
            //insert new record for it to keep track on APN switching 
            String tmp_APN = Utils.getCurrentApnName(context);
            // The second insert reuses report with the same counter state but zeroed sums, so the
            // APN now in use counts only from this scan on; a null mobileApn skips it.
            if ((report.mobileApn != null) && (report.mobileApn.compareTo(tmp_APN) != 0)) {
                report.wifiRxSum = 0;
                report.wifiTxSum = 0;
                report.mobileHomeRxSum = 0;
                report.mobileHomeTxSum = 0;
                report.mobileRoamRxSum = 0;
                report.mobileRoamTxSum = 0;

                Logz.d(TAG,"No new day DEVICE report for APN: " + tmp_APN + " we have to add!");
                report.mobileApn = tmp_APN;
                database.insertDeviceReport(report);
            }
    		 
    	} else if (lastReport == null) {
    	//there is no record yet for this APN
    	 
    	    //Let's check if there is a report for the current APN, if not then we have to 
    	    //insert new record for it to keep track on APN
        	String tmp_APN = Utils.getCurrentApnName(context);
    	    // found is taken from the list read before the inserts below.
    	    boolean found = false;
    	    if (prevReport != null) { 
    	        for (DeviceReport r: prevReport) {
    	        	if (r.mobileApn.compareTo(tmp_APN) == 0) { 
    	        		found = true;
    	        		break;
    	        	}
    	        }
    	    }        
    	    
        	// With no row for deltaAPN there is no saved state to subtract from, so the first row
        	// only records the counter state with zero sums; bytes before it are not counted.
        	report.wifiRxSum = 0;
        	report.wifiTxSum = 0;
        	report.mobileHomeRxSum = 0;
        	report.mobileHomeTxSum = 0;
        	report.mobileRoamRxSum = 0;
        	report.mobileRoamTxSum = 0;
    	    
    	    Logz.d(TAG, "Created new record");
            database.insertDeviceReport(report);	    
    	    
    	    // When the APN now in use had no row in the earlier list, it gets one too, with the
    	    // same zero sums and state.
    	    if (!found == true) {
    	              
    	       Logz.d(TAG,"No last DEVICE report for APN: " + tmp_APN + " we have to add!");
    	       report.mobileApn = tmp_APN;
    	       database.insertDeviceReport(report);
    	          
    	    } 
    	 
    	}    

    	// As for apps, every APN row of the day takes the current counter state, so that a scan on
    	// an APN left earlier does not count the bytes in between a second time.
    	prevReport = database.getLatestDeviceReport();
    	if (prevReport != null) {
    		for (DeviceReport r: prevReport) {
    			// Only rows whose saved state differs from the current counters are written.
    			if (r.totalRxState != report.totalRxState || r.totalTxState != report.totalTxState
    					|| r.mobileRxState != report.mobileRxState || r.mobileTxState != report.mobileTxState) {
    				r.totalRxState = report.totalRxState;
    				r.totalTxState = report.totalTxState;
    				r.mobileRxState = report.mobileRxState;
    				r.mobileTxState = report.mobileTxState;
    				database.insertDeviceReport(r);
    			}
    		}
    	}
    }
    
    /**
     * Same bookkeeping as the device scan, per app uid, but with no total/mobile split: the whole
     * app delta goes to the wifi, home or roaming sum chosen by deltaConnType.
     */
    private void updateAppTraffic(Context context, boolean connectivityChanged) {
    		
    	int deltaConnType;
        String deltaAPN; 
        
        if (!connectivityChanged)
        {
       		deltaAPN = CurrentConnection.currentAPN;
       		deltaConnType = CurrentConnection.getCurrentConnectionType(context);
        } else {
        	deltaAPN = CurrentConnection.previousAPN;
        	deltaConnType = CurrentConnection.getPrevConnectionType(context);
        }     		
    	    	
    	PackageManager pm = context.getPackageManager();
        // Only packageName and uid of these entries are read below.
        List<ApplicationInfo> packages_all = 
        		pm.getInstalledApplications(PackageManager.GET_META_DATA);
        
        List<ApplicationInfo> packages = new LinkedList<ApplicationInfo>();
        
        Logz.d(TAG,"Number of all apps: " + packages_all.size());
                    
        /* Filtering packages to get only "launchable" apps + Android_Media for
           which we have to track multimedia traffic */
        
        //Let's filter apps
        PackageManager manager = context.getPackageManager();
        // Keeps only packages with a launcher activity: each installed package is matched by name
        // against the resolved activities, stopping at the first match, so a package with several
        // launcher activities is added once.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = manager.queryIntentActivities(mainIntent, 0);
        
        for (ApplicationInfo installed_package: packages_all) {
         	for (ResolveInfo resolveInfo: resolveInfos) {
         		if (installed_package.packageName.compareTo(resolveInfo.activityInfo.packageName) == 0) {
         			packages.add(installed_package);
           			break;
         		}
         	}
        }
         
        
        // This is a synthetic entry for AppReport.MEDIA_UID, whose traffic is tracked under
        // AppReport.MEDIA_PACKAGE. It has no real package, so it skips the INTERNET permission
        // check below.
        ApplicationInfo android_media = new ApplicationInfo();
        
        android_media.packageName = AppReport.MEDIA_PACKAGE;
        android_media.uid = AppReport.MEDIA_UID;
        packages.add(android_media);
         
        Logz.d(TAG,"Number of apps to scan: " + packages.size());
        
        long app_rx;
        long app_tx;
               
        for (ApplicationInfo app : packages ) {
          // Apps without the INTERNET permission are skipped; the media entry passes by its uid.
          if (pm.checkPermission(android.Manifest.permission.INTERNET, app.packageName) == PackageManager.PERMISSION_GRANTED
        		  || app.uid == AppReport.MEDIA_UID) {
        	AppReport report = new AppReport();
            report.pckg = app.packageName;
            // Counters are per uid and cumulative, so packages sharing a uid read the same
            // numbers.
            app_rx = TrafficStats.getUidRxBytes(app.uid);             
            app_tx = TrafficStats.getUidTxBytes(app.uid);
            
            report.appTotalRxState = app_rx;
            report.appTotalTxState = app_tx;
            
            report.mobileApn = deltaAPN;
            
            // Only the media entry sets appName here; other reports keep what AppReport gives
            // them.
            if (app.uid == AppReport.MEDIA_UID) {
            	report.appName = AppReport.MEDIA_PACKAGE;
            }
            
           
            // Logging for the Chrome package only; it changes no values.
            if (report.pckg.compareTo("com.android.chrome") == 0) {
                 Logz.d(TAG,"-----------------------------------------------------------------------------");
                 Logz.d(TAG,"CHROME current total state: " + report.appTotalRxState
                		  + " " + report.appTotalTxState); 
                 Logz.d(TAG,"CHROME delta conn: " + deltaConnType); 
                 Logz.d(TAG,"CHROME delta apn: " + deltaAPN); 
                 Logz.d(TAG,"CHROME conn changed: " + connectivityChanged); 
               
                 Logz.d(TAG,"-----------------------------------------------------------------------------");
         	}
              
            // Rows are looked up by package name, then matched on deltaAPN, the last match
            // winning.
            LinkedList<AppReport> prevReport = database.getLatestAppReport(report.pckg);
            
            AppReport lastReport = null;
            boolean lastFromToday = false;
            
        	if (prevReport != null)
        	{        		
        		for (AppReport r: prevReport)
        		{
        		    if (r.mobileApn.compareTo(deltaAPN) == 0) lastReport = r;
         		}        		
        	}
        	
        	if (lastReport != null) {
        		if (lastReport.timestamp == report.timestamp) lastFromToday = true; 
        	}
        	              
            long totalRXDelta;
            long totalTXDelta;    
            
            if (lastFromToday == true && lastReport != null) {
            	
                if (report.pckg.compareTo("com.android.chrome") == 0)
                {    
                     Logz.d(TAG,"CHROME last report from today "); 
                     Logz.d(TAG,"CHROME last report total state: " + lastReport.appTotalRxState	
                            + " " + lastReport.appTotalTxState); 
            	}
            	// Same reset rule as the device scan: an Rx state below the saved one takes the
            	// whole current values as the delta.
            	if (appCounterReset(lastReport, report))  { 
                    if (report.pckg.compareTo("com.android.chrome") == 0) Logz.d(TAG,"CHROME counter reset ");
            	   totalRXDelta = report.appTotalRxState;
            	   totalTXDelta = report.appTotalTxState;
            	} else { 
                    if (report.pckg.compareTo("com.android.chrome") == 0) Logz.d(TAG,"CHROME counter continue");
            	    totalRXDelta = report.appTotalRxState - lastReport.appTotalRxState;
            	    totalTXDelta = report.appTotalTxState - lastReport.appTotalTxState;
            	}
            	
            	// Wifi and an unknown or no connection both count as wifi. Any other value adds
            	// nothing to any sum, but the state is still moved forward below.
            	if (deltaConnType == CurrentConnection.CONN_TYPE_WIFI ||  deltaConnType == CurrentConnection.CONN_TYPE_UNKNOWN_OR_NONE) {
            		lastReport.wifiRxSum += totalRXDelta;
            		lastReport.wifiTxSum += totalTXDelta;        
                    if (report.pckg.compareTo("com.android.chrome") == 0) {
                        Logz.d(TAG,"CHROME added delta to wifi: " + totalRXDelta
                        		+ " " + totalTXDelta);
                    }
            	} else if (deltaConnType == CurrentConnection.CONN_TYPE_MOBILE_HOME) {
            	    lastReport.mobileHomeRxSum += totalRXDelta;
            	    lastReport.mobileHomeTxSum += totalTXDelta;
                    if (report.pckg.compareTo("com.android.chrome") == 0) {
                        Logz.d(TAG,"CHROME added delta to home mobile: " + totalRXDelta
                       		+ " " + totalTXDelta);
                    }
                    
            	} else if (deltaConnType == CurrentConnection.CONN_TYPE_MOBILE_ROAMING) { 
            	    lastReport.mobileRoamRxSum += totalRXDelta;
            	    lastReport.mobileRoamTxSum += totalTXDelta;
                    if (report.pckg.compareTo("com.android.chrome") == 0) {
                        Logz.d(TAG,"CHROME added delta to roam mobile: " + totalRXDelta
                        		+ " " + totalTXDelta);
                    }
            	}
            	
            	// The state moves forward even when no sum took the delta.
            	lastReport.appTotalRxState = report.appTotalRxState;
            	lastReport.appTotalTxState = report.appTotalTxState;
            	
                database.insertAppReport(lastReport);  
                
                // As in the device scan, the APN now in use gets a row from the switch on.
                String tmp_APN = Utils.getCurrentApnName(context);
                boolean found = false;
                // prevReport is not null here, because lastReport was found in it.
                for (AppReport r: prevReport) {
                	if (r.mobileApn.compareTo(tmp_APN) == 0) found = true;
                }
                if (!found) {
                	report.mobileApn = tmp_APN;
                	database.insertAppReport(report);
                }
                
            } else if (lastReport != null && lastFromToday == false) {
            	
                // Unlike the device scan, this branch adds no extra row when the APN now in use
                // differs from deltaAPN.
                if (appCounterReset(lastReport, report))  {  
            	   totalRXDelta = report.appTotalRxState;
            	   totalTXDelta = report.appTotalTxState;
            	} else {   
            	    totalRXDelta = report.appTotalRxState - lastReport.appTotalRxState;
            	    totalTXDelta = report.appTotalTxState - lastReport.appTotalTxState;
            	}
            		
            	if (deltaConnType == CurrentConnection.CONN_TYPE_WIFI ||  deltaConnType == CurrentConnection.CONN_TYPE_UNKNOWN_OR_NONE) {
            		report.wifiRxSum += totalRXDelta;
            		report.wifiTxSum += totalTXDelta;        
            	} else if (deltaConnType == CurrentConnection.CONN_TYPE_MOBILE_HOME) {
            	    report.mobileHomeRxSum += totalRXDelta;
            	    report.mobileHomeTxSum += totalTXDelta;
            	} else if (deltaConnType == CurrentConnection.CONN_TYPE_MOBILE_ROAMING) { 
            	    report.mobileRoamRxSum += totalRXDelta;
            	    report.mobileRoamTxSum += totalTXDelta;
            	}
            	 
            	database.insertAppReport(report);  
                
            } else if (lastReport == null) {
                        	            	
            	String tmp_APN = Utils.getCurrentApnName(context);
        	    boolean found = false;
        	    if (prevReport != null) { 
        	        for (AppReport r: prevReport) {
        	        	if (r.mobileApn.compareTo(tmp_APN) == 0) { 
        	        		found = true;
        	        		break;
        	        	}
        	        }
        	    }
                
            	
                // First row for this package and APN: zero sums and the current state, so the next
                // scan measures from here.
                report.mobileHomeRxSum = 0;
            	report.mobileHomeTxSum = 0;
            	report.mobileRoamRxSum = 0;
            	report.mobileRoamTxSum = 0;
            	report.wifiRxSum = 0;
            	report.wifiTxSum = 0;
            	
            	if (report.pckg.compareTo("com.android.chrome") == 0) { 
            		Logz.d(TAG,"Last report not found inserting first");
            	}
            	
                database.insertAppReport(report);
                
                // When the APN now in use had no row in the earlier list, it gets one too, with
                // the same zero sums and state.
                if (!found == true) {
          	              
          	       if (report.pckg.compareTo("com.android.chrome") == 0) {
          	           Logz.d(TAG,"No last report for APN: " + tmp_APN + " we have to add!");
          	       }
          	       
          	       report.mobileApn = tmp_APN;
          	       database.insertAppReport(report);
          	          
          	    } 
                
            }   

          // Keep the total counters of this app's reports for all APNs in sync with the current state
          prevReport = database.getLatestAppReport(app.packageName);                         
          if (prevReport != null) {
              for (AppReport r: prevReport) {
            	  // app_rx and app_tx are the values read at the start of this app's scan.
            	  if (r.appTotalRxState != app_rx || r.appTotalTxState != app_tx) {
            		  r.appTotalRxState = app_rx;
            		  r.appTotalTxState = app_tx;
            		  database.insertAppReport(r);
                         
            		  if (report.pckg.compareTo("com.android.chrome") == 0) {
            			  Logz.d(TAG,"CHROME found report report with APN: " + r.mobileApn);
            			  Logz.d(TAG,"CHROME report updated: " + r.appTotalRxState + " " + r.appTotalTxState);
            		  }
            	  }
            }
          } 
                    
        }
      }
    }   
    
    /**
     * A null previous row means no reset; only the Rx totals are compared and the caller applies
     * the result to Tx as well.
     */
    private boolean totalCounterReset(DeviceReport previous, DeviceReport current) {
		
		if (previous == null)  {return false;}
		
		if (current.totalRxState < previous.totalRxState) {return true;}
		else return false;

     }
      
     /**
      * Same rule as totalCounterReset, on the mobile Rx counter.
      */
     private boolean mobileCounterReset(DeviceReport previous, DeviceReport current) {
  	        
  	    if (previous == null)  {return false;}
  	    
  	    if (current.mobileRxState < previous.mobileRxState) {return true;}
        else return false;
     }
  
    /**
     * Same rule for one app's Rx counter; a null previous row means no reset.
     */
    private boolean appCounterReset(AppReport rowPrevious, AppReport rowNow) {
  		
		if (rowPrevious == null)  {return false;}
		
		if (rowNow.appTotalRxState < rowPrevious.appTotalRxState) {return true;}
		else return false;
     }
    
    /**
     * Pass-through to the database for callers that read every stored device row.
     */
    public LinkedList<DeviceReport> getAllFromDeviceReport() {
    	return database.getAllFromDeviceReport();    	
    }
    
    /**
     * Pass-through to the database for callers that read every stored app row.
     */
    public LinkedList<AppReport> getAllFromAppReport() {
    	return database.getAllFromAppReport();
    }    
}
