/*
 * Keeps a local SQLite history of appointments in table histact of database rxappt. Each row is
 * keyed by id, id1, date, time and status together, and carries a one-letter status (A, C or R)
 * and a one-letter SMS state. Each public method opens its own connection from the helper, runs
 * SQL built by string concatenation, and closes the connection before returning. Status and SMS
 * updates touch only rows still marked 'A', while getAggs and getCount return COUNT(*) results as
 * strings. reOrder and superOrder shift the id values of one date down or up by one, which closes
 * or opens a gap in that date's sequence.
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

/**
 * SQLiteOpenHelper calls onCreate the first time the database file is opened and calls onUpgrade
 * when DATABASE_VERSION is higher than the stored version.
 */
public class historyTable extends SQLiteOpenHelper {

    /**
     * Raising this value makes the helper call onUpgrade, which drops every history row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "rxappt";
    private static final String TABLE_NAME = "histact";
    /**
     * id and id1 are caller-supplied integers with no autoincrement; insertCurrTab sets both, and
     * reOrder and superOrder rewrite id in place.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_ID1 = "id1";
    /**
     * Dates are handled as eight-digit yyyyMMdd values, since getItems slices them that way and
     * the Tools screen builds them that way, so the < and > tests in getAggs follow calendar
     * order.
     */
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_MOBILE = "mobile";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_COMMENTS = "comments";
    private static final String COLUMN_SMS = "sms";

    Activity mActivity;

