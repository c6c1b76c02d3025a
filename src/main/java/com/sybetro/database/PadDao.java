/*
 * Reads and writes Pad rows through the SQLiteDatabase handle held by SLPApp. Each finder runs
 * rawQuery with bound arguments, turns rows into Model_Pad objects through cursorToPad, and
 * returns null instead of an empty list when nothing matches. The two result-aware finders also
 * join Gatha for the gatha name, join padLog to mark each pad 'True' or 'False', and sort by Seqno
 * as a number. savePads maps each pad through padToValues and, inside one transaction, picks
 * update or insert for each pad.
 */
package com.sybetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sybetro.SLPApp;
import com.sybetro.model.Model_Pad;
import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

import java.util.ArrayList;

public class PadDao {

	/**
	 * Within this class it serves only as the AppLog tag; the SQL statements name the Pad table
	 * directly.
	 */
	public static String tableName = "Tbl_Pad";
	/**
	 * Kept so that findPadsWithResults can reach SLPApp's learningMethodDao each time it is
	 * called.
	 */
	Context context;
	SQLiteDatabase database;

	public PadDao(Context context) {
		this.context = context;
		// The application context must be an SLPApp, or this cast throws ClassCastException.
		this.database = ((SLPApp) context.getApplicationContext()).database;
	}

	/**
	 * Returns every pad of the gatha in whatever order SQLite yields rows, or null when the gatha
	 * has none.
	 */
	public ArrayList<Model_Pad> findPadsByGathaId(String GathaId) {

		ArrayList<Model_Pad> padList = null;
		String selectQuery = "Select * from Pad where GathaId=?";
		AppLog.log(tableName, selectQuery);
		Cursor cur = null;
		// String.valueOf turns a null id into the four-letter text null, which is bound as that
		// string rather than as SQL NULL.
		cur = database.rawQuery(selectQuery, new String[] { String.valueOf(GathaId) });
		if (cur != null && cur.moveToFirst()) {
			padList = new ArrayList<Model_Pad>();
			do {
				Model_Pad pad = cursorToPad(cur);
				padList.add(pad);
			} while (cur.moveToNext());
		}
		cur.close();

		return padList;

	}

	/**
	 * If several rows share the PadId, the first row returned is used; null when there is no
	 * match.
	 */
	public Model_Pad findPadById(String PadId) {

		Model_Pad pad = null;
		String selectQuery = "Select * from Pad where PadId=?";
		AppLog.log(tableName, selectQuery);
		Cursor cur = null;
		cur = database.rawQuery(selectQuery, new String[] { String.valueOf(PadId) });
		if (cur != null && cur.moveToFirst()) {
			pad = cursorToPad(cur);
		}
		cur.close();

		return pad;

	}

	/**
	 * Runs the same query as findPadsByGathaId but keeps one row; the query has no ORDER BY, so
	 * which pad comes first depends on SQLite's row order.
	 */
	public Model_Pad findFirstPadByGathaId(String GathaId) {

		Model_Pad pad = null;
		String selectQuery = "Select * from Pad where GathaId=?";
		AppLog.log(tableName, selectQuery);
		Cursor cur = null;
		cur = database.rawQuery(selectQuery, new String[] { String.valueOf(GathaId) });
		if (cur != null && cur.moveToFirst()) {
			pad = cursorToPad(cur);
		}
		cur.close();

		return pad;

	}

