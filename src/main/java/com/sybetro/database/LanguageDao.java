/*
 * Reads and writes the Language table in the database shared through the application object,
 * mapping rows to Model_Language. The current choice is stored as the text 'True' or 'False' in
 * IsSelected: selectLanguage rewrites that column, and getSelectedLanguage reads the first row
 * marked 'True'. saveLanguages inserts a batch inside one transaction, and deleteAllLanguages
 * clears the table.
 */
package com.sybetro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sybetro.SLPApp;
import com.sybetro.model.Model_Language;

import java.util.ArrayList;

import com.sybetro.util.AppLog;

public class LanguageDao {
    public static String TABLE_NAME = "Tbl_Language";

    SQLiteDatabase db;

    public LanguageDao(Context context) {
        this.db = ((SLPApp)context.getApplicationContext()).database;
    }

    // get all Languages
    public ArrayList<Model_Language> getAllLanguages() {
        // Select All Query
        String selectQuery = "Select * from Language";
        AppLog.log(TABLE_NAME,selectQuery);
        // Returned as null rather than an empty list when the table has no rows, so callers must
        // check for null.
        ArrayList<Model_Language> arrayLanguage = null;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            arrayLanguage = new ArrayList<Model_Language>();
            do {
                arrayLanguage.add(cursorToLanguage(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayLanguage;
    }

    // get selected Language
    public Model_Language getSelectedLanguage() {
        // Select Query
        String selectQuery = "Select * from Language where IsSelected " +
                "='True'";
        AppLog.log(TABLE_NAME,selectQuery);
        Model_Language model_language = null;
        // Only the first matching row is read; the result stays null when no language is marked
        // 'True'.
        Cursor cursor = db.rawQuery(selectQuery, null);
        // read the first row
        if (cursor != null && cursor.moveToFirst()) {
            model_language = cursorToLanguage(cursor);
        }
        cursor.close();
        return model_language;
    }



    // save all Languages
    public void saveLanguages(ArrayList<Model_Language> arrayLanguage) {
        db.beginTransaction();

        for (Model_Language language : arrayLanguage) {
            // Inserting Row
            ContentValues values = toContentValues(language);
            // Plain insert with no existence check, so saving the same list twice stores each
            // language twice unless deleteAllLanguages runs in between.
            db.insert("Language", null, values);

        }
        // Marks the batch successful so that endTransaction commits every insert together.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // get mapping object
    public Model_Language cursorToLanguage(Cursor cursor) {
        Model_Language model_language = new Model_Language();

        model_language.id = cursor.getInt(cursor.getColumnIndex("id"));
        model_language.LanguageID = cursor.getString(cursor.getColumnIndex("LanguageID"));
        model_language.LanguageName = cursor.getString(cursor.getColumnIndex("LanguageName"));
        model_language.IsSelected = cursor.getString(cursor.getColumnIndex("IsSelected"));

        return model_language;
    }

    /**
     * id is left out, so the database assigns it on insert.
     */
    public ContentValues toContentValues(Model_Language model_language) {
        ContentValues args = new ContentValues();
        args.put("LanguageID", model_language.LanguageID);
        args.put("LanguageName", model_language.LanguageName);
        args.put("IsSelected", model_language.IsSelected);
        return args;
    }

    // Deleting all languages
    public int deleteAllLanguages() {
        return db.delete("Language", null, null);
    }


    /**
     * Clearing every flag before setting the match leaves 'True' only on rows with this
     * LanguageID. An unknown id, or a null one bound as the text "null", leaves no language
     * selected.
     */
    public void selectLanguage(String LanguageID) {
        // unselect all
        String updateQuery = "update Language set IsSelected='False'";
        db.execSQL(updateQuery);

        // select current
        updateQuery = "update Language set IsSelected='True' where LanguageID=?";
        db.execSQL(updateQuery, new Object[]{String.valueOf(LanguageID)});
    }
}
