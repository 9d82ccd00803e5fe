/*
 * Shows the main data-usage screen: a double seek bar comparing this month's mobile transfer with
 * the data plan, the first four entries of the cached app traffic report, and three featured
 * services that run SMS or USSD commands when tapped. Work runs on low-priority background threads
 * or inside ServicesProvider, and results come back as messages to two Handlers, which update the
 * views on the Looper they were created on. The created flag is true from the end of
 * onActivityCreated until onDestroyView, and appListhandler uses it to decide which messages may
 * touch views. The fragment registers with DataProvider as a TrafficDataChanged listener, so each
 * traffic update starts a new app report refresh.
 */
package com.belmenix.pluslicznikdanych;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belmenix.doubleseekbar.DoubleSeekBar;
import com.belmenix.pluslicznikdanych.common.AppTrafficListProvider;
import com.belmenix.pluslicznikdanych.common.Logz;
import com.belmenix.pluslicznikdanych.common.Utils;
import com.belmenix.pluslicznikdanych.dataprovider.CurrentDataPlanUsage;
import com.belmenix.pluslicznikdanych.dataprovider.DataProvider;
import com.belmenix.pluslicznikdanych.dataprovider.TrafficDataChanged;
import com.belmenix.pluslicznikdanych.services.BaseCMD;
import com.belmenix.pluslicznikdanych.services.CmdAllData;
import com.belmenix.pluslicznikdanych.services.DealServices;
import com.belmenix.pluslicznikdanych.services.ExecutableCmd;
import com.belmenix.pluslicznikdanych.services.ServicesProvider;
import com.belmenix.pluslicznikdanych.services.SmsCMD;
import com.belmenix.pluslicznikdanych.services.UssdCMD;
import com.belmenix.pluslicznikdanych.trafficData.AppReport;

import java.util.LinkedList;

public class MainFragment extends SherlockFragment implements TrafficDataChanged{

	/**
	 * Log tag passed to every Logz call in this fragment.
	 */
	private static final String TAG = "Licznik Danych";	
	
	//Featured services section
	private ImageView service_1_icon = null;
	private TextView service_1_title = null;
	private ImageView service_2_icon = null;
	private TextView service_2_title = null;
	private ImageView service_3_icon = null;
	private TextView service_3_title = null;
	
	//Top apps section
	private TextView appTotalTraffic = null;
	private TextView app_1_transfer = null;
	private TextView app_1_title = null;
	private ImageView app_1_icon = null;
	private TextView app_2_transfer = null;
	private TextView app_2_title = null;
	private ImageView app_2_icon = null; 
	private TextView app_3_transfer = null;
	private TextView app_3_title = null;
	private ImageView app_3_icon = null;
	private TextView app_4_transfer = null;
	private TextView app_4_title = null;
	private ImageView app_4_icon = null;
	
	private RelativeLayout app_1_lay = null;
	private RelativeLayout app_2_lay = null;
	private RelativeLayout app_3_lay = null;
	private RelativeLayout app_4_lay = null;
	
	/**
	 * Header sentence that handler message 3 fills with the month's usage and its percentage of
	 * the plan.
	 */
	private TextView tvTransferText = null;
	
	/**
	 * Shows used versus remaining transfer; it starts at progress 0 and is updated only by handler
	 * message 3.
	 */
	private DoubleSeekBar bar = null;
	
	/**
	 * Read by appListhandler to drop view updates while the view fields are not bound to a live
	 * view.
	 */
	private boolean created = false;
	
	private CmdAllData data = null; 	//Data from server with services information
	private DealServices services = null; //Services for the current deal type
	
	/**
	 * Written by the background thread in fillUsageInfo and read on the handler's thread when
	 * message 3 arrives.
	 */
	private CurrentDataPlanUsage dataUsage = null;
	/**
	 * Only read in onCreateView, so hideAppsSection must be called before the view is inflated to
	 * have any effect.
	 */
	private boolean doNotshowApps = false;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them after a
	 * configuration change or process restart.
	 */
	public MainFragment() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logz.d(TAG, "Fragment Main onCreate");
		