	/**
	 * With hasResult true, each pad gets Result 'True' or 'False' from padLog; with false, Result
	 * is never set. Both branches fill GathaName and Seqno and cast Seqno to int for sorting, so
	 * Seqnos "2" and "10" come out as 2 then 10, where text order would put "10" first.
	 */
	public ArrayList<Model_Pad> findPadsWithResults(String PadType, String GathaId, String accuracyRatio, boolean hasResult) {

		String selectQuery = "";
		String[] selectionArgs;
		if (hasResult) {
			// The learning method is read from learningMethodDao at call time, not passed in, so the
			// same arguments can give different results after the active method changes.
			String learningMethodId = ((SLPApp) context.getApplicationContext()).learningMethodDao.getActiveLearningMethod().LearningMethodID;

			// Result is 'True' when a log of this type and learning method beat the accuracy ratio
			selectQuery = "select \n" + "a.Seqno as SeqNo ,a.*,\n" + "case when b.Uresult is null then 'False' else 'True' end as Result,c.Name as GathaName\n"
					+ " from\n" + " Pad as a\n" + "left outer join\n" + "(\n" + " select padID, max(Result) as Uresult\n" + "from padLog\n" + "where\n" + "Type = ?"
					+ " and\n" + " cast (Result as double )  >?" + " \n" + " and LearningMethodID=? "
					+ "  group by padid\n" + "           " + ") as b\n" + "on\n" + "a.padID = b.PadId,\n" + "Gatha as c\n" + "where\n"
					+ "a.GathaID = c.GathaID and\n" + "a.GathaId=?\n" + "order by cast (a.Seqno as int)";
			// These four values must follow the placeholder order in the query: Type, ratio,
			// learning method, then GathaId. Changing the query text means reordering this array.
			selectionArgs = new String[] { String.valueOf(PadType), String.valueOf(accuracyRatio), String.valueOf(learningMethodId),
					String.valueOf(GathaId) };

		} else {
			// Joins Gatha only to get the name; there is no padLog join and no Result column.
			selectQuery = "select p.SeqNo as SeqNo, g.NAme as GathaName ,p.* from Pad p,Gatha g where p.GathaId=?"
					+ " and p.GathaId=g.GathaId  order by cast (p.SeqNo as int)";
			selectionArgs = new String[] { String.valueOf(GathaId) };

		}

		ArrayList<Model_Pad> padList = null;

		AppLog.log(tableName, selectQuery);
		Cursor cur = null;
		cur = database.rawQuery(selectQuery, selectionArgs);
		if (cur != null && cur.moveToFirst()) {
			padList = new ArrayList<Model_Pad>();
			do {
				Model_Pad pad = cursorToPad(cur);
				// Only the hasResult query produces a Result column, so reading it in the other
				// case would look up a column that is not there.
				if (hasResult)
					pad.Result = cur.getString(cur.getColumnIndex("Result"));

				pad.GathaName = cur.getString(cur.getColumnIndex("GathaName"));
				// Overwrites the Seqno that cursorToPad read, using the SeqNo alias that each
				// query puts first in its select list.
				pad.Seqno = cur.getString(cur.getColumnIndex("SeqNo"));
				padList.add(pad);
			} while (cur.moveToNext());
		}
		cur.close();
		return padList;

	}

	/**
	 * Works like findPadsWithResults with hasResult true, but covers every gatha of a sutra (Pad
	 * to Gatha to Sutra) and does not filter by learning method, so logs from any method count.
	 * The arguments are bound as PadType, accuracyRatio, then SutraId.
	 */
	public ArrayList<Model_Pad> findPadsBySutraWithResults(String PadType, String SutraId, String accuracyRatio) {

		String selectQuery = "select \n" + "a.Seqno as SeqNo ,a.*,\n" + "case when b.Uresult is null then 'False' else 'True' end as Result,c.Name as GathaName\n"
				+ " from\n" + " Pad as a\n" + "left outer join\n" + "(\n" + " select padID, max(Result) as Uresult\n" + "from padLog\n" + "where\n"
				+ "Type = ?" + " and\n" + " cast (Result as double )  >?" + " \n" + "group by padid\n" + ") as b\n" + "on\n"
				+ "a.padID = b.PadId,\n" + "Gatha as c ,Sutra s\n" + "where\n" + "a.GathaID = c.GathaID and  s.SutraID=c.SutraID and s.SutraID=?"
				+ " \n" + "order by cast (a.Seqno as int)";

		ArrayList<Model_Pad> padList = null;

		AppLog.log(tableName, selectQuery);
		Cursor cur = null;
		cur = database.rawQuery(selectQuery,
				new String[] { String.valueOf(PadType), String.valueOf(accuracyRatio), String.valueOf(SutraId) });
		if (cur != null && cur.moveToFirst()) {
			padList = new ArrayList<Model_Pad>();
			do {
				Model_Pad pad = cursorToPad(cur);
				pad.Result = cur.getString(cur.getColumnIndex("Result"));
				pad.GathaName = cur.getString(cur.getColumnIndex("GathaName"));
				pad.Seqno = cur.getString(cur.getColumnIndex("SeqNo"));
				padList.add(pad);
			} while (cur.moveToNext());
		}
		cur.close();
		return padList;

	}

