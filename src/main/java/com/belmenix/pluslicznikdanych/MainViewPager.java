/*
 * Shows a swipeable pager of statistics pages that three action-bar image buttons switch between,
 * and keeps the button highlights in step with the selected page. onCreate builds the buttons and
 * the pager, then either calls initApp directly or, before the setup wizard has run, first detects
 * whether app stats are available on a worker thread and reaches initApp through MyHandler on the
 * main thread. initApp starts the traffic service, the data refresh and the repeating checker, and
 * loads an advert banner into a WebView from a low-priority thread. It attaches the adapter last.
 * Config.APP_STATS_SUPPORTED sets the page count and order: three pages with per-app stats, two
 * without.
 */
package com.belmenix.pluslicznikdanych;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belmenix.pluslicznikdanych.common.CurrentConnection;
import com.belmenix.pluslicznikdanych.common.Logz;
import com.belmenix.pluslicznikdanych.common.Utils;
import com.belmenix.pluslicznikdanych.services.ServicesProvider;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Random;

public class MainViewPager extends ActivityBase{

	private static final String TAG = "Licznik Danych ";
	
	private DataPagerAdapter mAdapter;
    public ViewPager mViewPager;
    TabHost mTabHost;
    private WebView wv = null;
    private int exit_click_state = 0;
    private boolean alarm_click = false;
    private MyHandler handler = null;
    public ProgressDialog pd = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so both calls come ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	super.onCreate(savedInstanceState);

    	Logz.d(TAG, "MainViewPager onCreate start");
        
        handler = new MyHandler(this);
        
        // ALARM_CLICK marks a launch from an alarm; initApp reads alarm_click to jump to the last
        // page.
        Intent i = getIntent();
        if(i != null)
        	alarm_click = i.getBooleanExtra("ALARM_CLICK", false);
        
    	// All the setup below, including setContentView, runs only when the action bar has a
    	// custom view; otherwise the activity gets no content and initApp is never reached.
    	View v = getSupportActionBar().getCustomView();