    /**
     * Only the name and version are recorded here; the database itself is opened on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public historyTable(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * status is part of the primary key, so the same id, id1, date and time can exist once per
     * status value. An update that changes status raises SQLException if a row with the target
     * status already holds that key.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // create appointment history table
        String CREATE_ITEM_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + COLUMN_ID + " INTEGER," + COLUMN_ID1 + " INTEGER," + COLUMN_DATE + " DATE NOT NULL,"
                + COLUMN_TIME + " TIME NOT NULL," + COLUMN_STATUS + " TEXT NOT NULL," + COLUMN_MOBILE
                + " TEXT NOT NULL," + COLUMN_NAME + " TEXT NOT NULL," + COLUMN_COMMENTS + " TEXT NOT NULL,"
                + COLUMN_SMS + " TEXT NOT NULL," + "PRIMARY KEY (" + COLUMN_ID + ", " + COLUMN_ID1 + ", "
                + COLUMN_DATE + ", " + COLUMN_TIME + ", " + COLUMN_STATUS + ")" + ")";
        db.execSQL(CREATE_ITEM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table with all its rows and recreates it empty, so no data carries over to the
        // new version.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    //Mark an active Appt as cancelled
    public Boolean updateMultiItem(Integer id, String date, String time) {

        SQLiteDatabase db = this.getWritableDatabase();
        String qry;
        Boolean delFlag = true;

        try {
            // Matches on id, date and time but not id1, so every active row sharing those three
            // values becomes 'C'. Zero matching rows is not an error and still returns true.
            qry = "UPDATE " + TABLE_NAME + " SET " + COLUMN_STATUS + " = 'C' WHERE " +
                    COLUMN_DATE + " = '" + date + "' AND " +
                    COLUMN_TIME + " = '" + time + "' AND " +
                    COLUMN_ID + " = " + id +
                    " AND "+ COLUMN_STATUS +" = 'A'";
            db.execSQL(qry);
        } catch (SQLException e) {
            e.printStackTrace();
            // false comes back only when SQLite throws, for example when a 'C' row already exists
            // for the same id, id1, date and time.
            delFlag = false;
        }

        db.close();
        return delFlag;
    }

    //Update Appt Status after re-schedule
    public Boolean reSchMultiItem(Integer id, String date, String time) {

        SQLiteDatabase db = this.getWritableDatabase();
        String qry;
        Boolean delFlag = true;

        try {
            // Uses the same matching as updateMultiItem but sets status to 'R'; rows already
            // cancelled or re-scheduled are left unchanged.
            qry = "UPDATE " + TABLE_NAME + " SET " + COLUMN_STATUS + " = 'R' WHERE " +
                    COLUMN_DATE + " = '" + date + "' AND " +
                    COLUMN_TIME + " = '" + time + "' AND " +
                    COLUMN_ID + " = " + id +
                    " AND "+ COLUMN_STATUS +" = 'A'";
            db.execSQL(qry);
        } catch (SQLException e) {
            e.printStackTrace();
            delFlag = false;
        }

        db.close();
        return delFlag;
    }

    //Update Sms Sent Status from Tools
    public Boolean updateToolItem(String checkTag, Integer id, String date, String time) {

        SQLiteDatabase db = this.getWritableDatabase();
        String qry;
        Boolean delFlag = true;

        // "Booking" writes SMS state 'B', and any other tag, including the "Reminder" that
        // remProcess passes, writes 'R'. A null tag throws NullPointerException here, before any
        // query runs.
        if (checkTag.equals("Booking")) {
            try {
                qry = "UPDATE " + TABLE_NAME + " SET " + COLUMN_SMS + " = 'B' WHERE " +
                        COLUMN_DATE + " = '" + date + "' AND " +
                        COLUMN_TIME + " = '" + time + "' AND " +
                        COLUMN_STATUS + " = 'A' AND " +
                        COLUMN_ID + " = " + id;
                db.execSQL(qry);
            } catch (SQLException e) {
                e.printStackTrace();
                delFlag = false;
            }
        }else{
            try {
                qry = "UPDATE " + TABLE_NAME + " SET " + COLUMN_SMS + " = 'R' WHERE " +
                        COLUMN_DATE + " = '" + date + "' AND " +
                        COLUMN_TIME + " = '" + time + "' AND " +
                        COLUMN_STATUS + " = 'A' AND " +
                        COLUMN_ID + " = " + id;
                db.execSQL(qry);
            } catch (SQLException e) {
                e.printStackTrace();
                delFlag = false;
            }
        }
        db.close();
        return delFlag;
    }

    //Delete Current Table
    public void delhistact() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Erases all history by dropping the table and rebuilding it through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    //Insert into Current Table
    public void insertCurrTab(Integer id, Integer id1, String date, String time, String Status,
                              String mobile, String name, String comments, String sms) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_ID1, id1);
        values.put(COLUMN_DATE, date);
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_STATUS, Status); //(A: Active, C: Cancelled, R: Re-scheduled)
        values.put(COLUMN_MOBILE, mobile);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_COMMENTS, comments);
        values.put(COLUMN_SMS, sms); //(B: Confirmation Booking, R: Reminder, N: Not Sent)

        try {
            // insertOrThrow raises SQLException on a duplicate composite key or on a null in any
            // NOT NULL column. The catch only prints the error, so the row is skipped and the
            // caller gets no signal.
            db.insertOrThrow(TABLE_NAME, null, values);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        db.close();
    }

    //Get Aggregates from histact Table
    public String getAggs(String checkTag, String selQuery, String sDateSelect) {

        // Stays empty only if the query returns no row, which COUNT(*) without GROUP BY never
        // does, so callers can parseInt the result.
        String list = new String();
        // Used only when selQuery matches none of the cases below; it counts every row on exactly
        // that date, whatever its status.
        String selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + COLUMN_DATE + " = '" + sDateSelect + "'";
        String checkOper = "=";

        // "Today" and "Tomorrow" both use '=' and differ only in the date the caller passes.
        // "Future" and "Past" count rows strictly after or strictly before that date. Any other
        // tag keeps '='.
        switch (checkTag) {
            case "Today":
                checkOper = "=";
                break;
            case "Tomorrow":
                checkOper = "=";
                break;
            case "Future":
                checkOper = ">";
                break;
            case "Past":
                checkOper = "<";
                break;
        }

        switch (selQuery) {
            case "totAppts": //Total Appts
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME
                        + " WHERE " + COLUMN_DATE + " " + checkOper + " '" + sDateSelect + "'"
                        + " AND " + COLUMN_STATUS + " = 'A'";
                break;
            // The SMS counts, sentBAppts to NsentRAppts, do not filter on status, so cancelled and
            // re-scheduled rows are included.
            case "sentBAppts": //Sent Booking Appts
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME
                        + " WHERE " + COLUMN_DATE + " " + checkOper + " '" + sDateSelect + "'"
                        + " AND " + COLUMN_SMS + " = 'B'";
                break;
            case "NsentBAppts": //Not Sent Booking SMS
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME
                        + " WHERE " + COLUMN_DATE + " " + checkOper + " '" + sDateSelect + "'"
                        + " AND " + COLUMN_SMS + " = 'N'";
                break;
            case "sentRAppts": //Sent Reminders
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME
                        + " WHERE " + COLUMN_DATE + " " + checkOper + " '" + sDateSelect + "'"
                        + " AND " + COLUMN_SMS + " = 'R'";
                break;
            case "NsentRAppts": //Not Sent Reminders
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME
                        + " WHERE " + COLUMN_DATE + " " + checkOper + " '" + sDateSelect + "'"
                        + " AND " + COLUMN_SMS + " != 'R'";
                break;
            case "canAppts": //Cancelled Appts
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME
                        + " WHERE " + COLUMN_DATE + " " + checkOper + " '" + sDateSelect + "'"
                        + " AND " + COLUMN_STATUS + " = 'C'";
                break;
            case "reSchAppts": //Re-scheduled Appts
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME
                        + " WHERE " + COLUMN_DATE + " " + checkOper + " '" + sDateSelect + "'"
                        + " AND " + COLUMN_STATUS + " = 'R'";
                break;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // COUNT(*) yields a single row, and its first column is kept as text.
        if (cursor.moveToFirst()) {
            do {
                list = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    //Re-order IDs
    public void reOrder(Integer id_Seq, String date, String time) {

        String qry;

        // Counts every row on the date, whatever its status; that count sets how far the shift
        // below runs.
        String selectQuery1 = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + COLUMN_DATE + " = '" + date + "'";
        String list1 = new String();
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor cursor1 = db1.rawQuery(selectQuery1, null);
        if (cursor1.moveToFirst()) {
            do {
                list1 = cursor1.getString(0);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        db1.close();

        SQLiteDatabase db = this.getWritableDatabase();

        // Example: with id_Seq 3 and 5 rows on the date, the loop runs 4→3, 5→4 and 6→5, stopping
        // once row_Start passes count + 1, which is 6.
        Integer row_Start = id_Seq + 1;
        Integer new_Row = 0;

        // Ascending order moves each id into the value the previous step just freed. As a
        // do-while, the loop runs at least once even when the count is zero.
        do {
            new_Row = row_Start - 1;
            try {
                qry = "UPDATE " + TABLE_NAME + " SET " + COLUMN_ID + " = " + new_Row + " " +
                        "WHERE " + COLUMN_DATE + " = '" + date + "' AND " + COLUMN_ID + " = " + row_Start;

                db.execSQL(qry);
            } catch (SQLException e) {
                // A failed update, such as a key clash, is printed, and the loop goes on to the
                // next id.
                e.printStackTrace();
            }
            row_Start += 1;
        } while (row_Start <= Integer.parseInt(list1) + 1);
        db.close();
    }

    //Super-order IDs
    public void superOrder(Integer id_Seq, String date, String time) {

        String qry;

        String selectQuery1 = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + COLUMN_DATE + " = '" + date + "'";
        String list1 = new String();
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor cursor1 = db1.rawQuery(selectQuery1, null);
        if (cursor1.moveToFirst()) {
            do {
                list1 = cursor1.getString(0);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        db1.close();

        SQLiteDatabase db = this.getWritableDatabase();

        // Starts from the row count as the highest id. Example: with count 5 and id_Seq 3, the
        // loop runs 5→6, 4→5 and 3→4, then row_Start 2 ends it, leaving id 3 free.
        Integer row_Start = Integer.parseInt(list1);
        Integer new_ID = 0;

        // Descending order moves each id into a value already vacated, never onto an id that has
        // not yet shifted.
        do {
            new_ID = row_Start + 1;
            try {
                qry = "UPDATE " + TABLE_NAME + " SET " + COLUMN_ID + " = " + new_ID + " " +
                        "WHERE " + COLUMN_DATE + " = '" + date + "' AND " + COLUMN_ID + " = " + row_Start;
                db.execSQL(qry);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            row_Start -= 1;
        } while (row_Start >= id_Seq);
        db.close();
    }

    //Get all Appts from DB
    public List<String> getItems() {

        List<String> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        // The table is counted first, so an empty table yields the single entry "No Appts" instead
        // of an empty list.
        String selectQuery1 = "SELECT COUNT(*) FROM " + TABLE_NAME;
        String list1 = new String();
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor cursor1 = db1.rawQuery(selectQuery1, null);
        if (cursor1.moveToFirst()) {
            do {
                list1 = cursor1.getString(0);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        db1.close();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (Integer.parseInt(list1) > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String dateVal = cursor.getString(2);
                    // Column 2 holds yyyyMMdd, and substrings 0–4, 4–6 and 6–8 rebuild it as
                    // dd/MM/yyyy. A value shorter than eight characters throws
                    // StringIndexOutOfBoundsException.
                    String sref_Date1 = dateVal.substring(0, 4);
                    String sref_Date2 = dateVal.substring(4, 6);
                    String sref_Date3 = dateVal.substring(6, 8);
                    String checkDate = sref_Date3 + "/" + sref_Date2 + "/" + sref_Date1;
                    // Column indexes follow the onCreate order: 0 id, 1 id1, 3 time, 4 status, 8
                    // sms, 6 name. Mobile and comments are not included in the text.
                    String listString = "Appt# " + cursor.getString(0) + " | " + cursor.getString(1) + " -> " + "On " + checkDate + " at " + cursor.getString(3) + " with status: " + cursor.getString(4) + " | " + cursor.getString(8) + " - " + cursor.getString(6);
                    list.add(listString);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } else {
            String listString = "No Appts";
            list.add(listString);
            cursor.close();
            db.close();
        }
        return list;
    }

    //Get count of Appts from DB
    public String getCount(String checkTag, String sDateSelect, String sTimeSelect) {

        String list = new String();
        String selectQuery = "";

        // "Appt" counts every row on the date; any other tag also requires the exact time.
        if (checkTag.equals("Appt")) {
            selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + COLUMN_DATE + " = '" + sDateSelect + "' ";
        } else {
            selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + COLUMN_DATE + " = '" + sDateSelect + "' AND " + COLUMN_TIME + " = '" + sTimeSelect + "'";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                list = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }
}
