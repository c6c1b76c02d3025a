/*
 * Maps Sutra rows to Model_Sutra and back. Saving does an update or an insert for each sutra, all
 * inside one transaction. Finders either load a level's sutras together with their gatha lists, or
 * pick the first incomplete sutra by numeric Seqno, across all levels or within one level.
 * CompleteFlag is compared with the text 'False', and a finder returns null when no row qualifies.
 */
package com.sybetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sybetro.SLPApp;
import com.sybetro.model.Model_Sutra;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

import java.util.ArrayList;

/**
 * DAO for the Sutra table. It shares the SLPApp database handle and reads gatha lists through
 * gathaDao.
 */
public class SutraDao {
	/**
	 * Used here only as the AppLog tag; the SQL names the Sutra table directly.
	 */
	public static String tableName = "Tbl_Sutra";
	Context context;
	SQLiteDatabase database;

	public SutraDao(Context context) {
		this.context = context;
		this.database = ((SLPApp) context.getApplicationContext()).database;
	}

	/**
	 * padType and accuracyRatio do not filter sutras. They are passed to
	 * gathaDao to build each sutra's gatha list. Returns null when the level has no sutras.
	 */
	public ArrayList<Model_Sutra> findSutrasByLevelId(String padType, String accuracyRatio, String LevelId) {
		ArrayList<Model_Sutra> sutraList = null;
		String selectQuery = "Select * from Sutra where LevelId=?";
		AppLog.log(tableName, selectQuery);
		Cursor cur = null;
		cur = database.rawQuery(selectQuery, new String[] { String.valueOf(LevelId) });
		if (cur != null && cur.moveToFirst()) {
			sutraList = new ArrayList<Model_Sutra>();
			do {
				Model_Sutra sutra = cursorToSutra(cur);

				// Runs one gathaDao query per sutra, so a level with n sutras costs n+1 queries,
				// and every returned sutra already carries its gatha list.
				sutra.mListGatha = ((SLPApp) context.getApplicationContext()).gathaDao.getGathasWithFlags(padType, sutra.SutraId,
						accuracyRatio);
				sutraList.add(sutra);
			} while (cur.moveToNext());
		}
		cur.close();

		return sutraList;

	}

	/**
	 * The existence check uses SutraId alone, and the LevelId argument replaces the model's own.
	 * An existing sutra is therefore updated into the given level rather than duplicated.
	 */
	public void saveSutras(ArrayList<Model_Sutra> sutraList, String LevelId) {
		database.beginTransaction();
		for (Model_Sutra sutra : sutraList) {

			ContentValues sutraValues = sutraToValues(sutra);
			sutraValues.put("LevelId", LevelId);
			if (AppUtils.recordExists("Sutra", "SutraId", sutra.SutraId, database)) {
				database.update("Sutra", sutraValues, "SutraId=?", new String[] { String.valueOf(sutra.SutraId) });
			} else {
				database.insert("Sutra", null, sutraValues);
			}
		}
		// The commit at endTransaction depends on this call; without it, every sutra write rolls
		// back.
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Expects every column read here in the cursor; the finders that use it select *.
	 */
	public Model_Sutra cursorToSutra(Cursor cursor) {
		Model_Sutra sutra = new Model_Sutra();
		sutra.id = cursor.getInt(cursor.getColumnIndex("id"));
		sutra.SutraId = cursor.getString(cursor.getColumnIndex("SutraId"));
		sutra.LevelId = cursor.getString(cursor.getColumnIndex("LevelId"));
		sutra.SutraName = cursor.getString(cursor.getColumnIndex("SutraName"));
		sutra.NameGuj = cursor.getString(cursor.getColumnIndex("NameGuj"));
		sutra.NameHin = cursor.getString(cursor.getColumnIndex("NameHin"));
		sutra.NameEng = cursor.getString(cursor.getColumnIndex("NameEng"));
		sutra.Seqno = cursor.getString(cursor.getColumnIndex("Seqno"));
		sutra.Type = cursor.getString(cursor.getColumnIndex("Type"));
		sutra.TypeId = cursor.getString(cursor.getColumnIndex("TypeId"));
		sutra.IsSutra = cursor.getString(cursor.getColumnIndex("IsSutra"));
		sutra.CompleteFlag = cursor.getString(cursor.getColumnIndex("CompleteFlag"));
		return sutra;
	}

	/**
	 * id is left out, so an insert leaves it to SQLite and an update keeps it.
	 */
	public ContentValues sutraToValues(Model_Sutra sutra) {
		ContentValues sutraValues = new ContentValues();
		sutraValues.put("SutraId", sutra.SutraId);
		sutraValues.put("LevelId", sutra.LevelId);
		sutraValues.put("SutraName", sutra.SutraName);
		sutraValues.put("NameGuj", sutra.NameGuj);
		sutraValues.put("NameHin", sutra.NameHin);
		sutraValues.put("NameEng", sutra.NameEng);
		sutraValues.put("Seqno", sutra.Seqno);
		sutraValues.put("Type", sutra.Type);
		sutraValues.put("TypeId", sutra.TypeId);
		sutraValues.put("IsSutra", sutra.IsSutra);
		sutraValues.put("CompleteFlag", sutra.CompleteFlag);
		return sutraValues;
	}

	/**
	 * A null where clause deletes every row and returns the count deleted.
	 */
	public int deleteAllSutras() {
		return database.delete("Sutra", null, null);
	}

	/**
	 * Searches all levels. Seqno is cast to an integer, so '3' comes before '12'. Returns null
	 * when every sutra is complete or the table is empty.
	 */
	public Model_Sutra findFirstIncompleteSutra() {

		String selectQuery = "select * from Sutra " + " where CompleteFlag='False' " + " order by CAST(Seqno AS INTEGER)  ASC limit 1";
		AppLog.log(tableName, selectQuery);
		Cursor cur = null;
		cur = database.rawQuery(selectQuery, null);
		Model_Sutra sutra = null;

		if (cur != null && cur.moveToFirst()) {
			sutra = cursorToSutra(cur);
		}
		cur.close();
		return sutra;
	}

	public Model_Sutra findSutraById(String sutraId) {

		String selectQuery = "select * from Sutra " + " where SutraId=?";
		AppLog.log(tableName, selectQuery);
		Cursor cur = null;
		cur = database.rawQuery(selectQuery, new String[] { String.valueOf(sutraId) });
		Model_Sutra sutra = null;
		if (cur != null && cur.moveToFirst()) {
			sutra = cursorToSutra(cur);
		}
		cur.close();
		return sutra;
	}


	
	/**
	 * Makes the same lowest-Seqno pick, limited to one level, and returns just the SutraId string,
	 * or null when the level has no incomplete sutra.
	 */
	public String findFirstIncompleteSutraIdByLevelId(String levelId)
	{
		String selectQuery = "select * from Sutra "
				+ " where CompleteFlag='False' and LevelId=? order by  cast (Seqno  as int) ASC " + " limit 1 ";
		AppLog.log(tableName, selectQuery);
		Cursor cur = database.rawQuery(selectQuery, new String[] { String.valueOf(levelId) });
		String sutraId=null;
		if (cur != null && cur.moveToFirst() && cur.getCount() > 0 ) {
			sutraId = cur.getString(cur.getColumnIndex("SutraId"));
		}
		cur.close();
		return sutraId;			
	}
}
