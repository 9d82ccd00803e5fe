/*
 * Keeps traffic counters in a local SQLite database with three tables: per-device rows, per-app
 * rows and alarm settings keyed by source package. Each insert method first queries for a row with
 * the same key and then inserts or overwrites it, so callers get insert-or-replace behaviour
 * without unique constraints in the schema. Reads build DeviceReport, AppReport or AlarmRecord
 * objects directly from cursors, so those constructors depend on the column names declared here.
 * The data methods open the shared connection lazily through checkIfThereIsNeedToOpen and are
 * synchronized on the instance, so on one instance they run one at a time.
 */
package com.belmenix.pluslicznikdanych.trafficData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belmenix.pluslicznikdanych.common.Logz;
import com.belmenix.pluslicznikdanych.common.Utils;

import java.util.Calendar;
import java.util.LinkedList;

public class TrafficDatabase extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops every
	 * table, so all stored reports and alarms are lost on any version change.
	 */
	public static final int DB_VERSION = 2;

	private static final String TAG = "Licznik Danych";

	// app reports

	static final String col_Package = "AppPackage";
	/**
	 * The App_*State and *Sum columns are written and read only through AppReport's ContentValues
	 * and cursor constructor, so renaming one here must match that class.
	 */
	static final String col_AppTotalRxState = "App_RxWifiState";
	static final String col_AppTotalTxState = "App_TxWifiState";
	static final String col_AppWifiRxSum = "App_RxWifiSum";
	static final String col_AppWifiTxSum = "App_TxWifiSum";
	static final String col_AppMobileHomeRxSum = "App_MobileHomeRxSum";
	static final String col_AppMobileHomeTxSum = "App_MobileHomeTxSum";
	static final String col_AppMobileRoamingRxSum = "App_MobileRoamingRxSum";
	static final String col_AppMobileRoamingTxSum = "App_MobileRoamingTxSum";

	// device reports

	static final String col_Id = "ReportId";
	/**
	 * Stored as the int produced by Utils.makeTimestamp; device and app rows are matched and
	 * range-filtered on this value.
	 */
	public static final String col_Timestamp = "timestamp";

	static final String col_TotalRxState = "WifiRxState";
	static final String col_TotalTxState = "WifiTxState";
	static final String col_MobileRxState = "MobileHomeRxState";
	static final String col_MobileTXState = "MobileHomeTxState";

	static final String col_WifiRxSum = "WifiRxSum";
	static final String col_WifiTxSum = "WifiTxSum";
	static final String col_MobileHomeRxSum = "MobileHomeRxSum";
	static final String col_MobileHomeTxSum = "MobileHomeTxSum";

	static final String col_MobileRoamRxSum = "MobileRoamRxSum";
	static final String col_MobileRoamTxSum = "MobileRoamTxSum";

	
	///alarms
	static final String col_alarmId = "alarmId";
	static final String col_alarmSource = "alarm_source_package";
	static final String col_alarmTriggerPercentage = "alarm_trigger_percentage";
	static final String col_alarmAvaliableTransfer = "alarm_avaliable_transfer";
	
	
	///mobile usage parts
	public static final String col_MobileAPN = "MobileAPN";

	public static final String dbName = "n7_polkomtel_licznik_danych_db";

	private final String tab_DayAppUsage = "DayAppReports";
	private static final String tab_DayUsage = "DayUsageReports";
	private final String tab_alarmConfig = "alarmConfig";

	/**
	 * Single connection shared by all methods; null until the first data call opens it.
	 */
	private SQLiteDatabase db = null;

	public TrafficDatabase(Context context) {
		super(context, dbName, null, DB_VERSION);
		Logz.d(TAG, "Data base constructor");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		Logz.d(TAG, "Data base onCreate");

		// Device rows carry no uniqueness constraint on timestamp and APN; that key is kept only
		// by insertDeviceReport querying before it writes.
		db.execSQL("CREATE TABLE " + tab_DayUsage + " (" + col_Id
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + col_Timestamp
				+ " INTEGER , " + col_MobileAPN + " INTEGER , " + col_TotalRxState
				+ " INTEGER , " + col_TotalTxState + " INTEGER , "
				+ col_MobileRxState + " INTEGER , " + col_MobileTXState
				+ " INTEGER , " + col_WifiRxSum + " INTEGER , " + col_WifiTxSum
				+ " INTEGER , " + col_MobileHomeRxSum + " INTEGER , "
				+ col_MobileHomeTxSum + " INTEGER , " + col_MobileRoamRxSum
				+ " INTEGER , " + col_MobileRoamTxSum + " INTEGER )");

		db.execSQL("CREATE TABLE " + tab_DayAppUsage + " (" + col_Id
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + col_Timestamp
				+ " INTEGER , " + col_MobileAPN + " INTEGER , "
				+ col_Package + " TEXT , " + col_AppTotalRxState
				+ " INTEGER , " + col_AppTotalTxState + " INTEGER , "
				+ col_AppWifiRxSum + " INTEGER , " + col_AppWifiTxSum
				+ " INTEGER , " + col_AppMobileHomeRxSum + " INTEGER , "
				+ col_AppMobileHomeTxSum + " INTEGER , "
				+ col_AppMobileRoamingRxSum + " INTEGER , "
				+ col_AppMobileRoamingTxSum + " INTEGER) ");

		// One alarm per source package is kept by insertAlarmRecord rather than by the schema.
		db.execSQL("CREATE TABLE " + tab_alarmConfig + " ("
				+ col_alarmId+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ col_alarmSource + " TEXT , "
				+ col_alarmTriggerPercentage + " REAL , "
				+ col_alarmAvaliableTransfer + " INTEGER) ");
	}

	/**
	 * Ignores oldVersion and rebuilds from scratch: all three tables are dropped and onCreate
	 * recreates them empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Logz.d(TAG, "Data base onUpdate");
		db.execSQL("DROP TABLE IF EXISTS " + tab_DayUsage);
		db.execSQL("DROP TABLE IF EXISTS " + tab_DayAppUsage);
		db.execSQL("DROP TABLE IF EXISTS " + tab_alarmConfig);
		onCreate(db);

	}

	private void checkIfThereIsNeedToOpen() {

		// Reopens when the connection was never opened or has been closed, so each method can
		// assume db is usable afterwards.
		if (db == null || (db != null && !db.isOpen())) {
			db = getWritableDatabase();
		}

	}

	public void closeDataBase() {
	}

	
	/**
	 * Returns the device rows whose timestamp equals Utils.makeTimestamp of the current time, or
	 * null rather than an empty list when there are none.
	 */
	public synchronized LinkedList<DeviceReport> getTodaysDeviceReport() {

		Calendar calendar = Calendar.getInstance(); // this should be the
													// current time
		int thistimestamp = Utils.makeTimestamp(calendar);

		LinkedList<DeviceReport> ret = new LinkedList<DeviceReport>();

		checkIfThereIsNeedToOpen();

		Cursor cur = null;
		try {

			cur = db.query(tab_DayUsage, null, col_Timestamp
					+ " =? ",
					new String[] { thistimestamp + "" }, null, null, null);

			if (cur != null) {

				if (cur.moveToFirst()) {
					do {

						DeviceReport row = new DeviceReport(cur);
						ret.add(row);

					} while (cur.moveToNext());
				}
			}

		} finally {
			if (cur != null) {
				cur.close();
			}

		}

		// Callers of this method must check for null, unlike getDeviceReport, which returns an
		// empty list.
		if (ret.size() == 0) {
			ret = null;
		}

		return ret;

	}

	/**
	 * Inserts a device row for the report's timestamp and APN, or overwrites the existing one.
	 */
	public synchronized boolean insertDeviceReport(DeviceReport newRow) {

		ContentValues cv;

		long ret;

		boolean isPresent = false;

		checkIfThereIsNeedToOpen();

		Cursor cur = null;
		try {

			// A row is keyed by timestamp and APN together, so each timestamp holds one row per
			// APN; it is looked up and updated on the report's own timestamp, so a report made
			// just before midnight lands on its own day.
			cur = db.query(tab_DayUsage, null, col_Timestamp + " =? AND "
					+ col_MobileAPN + " =?", new String[] { newRow.timestamp + "",
					newRow.mobileApn }, null, null, null);

			// moveToFirst is true only if a row with this key exists, which decides between insert
			// and update.
			isPresent = cur.moveToFirst();

			if (!isPresent) {

				cv = newRow.returnContentValues();
				ret = db.insert(tab_DayUsage, null, cv);

				Logz.d(TAG, "insertDeviceReport: insert: ret: " + ret);

			} else {

				cv = newRow.returnContentValues();
				// Update overwrites every column from the report's ContentValues, so the stored
				// counters are replaced, not added to.
				ret = db.update(tab_DayUsage, cv, col_Timestamp
						+ " =?  AND " + col_MobileAPN + " =?",
						new String[] { newRow.timestamp + "", newRow.mobileApn });

				Logz.d(TAG, "insertDeviceReport: update: ret: " + ret);
				Logz.d(TAG, cv.toString());

			}

		} finally {
			if (cur != null) {
				cur.close();
			}

		}

		// insert returns -1 on failure; update returns a row count, never -1, so the update branch
		// always reports true.
		return ret == -1 ? false : true;
	}

	/**
	 * Inserts an app row for the report's timestamp, APN and package, or overwrites the existing
	 * one.
	 */
	public synchronized boolean insertAppReport(AppReport newRow) {

		ContentValues cv;

		// Starts at 0 and is set only by insert, so only a failed insert yields false; the result
		// of the update is not used.
		long ret = 0;

		boolean isPresent = false;

		checkIfThereIsNeedToOpen();

		Cursor cur = null;
		try {
			// App rows are keyed by timestamp, APN and package, so one package can have one row
			// per APN per timestamp; the report's own timestamp is the key, as for device rows.
			cur = db.query(tab_DayAppUsage, null, col_Timestamp
					+ " =? AND " + col_MobileAPN + " =? AND " + col_Package
					+ " =?",
					new String[] { newRow.timestamp + "", newRow.mobileApn, newRow.pckg },
					null, null, null);

			isPresent = cur.moveToFirst();

			if (!isPresent) {

				cv = newRow.returnContentValues();

				ret = db.insert(tab_DayAppUsage, null, cv);

			} else {

				cv = newRow.returnContentValues();

				db.update(tab_DayAppUsage, cv,
						col_Timestamp + " =?  AND " + col_MobileAPN
								+ " =? AND " + col_Package + " =?",
						new String[] { newRow.timestamp + "",
								newRow.mobileApn, newRow.pckg });

			}

		} finally {
			if (cur != null) {
				cur.close();
			}

		}

		return ret == -1 ? false : true;
	}

	/**
	 * Latest means the most recently inserted row: ids grow with each insert and updates keep the
	 * id. With rows id 1 at timestamp 100, id 2 at 100 and id 3 at 101, id 3 is picked and every
	 * row at timestamp 101 is returned.
	 */
	public synchronized LinkedList<DeviceReport> getLatestDeviceReport() {

		checkIfThereIsNeedToOpen();

		// selects all device rows from the day of the last recorded report
		String queryDate = "select * " + "FROM " + tab_DayUsage
				+ " WHERE " + col_Id + " = " + "(SELECT MAX(" + col_Id
				+ ") " + "FROM " + tab_DayUsage + ")";

		LinkedList<DeviceReport> ret = new LinkedList<DeviceReport>();

		Cursor cur = null;

		try {

			cur = db.rawQuery(queryDate, null);

			if (cur != null) {

				if (cur.moveToFirst()) {

					// Only the first row's timestamp is used; the first cursor is closed before
					// the second query reuses the variable so the finally block closes just the
					// one still open.
					DeviceReport r = new DeviceReport(cur);
					int lastTimeStamp = r.timestamp;

					String queryRep = "select * " + "FROM " + tab_DayUsage
							+ " WHERE " + col_Timestamp + " = "
							+ lastTimeStamp;

					cur.close();
					cur = db.rawQuery(queryRep, null);

					if (cur != null) {
						if (cur.moveToFirst()) {
							do {
								ret.add(new DeviceReport(cur));

							} while (cur.moveToNext());
						}
					}
				}

			}

		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		// Returns null when the table is empty.
		if (ret.size() == 0) {
			ret = null;
		}

		return ret;

	}

	/**
	 * Reads the whole device table with no ordering clause; returns null rather than an empty list
	 * when it is empty.
	 */
	public synchronized LinkedList<DeviceReport> getAllFromDeviceReport() {

		checkIfThereIsNeedToOpen();

		String queryAll = "select * " + "FROM " + tab_DayUsage;

		LinkedList<DeviceReport> ret = new LinkedList<DeviceReport>();

		Cursor cur = null;

		try {

			cur = db.rawQuery(queryAll, null);

			if (cur != null) {
				if (cur.moveToFirst()) {

					do {

						ret.add(new DeviceReport(cur));

					} while (cur.moveToNext());
				}
			}

		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		if (ret.size() == 0) {
			ret = null;
		}

		return ret;

	}

	/**
	 * Reads every app row for every package; returns null when the table is empty.
	 */
	public synchronized LinkedList<AppReport> getAllFromAppReport() {

		checkIfThereIsNeedToOpen();

		String queryAll = "select * " + "FROM " + tab_DayAppUsage;

		LinkedList<AppReport> ret = new LinkedList<AppReport>();

		Cursor cur = null;

		try {

			cur = db.rawQuery(queryAll, null);

			if (cur != null) {
				if (cur.moveToFirst()) {

					do {

						AppReport ap = new AppReport(cur);
						ret.add(ap);

					} while (cur.moveToNext());
				}
			}

		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		if (ret.size() == 0) {
			ret = null;
		}

		return ret;

	}

	/**
	 * The package name is bound twice, once for the outer filter and once inside the MAX subquery,
	 * so the maximum is taken over that package's rows only. Returns null if the package has no
	 * rows.
	 */
	public synchronized LinkedList<AppReport> getLatestAppReport(String pckg) {

		checkIfThereIsNeedToOpen();

		// selects the package's rows from its latest recorded day
		String queryDate = "select * " + "FROM " + tab_DayAppUsage
				+ " WHERE " + col_Package + " = ?" + " AND "
				+ col_Timestamp + " = " + "(SELECT MAX("
				+ col_Timestamp + ") " + "FROM " + tab_DayAppUsage
				+ " WHERE " + col_Package + " = ?)";

		LinkedList<AppReport> ret = new LinkedList<AppReport>();

		Cursor cur = null;

		try {

			cur = db.rawQuery(queryDate, new String[] { pckg, pckg });

			if (cur != null) {
				if (cur.moveToFirst()) {

					AppReport r = new AppReport(cur);
					int lastTimeStamp = r.timestamp;

					String queryRep = "select * " + "FROM " + tab_DayAppUsage
							+ " WHERE " + col_Timestamp + " = ?  AND "
							+ col_Package + " = ?";

					// Closed before reassignment; otherwise the first cursor would never be
					// closed, since finally sees only the last one.
					cur.close();
					cur = db.rawQuery(queryRep,
							new String[] { lastTimeStamp + "", pckg });

					if (cur != null) {
						if (cur.moveToFirst()) {

							do {

								ret.add(new AppReport(cur));

							} while (cur.moveToNext());

						}
					}
				}
			}

		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		if (ret.size() == 0) {
			ret = null;
		}

		return ret;

	}

	/**
	 * Both bounds are inclusive and are converted with Utils.makeTimestamp, so a row matches when
	 * start timestamp <= its timestamp <= end timestamp. Returns an empty list, never null, when
	 * nothing matches.
	 */
	public synchronized LinkedList<DeviceReport> getDeviceReport(Calendar start,
			Calendar end) {

		int startTimestamp = Utils.makeTimestamp(start);
		int endTimestamp = Utils.makeTimestamp(end);

		LinkedList<DeviceReport> ret = new LinkedList<>();

		checkIfThereIsNeedToOpen();

		Cursor cur = null;
		try {

			// Timestamps are bound as text; SQLite applies the column's INTEGER affinity to them,
			// so the comparison is numeric.
			cur = db.query(tab_DayUsage, null, col_Timestamp
					+ " >=? AND " + col_Timestamp + " <=? ", new String[] {
					startTimestamp + "", endTimestamp + "" }, null, null, null);

			if (cur.moveToFirst()) {
				do {
					DeviceReport row = new DeviceReport(cur);
					ret.add(row);

				} while (cur.moveToNext());
			}

		} finally {
			if (cur != null) {
				cur.close();
			}

		}

		return ret;
	}

	/**
	 * Same inclusive range filter as getDeviceReport, over rows of all packages, and also returns
	 * an empty list rather than null.
	 */
	public synchronized LinkedList<AppReport> getAppReport(Calendar start,
			Calendar end) {

		int startTimestamp = Utils.makeTimestamp(start);
		int endTimestamp = Utils.makeTimestamp(end);

		LinkedList<AppReport> ret = new LinkedList<>();

		checkIfThereIsNeedToOpen();

		Cursor cur = null;
		try {

			cur = db.query(tab_DayAppUsage, null, col_Timestamp
					+ " >=? AND " + col_Timestamp + " <=? ", new String[] {
					startTimestamp + "", endTimestamp + "" }, null, null, null);

			if (cur.moveToFirst()) {
				do {
					AppReport row = new AppReport(cur);
					ret.add(row);

				} while (cur.moveToNext());
			}

		} finally {
			if (cur != null) {
				cur.close();
			}

		}

		return ret;
	}

	
	/**
	 * Keeps one alarm per source: an existing row for the source is overwritten, otherwise a new
	 * one is inserted. Returns false only when the insert fails.
	 */
	synchronized boolean insertAlarmRecord(AlarmRecord record) {
		ContentValues cv;
		long ret = 0;
		boolean isPresent = false;

		checkIfThereIsNeedToOpen();

		Cursor cur = null;
		try {
			cur = db.query(tab_alarmConfig, null, col_alarmSource+" =?",
					new String[] {record.source}, null, null, null);

			isPresent = cur.moveToFirst();

			if (!isPresent) {
				cv = record.returnContentValues();
				ret = db.insert(tab_alarmConfig, null, cv);
			} else {
				cv = record.returnContentValues();
				db.update(tab_alarmConfig, cv, col_alarmSource+ " =? ",
						new String[] {record.source });

			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return ret == -1 ? false : true;
	}

	/**
	 * Returns the first alarm stored for the source, or null when none exists.
	 */
	synchronized AlarmRecord getAlarmRecord(String source) {
		AlarmRecord ret = null;
		checkIfThereIsNeedToOpen();

		Cursor cur = null;
		try {
			cur = db.query(tab_alarmConfig, null, col_alarmSource + "=? ",
					new String[] { source }, null, null, null);

			if (cur.moveToFirst()) {
					ret = new AlarmRecord(cur);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}

		}

		return ret;

	}
	
	/**
	 * Checks for a matching row before deleting; the delete then removes every row with that
	 * source.
	 */
	synchronized void deleteAlarm(String source){
		checkIfThereIsNeedToOpen();
		Cursor cur = null;
		try {
			cur = db.query(tab_alarmConfig, null, col_alarmSource + "=? ",
					new String[] { source }, null, null, null);

			if (cur.moveToFirst()) {
				db.delete(tab_alarmConfig,col_alarmSource + "=? " ,new String[] { source });
			}
		} finally {
			if (cur != null) {
				cur.close();
			}

		}
		
	}

	/**
	 * Returns every stored alarm, or null when there are none.
	 */
	public synchronized LinkedList<AlarmRecord> getAllAlarms() {

		checkIfThereIsNeedToOpen();

		String queryAll = "select * " + "FROM "
				+ tab_alarmConfig;

		LinkedList<AlarmRecord> ret = new LinkedList<>();

		Cursor cur = null;

		try {

			cur = db.rawQuery(queryAll, null);

			if (cur != null) {
				if (cur.moveToFirst()) {

					do {

						AlarmRecord ap = new AlarmRecord(cur);
						ret.add(ap);

					} while (cur.moveToNext());
				}
			}

		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		if (ret.size() == 0) {
			ret = null;
		}

		return ret;

	}

}
