/*
 * Keeps customer records in one SQLite table named customer, keyed by the pair of name and
 * contact. It offers insert, delete, notes update and read helpers over that table.
 * SQLiteOpenHelper creates the table on first open through onCreate, while onUpgrade and
 * onResetData both drop and recreate it, losing every row. Each public method opens its own
 * database handle and closes it before returning, so no connection is shared between calls. Reads
 * return strings or lists of strings, and writes report success as a Boolean.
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

public class CustomerHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "rxappt";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "customer";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_CONTACT = "contact";
	private static final String COLUMN_GENDER = "gender";
	private static final String COLUMN_SERVICE = "service";
	private static final String COLUMN_NOTES = "notes";
	
	
	Activity mActivity;

	public CustomerHelper(Context context) {
		// Raising DATABASE_VERSION makes the framework call onUpgrade, which discards all existing
		// customers.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is NOT NULL, so a null field fails to insert. The composite key rejects a
		// second row with the same name and contact even when the other fields differ.
		String CREATE_ITEM_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + 
				COLUMN_NAME + " TEXT NOT NULL," + 
				COLUMN_CONTACT + " TEXT NOT NULL," +				 
				COLUMN_GENDER + " TEXT NOT NULL," +				
				COLUMN_SERVICE + " TEXT NOT NULL," +
				COLUMN_NOTES + " TEXT NOT NULL," +
				"PRIMARY KEY (" +					
				COLUMN_NAME + ", " +	
				COLUMN_CONTACT + "))";
			 
		db.execSQL(CREATE_ITEM_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);

	}
	
	/**
	 * Wipes all customers by recreating the table on a writable handle. insertCustomer and
	 * getCount call it when SQLite reports that the table is missing.
	 */
	public void onResetData(){
		SQLiteDatabase db;
		db = getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Returns false only when SQLite throws. execSQL reports no row count, so a name and contact
	 * that match nothing still return true.
	 */
	public Boolean deleteCustomer(String name, String contact){
		Boolean delFlag = true;
		SQLiteDatabase db = getWritableDatabase();
		
		try{
			// String.valueOf turns a null argument into the text null, so the placeholder never
			// receives a real NULL.
			db.execSQL("DELETE FROM "+ TABLE_NAME + " WHERE name = ? AND contact = ?",
					new Object[]{String.valueOf(name), String.valueOf(contact)});
		}catch (SQLException e){
			delFlag = false;
		}
		db.close();
		return delFlag;
	}
	
	
	/**
	 * Only the notes tag changes anything: it sets notes to CheckVal on the row matching name and
	 * contact. Any other tag skips the switch and still returns true.
	 */
	public Boolean updateCustomer(String CheckTag, String CheckVal, String name, String contact) {
		SQLiteDatabase db = getWritableDatabase();
		Boolean updFlag = true;
		
		switch (CheckTag){
			case "notes": 
				try{
					db.execSQL("UPDATE "+ TABLE_NAME + " SET notes = ? WHERE name = ? AND contact = ?",
							new Object[]{String.valueOf(CheckVal), String.valueOf(name), String.valueOf(contact)});
				}catch (SQLException e){
					e.printStackTrace();
					updFlag = false;
				}
		}
		
		db.close();	
		return updFlag;
	}
	
	public Boolean insertCustomer(String name, String contact, String gender, String service, String notes){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		Boolean insFlag = false;
		
		values.put("name", name);
		values.put("contact", contact);
		values.put("gender", gender);
		values.put("service", service);
		values.put("notes", notes);
		// insertOrThrow throws instead of returning -1, so a duplicate key or a NOT NULL violation
		// lands in the catch and the method returns false.
		try {
			db.insertOrThrow(TABLE_NAME, null, values);
			insFlag = true;
		} catch (SQLException e) {
			// A missing table is recreated here, but the row is not inserted again, so this call
			// still returns false and the caller has to retry.
			if (e.getMessage().contains("no such table")){
				onResetData();
			}
			
		}
		
		db.close();
		return insFlag;
	}
	
	
	/**
	 * Builds one line per row in the form Name: <name> -> Contact: <contact>. When the count query
	 * returns 0, the list instead holds the single entry None Found. The count is read on its own
	 * handle before the row query runs.
	 */
	public List<String> getItems(){
		List<String> list = new ArrayList<String>();
		String selectQuery = "SELECT * FROM " + TABLE_NAME;
		String selectQueryCnt = "SELECT COUNT(*) FROM " + TABLE_NAME;
		String listCnt = new String();
		SQLiteDatabase dbCnt = this.getReadableDatabase();		
		Cursor cursorCnt = dbCnt.rawQuery(selectQueryCnt,null);
		if(cursorCnt.moveToFirst()){
			do
			{
				listCnt = cursorCnt.getString(0);
			}while(cursorCnt.moveToNext());
		}
		cursorCnt.close();
		dbCnt.close();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,null);
		
		if (Integer.parseInt(listCnt) > 0){
			if(cursor.moveToFirst()){
				do
				{
					String listString = "Name: " + cursor.getString(0) + " -> Contact: " + cursor.getString(1) ;
					list.add(listString);
				}while(cursor.moveToNext());
			}
			
			cursor.close();
			db.close();	
		}else{
			String listEmpty = "None Found";
			list.add(listEmpty);
			cursor.close();
			db.close();	
		}
		
		
		return list;
	}
	
	/**
	 * Returns one column of every row: name or contact for those tags, otherwise the first column
	 * of SELECT *. Unlike getItems, zero rows gives an empty list rather than None Found.
	 */
	public List<String> getSpecific(String checkTag){
		List<String> list = new ArrayList<String>();
		String selectQuery = "SELECT * FROM " + TABLE_NAME;
		String selectQueryCnt = "SELECT COUNT(*) FROM " + TABLE_NAME;
		
		switch (checkTag){
			case "name": 
				selectQuery = "SELECT name FROM " + TABLE_NAME;
				selectQueryCnt = "SELECT COUNT(*) FROM " + TABLE_NAME;
				break;
			case "contact": 
				selectQuery = "SELECT contact FROM " + TABLE_NAME;
				selectQueryCnt = "SELECT COUNT(*) FROM " + TABLE_NAME;
				break;
		}
		
		String listCnt = new String();
		SQLiteDatabase dbCnt = this.getReadableDatabase();		
		Cursor cursorCnt = dbCnt.rawQuery(selectQueryCnt,null);
		if(cursorCnt.moveToFirst()){
			do
			{
				listCnt = cursorCnt.getString(0);
			}while(cursorCnt.moveToNext());
		}
		cursorCnt.close();
		dbCnt.close();
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,null);
		
		if (Integer.parseInt(listCnt) > 0){
			if(cursor.moveToFirst()){
				do
				{
					String listString = cursor.getString(0);
					list.add(listString);
				}while(cursor.moveToNext());
			}			
			cursor.close();
			db.close();	
		}else{
			cursor.close();
			db.close();				
		}
				
		return list;
	}
	
	
	
	/**
	 * Fetches gender, service or notes for the row matching the given name and contact, and
	 * returns null when nothing matches. The loop keeps the last row read, and the composite key
	 * lets a filtered query match at most one row.
	 */
	public String getValue(String checkTag, String pass_Customer, String pass_Contact){

		String selectQuery = "SELECT * FROM " + TABLE_NAME;
		// Only the filtered queries carry placeholders
		String[] selectArgs = null;
		
		switch (checkTag){
			case "gender": 
				selectQuery = "SELECT gender FROM " + TABLE_NAME + " WHERE name = ? AND contact = ?";
				selectArgs = new String[]{String.valueOf(pass_Customer), String.valueOf(pass_Contact)};
				break;
			case "service": 
				selectQuery = "SELECT service FROM " + TABLE_NAME + " WHERE name = ? AND contact = ?";
				selectArgs = new String[]{String.valueOf(pass_Customer), String.valueOf(pass_Contact)};
				break;
			case "notes": 
				selectQuery = "SELECT notes FROM " + TABLE_NAME + " WHERE name = ? AND contact = ?";
				selectArgs = new String[]{String.valueOf(pass_Customer), String.valueOf(pass_Contact)};
				break;
		}
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,selectArgs);
		String listString = null;
		
		if(cursor.moveToFirst()){
			do
			{
				listString = cursor.getString(0);
			}while(cursor.moveToNext());
		}			
		cursor.close();
		db.close();
		
		return listString;
		
	}
	
	/**
	 * Returns the row count as text, for example "3". If the query throws because the table is
	 * missing, the table is recreated and an empty string is returned.
	 */
	public String getCount(){
		String selectQueryCnt = "SELECT COUNT(*) FROM " + TABLE_NAME;
        String listCnt = new String();        
		SQLiteDatabase dbCnt;
		dbCnt = this.getReadableDatabase();
		try{
			Cursor cursorCnt = dbCnt.rawQuery(selectQueryCnt,null);	
			if(cursorCnt.moveToFirst()){
				do
				{
					listCnt = cursorCnt.getString(0);
				}while(cursorCnt.moveToNext());
			}
			cursorCnt.close();
		}catch(SQLException e){
			if (e.getMessage().contains("no such table")){
				onResetData();
			}
		}
		
		dbCnt.close();
		return listCnt;
	}
	

}