	/**
	 * The GathaId argument replaces each pad's own GathaId. The existence check needs both PadId
	 * and GathaId to match, while the update matches PadId alone. A PadId that is stored under a
	 * different gatha fails the check and goes to insert. An empty list commits an empty
	 * transaction.
	 */
	public void savePads(ArrayList<Model_Pad> padList, String GathaId) {

		database.beginTransaction();

		for (Model_Pad pad : padList) {
			ContentValues padValues = padToValues(pad);
			padValues.put("GathaId", GathaId);
			if (AppUtils.recordExistsWithValue("Pad", "PadId", pad.PadId, "GathaId", GathaId, database)) {
				database.update("Pad", padValues, "PadId=?", new String[] { String.valueOf(pad.PadId) });
			} else {
				database.insert("Pad", null, padValues);
			}

		}
		// endTransaction commits only because setTransactionSuccessful was called first; without
		// that call, every write in the loop rolls back.
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Expects every column read here to be in the cursor; all callers select *, a.* or p.*, which
	 * supplies them.
	 */
	public Model_Pad cursorToPad(Cursor cursor) {
		Model_Pad pad = new Model_Pad();
		pad.id = cursor.getInt(cursor.getColumnIndex("id"));
		pad.GathaId = cursor.getString(cursor.getColumnIndex("GathaId"));
		pad.PadId = cursor.getString(cursor.getColumnIndex("PadId"));
		pad.Seqno = cursor.getString(cursor.getColumnIndex("Seqno"));
		pad.Name = cursor.getString(cursor.getColumnIndex("Name"));
		pad.GujaratiText = cursor.getString(cursor.getColumnIndex("GujaratiText"));
		pad.HindiText = cursor.getString(cursor.getColumnIndex("HindiText"));
		pad.EnglishText = cursor.getString(cursor.getColumnIndex("EnglishText"));
		pad.GoogleText = cursor.getString(cursor.getColumnIndex("GoogleText"));
		pad.Accuracyratio = cursor.getString(cursor.getColumnIndex("Accuracyratio"));
		pad.Audiofile = cursor.getString(cursor.getColumnIndex("Audiofile"));
		pad.ArthImage = cursor.getString(cursor.getColumnIndex("ArthImage"));
		pad.ArthTextHindi = cursor.getString(cursor.getColumnIndex("ArthTextHindi"));
		pad.ArthTextGuj = cursor.getString(cursor.getColumnIndex("ArthTextGuj"));
		pad.ArthTextEng = cursor.getString(cursor.getColumnIndex("ArthTextEng"));
		pad.CompleteFlag = cursor.getString(cursor.getColumnIndex("CompleteFlag"));
		return pad;
	}

	/**
	 * id is not put, so an insert leaves it to SQLite and an update keeps the stored id.
	 */
	public ContentValues padToValues(Model_Pad pad) {
		ContentValues padValues = new ContentValues();
		padValues.put("GathaId", pad.GathaId);
		padValues.put("PadId", pad.PadId);
		padValues.put("Seqno", pad.Seqno);
		padValues.put("Name", pad.Name);
		padValues.put("GujaratiText", pad.GujaratiText);
		padValues.put("HindiText", pad.HindiText);
		padValues.put("EnglishText", pad.EnglishText);
		padValues.put("GoogleText", pad.GoogleText);
		padValues.put("Accuracyratio", pad.Accuracyratio);
		padValues.put("Audiofile", pad.Audiofile);
		padValues.put("ArthImage", pad.ArthImage);
		padValues.put("ArthTextHindi", pad.ArthTextHindi);
		padValues.put("ArthTextGuj", pad.ArthTextGuj);
		padValues.put("ArthTextEng", pad.ArthTextEng);
		padValues.put("CompleteFlag", pad.CompleteFlag);
		return padValues;
	}

	/**
	 * A null where clause removes every row; the return value is the number of rows deleted.
	 */
	public int deleteAllPads() {
		return database.delete("Pad", null, null);
	}

	/**
	 * Counts by loading all matching rows and reading getCount; returns 0 when nothing matches.
	 */
	public int countPadsByGathaId(String GathaId) {
		String selectQuery = "select * from Pad where GathaId=?";
		AppLog.log(tableName, selectQuery);
		Cursor cur = database.rawQuery(selectQuery, new String[] { String.valueOf(GathaId) });
		if (cur != null && cur.moveToFirst()) {
			int count = cur.getCount();
			cur.close();
			return count;
		} else {
			cur.close();
			return 0;
		}

	}
}
