/*
 * Stores, reads, counts and removes Event rows in the table DatabaseHelper defines, and can also
 * drop that table or add its pay_channle column. Each method takes a connection from the shared
 * helper at its start and calls helper.close once on each path it returns by. This keeps the
 * helper's open count balanced, so the file is really closed only when no other call holds it. The
 * methods are synchronized on this instance only, while the helper and its count are shared by all
 * instances.
 */
package com.ralsatro.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

class DBManager {
	private DatabaseHelper helper;

	public DBManager(Context context) {
		this.helper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Returns only the events that were stored and given an id, in input order. A null or empty
	 * input gives an empty list, but the connection is still opened and closed. The id comes from
	 * a second query for the highest eventid, so it belongs to the new row only if nothing else is
	 * inserted between the two calls. For example, if the highest eventid after the insert is 6,
	 * the event's id is set to 6 and the event joins the result.
	 */
	synchronized ArrayList<Event> insertEvent(final ArrayList<Event> events) {
		ArrayList<Event> result = new ArrayList<Event>();
		SQLiteDatabase db = helper.getWriteDB();
		if (events != null && events.size() > 0) {
			for (Event event : events) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("currevent", event.getCurrentEvent());
				contentValues.put("isfirst", event.getIsFirst());
				contentValues.put("eventtime", event.getEventTime());
				contentValues.put("duration", event.getDuration());
				contentValues.put("defineid", event.getDefineId());
				// The pageid value goes into the activityid column, which query reads back at
				// INDEX_PAGEID.
				contentValues.put("activityid", event.getPageid());
				contentValues.put("sessionid", event.getSessionId());
				contentValues.put("params", event.getParams());
				contentValues.put("pagedur", event.getPagedur());
				contentValues.put("prepageid", event.getPrepageid());
				contentValues.put("moduleid", event.getModuleid());
				contentValues.put("modulecnt", event.getModulecnt());
				contentValues.put("pay_channle", event.getPay_channle());
				long re = db.insert(DatabaseHelper.TABLE_NAME, null,
						contentValues);
				// A failed insert (-1) gets no id; the connection stays open for the rest and is
				// closed once, after the loop.
				if (re != -1) {
					// 查出id
					String tableName = DatabaseHelper.TABLE_NAME;
					String[] columns = { "eventid" };
					String orderBy = "eventid desc";
					String limit = "1";
					Cursor cursor = db.query(tableName, columns, null, null,
							null, null, orderBy, limit);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						int id = cursor.getInt(cursor.getColumnIndex("eventid"));
						event.setEventId(id);
						result.add(event);
					}
					cursor.close();
				}
			}
		}
		helper.close();
		return result;
	}

	/**
	 * Returns up to count events, lowest id first: with 120 rows and count 50, it returns ids 1 to
	 * 50. An empty table gives an empty list, and null is returned only if the cursor is null.
	 */
	synchronized ArrayList<Event> query(int count) {
		SQLiteDatabase db = helper.getReadDB();
		String tableName = DatabaseHelper.TABLE_NAME;
		String orderBy = "eventid asc";
		// A null column list selects every column, so each INDEX constant must match the table's
		// column order for the getters below to read the right field.
		Cursor cursor = db.query(tableName, null, null, null, null, null,
				orderBy, String.valueOf(count));
		if (cursor != null) {
			ArrayList<Event> events = new ArrayList<Event>();
			while (cursor.moveToNext()) {
				Event event = new Event();
				event.setEventId(cursor.getInt(DatabaseHelper.INDEX_EVENTID));
				event.setCurrentEvent(cursor
						.getString(DatabaseHelper.INDEX_CURRENTEVENT));
				event.setIsFirst(cursor.getString(DatabaseHelper.INDEX_ISFIRST));
				event.setEventTime(cursor
						.getString(DatabaseHelper.INDEX_EVENTTIME));
				event.setDuration(cursor
						.getString(DatabaseHelper.INDEX_DURATION));
				event.setDefineId(cursor
						.getString(DatabaseHelper.INDEX_DEFINEID));
				event.setPageid(cursor.getString(DatabaseHelper.INDEX_PAGEID));
				event.setSessionId(cursor
						.getString(DatabaseHelper.INDEX_SESSIONID));
				event.setParams(cursor.getString(DatabaseHelper.INDEX_PARAMS));
				event.setPagedur(cursor.getString(DatabaseHelper.INDEX_PAGEDUR));
				event.setPrepageid(cursor
						.getString(DatabaseHelper.INDEX_PREPAGEID));
				event.setModuleid(cursor
						.getString(DatabaseHelper.INDEX_MODULEID));
				event.setModulecnt(cursor
						.getString(DatabaseHelper.INDEX_MODULECNT));
				event.setPay_channle(cursor
						.getString(DatabaseHelper.INDEX_PAYCHANNLE));

				events.add(event);
			}
			cursor.close();
			helper.close();
			return events;
		}
		helper.close();
		return null;
	}

	/**
	 * Deletes each event by its id and returns true only when the number of rows removed equals
	 * the list size. An empty list gives true. A list naming the same id twice gives false,
	 * because the second delete removes nothing.
	 */
	synchronized boolean delete(ArrayList<Event> events) {
		SQLiteDatabase db = helper.getWriteDB();
		int count = 0;
		if (events != null && events.size() > 0) {
			for (Event event : events) {
				String tableName = DatabaseHelper.TABLE_NAME;
				String whereCasues = "eventid = ?";
				String[] whereArgs = { String.valueOf(event.getEventId()) };
				count += db.delete(tableName, whereCasues, whereArgs);
			}
		}
		if (count == events.size()) {
			RalsaTroLog.d("clear data success");
			helper.close();
			return true;
		} else {
			RalsaTroLog.d("clear data failed,count = " + count + ",size = "
					+ events.size());
			helper.close();
			return false;
		}
	}

	synchronized boolean drop() {

		SQLiteDatabase db = helper.getWriteDB();
		try {
			helper.onDrop(db);
		} catch (Exception e) {
			RalsaTroLog.d("drop table success");
			helper.close();
			return false;
		}
		helper.close();
		return true;
	}
	/**
	 * Adds pay_channle only when the event table exists, which it checks through sqlite_master.
	 * Any exception, such as SQLite refusing a column that is already there, makes it return
	 * false.
	 */
	synchronized boolean alter() {

		try {
			boolean ishave = false;
			SQLiteDatabase db = helper.getWriteDB();

			String sql = "select count(*) as c from sqlite_master where type ='table' and name ="
					+ "'" + DatabaseHelper.TABLE_NAME + "';";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);

				if (count > 0) {
					ishave = true;
				}
			}
			cursor.close();
			if(ishave) {
				sql = "alter table " + DatabaseHelper.TABLE_NAME +" add column pay_channle " +
						"varchar(10)";
				db.execSQL(sql);
			}

		} catch (Exception e) {
			RalsaTroLog.d("drop table success");
			helper.close();
			return false;
		}
		helper.close();
		return true;
	}

	/**
	 * Counts rows by loading every row and column into a cursor and reading the cursor's size.
	 */
	synchronized int getCount() {

		SQLiteDatabase db = helper.getReadDB();
		Cursor cursor = db.query(DatabaseHelper.TABLE_NAME, null, null, null,
				null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
			helper.close();
			return count;
		}
		helper.close();
		return count;
	}
}
