/*
 * Stores appointments in one SQLite table whose rows are keyed by id, date, time and status
 * together, and answers listing, counting and messaging queries about them. The id is a per-day
 * sequence number. reOrder closes the gap after the row at id_Seq has been deleted, and superOrder
 * opens a gap at id_Seq before a row is inserted there; both take the day's row count as the
 * highest id. The sms column holds a one-letter state that updateToolItem writes and getSms and
 * getAggs filter. Dates are YYYYMMDD text shown as DD/MM/YYYY.
 */
package com.torlevo.rxappt;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class handleTables extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "rxappt";
    private static final String TABLE_NAME = "curract";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_MOBILE = "mobile";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_COMMENTS = "comments";
    private static final String COLUMN_SMS = "sms";

    Activity mActivity;

    public handleTables(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the indexes the readers use: 0 id, 1 date, 2 time, 3 status, 4
        // mobile, 5 name, 6 comments, 7 sms. Because the key spans four columns, two rows on one
        // date may share an id if their time or status differ.
        String CREATE_ITEM_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + COLUMN_ID + " INTEGER,"
                + COLUMN_DATE + " DATE NOT NULL,"
                + COLUMN_TIME + " TIME NOT NULL,"
                + COLUMN_STATUS + " TEXT NOT NULL,"
                + COLUMN_MOBILE + " TEXT NOT NULL,"
                + COLUMN_NAME + " TEXT NOT NULL,"
                + COLUMN_COMMENTS + " TEXT NOT NULL,"
                + COLUMN_SMS + " TEXT NOT NULL,"
                + " PRIMARY KEY (id, date, time, status))";
        db.execSQL(CREATE_ITEM_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every stored appointment instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void delcurract() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties the table by dropping and recreating it; unlike the other public methods, this
        // one leaves the database handle open.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public Boolean removeMultiItem(Integer id, String date, String time){
        Boolean delFlag = true;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Deletes every row with this id, date and time, whatever its status. A delete that
            // matches nothing still returns true; only an SQLException gives false. The later ids
            // on the day stay as they are until reOrder runs.
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE date = ? AND time = ? AND id = ?", new Object[]{date, time, id});
        } catch (android.database.SQLException e) {
            delFlag = false;
        }
        db.close();
        return delFlag;
    }
    public Boolean updateToolItem(String checkTag, Integer id, String date, String time){
        SQLiteDatabase db = this.getWritableDatabase();
        Boolean delFlag = true;
        // Booking marks matching rows B and any other tag marks them R. Only rows whose status is
        // A change. As in removeMultiItem, the result is false only when the statement throws, not
        // when no row matched.
        if (checkTag.equals("Booking")){
            try {
                db.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_SMS + " = 'B' WHERE date = ? AND time = ? AND status = 'A' AND id = ?", new Object[]{date, time, id});
            } catch (android.database.SQLException e) {
                e.printStackTrace();
                delFlag = false;
            }
        } else {
            try {
                db.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_SMS + " = 'R' WHERE date = ? AND time = ? AND status = 'A' AND id = ?", new Object[]{date, time, id});
            } catch (android.database.SQLException e) {
                e.printStackTrace();
                delFlag = false;
            }
        }
        db.close();
        return delFlag;
    }

    // Shifts the ids of the day's appointments after id_Seq down by one.
    public void reOrder(Integer id_Seq, String date, String time) {
        // COUNT(*) always yields one row, so list1 always ends up holding the day's row count as
        // text.
        String selectQuery1 = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date = ?";
        String list1 = new String();
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor cursor1 = db1.rawQuery(selectQuery1, new String[]{String.valueOf(date)});
        if (cursor1.moveToFirst()) {
            do {
                list1 = cursor1.getString(0);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        db1.close();
        SQLiteDatabase db = this.getWritableDatabase();
        // Walks upward from id_Seq + 1, moving each row to the id one lower, so each row moves
        // into the id the previous step just vacated. Example: after id 3 is deleted from a day of
        // six rows the count is 5, so row_Start runs 4, 5, 6 and ids 4, 5, 6 become 3, 4, 5.
        Integer row_Start = id_Seq + 1;
        Integer new_Row = 0;
        do {
            new_Row = row_Start - 1;
            try {
                db.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_ID + " = ? WHERE " + COLUMN_DATE + " = ? AND " + COLUMN_ID + " = ?", new Object[]{new_Row, date, row_Start});
            } catch (android.database.SQLException e) {
                // A failing row update is only printed, and the loop goes on with the next id.
                e.printStackTrace();
            }
            row_Start = row_Start + 1;
        } while (row_Start <= (Integer.parseInt(list1) + 1));
        db.close();
    }
    // Shifts the ids of the day's appointments from id_Seq up by one, starting at the highest.
    public void superOrder(Integer id_Seq, String date, String time) {
        String selectQuery1 = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date = ?";
        String list1 = new String();
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor cursor1 = db1.rawQuery(selectQuery1, new String[]{String.valueOf(date)});
        if (cursor1.moveToFirst()) {
            do {
                list1 = cursor1.getString(0);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        db1.close();
        SQLiteDatabase db = this.getWritableDatabase();
        // Starts from the day's row count and walks down to id_Seq, so the highest id moves first
        // into the free slot above it. Example: with five rows and id_Seq 3, ids 5, 4, 3 become 6,
        // 5, 4, leaving 3 free for insertCurrTab. This relies on the day's ids running 1 to count
        // without gaps.
        Integer row_Start = Integer.parseInt(list1);
        Integer new_ID = 0;
        do {
            new_ID = row_Start + 1;
            try {
                db.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_ID + " = ? WHERE " + COLUMN_DATE + " = ? AND " + COLUMN_ID + " = ?", new Object[]{new_ID, date, row_Start});
            } catch (android.database.SQLException e) {
                e.printStackTrace();
            }
            row_Start = row_Start - 1;
        } while (row_Start >= id_Seq);
        db.close();
    }
    /**
     * Returns mobile|name|DD/MM/YYYY|time|comments|id for the row with this id, date and time, or
     * the literal Check when no row matches. If rows with different statuses match, the last one
     * read wins.
     */
    public String pullAppt (Integer id, String date, String time) {
        String sMsg_Data = "Check";
        String selectQuery1 = "SELECT * FROM " + TABLE_NAME + " WHERE date = ? AND time = ? AND id = ?";
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor cursor1 = db1.rawQuery(selectQuery1, new String[]{String.valueOf(date), String.valueOf(time), String.valueOf(id)});
        String checkDate = "";
        String sref_Date1 = "", sref_Date2 = "", sref_Date3 = "";
        if (cursor1.moveToFirst()) {
            do {
                // The date text must have at least eight characters or substring throws
                // StringIndexOutOfBoundsException; YYYYMMDD is rearranged as DD/MM/YYYY.
                sref_Date1 = cursor1.getString(1).substring(0, 4);
                sref_Date2 = cursor1.getString(1).substring(4, 6);
                sref_Date3 = cursor1.getString(1).substring(6, 8);
                checkDate = sref_Date3 + "/" + sref_Date2 + "/" + sref_Date1;
                String checkComments = "Check";
                // An empty comment is replaced by Check, so that field is never empty in the piped
                // string; getSms does the same.
                if (!cursor1.getString(6).equals("")){
                    checkComments = cursor1.getString(6);
                }
                sMsg_Data = cursor1.getString(4) + "|" + cursor1.getString(5) + "|" + checkDate + "|" + cursor1.getString(2) + "|" + checkComments + "|" + cursor1.getString(0);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        db1.close();
        return sMsg_Data;
    }
    public List<String> getSms(String checkTag, String date) {
        List<String> list = new ArrayList<String>();
        String selectQuery1 = "SELECT * FROM " + TABLE_NAME + " WHERE date = ? AND sms != 'R'";
        // Reminder selects the day's rows whose sms is not R, and any other tag selects only rows
        // whose sms is N. These filters match the NsentRAppts and NsentBAppts counts in getAggs.
        if (checkTag.equals("Reminder")){
            selectQuery1 = "SELECT * FROM " + TABLE_NAME + " WHERE date = ? AND sms != 'R'";
        } else {
            selectQuery1 = "SELECT * FROM " + TABLE_NAME + " WHERE date = ? AND sms = 'N'";
        }
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor cursor1 = db1.rawQuery(selectQuery1, new String[]{String.valueOf(date)});
        if (cursor1.moveToFirst()) {
            do {
                String checkComments = "Check";
                if (!cursor1.getString(6).equals("")){
                    checkComments = cursor1.getString(6);
                }
                // Unlike pullAppt, this string leads with the id and keeps the date in its stored
                // form: id|mobile|name|date|time|comments.
                String listString = cursor1.getString(0) + "|" + cursor1.getString(4) + "|" + cursor1.getString(5) + "|" + cursor1.getString(1) + "|" + cursor1.getString(2) + "|" + checkComments;
                list.add(listString);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        db1.close();
        return list;
    }

    public void insertCurrTab(Integer id, String date, String time, String status, String mobile, String name, String comments, String sms) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, id);
        values.put(COLUMN_DATE, date);
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_STATUS, status);
        values.put(COLUMN_MOBILE, mobile);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_COMMENTS, comments);
        values.put(COLUMN_SMS, sms);
        try {
            // A duplicate key (same id, date, time and status) or a null in any NOT NULL column
            // raises an SQLException. It is printed and swallowed, so the row is not stored and
            // the caller is not told.
            db.insertOrThrow(TABLE_NAME, null, values);
        } catch (android.database.SQLException e) {
            e.printStackTrace();
        }
        db.close();
    }

    public List<String> getItems(String checkTag, String sDateSelect) {
        List<String> list = new ArrayList<String>();
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        String selectQuery1 = "SELECT * FROM " + TABLE_NAME;
        String[] selectArgs = null;
        // Today, Tomorrow and Pick a Date all list one day, sorted by id. Past and Future list
        // every day before or after sDateSelect, sorted by date first. For eight-digit YYYYMMDD
        // values these date comparisons follow calendar order.
        switch (checkTag) {
            case "Today":
            case "Tomorrow":
            case "Pick a Date":
                selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE date = ? ORDER BY " + COLUMN_ID + ", " + COLUMN_DATE + ", " + COLUMN_TIME + " ASC";
                selectQuery1 = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date = ?";
                selectArgs = new String[]{String.valueOf(sDateSelect)};
                break;
            case "Past":
                selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE date < ? ORDER BY " + COLUMN_DATE + ", " + COLUMN_ID + ", " + COLUMN_TIME + " ASC";
                selectQuery1 = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date < ?";
                selectArgs = new String[]{String.valueOf(sDateSelect)};
                break;
            case "Future":
                selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE date > ? ORDER BY " + COLUMN_DATE + ", " + COLUMN_ID + ", " + COLUMN_TIME + " ASC";
                selectQuery1 = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date > ?";
                selectArgs = new String[]{String.valueOf(sDateSelect)};
                break;
        }
        String list1 = new String();
        SQLiteDatabase db1 = this.getReadableDatabase();
        // The count is read first. The list loop runs only when the count is positive; otherwise
        // the result is the single entry No Appts.
        Cursor cursor1 = db1.rawQuery(selectQuery1, selectArgs);
        if (cursor1.moveToFirst()) {
            do {
                list1 = cursor1.getString(0);
            } while (cursor1.moveToNext());
        }
        cursor1.close();
        db1.close();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectArgs);
        if (Integer.parseInt(list1) > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String sref_Date1 = cursor.getString(1).substring(0, 4);
                    String sref_Date2 = cursor.getString(1).substring(4, 6);
                    String sref_Date3 = cursor.getString(1).substring(6, 8);
                    String checkDate = sref_Date3 + "/" + sref_Date2 + "/" + sref_Date1;
                    // Each entry reads like Appt# 2 -> On DD/MM/YYYY at <time> - <name>, built
                    // from the id, the reformatted date, the time and the name.
                    String listString = "Appt# " + cursor.getString(0) + " -> On " + checkDate + " at " + cursor.getString(2) + " - " + cursor.getString(5);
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

    public String getAggs(String checkTag, String selQuery, String sDateSelect) {
        String list = new String();
        String selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date = ?";
        String checkOper = "=";
        // The tag only picks the comparison operator; Pick a Date and any other tag keep =. The
        // operator comes from this fixed set and is spliced into the SQL, while the date stays a
        // bound argument.
        switch (checkTag) {
            case "Today":
            case "Tomorrow":
                checkOper = "=";
                break;
            case "Past":
                checkOper = "<";
                break;
            case "Future":
                checkOper = ">";
                break;
        }
        // Each selector adds an sms filter. sentBAppts and sentRAppts count rows with that letter,
        // NsentBAppts counts rows still at N, and NsentRAppts counts every row not yet R. An
        // unknown selector keeps the initial query, which counts rows equal to the date whatever
        // the operator.
        switch (selQuery) {
            case "totAppts":
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date " + checkOper + " ?";
                break;
            case "sentBAppts":
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date " + checkOper + " ? AND " + COLUMN_SMS + " = 'B'";
                break;
            case "sentRAppts":
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date " + checkOper + " ? AND " + COLUMN_SMS + " = 'R'";
                break;
            case "NsentBAppts":
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date " + checkOper + " ? AND " + COLUMN_SMS + " = 'N'";
                break;
            case "NsentRAppts":
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date " + checkOper + " ? AND " + COLUMN_SMS + " != 'R'";
                break;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sDateSelect)});
        if (cursor.moveToFirst()) {
            do {
                list = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    public List<String> getDateTime() {
        List<String> list = new ArrayList<String>();
        String selectQuery = "SELECT date, time FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Date and time are joined with no separator, so a row gives YYYYMMDD followed
                // directly by its time text; rows come back in no set order.
                String listString = cursor.getString(0) + cursor.getString(1);
                list.add(listString);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns either a count or, for the tags ending in ID, the lowest matching id, always as
     * text. An ID query that matches nothing leaves the empty string. Times are compared as text,
     * character by character.
     */
    public String getCount(String checkTag, String sDateSelect, String sTimeSelect) {
        String list = new String();
        String selectQuery = "Check";
        String[] dateArgs = new String[]{String.valueOf(sDateSelect)};
        String[] dateTimeArgs = new String[]{String.valueOf(sDateSelect), String.valueOf(sTimeSelect)};
        String[] selectArgs = null;
        switch (checkTag) {
            case "Appt":
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date = ? ";
                selectArgs = dateArgs;
                break;
            case "NewAppt":
                // Counts rows already booked at exactly this date and time.
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date = ? AND time = ?";
                selectArgs = dateTimeArgs;
                break;
            case "SuperID":
                // Gives the lowest id on the day among rows whose time text sorts after
                // sTimeSelect.
                selectQuery = "SELECT id FROM " + TABLE_NAME + " WHERE date = ? AND time > ? ORDER BY id ASC LIMIT 1";
                selectArgs = dateTimeArgs;
                break;
            case "SuperAppt":
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date = ? AND time > ?";
                selectArgs = dateTimeArgs;
                break;
            case "SuperAMID":
                selectQuery = "SELECT id FROM " + TABLE_NAME + " WHERE date = ? AND time > ? AND time LIKE '%AM' ORDER BY id ASC LIMIT 1";
                selectArgs = dateTimeArgs;
                break;
            case "SuperAM0":
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date = ? AND time LIKE '%AM'";
                selectArgs = dateArgs;
                break;
            case "SuperAM1ID":
                // This tag matches times ending in PM and gives the lowest PM id of the day.
                selectQuery = "SELECT id FROM " + TABLE_NAME + " WHERE date = ? AND time LIKE '%PM' ORDER BY id ASC LIMIT 1";
                selectArgs = dateArgs;
                break;
            case "SuperAM":
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date = ? AND time > ? AND time LIKE '%AM'";
                selectArgs = dateTimeArgs;
                break;
            case "SuperPM":
                // With two-digit hours, the text bound 12:00 AM keeps PM times whose hour is 01 to
                // 11 and drops 12:xx PM. 01:15 PM passes because 01 sorts before 12, while 12:15
                // PM fails because 12:1 sorts after 12:0.
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date = ? AND time > ? AND time < '12:00 AM' AND time LIKE '%PM'";
                selectArgs = dateTimeArgs;
                break;
            case "SuperPMID":
                selectQuery = "SELECT id FROM " + TABLE_NAME + " WHERE date = ? AND time > ? AND time < '12:00 AM' AND time LIKE '%PM' ORDER BY id ASC LIMIT 1";
                selectArgs = dateTimeArgs;
                break;
            case "SuperPM1259ID":
                // These bounds keep PM times from 12:00 PM up to 12:58 PM. 12:00 PM is not below
                // 12:00 AM because P sorts after A, and for the same reason 12:59 PM fails the
                // upper bound.
                selectQuery = "SELECT id FROM " + TABLE_NAME + " WHERE date = ? AND time >= '12:00 AM' AND time < '12:59 AM' AND time > ? AND time LIKE '%PM' ORDER BY id ASC LIMIT 1";
                selectArgs = dateTimeArgs;
                break;
            case "SuperPM12ID":
                selectQuery = "SELECT id FROM " + TABLE_NAME + " WHERE date = ? AND time < '12:00 AM' AND time LIKE '%PM' ORDER BY id ASC LIMIT 1";
                selectArgs = dateArgs;
                break;
            case "SuperPM1":
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date = ? AND time LIKE '%PM'";
                selectArgs = dateArgs;
                break;
            case "SuperPM12":
                // As with the 12:00 AM bound, 12:00 PM as an upper limit leaves PM times with
                // hours 01 to 11, here with no lower time limit.
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date = ? AND time < '12:00 PM' AND time LIKE '%PM'";
                selectArgs = dateArgs;
                break;
            case "SuperPM1259":
                // Counts the same 12:00 to 12:58 PM band as SuperPM1259ID, limited to times after
                // sTimeSelect.
                selectQuery = "SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE date = ? AND time >= '12:00 PM' AND time < '12:59 PM' AND time > ? AND time LIKE '%PM'";
                selectArgs = dateTimeArgs;
                break;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectArgs);
        // COUNT(*) and LIMIT 1 both give at most one row, so the loop just takes that single
        // value.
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
