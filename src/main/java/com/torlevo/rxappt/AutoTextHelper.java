/*
 * Keeps a small SQLite table of name and contact pairs that feeds the customer-name suggestions
 * and the contact fill-in of AddCustActivity. The table lives in the "rxappt" database at version
 * 1; creating or upgrading the database builds it, and onResetData drops and rebuilds it on
 * demand. Reads first run a COUNT query and only then the data query. Several methods recover from
 * a "no such table" error by rebuilding the table and carrying on with an empty result. Every
 * method opens its own database handle and closes it before returning.
 */
package com.torlevo.rxappt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AutoTextHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "rxappt";

    private static final String TABLE_NAME_1 = "autotext";
    private static final String COLUMN_NAME_1 = "name";
    private static final String COLUMN_CONTACT_1 = "contact";

    Activity mActivity;

    public AutoTextHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The composite primary key lets one name have several contacts and one contact several
        // names, while the same pair twice is rejected.
        String CREATE_ITEM_TABLE = "CREATE TABLE " + TABLE_NAME_1 + "("
                + COLUMN_NAME_1 + " TEXT NOT NULL,"
                + COLUMN_CONTACT_1 + " TEXT NOT NULL,"
                + "PRIMARY KEY (" + COLUMN_NAME_1 + ", " + COLUMN_CONTACT_1 + ")" + ")";

        // SQLiteOpenHelper calls onCreate only when the database file is first made at this
        // version, so the table can still be missing in an existing file; the "no such table"
        // handlers below cover that case.
        db.execSQL(CREATE_ITEM_TABLE);

    }

    /**
     * Any version change drops the table, with all stored pairs, before rebuilding it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_1);

        // Creating tables again
        onCreate(db);

    }

    /**
     * Wipes every suggestion; the query methods below call it to recover after a failed query on a
     * missing table.
     */
    public void onResetData() {
        // Drop older table if existed
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_1);

        // Creating tables again
        onCreate(db);

    }

    /**
     * Method to delete AutoText Record
     */
    public Boolean deleteRecord(String name, String contact) {
        Boolean delFlag=true;

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Values are bound, not spliced in. A pair with no matching row deletes nothing and
            // still returns true, because only a thrown SQLException gives false.
            db.execSQL("DELETE FROM autotext WHERE name = ? AND contact = ?", new Object[]{name, contact});
        }
        catch (SQLException e) {
            delFlag = false;
        }
        db.close(); // Closing database connection

        return delFlag;
    }

    /**
     * Method to Insert AutoText Record
     */
    public Boolean insertCustomer(String name, String contact) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("contact", contact);

        Boolean insFlag = false;

        try {
            // A pair already present breaks the primary key and throws a constraint exception, a
            // subclass of SQLException, so the method returns false for duplicates.
            db.insertOrThrow("autotext", null, values);
            insFlag = true;
        }
        catch (SQLException e) {
            // For a missing table the table is rebuilt but this insert is not retried, so the call
            // still returns false.
            if (e.getMessage().contains("no such table")) {
                onResetData();
            }
        }

        db.close(); // Closing database connection

        return insFlag;
    }


    /**
     * Fetches Names List from autotext table
     */
    public List<String> getNames() {

        List<String> list = new ArrayList<>();
        String selectQuery = "SELECT name FROM autotext";

        String selectQueryCnt = "SELECT COUNT(*) FROM autotext";
        // Stays "0" if the count query fails, so the name query below is treated as empty.
        String listCnt = "0";

        SQLiteDatabase dbCnt = this.getReadableDatabase();

        try {

            Cursor cursorCnt = dbCnt.rawQuery(selectQueryCnt, null);

            // reading the row count
            if (cursorCnt.moveToFirst()) {
                do {
                    listCnt = cursorCnt.getString(0);

                } while (cursorCnt.moveToNext());
            }

            cursorCnt.close();
        }
        catch (SQLException e) {
            if (e.getMessage().contains("no such table")) {
                // After the rebuild, the name query below runs on the new, empty table.
                onResetData();
            }
        }

        dbCnt.close();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // The name cursor is opened whatever the count; rows are read from it only when the count
        // is above zero, and it is closed on both branches.
        if (Integer.parseInt(listCnt)>0) {

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    String listString = cursor.getString(0);
                    list.add(listString);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }
        else {
            cursor.close();
            db.close();
        }

        // returning names
        return list;
    }

    /**
     * Fetches Contact given Name from autotext table
     */
    public String getContact(String pass_Name) {

        // Returned unchanged when no row has this name, so callers get the string "0" rather than
        // null.
        String listString = "0";
        String listCnt = new String();
        String selectQuery = "SELECT contact FROM autotext WHERE name = ?";

        String selectQueryCnt = "SELECT COUNT(*) FROM autotext WHERE name = ?";

        SQLiteDatabase dbCnt = this.getReadableDatabase();

        Cursor cursorCnt = dbCnt.rawQuery(selectQueryCnt, new String[]{pass_Name});

        // reading the row count
        if (cursorCnt.moveToFirst()) {
            do {
                listCnt = cursorCnt.getString(0);
            } while (cursorCnt.moveToNext());
        }

        cursorCnt.close();
        dbCnt.close();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{pass_Name});

        if (Integer.parseInt(listCnt)>0) {

            // looping through rows, keeping the last contact
            if (cursor.moveToFirst()) {
                do {
                    listString = cursor.getString(0);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }
        else {
            cursor.close();
            db.close();
        }

        // returning Customer Contact
        return listString;

    }

    /**
     * Get Count given Column Values autotext table
     */
    public String getCountColumn(String checkColumn, String pass_Value) {

        // checkColumn goes into the SQL text itself and must name a column of autotext, such as
        // "name" or "contact"; only pass_Value is bound.
        String selectQueryCnt = "SELECT COUNT(*) FROM autotext WHERE " + checkColumn + " = ?";
        String listCnt = new String();

        SQLiteDatabase dbCnt = this.getReadableDatabase();
        Cursor cursorCnt = dbCnt.rawQuery(selectQueryCnt, new String[]{pass_Value});

        // reading the row count
        if (cursorCnt.moveToFirst()) {
            do {
                // COUNT(*) yields exactly one row, so the loop runs once and the result is the
                // count as a string, for example "0" or "2", ready for Integer.parseInt.
                listCnt = cursorCnt.getString(0);
            } while (cursorCnt.moveToNext());
        }

        cursorCnt.close();
        dbCnt.close();

        // returning count
        return listCnt;

    }

    /**
     * Gets Records count from autotext table
     */
    public Integer getCount() {

        String selectQueryCnt = "SELECT COUNT(*) FROM " + TABLE_NAME_1;
        // Returns 0 when the table is missing, since the exception path rebuilds the table without
        // touching the count.
        Integer listCnt = 0;

        SQLiteDatabase dbCnt = this.getReadableDatabase();

        try {

            Cursor cursorCnt = dbCnt.rawQuery(selectQueryCnt, null);

            // reading the row count
            if (cursorCnt.moveToFirst()) {
                do {
                    listCnt = cursorCnt.getInt(0);

                } while (cursorCnt.moveToNext());
            }

            cursorCnt.close();

        }
        catch (SQLException e) {
            if (e.getMessage().contains("no such table")) {
                onResetData();
            }
        }

        dbCnt.close();

        // returning count
        return listCnt;

    }

}
