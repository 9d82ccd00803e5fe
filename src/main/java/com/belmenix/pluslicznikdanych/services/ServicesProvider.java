/*
 * Keeps one shared copy of the parsed services data and up to three featured bitmaps, backed by a
 * Java-serialized file and PNG files in the app cache directory. getData records the cache
 * directory from the context and, when nothing is in memory yet, fills both from those files.
 * refreshData and refreshFeaturedBitmaps each start a low-priority thread that fetches fresh
 * content, writes it back to the cache and reports the outcome to a Handler as a REFRESH_STATUS
 * code. Cache paths come from cacheDirPath, which only getData sets, so getData needs to run
 * before a refresh saves.
 */
package com.belmenix.pluslicznikdanych.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.belmenix.pluslicznikdanych.Config;
import com.belmenix.pluslicznikdanych.DataPlanManager;
import com.belmenix.pluslicznikdanych.Logz;
import com.belmenix.pluslicznikdanych.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.LinkedList;

public class ServicesProvider {
	private static final String TAG="Licznik Danych";
	
	
	/**
	 * Sent as the message "what" value through the caller's Handler.
	 */
	public static final int REFRESH_STATUS_OK = 0;
	public static final int REFRESH_STATUS_BITMAPS_OK = 1;
	public static final int REFRESH_STATUS_ERROR = 2;
	
	private static ServicesProvider instance = null;
	private String cacheDirPath = null;
	/**
	 * Index order matches the f1_pic to f3_pic files and entries 0 to 2 of the featured command
	 * list.
	 */
	public LinkedList<Bitmap> featuredBitmaps = new LinkedList<Bitmap>();
	
	private CmdAllData data = null;
	
	private ServicesProvider() {
		Logz.d(TAG, "Fragment telecom ServicesProvider() start");
	}
	
	public static ServicesProvider getInst() {
		Logz.d(TAG, "Fragment telecom getInst start");
		// The instance is created lazily on the first call and reused afterwards.
		if (instance == null) {instance = new ServicesProvider();}
		return instance;
	}
	
	private synchronized void setData(CmdAllData newData) {
		data = newData;
	}
	
	public synchronized CmdAllData getData(Context c) {
		Logz.d(TAG, "Fragment telecom getData start");
		// Reset on every call, so the cache location follows the context that was passed most
		// recently.
		this.cacheDirPath = c.getCacheDir().toString();
		if (this.data == null) {
			loadDataFromCache();
		} 
		Logz.d(TAG, "Fragment telecom getData finish");
		return this.data;
	}
	
