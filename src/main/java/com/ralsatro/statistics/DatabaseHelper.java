/*
 * Owns the single SQLiteOpenHelper for the statistics database file and creates and upgrades its
 * event table. It also counts how many callers hold a connection, so the file is closed only when
 * the last one lets go. getInstance builds one helper from the application context. Each getReadDB
 * or getWriteDB call must be paired with exactly one close call.
 */
package com.ralsatro.statistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "statistics.db";
	private static final int version = 4;
	protected static final String TABLE_NAME = "event";
	/**
	 * Each index is the column's position in the create statement in onCreate; INDEX_PAGEID is the
	 * activityid column.
	 */
	protected static final int INDEX_EVENTID = 0;
	protected static final int INDEX_CURRENTEVENT = 1;
	protected static final int INDEX_ISFIRST = 2;
	protected static final int INDEX_EVENTTIME = 3;
	protected static final int INDEX_DURATION = 4;
	protected static final int INDEX_DEFINEID = 5;
	protected static final int INDEX_PAGEID = 6;
	protected static final int INDEX_SESSIONID = 7;
	protected static final int INDEX_PARAMS = 8;
	protected static final int INDEX_PAGEDUR = 9;
	protected static final int INDEX_PREPAGEID = 10;
	protected static final int INDEX_MODULEID = 11;
	protected static final int INDEX_MODULECNT = 12;
	protected static final int INDEX_PAYCHANNLE = 13;


	private static DatabaseHelper helper = null;
	/**
	 * Shared by every caller. getReadDB and getWriteDB raise it before opening, so a failed open
	 * is still balanced by close. close shuts the file only when the count falls back to 0: for
	 * example, two gets followed by one close leave 1, and the database stays open.
	 */
	private static int openConnections = 0;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, version);
	}

	protected static synchronized DatabaseHelper getInstance(Context context) {
		if (helper == null) {
			helper = new DatabaseHelper(context.getApplicationContext());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table if not exists " + TABLE_NAME + " ("
				+ "eventid integer primary key autoincrement ,"
				+ "currevent varchar(20)," + "isfirst varchar(20)," +
				"eventtime varchar(20)," + "duration varchar(20),"
				+ "defineid varchar(64)," + "activityid varchar(40),"
				+ "sessionid varchar(64),"
				+ "params varchar(100)," + "pagedur varchar(20)," +
				"prepageid varchar(40)," + "moduleid varchar(20)," +
				"modulecnt varchar(100)," + "pay_channle varchar(10))";

		db.execSQL(sql);
	}
	public void onDrop(SQLiteDatabase db) {
		String sql = "drop table " + TABLE_NAME;

		db.execSQL(sql);
	}

	/**
	 * Each branch adds only the columns that version lacks, then onCreate runs, which changes
	 * nothing when the table already exists. Any other old version goes straight to onCreate. No
	 * branch adds pay_channle; DBManager.alter adds that column.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1) {
			db.execSQL("alter table " + TABLE_NAME + " add column params varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column pagedur varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column prepageid varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column moduleid varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column modulecnt varchar");
		}
		else if (oldVersion == 2){
			db.execSQL("alter table " + TABLE_NAME + " add column pagedur varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column prepageid varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column moduleid varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column modulecnt varchar");
		}else if (oldVersion == 3) {
			db.execSQL("alter table " + TABLE_NAME + " add column moduleid varchar");
			db.execSQL("alter table " + TABLE_NAME + " add column modulecnt varchar");
		}
		onCreate(db);
	}

	/**
	 * The empty body replaces SQLiteOpenHelper's default, which throws on a downgrade. A file
	 * whose version is higher than 4 therefore opens with its schema unchanged.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public synchronized SQLiteDatabase getReadDB() {
		openConnections++;
		return super.getReadableDatabase();
	}

	public synchronized SQLiteDatabase getWriteDB() {
		openConnections++;
		return super.getWritableDatabase();
	}


	@Override
	public synchronized void close() {
		openConnections--;
		if (openConnections == 0) {
			super.close();
		}
	}
}