		//Update apps traffic usage
		final Thread t = new Thread(new Runnable() {
			public void run() {
				AppTrafficListProvider.getInst().refreshReport(MainFragment.this.getActivity(), appListhandler);
			}
		});
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
	public void hideAppsSection(){
		this.doNotshowApps = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logz.d(TAG, "Fragment Main onCreateView");
		// Every view field below is bound here, so fillAppInfo, showFeaturedServices and the
		// handlers must not run before this method.
		View v = inflater.inflate(R.layout.activity_main, container, false);
		bar = (DoubleSeekBar) v.findViewById(R.id.doubleseekbar);
		bar.setProgress(0.0f);
		
		
		service_1_icon = (ImageView) v.findViewById(R.id.service_1_image);
		service_1_title = (TextView) v.findViewById(R.id.service_1_title);
		service_2_icon = (ImageView) v.findViewById(R.id.service_2_image);
		service_2_title = (TextView) v.findViewById(R.id.service_2_title);
		service_3_icon = (ImageView) v.findViewById(R.id.service_3_image);
		service_3_title = (TextView) v.findViewById(R.id.service_3_title);
			
		app_1_transfer = (TextView) v.findViewById(R.id.app_1_transfer);
		app_1_title = (TextView) v.findViewById(R.id.app_1_title);
		app_1_icon = (ImageView) v.findViewById(R.id.app_1_image);
		
		app_2_transfer = (TextView) v.findViewById(R.id.app_2_transfer);
		app_2_title = (TextView) v.findViewById(R.id.app_2_title);
		app_2_icon = (ImageView) v.findViewById(R.id.app_2_image);
		
		app_3_transfer = (TextView) v.findViewById(R.id.app_3_transfer);
		app_3_title = (TextView) v.findViewById(R.id.app_3_title);
		app_3_icon = (ImageView) v.findViewById(R.id.app_3_image);
		
		app_4_transfer = (TextView) v.findViewById(R.id.app_4_transfer);
		app_4_title = (TextView) v.findViewById(R.id.app_4_title);
		app_4_icon = (ImageView) v.findViewById(R.id.app_4_image);
		
		app_1_lay = (RelativeLayout) v.findViewById(R.id.app_1_section);
		app_2_lay = (RelativeLayout) v.findViewById(R.id.app_2_section);
		app_3_lay = (RelativeLayout) v.findViewById(R.id.app_3_section);
		app_4_lay = (RelativeLayout) v.findViewById(R.id.app_4_section);
		
		// Hiding the whole app section leaves the per-app fields bound, so fillAppInfo can still
		// fill them without null checks.
		tvTransferText = (TextView) v.findViewById(R.id.tv_header_transfer_count);
		if(doNotshowApps){
			RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.app_section);
			layout.setVisibility(View.GONE);
		}
		Logz.d(TAG, "Fragment Main onCreateView end");
		return v;
	}
	
	@Override  
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logz.d(TAG, "Fragment Main onActivityCreated");
		
       //Button - transfer details
		Button moreTraffic = (Button)getActivity().findViewById(R.id.button1);
        moreTraffic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent pref = new Intent(MainFragment.this.getActivity(), ActivityTransferDetails.class);
				pref.putExtra(ActivityTransferDetails.CONTENT_TYPE, ActivityTransferDetails.CONTENT_GENERAL);
				startActivity(pref);
			}
		});
        
        Button moreApps = (Button)getActivity().findViewById(R.id.button4);
        moreApps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Assumes the host activity is MainViewPager and switches its pager to the page at
				// index 1.
				MainViewPager pagerActivity = (MainViewPager)MainFragment.this.getActivity();
				pagerActivity.mViewPager.setCurrentItem(1);
			}
		});
        
        // Paired with removeTrafficChangedListener in onDestroy, so traffic updates keep arriving
        // even while the view is destroyed but the fragment is kept.
        DataProvider.getInst().addTrafficChangedListener(this);
        
        // With no cached services data, refreshData reports back through handler with
        // REFRESH_STATUS_OK; with cached data the section is filled now and the bitmaps are still
        // refreshed so newer icons replace the cached ones.
        data = ServicesProvider.getInst().getData(this.getActivity());
        if(data == null){
        	ServicesProvider.getInst().refreshData(handler);
        }else{
        	showFeaturedServices();
        	if(ServicesProvider.getInst().featuredBitmaps.size() == 3){
        		displayIconsForFeaturedServices();
        	}
        	ServicesProvider.getInst().refreshFeaturedBitmaps(handler, MainFragment.this.getActivity());
        }
       
        
        
        // Set last so appListhandler starts updating views only after the listeners and services
        // section are set up.
        created = true;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		created = false;
		// Clearing the listeners drops the anonymous classes that hold references to this fragment
		// and to the old view.
		if(service_1_icon != null) service_1_icon.setOnClickListener(null);
		if(service_2_icon != null) service_2_icon.setOnClickListener(null);
		if(service_3_icon != null) service_3_icon.setOnClickListener(null);
		if(app_1_lay != null) app_1_lay.setOnClickListener(null);
		if(app_2_lay != null) app_2_lay.setOnClickListener(null);
		if(app_3_lay != null) app_3_lay.setOnClickListener(null);
		if(app_4_lay != null) app_4_lay.setOnClickListener(null);
		
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DataProvider.getInst().removeTrafficChangedListener(this);
		
	}
	
	private void displayAppItems(){
		
	}
	
	
	private void fillAppInfo(){
		// Assumes getCachedReport returns a list and not null; slots beyond the list size keep
		// whatever content and visibility they had before.
		final LinkedList<AppReport> data = AppTrafficListProvider.getInst().getCachedReport();
		AppReport app_1 = null;
		AppReport app_2 = null;
		AppReport app_3 = null;
		AppReport app_4 = null;
		if(data.size() >= 1) app_1 = data.get(0);
		if(data.size() >= 2) app_2 = data.get(1);
		if(data.size() >= 3) app_3 = data.get(2);
		if(data.size() >= 4) app_4 = data.get(3);
		
		if(app_1 != null){
			if(app_1.appName != null){
				app_1_title.setText(app_1.appName);
			}else{
				app_1_title.setText(app_1.pckg);
			}
			// Total mobile traffic is home plus roaming, receive plus transmit, formatted via
			// Utils.hrbc.
			app_1_transfer.setText(Utils.hrbc((app_1.mobileHomeRxSum + app_1.mobileHomeTxSum + app_1.mobileRoamRxSum + app_1.mobileRoamTxSum),false));
			
			if(app_1.icon != null){
				app_1_icon.setImageBitmap(app_1.icon);
			}else{
				app_1_icon.setImageResource(R.drawable.androidrobot);
			}
		}
		
		if(app_2 != null){
			// Slots 2 to 4 are made visible only when an entry exists for them; slot 1 has no
			// visibility change.
			app_2_lay.setVisibility(View.VISIBLE);
			if(app_2.appName != null){
				app_2_title.setText(app_2.appName);
			}else{
				app_2_title.setText(app_2.pckg);
			}
			app_2_transfer.setText(Utils.hrbc((app_2.mobileHomeRxSum + app_2.mobileHomeTxSum + app_2.mobileRoamRxSum + app_2.mobileRoamTxSum),false));
			
			if(app_2.icon != null){
				app_2_icon.setImageBitmap(app_2.icon);
			}else{
				app_2_icon.setImageResource(R.drawable.androidrobot);
			}
		}
		
		if(app_3 != null){
			app_3_lay.setVisibility(View.VISIBLE);
			if(app_3.appName != null){
				app_3_title.setText(app_3.appName);
			}else{
				app_3_title.setText(app_3.pckg);
			}
			app_3_transfer.setText(Utils.hrbc((app_3.mobileHomeRxSum + app_3.mobileHomeTxSum + app_3.mobileRoamRxSum + app_3.mobileRoamTxSum),false));
			if(app_3.icon != null){
				app_3_icon.setImageBitmap(app_3.icon);
			}else{
				app_3_icon.setImageResource(R.drawable.androidrobot);
			}
		}
		
		if(app_4 != null){
			app_4_lay.setVisibility(View.VISIBLE);
			if(app_4.appName != null){
				app_4_title.setText(app_4.appName);
			}else{
				app_4_title.setText(app_4.pckg);
			}
			app_4_transfer.setText(Utils.hrbc((app_4.mobileHomeRxSum + app_4.mobileHomeTxSum + app_4.mobileRoamRxSum + app_4.mobileRoamTxSum),false));
			if(app_4.icon != null){
				app_4_icon.setImageBitmap(app_4.icon);
			}else{
				app_4_icon.setImageResource(R.drawable.androidrobot);
			}
		}
		// Each listener captures the list read above and checks its size at click time, while
		// startDetailAppActivity reads the provider's current cached report by the same position.
		app_1_lay.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(data.size() >= 1){
					startDetailAppActivity(0);
				}
			}
		});
		
		app_2_lay.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(data.size() >= 2){
					startDetailAppActivity(1);
				}
			}
		});
		
		app_3_lay.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(data.size() >= 3){
					startDetailAppActivity(2);
				}	
			}
		});
		
		app_4_lay.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(data.size() >= 4){
					startDetailAppActivity(3);
				}
			}
		});
	}
	
	
	private void startDetailAppActivity(int pos){
		AppReport tmp = AppTrafficListProvider.getInst().getCachedReport().get(pos);
		
		// Entries for the Android system package have no per-app details, so a short toast is
		// shown instead of opening the details screen.
		if(tmp.pckg.compareTo(AppTrafficListProvider.ANDROID_SYSTEM) == 0){
			Toast toast = Toast.makeText(this.getActivity().getApplicationContext(), "Brak danych szczegółowych", Toast.LENGTH_SHORT);
			toast.show();
		}else{
			Intent pref = new Intent(MainFragment.this.getActivity(), ActivityTransferDetails.class);
			pref.putExtra(ActivityTransferDetails.CONTENT_TYPE, ActivityTransferDetails.CONTENT_APP);
			pref.putExtra(ActivityTransferDetails.APP_PCKG, tmp.pckg);
			// The list position is passed along with the package so the details screen can find
			// the same entry in the cached report.
			pref.putExtra(ActivityTransferDetails.APP_CACHE_LIST_POS, pos);
			startActivity(pref);
		}
	}
	
	private void fillUsageInfo(){
		// Skipped when the fragment is detached, because the usage query needs the activity as a
		// context.
		if(this.getActivity()!=null){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					if(MainFragment.this.getActivity() != null){
						dataUsage = DataProvider.getInst().getCurrentDataPlanUsage(MainFragment.this.getActivity());
						// The result is handed over through the shared dataUsage field; message 3
						// makes the handler update the bar and header on its own thread.
						appListhandler.sendEmptyMessage(3);
					}
				}
			});
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		}
	}

	@Override
	public void onResume() {
		Logz.d(TAG, "MainFragment onResume start");
		super.onResume();
		//Update apps data
		fillAppInfo();
		Logz.d(TAG, "MainFragment onResume fillAppInfo end");
		fillUsageInfo();
		Logz.d(TAG, "MainFragment onResume fillUsageInfo end");
		Logz.d(TAG, "MainFragment onResume end");
	}
	
	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		Logz.d(TAG, "onInflate");
		super.onInflate(activity, attrs, savedInstanceState);

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logz.d(TAG, "Fragment Main onViewCreated start");
		super.onViewCreated(view, savedInstanceState);
		
		// Runs once the views from onCreateView exist, before created is set, so the first fill
		// does not depend on appListhandler.
		fillAppInfo();
		fillUsageInfo();
		Logz.d(TAG, "Fragment Main onViewCreated end");
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}

	



	/**
	 * Created at field initialisation, so it delivers messages on the Looper of the thread that
	 * constructs the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// REFRESH_STATUS_OK means the services data has been fetched and
			// REFRESH_STATUS_BITMAPS_OK that the three featured bitmaps are ready; both are posted
			// by ServicesProvider to this handler.
			if (msg.what == ServicesProvider.REFRESH_STATUS_OK) { //CmdAllData loaded
				if(MainFragment.this.getActivity() != null){
					// Reads the freshly loaded data from the provider rather than from the
					// message.
					data = ServicesProvider.getInst().getData(MainFragment.this.getActivity());

					if(data != null){
						showFeaturedServices();
						// Unlike onActivityCreated, bitmaps are requested here only when three are
						// not already cached.
						if(ServicesProvider.getInst().featuredBitmaps.size() == 3){
							displayIconsForFeaturedServices();
						}else{
							ServicesProvider.getInst().refreshFeaturedBitmaps(handler, MainFragment.this.getActivity());
						}
					}
				}
			} else if (msg.what == ServicesProvider.REFRESH_STATUS_BITMAPS_OK){ //Featured bitmaps loaded
				// Relies on featuredBitmaps holding at least three entries once this status is
				// posted.
				displayIconsForFeaturedServices();
			}
		};
	};
	

	
	private Handler appListhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages that arrive before onActivityCreated finishes or after onDestroyView are
			// dropped, because the view fields may not be bound yet or may belong to a destroyed
			// view; message 2 touches no view field, so the spinner is always hidden.
			if(created || msg.what == 2){
				// Message 0 shows the activity's indeterminate progress spinner while the app
				// report is being built.
				if(msg.what == 0){
					Logz.d(TAG, "appListhandler 0");
					SherlockFragmentActivity act = MainFragment.this.getSherlockActivity();
					if(act != null){
						act.setSupportProgress(10000);
						act.setSupportProgressBarIndeterminateVisibility(true);
					}
				}
				
				if(msg.what == 2){
					Logz.d(TAG, "appListhandler 2");
					SherlockFragmentActivity act = MainFragment.this.getSherlockActivity();
					if(act != null){
						act.setSupportProgressBarIndeterminateVisibility(false);
					}
				}
				
				// Message 1 refills the app slots from the cached report and starts a new usage
				// query.
				if(msg.what == 1){
					Logz.d(TAG, "appListhandler 1");
					fillAppInfo();
					fillUsageInfo();
				}
				
				if (msg.what == 3){
					if(dataUsage!=null)
					{
						// Left label is the used amount and right label is the plan minus the used
						// amount; with a plan of 1000 and usage of 400 in the same unit, the
						// labels show 400 and 600.
						bar.setLimits(Utils.hrbc(dataUsage.totalMobile, false), Utils.hrbc(DataPlanManager.getInst().getPlanDataPackage(MainFragment.this.getActivity()) - dataUsage.totalMobile, false));
						bar.setProgress(dataUsage.estimatedUsagePercentage);
						// The fraction is multiplied by 100 and truncated, so 0.456 is shown as
						// 45%.
						tvTransferText.setText("W tym miesiącu wykorzystałes " + Utils.hrbc(dataUsage.totalMobile, false) + " transferu, co stanowi " + (int)(dataUsage.estimatedUsagePercentage * 100)+"% Twojego pakietu danych.");
					}
				}
				
				
				
			}
		};
	};
	
	private void showFeaturedServices(){
		
		if(data != null){
			//Extract the services for the current deal type from CmdAllData
			if(DataPlanManager.getInst().getDealType(this.getActivity()) == 0) services = data.plus_contract;
			if(DataPlanManager.getInst().getDealType(this.getActivity()) == 2) services = data.plus_business;
			if(DataPlanManager.getInst().getDealType(this.getActivity()) == 1) services = data.plus_prepaid;
			
			// The section is filled only when exactly three featured commands are present;
			// otherwise titles and listeners stay as they were.
			if(services.featuredServices.cmdList.size() == 3){
				final BaseCMD f1 = services.featuredServices.cmdList.get(0);
				final BaseCMD f2 =services.featuredServices.cmdList.get(1);
				final BaseCMD f3 = services.featuredServices.cmdList.get(2);
				
				// A null short title keeps the text already in the layout.
				if(f1.shortFeaturedTitle != null)service_1_title.setText(f1.shortFeaturedTitle);
				if(f2.shortFeaturedTitle != null)service_2_title.setText(f2.shortFeaturedTitle);
				if(f3.shortFeaturedTitle != null)service_3_title.setText(f3.shortFeaturedTitle);

				
				//Setup onclick events for featured section
				if(f1 != null){
					service_1_icon.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// Only SmsCMD and UssdCMD commands run on tap; other BaseCMD types do
							// nothing.
							if(f1 instanceof SmsCMD){
								((SmsCMD)f1).execute(MainFragment.this.getActivity(), ExecutableCmd.MODE_EXTENDED_FEATURED);
							}else if(f1 instanceof UssdCMD){
								((UssdCMD)f1).execute(MainFragment.this.getActivity(), ExecutableCmd.MODE_EXTENDED_FEATURED);
							}
						}
					});
				}
				
				if(f2 != null){
					service_2_icon.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							if(f2 instanceof SmsCMD){
								((SmsCMD)f2).execute(MainFragment.this.getActivity(), ExecutableCmd.MODE_EXTENDED_FEATURED);
							}else if(f2 instanceof UssdCMD){
								((UssdCMD)f2).execute(MainFragment.this.getActivity(), ExecutableCmd.MODE_EXTENDED_FEATURED);
							}
						}
					});
				}
				
				if(f3 != null){
					service_3_icon.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							if(f3 instanceof SmsCMD){
								((SmsCMD)f3).execute(MainFragment.this.getActivity(), ExecutableCmd.MODE_EXTENDED_FEATURED);
							}else if(f3 instanceof UssdCMD){
								((UssdCMD)f3).execute(MainFragment.this.getActivity(), ExecutableCmd.MODE_EXTENDED_FEATURED);
							}
						}
					});
				}
			}
			
		}
	}
	
	private void displayIconsForFeaturedServices(){
		// Reads indexes 0 to 2, so the list must hold at least three entries; a null entry keeps
		// the icon the view already shows.
		LinkedList<Bitmap> list = ServicesProvider.getInst().featuredBitmaps;
		if(list.get(0) != null){
			service_1_icon.setImageBitmap(list.get(0));
		}

		if(list.get(1) != null){
			service_2_icon.setImageBitmap(list.get(1));
		}
		
		if(list.get(2) != null){
			service_3_icon.setImageBitmap(list.get(2));
		}
	}

	@Override
	public synchronized void handleTrafficDataUpdate() {
		//Update apps traffic usage
		final Thread t = new Thread(new Runnable() {
			public void run() {
				AppTrafficListProvider.getInst().refreshReport(MainFragment.this.getActivity(), appListhandler);
			}
		});
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	
}
