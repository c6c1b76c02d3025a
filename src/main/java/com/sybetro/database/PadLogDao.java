/*
 * Keeps a local log of pad attempts and tracks which entries still await syncing through the text
 * flag IsSync. insertLog stores every new entry as 'False', findUnsyncedLogs reads those entries
 * back, and markLogsSynced flips them to 'True'. Callers are expected to read the pending logs
 * before marking them.
 */
package com.sybetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sybetro.SLPApp;
import com.sybetro.model.Model_PadLog;
import com.sybetro.util.AppLog;

import java.util.ArrayList;

public class PadLogDao {
	public static String tableName = "Tbl_PadLog";

	SQLiteDatabase database;

	public PadLogDao(Context context) {
		this.database = ((SLPApp) context.getApplicationContext()).database;
	}

	/**
	 * Returns null, not an empty list, when no log is pending.
	 */
	public ArrayList<Model_PadLog> findUnsyncedLogs() {
		ArrayList<Model_PadLog> listLogs = null;
		String selectQuery = "Select * from PadLog where IsSync='False'";
		AppLog.log(tableName, selectQuery);

		Cursor cur = null;
		cur = database.rawQuery(selectQuery, null);
		if (cur != null && cur.moveToFirst()) {
			listLogs = new ArrayList<Model_PadLog>();
			do {
				Model_PadLog log = cursorToLog(cur);
				listLogs.add(log);
			} while (cur.moveToNext());
		}
		cur.close();
		return listLogs;
	}

	public void insertLog(Model_PadLog log) {
		database.beginTransaction();
		// Overwrites IsSync on the caller's object, so every new row starts as unsynced whatever
		// the caller set.
		log.IsSync = "False";
		ContentValues logValues = logToValues(log);
		database.insert("PadLog", null, logValues);
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	public Model_PadLog cursorToLog(Cursor cur) {
		Model_PadLog log = new Model_PadLog();
		log.id = cur.getInt(cur.getColumnIndex("id"));
		log.PadId = cur.getString(cur.getColumnIndex("PadId"));
		log.Session = cur.getString(cur.getColumnIndex("Session"));
		log.EntryDate = cur.getString(cur.getColumnIndex("EntryDate"));
		log.Result = cur.getString(cur.getColumnIndex("Result"));
		log.Type = cur.getString(cur.getColumnIndex("Type"));
		log.IsSync = cur.getString(cur.getColumnIndex("IsSync"));
		log.LearningMethodID = cur.getString(cur.getColumnIndex("LearningMethodID"));
		return log;
	}

	/**
	 * id is left out so that SQLite assigns it on insert.
	 */
	public ContentValues logToValues(Model_PadLog log) {
		ContentValues logValues = new ContentValues();
		logValues.put("PadId", log.PadId);
		logValues.put("Session", log.Session);
		logValues.put("EntryDate", log.EntryDate);
		logValues.put("Result", log.Result);
		logValues.put("Type", log.Type);
		logValues.put("IsSync", log.IsSync);
		logValues.put("LearningMethodID", log.LearningMethodID);
		return logValues;
	}

	public void markLogsSynced() {

		// Flips every row still 'False', including any inserted after the last findUnsyncedLogs
		// call; no transaction wraps this statement.
		String sUpdate = "update PadLog set IsSync='True' where IsSync='False'";
		AppLog.log(tableName, sUpdate);
		database.execSQL(sUpdate);

	}

}
