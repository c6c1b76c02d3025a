/*
 * Keeps a single About Us record in the AboutUs table of the database held by the application
 * object. saveAboutUs empties the table and then inserts one row, and getAboutUs reads back the
 * first row; cursorToAboutUs and toContentValues map columns to and from Model_AboutUs.
 */
package com.sybetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sybetro.SLPApp;
import com.sybetro.model.Model_AboutUs;

import com.sybetro.util.AppLog;

public class AboutUsDao {
    /**
     * Used only as the log tag; the queries name the AboutUs table directly.
     */
    public static String TABLE_NAME = "Tbl_AboutUs";

    SQLiteDatabase db;

    public AboutUsDao(Context context) {
        // Shares the application's open database, so the application context must be an SLPApp or
        // the cast throws.
        this.db = ((SLPApp)context.getApplicationContext()).database;
    }

    // get the AboutUs row
    public Model_AboutUs getAboutUs() {
        // Select All Query
        String selectQuery = "Select * from AboutUs";
        AppLog.log(TABLE_NAME,selectQuery);
        // Stays null when the table has no rows, so callers get null rather than an empty model.
        Model_AboutUs model_aboutUs = null;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // read the first row
        if (cursor != null && cursor.moveToFirst())
        {
            model_aboutUs = cursorToAboutUs(cursor);
        }
        cursor.close();
        return model_aboutUs;
    }

    // save, replacing any existing row
    public void saveAboutUs(Model_AboutUs model_aboutUs) {
        // Deleting first leaves only the row inserted below, so getAboutUs reads it as the first
        // row.
        deleteAllAboutUs();
        db.beginTransaction();
        // Inserting Row
        ContentValues values = toContentValues(model_aboutUs);
        db.insert("AboutUs", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // get mapping object
    public Model_AboutUs cursorToAboutUs(Cursor cursor) {
        Model_AboutUs model_aboutUs = new Model_AboutUs();

        model_aboutUs.id = cursor.getInt(cursor.getColumnIndex("id"));
        model_aboutUs.AboutusName = cursor.getString(cursor.getColumnIndex("AboutusName"));
        model_aboutUs.PrivacyPolicy = cursor.getString(cursor.getColumnIndex("PrivacyPolicy"));
        model_aboutUs.WorkPolicy = cursor.getString(cursor.getColumnIndex("WorkPolicy"));
        model_aboutUs.Appuseinstruction = cursor.getString(cursor.getColumnIndex("Appuseinstruction"));

        return model_aboutUs;
    }

    /**
     * id is not put, so the database assigns it on insert.
     */
    public ContentValues toContentValues(Model_AboutUs model_aboutUs) {
        ContentValues args = new ContentValues();

        args.put("AboutusName", model_aboutUs.AboutusName);
        args.put("PrivacyPolicy", model_aboutUs.PrivacyPolicy);
        args.put("WorkPolicy", model_aboutUs.WorkPolicy);
        args.put("Appuseinstruction", model_aboutUs.Appuseinstruction);

        return args;
    }

    // Deleting all AboutUs rows
    public int deleteAllAboutUs() {
        return db.delete("AboutUs", null, null);
    }
}
