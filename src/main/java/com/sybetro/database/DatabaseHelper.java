package com.sybetro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt SQLite file that ships in the assets folder. The schema comes entirely from
 * that file, which is why onCreate and onUpgrade are empty and the version stays at 1.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    //The Android's default system path of your application database.
    private static String packageName = "com.sybetro";
    /**
     * Both the existence check and the copy use this path: the directory where SQLiteOpenHelper
     * creates DB_NAME (context.getDatabasePath), so the copy replaces the file the helper created.
     */
    private String databasePath;
    public static String DB_NAME = "slp.sqlite";
    public static int modeOne = 1;
    public static int modeTwo = 2;
    public static int modeThree = 3;

    private SQLiteDatabase database;

    private final Context context;
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
        databasePath = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public final void prepareDatabase() throws IOException {
        boolean dbExist = databaseExists();
        if (!dbExist){
            //this will create empty database in default system path
            //and we are going to write our own database in it then.
            this.getReadableDatabase().close();
            // The copy happens only when no file exists yet. An existing file is never replaced,
            // so a changed asset does not reach a device that already has the database.
            copyDatabaseFromAssets();
        }

    }

    private boolean databaseExists() {
        File dbFile = new File(databasePath + DB_NAME);
        return dbFile.exists();
    }

    /**
     *
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    private void copyDatabaseFromAssets() throws IOException {
        // Open your local db as the input stream
        InputStream inputStream = context.getAssets().open(DB_NAME);
        // Path to the just created empty db
        String outFileName = databasePath + DB_NAME;
        //Open the empty db as the output stream
        OutputStream outputStream = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks. The loop ends when read returns -1 at end of stream.
        while ((length = inputStream.read(buffer))>0 ){
            outputStream.write(buffer, 0, length);
        }
        //Close the streams
        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    public final SQLiteDatabase openDatabase() {
        //Open the database
        String myPath = databasePath + DB_NAME;
        // Any handle from an earlier call is closed before reopening. A caller still holding that
        // earlier reference is left with a closed database.
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
        }
        // Opens the file by path rather than through the helper, so version checks and the
        // onCreate/onUpgrade callbacks are not involved.
        database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        return database;
    }

    //empty method necessary for onCreate method
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    //Empty method necessary for onUpgrade method
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
    }


}