	private synchronized void loadDataFromCache() {
		File file = new File(this.cacheDirPath+"/services.cache");
		ObjectInputStream inStream = null;
		try {
			inStream = new ObjectInputStream( new FileInputStream(file));
			// data is assigned before any picture is read, so a missing picture file still leaves
			// the data loaded. No bitmap is added until all three files have been opened, so
			// losing one file leaves the list empty.
			data = (CmdAllData)inStream.readObject();
			
			File f1 = new File(cacheDirPath,"f1_pic");
			FileInputStream fis1 = new FileInputStream(f1);
			Bitmap f1Bitmap = BitmapFactory.decodeStream(fis1);
			fis1.close();
			
			File f2 = new File(cacheDirPath,"f2_pic");
			FileInputStream fis2 = new FileInputStream(f2);
			Bitmap f2Bitmap = BitmapFactory.decodeStream(fis2);
			fis2.close();
			
			File f3 = new File(cacheDirPath,"f3_pic");
			FileInputStream fis3 = new FileInputStream(f3);
			Bitmap f3Bitmap = BitmapFactory.decodeStream(fis3);
			fis3.close();

			// decodeStream returns null for a file it cannot decode; such entries are skipped, so
			// the list can end up with fewer than three bitmaps.
			if(f1Bitmap!=null)
				featuredBitmaps.add(f1Bitmap);
			if(f2Bitmap!=null)
				featuredBitmaps.add(f2Bitmap);
			if(f3Bitmap!=null)
				featuredBitmaps.add(f3Bitmap);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (inStream!=null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private synchronized void saveDataToCache() {
		
		// With no data in memory, neither the data file nor the pictures are written.
		if (data != null) {
		File file = new File(this.cacheDirPath+"/services.cache");
		ObjectOutputStream outStream = null;
		try {
			outStream = new ObjectOutputStream( new FileOutputStream(file));
			outStream.writeObject(data);
			outStream.flush();
			outStream.close();	
			
			// Pictures are written only when the list holds exactly three bitmaps; otherwise the
			// existing picture files stay as they are.
			if(this.featuredBitmaps.size()==3)
			{
				File f1 = new File(cacheDirPath,"f1_pic");
				File f2 = new File(cacheDirPath,"f2_pic");
				File f3 = new File(cacheDirPath,"f3_pic");
				
				

				FileOutputStream fileOutPut1 = new FileOutputStream(f1);
				if(featuredBitmaps.get(0)!=null){
					featuredBitmaps.get(0).compress(Bitmap.CompressFormat.PNG, 100, fileOutPut1);
					fileOutPut1.flush();
					fileOutPut1.close();
				}
				FileOutputStream fileOutPut2 = new FileOutputStream(f2);
				if(featuredBitmaps.get(1)!=null){
					featuredBitmaps.get(1).compress(Bitmap.CompressFormat.PNG, 100, fileOutPut2);
					fileOutPut2.flush();
					fileOutPut2.close();
				}
				FileOutputStream fileOutPut3 = new FileOutputStream(f3);
				if(featuredBitmaps.get(2)!=null){
					featuredBitmaps.get(2).compress(Bitmap.CompressFormat.PNG, 100, fileOutPut3);
					fileOutPut3.flush();
					fileOutPut3.close();
				}
				
				
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream!=null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		}
	}
	
	public void refreshData(final Handler handler) {
		
		Logz.d(TAG, "Fragment telecom refreshData start");
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				ServicesParser parser = new ServicesParser(Config.SERVICES_URL);
				parser.parse();
				CmdAllData parserResult = parser.getParsedData();
				
				// Locks the same monitor as the synchronized methods, so storing and saving new
				// data cannot interleave with getData or a cache load.
				synchronized(ServicesProvider.instance) {
					if (parserResult != null) {
						setData(parserResult);
						saveDataToCache();
						if (handler != null) {
							handler.sendEmptyMessage(REFRESH_STATUS_OK);
						}
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(REFRESH_STATUS_ERROR);
						}
					}
				}
			}
		});
		
		// Minimum priority keeps the network fetch and parsing from competing with the UI thread.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
	
	public synchronized void refreshFeaturedBitmaps(final Handler handler, final Context c){
		
		Logz.d(TAG, "Fragment telecom refreshFeaturedBitmaps start");
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				DealServices temp = null;
				Bitmap picOne = null;
				Bitmap picTwo = null;
				Bitmap picThree = null;
				
				// Deal type 0 selects contract, 2 selects business and 1 selects prepaid. Any
				// other value leaves temp null, and then no message is sent.
				if(DataPlanManager.getInst().getDealType(c)==0)
					temp = data.plus_contract;
				if(DataPlanManager.getInst().getDealType(c)==2)
					temp = data.plus_business;
				if(DataPlanManager.getInst().getDealType(c)==1)
					temp = data.plus_prepaid;
				// Icons are fetched only when the deal lists exactly three featured services. With
				// any other count the thread ends silently.
				if(temp!=null && temp.featuredServices.cmdList.size()==3){
					
					if(temp.featuredServices.cmdList.get(0).icon_url!=null)
						picOne = Utils.getBitmap(temp.featuredServices.cmdList.get(0).icon_url);
					if(temp.featuredServices.cmdList.get(1).icon_url!=null)
						picTwo = Utils.getBitmap(temp.featuredServices.cmdList.get(1).icon_url);
					if(temp.featuredServices.cmdList.get(2).icon_url!=null)
						picThree = Utils.getBitmap(temp.featuredServices.cmdList.get(2).icon_url);
					// All three downloads must succeed. For example, if the second icon fails, the
					// old bitmaps are kept and an error status is sent.
					if(picOne!=null && picTwo!=null && picThree!=null){
						featuredBitmaps.clear();
						featuredBitmaps.add(picOne);
						featuredBitmaps.add(picTwo);
						featuredBitmaps.add(picThree);
						
						// Rewrites the data file together with the three new pictures.
						saveDataToCache();
						handler.sendEmptyMessage(REFRESH_STATUS_BITMAPS_OK);
					}
					else
						handler.sendEmptyMessage(REFRESH_STATUS_ERROR);
				}
				
					
				
			}
				
		});
	
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		}
}
