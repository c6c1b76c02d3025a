/*
 * Maintains the Levels table of the shared database. saveLevels upserts rows keyed on Levelid
 * inside one transaction. The getters return all rows, or one level chosen by id, by lowest
 * sequence among incomplete levels, or by following a gatha to its sutra's level. CompleteFlag and
 * Seqno are stored as text, so queries compare the flag with 'False' and cast Seqno to int for
 * ordering.
 */
package com.sybetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sybetro.SLPApp;
import com.sybetro.model.Model_Levels;

import java.util.ArrayList;

import com.sybetro.util.AppLog;
import com.sybetro.util.AppUtils;

public class LevelsDao {
    public static String TABLE_NAME = "Tbl_Levels";

    SQLiteDatabase db;

    public LevelsDao(Context context) {
        this.db = ((SLPApp)context.getApplicationContext()).database;
    }

    // get all Levels
    public ArrayList<Model_Levels> getAllLevels() {
        // Select All Query
        String selectQuery = "Select * from Levels";
        AppLog.log(TABLE_NAME,selectQuery);
        // Returned as null rather than an empty list when the table has no rows.
        ArrayList<Model_Levels> arrayLevels = null;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            arrayLevels = new ArrayList<Model_Levels>();
            do {
                arrayLevels.add(cursorToLevels(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayLevels;
    }

    // save all Levels
    public void saveLevels(ArrayList<Model_Levels> arrayLevel) {
        db.beginTransaction();
        for (Model_Levels level : arrayLevel) {

            ContentValues values = toContentValues(level);
            // A Levelid already present is updated in place, keeping its row id, so saving the
            // same list again does not add duplicates. Other levels fall through to the insert.
            if (AppUtils.recordExists("Levels", "Levelid",level.Levelid, db)) {
                db.update("Levels", values, "Levelid=?", new String[]{String.valueOf(level.Levelid)});
                continue;
            }
            // Inserting Row
            db.insert("Levels", null, values);

        }
        // All updates and inserts in the loop are committed together when endTransaction runs.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // get mapping object
    public Model_Levels cursorToLevels(Cursor cursor) {
        Model_Levels model_levels = new Model_Levels();

        model_levels.id = cursor.getInt(cursor.getColumnIndex("id"));
        model_levels.Levelid = cursor.getString(cursor.getColumnIndex("Levelid"));
        model_levels.Seqno = cursor.getString(cursor.getColumnIndex("Seqno"));
        model_levels.Name = cursor.getString(cursor.getColumnIndex("Name"));
        model_levels.TotalSutra = cursor.getString(cursor.getColumnIndex("TotalSutra"));
        model_levels.CompleteFlag = cursor.getString(cursor.getColumnIndex("CompleteFlag"));

        return model_levels;
    }

    /**
     * id is not put, so an update keeps the existing id and an insert gets a new one.
     */
    public ContentValues toContentValues(Model_Levels level) {
        ContentValues args = new ContentValues();
        args.put("Levelid", level.Levelid);
        args.put("Seqno", level.Seqno);
        args.put("Name", level.Name);
        args.put("TotalSutra", level.TotalSutra);
        args.put("CompleteFlag", level.CompleteFlag);
        return args;
    }


    /**
     * The int cast orders Seqno numerically: for '2' and '10', text order would return '10' first,
     * but the cast returns '2'. The result is null when every level is complete or the table is
     * empty.
     */
    public Model_Levels getFirstIncompleteLevel() {
        String selectQuery = "select * from Levels  where CompleteFlag='False'  order by  cast " +
                "(Seqno  as int) ASC limit 1 ";
        AppLog.log(TABLE_NAME,selectQuery);
        Model_Levels level= null;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // read the first row
        if (cursor != null && cursor.moveToFirst()) {
            level = cursorToLevels(cursor);
        }
        cursor.close();
        return level;
    }

    /**
     * Exact match on Levelid, reading only the first row; the result is null when no row matches.
     */
    public Model_Levels getLevelById(String LevelId) {
        String selectQuery = "select * from Levels  where Levelid=?";
        AppLog.log(TABLE_NAME,selectQuery);
        Model_Levels level= null;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(LevelId)});
        // read the first row
        if (cursor != null && cursor.moveToFirst()) {
            level = cursorToLevels(cursor);
        }
        cursor.close();
        return level;
    }

    /**
     * The joins go from Gatha to Sutra on SutraId and from Sutra to Levels on LevelId, giving the
     * level of the sutra that holds the gatha. The result is null when the gatha or any link in
     * that chain is missing.
     */
    public Model_Levels getLevelByGathaId(String GathaId) {
        String selectQuery = "select l.* from" +
                " Levels l,Sutra s,Gatha g" +
                " where" +
                " s.LevelId=l.LevelId and s.SutraId=g.sutraId and g.GathaId=?";
        AppLog.log(TABLE_NAME,selectQuery);
        Model_Levels level= null;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(GathaId)});
        // read the first row
        if (cursor != null && cursor.moveToFirst()) {
            level = cursorToLevels(cursor);
        }
        cursor.close();
        return level;
    }


}
