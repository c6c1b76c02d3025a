/*
 * Stores learning methods in the LearningMethod table of the shared database and tracks the active
 * one through the text flag IsSelected ('True' or 'False'). selectLearningMethod sets that flag.
 * getSelectedLearningMethod and getActiveLearningMethod run the same query and read the first
 * flagged row. GathaDao takes LearningMethodID from getActiveLearningMethod to filter pad logs.
 * RepeartCounter is kept as text with each row and is rewritten by updateRepeatCounter.
 */
package com.sybetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sybetro.SLPApp;
import com.sybetro.model.Model_LearningMethod;

import java.util.ArrayList;

import com.sybetro.util.AppLog;

public class LearningMethodDao {
    public static String TABLE_NAME = "Tbl_LearningMethod";

    SQLiteDatabase db;

    public LearningMethodDao(Context context) {
        this.db = ((SLPApp)context.getApplicationContext()).database;
    }

    // get all LearningMethods
    public ArrayList<Model_LearningMethod> getAllLearningMethods() {
        // Select All Query
        String selectQuery = "Select * from LearningMethod";
        AppLog.log(TABLE_NAME,selectQuery);
        // Returned as null rather than an empty list when the table has no rows.
        ArrayList<Model_LearningMethod> arrLearningMethod = null;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            arrLearningMethod = new ArrayList<Model_LearningMethod>();
            do {
                arrLearningMethod.add(cursorToLearningMethod(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrLearningMethod;
    }

    // get selected LearningMethod
    public Model_LearningMethod getSelectedLearningMethod() {
        // Select Query
        String selectQuery = "Select * from LearningMethod where IsSelected " +
                "='True'";
        AppLog.log(TABLE_NAME,selectQuery);
        Model_LearningMethod model_learningmethod = null;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // read the first row
        if (cursor != null && cursor.moveToFirst()) {
            model_learningmethod = cursorToLearningMethod(cursor);
        }
        cursor.close();
        return model_learningmethod;
    }



    // save all LearningMethods
    public void saveLearningMethods(ArrayList<Model_LearningMethod> listLearningMethods) {
        db.beginTransaction();

        for (Model_LearningMethod learningMethod : listLearningMethods) {
            // Inserting Row
            ContentValues values = toContentValues(learningMethod);
            // Plain insert with no existence check, so repeating a save duplicates rows unless
            // deleteAllLearningMethods runs first.
            db.insert("LearningMethod", null, values);

        }
        // Commits all inserts of the batch together when endTransaction runs.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // get mapping object
    public Model_LearningMethod cursorToLearningMethod(Cursor cursor) {
        Model_LearningMethod model_learningmethod = new Model_LearningMethod();

        model_learningmethod.id = cursor.getInt(cursor.getColumnIndex("id"));
        model_learningmethod.LearningMethodID = cursor.getString(cursor.getColumnIndex("LearningMethodID"));
        model_learningmethod.LearningMethodName = cursor.getString(cursor.getColumnIndex("LearningMethodName"));
        model_learningmethod.IsSelected = cursor.getString(cursor.getColumnIndex("IsSelected"));
        model_learningmethod.RepeartCounter = cursor.getString(cursor.getColumnIndex("RepeartCounter"));

        return model_learningmethod;
    }

    /**
     * id is left out, so the database assigns it on insert.
     */
    public ContentValues toContentValues(Model_LearningMethod model_learningmethod) {
        ContentValues args = new ContentValues();
        args.put("LearningMethodID", model_learningmethod.LearningMethodID);
        args.put("LearningMethodName", model_learningmethod.LearningMethodName);
        args.put("IsSelected", model_learningmethod.IsSelected);
        args.put("RepeartCounter", model_learningmethod.RepeartCounter);

        return args;
    }

    // Deleting all learning methods
    public int deleteAllLearningMethods() {
        return db.delete("LearningMethod", null, null);
    }


    /**
     * Clearing every flag first means only rows with this id end up 'True'. An unknown id leaves
     * no method active, and getActiveLearningMethod then returns null.
     */
    public void selectLearningMethod(String learningMethodID) {
        // unselect all
        String updateQuery = "update LearningMethod set IsSelected='False'";
        db.execSQL(updateQuery);

        // select current
        updateQuery = "update LearningMethod set IsSelected='True' where LearningMethodID=?";
        db.execSQL(updateQuery, new Object[]{String.valueOf(learningMethodID)});
    }

    /**
     * Returns the same row as getSelectedLearningMethod, or null when nothing is flagged. GathaDao
     * reads LearningMethodID from this result without a null check, so a method must be selected
     * before gatha flags are queried.
     */
    public Model_LearningMethod getActiveLearningMethod() {
        // Select Query
        String selectQuery = "Select * from LearningMethod where IsSelected " +
                "='True'";
        AppLog.log(TABLE_NAME,selectQuery);
        Model_LearningMethod model_LearningMethod = null;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // read the first row
        if (cursor != null && cursor.moveToFirst()) {
            model_LearningMethod = cursorToLearningMethod(cursor);
        }
        cursor.close();
        return model_LearningMethod;
    }

    // the counter is applied to every learning method, not only learningMethodID
    public void updateRepeatCounter(String learningMethodID, String repearCount) {
        String updateQuery = "update LearningMethod set RepeartCounter=?";
        // String.valueOf turns a null count into the text "null", and that text is what gets
        // stored.
        db.execSQL(updateQuery, new Object[]{String.valueOf(repearCount)});
    }
}