    	if(v == null) {
    		Logz.e(TAG, "Custon View is null, sth is wrong.");
    	} else {
    		// The buttons are looked up on the activity rather than on v, and page 0 starts
    		// highlighted.
    		ImageView btn1 = (ImageView) findViewById(R.id.btn_1);
    		ImageView btn2 = (ImageView) findViewById(R.id.btn_2);
    		ImageView btn3 = (ImageView) findViewById(R.id.btn_3);
    		
    		btn1.setBackgroundResource(R.drawable.btn_action_transfers_selected_selector);
    		btn2.setBackgroundResource(R.drawable.btn_action_packets_default_selector);
    		btn3.setBackgroundResource(R.drawable.btn_action_apps_default_selector);
    		
    		btn1.setVisibility(View.VISIBLE);
    		btn2.setVisibility(View.VISIBLE);
    		btn3.setVisibility(View.VISIBLE);
    		
	        setContentView(R.layout.activity_manviewpager);
	        setSupportProgressBarIndeterminateVisibility (false);
	        setSupportProgressBarVisibility(false);
	 
	        mViewPager = (ViewPager) findViewById(R.id.pager);
	       
	        // The adapter is built here but attached only at the end of initApp.
	        mAdapter = new DataPagerAdapter(getSupportFragmentManager());
	        
	    	// Each button selects a fixed page index with a smooth scroll; btn_3 always asks for
	    	// item 2, which the pager clamps to the last page when only two exist.
	    	btn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mViewPager.setCurrentItem(0, true);
				}
			});
	    	btn2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			        mViewPager.setCurrentItem(1, true);				
				}
			});
	    	btn3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			        mViewPager.setCurrentItem(2, true);
				}
			});
	    	
	    	
	    	mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				public void onPageSelected(int position) {
					View v = getSupportActionBar().getCustomView();
			    	if(v == null) {
			    		Logz.e(TAG, "Custon View is null, sth is wrong. On Page selected");
			    	} else {
			    		ImageView btn1 = (ImageView) findViewById(R.id.btn_1);
			    		ImageView btn2 = (ImageView) findViewById(R.id.btn_2);
			    		ImageView btn3 = (ImageView) findViewById(R.id.btn_3);
			    		// Without per-app stats page 1 is the services page, which btn_3 opens.
			    		if(!Config.APP_STATS_SUPPORTED && position == 1) position = 2;
			    		// Example without app stats: position 1 is remapped to 2, so btn_3 is lit
			    		// and the hidden btn_2 never is.
			    		switch(position) {
			    		case 0:
							btn1.setBackgroundResource(R.drawable.btn_action_transfers_selected_selector);
				    		btn2.setBackgroundResource(R.drawable.btn_action_packets_default_selector);
				    		btn3.setBackgroundResource(R.drawable.btn_action_apps_default_selector);
										    			
			    			break;
			    		case 1:
							btn1.setBackgroundResource(R.drawable.btn_action_transfers_default_selector);
				    		btn2.setBackgroundResource(R.drawable.btn_action_packets_selected_selector);
				    		btn3.setBackgroundResource(R.drawable.btn_action_apps_default_selector);

			    			break;
			    		case 2:
							btn1.setBackgroundResource(R.drawable.btn_action_transfers_default_selector);
				    		btn2.setBackgroundResource(R.drawable.btn_action_packets_default_selector);
				    		btn3.setBackgroundResource(R.drawable.btn_action_apps_selected_selector);

			    			break;
			    		}
			    	}
				}
				
				// Scroll callbacks are required by the listener interface but are not needed here.
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						    		
				}
				
				public void onPageScrollStateChanged(int state) {
					
				}
			});
	    	
	        // Before the wizard has run, app-stats detection runs off the UI thread behind an
	        // indeterminate, non-cancelable progress dialog; the empty message to handler brings
	        // control back to the main thread.
	        if(!Config.getWizzardLaunchedStatus(this)) {
	            
	        	pd = ProgressDialog.show(this, "Skanowanie aplikacji", "Proszę czekać", true, false);
		    	
	        	Thread t = new Thread(new Runnable() {
					public void run() {
						Config.detectIfAppStatsAreAvailable(getApplicationContext());
						handler.sendEmptyMessage(0);
					}
	        	});
	        	t.start();
			} else {
				initApp();
			}
	    	
	    	Logz.d(TAG, "MainViewPager onCreate end");
    	}
    }

   
    /**
     * Holds the activity weakly so a pending message doesn't keep a finished activity alive; if
     * the activity has already been collected, the message is dropped and initApp does not run.
     */
    private static class MyHandler extends Handler {
	    private final WeakReference<MainViewPager> mActivity; 

	    public MyHandler(MainViewPager activity) {
	      mActivity = new WeakReference<MainViewPager>(activity);
	    }
	    
	    @Override
	    public void handleMessage(Message msg) {
	    	MainViewPager activity = mActivity.get();
	      if (activity != null) {
	        
	    	if(!Config.getAppStatsStatus(activity)) {
	    		Logz.d("Licznik Danych", "BRAK STATYSTYK DLA APLIKACJI!");	    	
	    	} else {
				Logz.d("Licznik Danych", "STATYSTYKI DLA APLIKACJI DOSTEPNE");
			}  
	    	// pd is assigned in onCreate before the worker thread starts, so it is set by the time
	    	// this message arrives.
	    	activity.pd.cancel();
	    	activity.initApp();
	      }
	    }
	 }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Settings is handled here; every other item goes to the superclass, whose result is
    	// returned.
    	boolean b = true;
        switch (item.getItemId()) {

        case R.id.menu_settings:
            Intent pref = new Intent(this, AppPreferences.class);
        	startActivity(pref);
        	break;
        default:
        	b = super.onOptionsItemSelected(item);
        }

        return b;
    }
  
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
 
    /**
     * super is not called, so neither the fragment manager nor the views write their state into
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Without app stats the packets button is removed from the layout, leaving btn_1 and btn_3.
     */
    private void adjustGUI() {
    	if(!Config.getAppStatsStatus(getApplicationContext())) {
    		ImageView iv1 = (ImageView) findViewById(R.id.btn_2);
	    	iv1.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Runs once the app-stats status is known, because adjustGUI and the adapter's page count both
     * depend on it.
     */
    private void initApp() {
    	test();
    	adjustGUI();

        CurrentConnection.initCurrentConnectionStatus(this);
    	TrafficService.startMe(this, false, TrafficManager.TYPE_ALL);
    	ServicesProvider.getInst().refreshData(null);
    	
    	if(!Config.getWizzardLaunchedStatus(this)) {

    		startWizzardAct();
    	}
      
    	// wv is assigned before the banner thread starts, so fillAdd sees the view.
    	wv = (WebView)findViewById(R.id.web_engine);
        Thread t = new Thread(new Runnable() {
			public void run() {
				fillAdd();
			}
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
        
    	// Arms the repeating alarm after a 300 ms delay on its own thread; an interrupt only cuts
    	// the wait short, and the alarm is still set.
    	Thread tt = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				PeriodicChecker.setPeriodicCheckerState(MainViewPager.this, PeriodicChecker.START);
			}
        });
        tt.start();
        

        mViewPager.setAdapter(mAdapter);
        // The pager drops a current item set while it has no adapter, so an alarm's page is chosen
        // here; with two pages the item clamps to the services page.
        if(alarm_click) {
        	mViewPager.setCurrentItem(2);
        }
        
    }

    private void startWizzardAct() {
    	Intent pref = new Intent(this, ActivityDataPlanSetup.class);
    	pref.putExtra(Config.CONFIG_WIZZARD_TYPE, true);
    	startActivity(pref);	    	
    }
    
    private void test() {
    }
    
    /**
     * Seeds Random with the current time in milliseconds, XORed with the device ID when that ID
     * parses as a long; a non-numeric ID, or one equal to -1, leaves the time as the only seed.
     */
    private long generateRandomToken() {
    	// generate random value which we will use as token for advert
    	Date date = new Date();
    	long seed = date.getTime();
    	//	generate another seed based on imei number
    	TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    	final String id = telephonyManager.getDeviceId();
    	long id_long = -1;
    	try {
            id_long  = Long.parseLong(id);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	// combine them together - xor seeds
    	if(id_long != -1) {
    		seed ^= id_long;
    	}
    	// generate pseudo random number
    	Random rand = new Random(seed);
    	// The remainder keeps the sign of nextLong(), so it lies in -1999999999..1999999999 and
    	// the token in 2000000002..6000000000; for example, a remainder of -5 gives 3999999996.
    	return (rand.nextLong() % 2000000000L + 4000000001L);
    }
    
    /**
     * Runs on a background thread. UI changes, the WebView's among them, are posted with
     * runOnUiThread.
     */
    private void fillAdd() {
    	// get random token, which we will use as unique identifier
    	final long token = generateRandomToken();

    	// check if a network connection is available
    	ConnectivityManager cm =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active or connecting network, the banner container is hidden and nothing is
        // loaded.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {        	
			// The same token goes into both the click link and the image request, so a click can
			// be matched to the image that was shown.
			final String summary = "<body style='margin:0;padding:0;'><a href=\"http://advertiser.adserwer.plus.pl/wap/click/561?referer=http%3A%2F%2Fm.plus.pl%2F&token=" + token + "\"><img src=\"http://advertiser.adserwer.plus.pl/wap/image/561?token=" + token + "\" /></a>";
			final String mimeType = "text/html";
			final String encoding = "utf-8";

            // If the layout has no web_engine view, nothing is loaded and the container stays as
            // laid out.
            if(wv != null) {
            	runOnUiThread(new Runnable() {
		            public void run() {
		                // A fully transparent background lets the layout show through around the
		                // image.
		                wv.setBackgroundColor(0x00000000);
		                wv.getSettings().setJavaScriptEnabled(true);
		                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		                wv.setLayoutParams(layoutParams);
			    
		        wv.setWebViewClient(new WebViewClient(){
		        	@Override
		        	public boolean shouldOverrideUrlLoading(WebView view, String url){
		        		// Links to the ad server open in an external viewer through ACTION_VIEW;
		        		// returning false lets the WebView load any other URL itself.
		        		if(url.contains("advertiser.adserwer")){
		        			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        			startActivity(myIntent);
		        			return true;
		        		}
		        		return false;
		        	}
		        	        	
		        	@Override
		        	public void onReceivedError(WebView view, int errorCode, String description,
		        		String failingUrl) {
		        		super.onReceivedError(view, errorCode, description, failingUrl);
		        		// Any load error hides the whole banner container.
		        		runOnUiThread(new Runnable() {
		        			public void run() {
		        				LinearLayout wvLayout = (LinearLayout)findViewById(R.id.wvLayout);     
		                        wvLayout.setVisibility(View.GONE);  
		        			} 
		        		});
		        	}
			    });
			// The base URL gives the inline HTML an origin to resolve against; null means no
			// history URL.
			wv.loadDataWithBaseURL("http://m.plus.pl", summary, mimeType, encoding, null);
		            }
		        });
            }
        } else {
        	runOnUiThread(new Runnable() {
                public void run() {
                    LinearLayout wvLayout = (LinearLayout)findViewById(R.id.wvLayout);     
                    wvLayout.setVisibility(View.GONE);  
                } 
        	});
        }
    }

    /**
     * Acts only on an active mobile-type connection: it reads the current APN name and shows a
     * dialog offering the system APN settings screen. Every other case, including Wi-Fi, no
     * network or an accepted name, returns without any UI.
     */
    private void verifyAndSuggestAPN() {
    	ConnectivityManager cm =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
        	if(activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
        		if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE 
        				|| activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_MMS
        				|| activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_DUN
        				|| activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
        				|| activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
        				    			
        			String tmp_currentAPN = Utils.getCurrentApnName(this);
        			// compareTo is case-sensitive, so only these two exact spellings pass; any
        			// other capitalization shows the dialog.
        			if(tmp_currentAPN.compareTo("Plus") != 0 && tmp_currentAPN.compareTo("plus") != 0) {
        				AlertDialog.Builder builder = new AlertDialog.Builder(this);
        				builder.setMessage("Aplikacja wykryła, iż domyślny punkt dostępowy (APN) jest ustawiony nieprawidłowo. Operator Plus zaleca ustawienie nazwy punktu dostępowego na \"Plus\".")
        				       .setPositiveButton("Ustawienia", new DialogInterface.OnClickListener() {
        				           public void onClick(DialogInterface dialog, int id) {
        				    		   Intent intent = new Intent();
        				    		   intent.setAction(Intent.ACTION_VIEW);

        				    		   // Names the settings app's APN screen as an explicit
        				    		   // component rather than resolving an action.
        				    		   intent.setClassName("com.android.settings",
        				    		   "com.android.settings.ApnSettings");
        				    		   startActivity(intent);
        				           }
        				       })
        				       .setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
        				           public void onClick(DialogInterface dialog, int id) {
        				                dialog.cancel();
        				           }
        				       });
        				AlertDialog alert = builder.create();
        				alert.show();
        			} else {
        				return;
        			}
        		} else {
        			return;
        		}
        	} else {
        		return;
        	}
        } else {
        	return;
        }		
	}
    
    /**
     * Back returns to page 0 from any other page. On page 0 the first press shows a toast and sets
     * exit_click_state, and a thread clears it after 2000 ms. Only a second press inside that
     * window falls through to the superclass and leaves.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( (keyCode == KeyEvent.KEYCODE_BACK) ) { 
		  if (mViewPager.getCurrentItem() > 0) {
			  mViewPager.setCurrentItem(0);
			  return true;
		  } else if (exit_click_state == 0) {
			  Toast.makeText(this, "Naciśnij jeszcze raz aby wyjść", Toast.LENGTH_SHORT).show();
			  exit_click_state ++;
			  
			  Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(2000);
							exit_click_state = 0;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
			  });
			  t.start();
			  return true;
		  }
		} 
		return super.onKeyDown(keyCode, event); 
	}

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager doesn't already hold that
     * page's fragment, so each page is normally built once. With stats the order is main, app
     * list, services; without them it is main, services.
     */
    public static class DataPagerAdapter extends FragmentPagerAdapter {

        public DataPagerAdapter(FragmentManager fm) {
			super(fm);			
		}
      
		public Fragment getItem(int pos) {
        	Fragment b;
            switch(pos){
                case 0:
                	b = new MainFragment();
                	// The apps section is hidden on the new fragment before the adapter hands it
                	// to the fragment manager.
                	if(!Config.APP_STATS_SUPPORTED)
                		((MainFragment)b).hideAppsSection();
                	break;
                case 1:
                	if(!Config.APP_STATS_SUPPORTED)
                		b = new FragmentTelecomServices();
                	else 
                		b = new FragmentAppList();
                	break;
                case 2:
                	b = new FragmentTelecomServices();
                	break;
				default:
					// The pager asks only for positions below getCount, so this branch is not
					// reached in normal paging.
					b = null;
                	break;
            }
            return b;
        }

        @Override
        public int getCount() {
        	// Must stay in step with the switch above and with the remapping in onPageSelected.
        	return (Config.APP_STATS_SUPPORTED == true ? 3 : 2);
        }
        
    }
}
